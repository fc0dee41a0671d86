/*
 * Logs every geofence broadcast and, when the intent carries extras holding a nested geofence
 * payload bundle, reads that payload's transition value.
 */
package com.galvimex.andduisburg.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public class DuisburgGeofenceReciever extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent)
    {
        Log.d("A4S", " GeofenceReceiver onReceive ");
        // Get Bundle contain extras
        Bundle bundle = intent.getExtras();

        // The extras and the nested payload are each checked for null before use, so a broadcast
        // without them only produces the log line.
        if (bundle != null)
        {
            Bundle geofenceBundle = bundle.getBundle("com.ad4screen.sdk.extra.GEOFENCE_PAYLOAD");
            if (geofenceBundle != null) {
                int transition = geofenceBundle.getInt("transition");
            }
        }
    }
}
