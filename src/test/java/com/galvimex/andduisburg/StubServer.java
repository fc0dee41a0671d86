package com.galvimex.andduisburg;

import android.net.Uri;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.net.BindException;

import stubs.ContentServer;

/** Starts the stub content server once, on the port of the app's api_base_url setting. */
public final class StubServer {

    private StubServer() {
    }

    /** The base URL the app talks to. */
    public static String baseUrl() {
        return RuntimeEnvironment.getApplication().getString(R.string.api_base_url);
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
