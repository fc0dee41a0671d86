package com.galvimex.andduisburg;

import android.net.Uri;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.net.BindException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import stubs.ContentServer;

/** Starts the stub content server once, on the port of the app's api_base_url setting. */
public final class StubServer {

    private StubServer() {
    }

    /** The base URL the app talks to. */
    public static String baseUrl() {
        return RuntimeEnvironment.getApplication().getString(R.string.api_base_url);
    }

    /** Sets the stub server's state (ContentServer: shift moves its schedule, fail makes it answer errors); "" restores it. */
    public static void control(String query) throws IOException {
        Request request = new Request.Builder().url(baseUrl() + "control" + query).post(RequestBody.create(null, new byte[0])).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            if (!response.isSuccessful()) {
                throw new IOException("control" + query + ": " + response.code());
            }
        }
    }

    public static void start() {
        try {
            ContentServer.start(Uri.parse(baseUrl()).getPort(), new File("stubs/server/data"));
        } catch (BindException alreadyRunning) {
            // started by an earlier test class of this run (each Robolectric sandbox loads its own copy)
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
