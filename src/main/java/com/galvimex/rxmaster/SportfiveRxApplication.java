package com.galvimex.rxmaster;

import android.app.Application;

import com.galvimex.andsportfive.push.AlertsTagInterface;
import com.galvimex.andsportfive.util.PreferenceUtils;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

import io.reactivex.disposables.Disposable;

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
