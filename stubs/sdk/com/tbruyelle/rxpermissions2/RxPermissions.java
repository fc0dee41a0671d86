// Stand-in for RxPermissions: answers from the permissions the app already holds (ContextCompat.checkSelfPermission);
// it shows no system request dialog.
package com.tbruyelle.rxpermissions2;

import android.content.pm.PackageManager;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import java.util.concurrent.Callable;

import io.reactivex.Observable;

public class RxPermissions {

    private final FragmentActivity mActivity;

    public RxPermissions(FragmentActivity activity) {
        mActivity = activity;
    }

    /** Emits one Permission, granted only when every one of the permissions is granted. */
    public Observable<Permission> requestEachCombined(final String... permissions) {
        return Observable.fromCallable(new Callable<Permission>() {
            @Override
            public Permission call() {
                boolean granted = true;
                for (String permission : permissions) {
                    granted &= ContextCompat.checkSelfPermission(mActivity, permission) == PackageManager.PERMISSION_GRANTED;
                }
                return new Permission(TextUtils.join(", ", permissions), granted);
            }
        });
    }
}
