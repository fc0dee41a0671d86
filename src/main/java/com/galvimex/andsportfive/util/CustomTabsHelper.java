package com.galvimex.andsportfive.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import androidx.browser.customtabs.CustomTabsService;

import java.util.ArrayList;
import java.util.List;

/**
 * Finds a browser that can show Custom Tabs.
 */
public class CustomTabsHelper {

    /**
     * The package of a browser that opens web links and offers the Custom Tabs service: the
     * default browser when it does, else the first one found. Null when none does.
     */
    public static String getPackageNameToUse(Context context) {
        final PackageManager pm = context.getPackageManager();
        final Intent viewIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.example.com"));
        final ResolveInfo defaultHandler = pm.resolveActivity(viewIntent, 0);
        final String defaultPackage = defaultHandler != null && defaultHandler.activityInfo != null
                ? defaultHandler.activityInfo.packageName : null;

        final List<String> supporting = new ArrayList<>();
        for (ResolveInfo info : pm.queryIntentActivities(viewIntent, 0)) {
            final Intent serviceIntent = new Intent(CustomTabsService.ACTION_CUSTOM_TABS_CONNECTION)
                    .setPackage(info.activityInfo.packageName);
            if (pm.resolveService(serviceIntent, 0) != null) {
                supporting.add(info.activityInfo.packageName);
            }
        }
        if (supporting.isEmpty()) {
            return null;
        }
        if (defaultPackage != null && supporting.contains(defaultPackage)) {
            return defaultPackage;
        }
        return supporting.get(0);
    }
}
