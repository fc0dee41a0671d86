package com.galvimex.andduisburg;

import android.content.res.Configuration;

import com.ad4screen.sdk.A4S;
import com.facebook.CallbackManager;
import com.galvimex.andsportfive.util.FirebaseAnalyticsUtils;
import com.galvimex.rxmaster.SportfiveRxApplication;

import java.util.Arrays;
import java.util.List;

/**
 * Application for the club app; every lifecycle callback returns before calling super when running
 * in the Accengage process, so that process skips all app-level setup.
 */
public class DuisburgApplication extends SportfiveRxApplication {
    public static final String ALERT_HIGHLIGHTS = "msv_match_highlights";
    public static final String ALERT_NEWS = "msv_news";
    public boolean isFirstLaunch = true;

    private CallbackManager mCallbackManager;

    @Override
    public void onCreate() {
        if (A4S.isInAccengageProcess(this)) {
            // We are in the Accengage process, don't create anything for the application
            return;
        }
        super.onCreate();
        // Created only in the main process. In the Accengage process onCreate returns first, so
        // getCallbackManager returns null there.
        mCallbackManager = CallbackManager.Factory.create();
        FirebaseAnalyticsUtils.context = this;
    }

    @Override
    public void onLowMemory() {
        if (A4S.isInAccengageProcess(this)) {
            // We are in the Accengage process, don't launch actions
            return;
        }
        super.onLowMemory();
    }

    @Override
    public void onTerminate() {
        if (A4S.isInAccengageProcess(this)) {
            // We are in the Accengage process, don't launch actions
            return;
        }
        super.onTerminate();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        if (A4S.isInAccengageProcess(this)) {
            // We are in the Accengage process, don't launch actions
            return;
        }
        super.onConfigurationChanged(newConfig);
    }

    public CallbackManager getCallbackManager() {
        return mCallbackManager;
    }

    @Override
    public List<String> getAllTags() {
        // Arrays.asList gives a fixed-size list, so callers cannot add or remove tags.
        return Arrays.asList(ALERT_HIGHLIGHTS, ALERT_NEWS);
    }

    @Override
    public String getPushLocale() {
        // Same locale literal that refreshAlerts passes to registerAlerts; keep them equal.
        return "de-DE";
    }

}
