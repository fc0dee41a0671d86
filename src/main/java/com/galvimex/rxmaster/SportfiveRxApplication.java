package com.galvimex.rxmaster;

import android.app.Application;
import android.util.Log;

import com.galvimex.andsportfive.push.AlertsTagInterface;
import com.galvimex.andsportfive.util.PreferenceUtils;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.plugins.RxJavaPlugins;

/**
 * Application base of the club apps: hands its context to the data layer and supplies the push
 * tags and locale (subclasses override both).
 */
public class SportfiveRxApplication extends Application implements AlertsTagInterface {

    /** Set in onCreate; read by MediaCenterApiManager for resources, token and tags. */
    static SportfiveRxApplication sInstance;

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
        PreferenceUtils.mContext = this;
        // A request still running when its subscription is released (a screen left, a timeout)
        // fails with nobody to tell; without a handler RxJava would end the app for it.
        RxJavaPlugins.setErrorHandler(new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) {
                Log.w("SportfiveRxApplication", "Undelivered error", throwable);
            }
        });
    }

    /**
     * Disposes the given subscription; null and already disposed ones are ignored.
     */
    public static void releaseDisposable(Disposable disposable) {
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
    }

    @Override
    public List<String> getAllTags() {
        return Collections.emptyList();
    }

    @Override
    public String getPushLocale() {
        return Locale.getDefault().toLanguageTag();
    }
}
