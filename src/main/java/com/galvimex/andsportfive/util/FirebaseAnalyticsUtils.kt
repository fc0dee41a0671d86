package com.galvimex.andsportfive.util

import android.app.Activity
import android.content.Context
import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics

/**
 * Screen and event tracking through Firebase Analytics. [context] (the application) must be set
 * before events are tracked.
 */
object FirebaseAnalyticsUtils {

    @JvmField
    var context: Context? = null

    /** Reports the screen shown in [activity] under [path]; nothing without an activity. */
    fun trackScreen(activity: Activity?, path: String?) {
        if (activity == null) return
        FirebaseAnalytics.getInstance(activity).setCurrentScreen(activity, path, null)
    }

    /** Logs an event named after [category], with its action and label as parameters. */
    fun trackEvent(category: String, action: String?, label: String?) {
        val ctx = context ?: return
        val params = Bundle()
        params.putString("action", action)
        params.putString("label", label)
        FirebaseAnalytics.getInstance(ctx).logEvent(category, params)
    }

    fun setAnalyticsCollectionEnabled(enabled: Boolean) {
        val ctx = context ?: return
        FirebaseAnalytics.getInstance(ctx).setAnalyticsCollectionEnabled(enabled)
    }
}
