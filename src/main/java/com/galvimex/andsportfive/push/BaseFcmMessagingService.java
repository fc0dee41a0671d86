package com.galvimex.andsportfive.push;

import android.app.NotificationManager;
import android.os.Build;
import android.service.notification.StatusBarNotification;

import com.google.firebase.messaging.FirebaseMessagingService;

/**
 * Base of the app's push service.
 */
public abstract class BaseFcmMessagingService extends FirebaseMessagingService {

    /**
     * True when a notification with this id is on screen. Before Android 6 the active
     * notifications cannot be read, so it is false there.
     */
    protected boolean isNotificationShown(NotificationManager manager, int id) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return false;
        }
        for (StatusBarNotification notification : manager.getActiveNotifications()) {
            if (notification.getId() == id) {
                return true;
            }
        }
        return false;
    }
}
