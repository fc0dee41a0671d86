/*
 * Reads the beacon payload bundle from the broadcast and walks each entry, copying the transition,
 * id, uuid, major, minor, distance and accuracy of every nested per-beacon bundle into local
 * variables. Each pass through the loop overwrites the values of the previous one.
 */
package com.galvimex.andduisburg.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class DuisburgBeaconReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent)
    {
        Bundle bundle = intent.getBundleExtra("com.ad4screen.sdk.extra.BEACON_PAYLOAD");
        int transition;
        String id, uuid, accuracy;
        int major, minor;
        double distance;
        for (String beaconReferenceKey : bundle.keySet())
        {
            Bundle beaconRefBundle = bundle.getBundle(beaconReferenceKey);
            // Bundle.getBundle returns null for a missing key or a value that is not a Bundle, so
            // such entries are skipped.
            if (beaconRefBundle != null) {
                // Missing int and double keys read as 0 and missing strings as null, so absent
                // fields give no exception.
                transition = beaconRefBundle.getInt("transition");
                id = beaconRefBundle.getString("id");
                uuid = beaconRefBundle.getString("uuid");
                major = beaconRefBundle.getInt("maj");
                minor = beaconRefBundle.getInt("min");
                distance = beaconRefBundle.getDouble("dist");
                accuracy = beaconRefBundle.getString("acc");
            }
        }
    }
}
