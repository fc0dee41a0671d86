/*
 * Settings screen with three kinds of toggles. The news and match-highlights switches save the
 * chosen alert tags and re-register alerts with the backend. A staging switch, shown only in dev
 * builds, switches the backend and relaunches the app. The 1902 switch stores its preference and
 * cancels or schedules an alarm broadcast to Notification1902Receiver.
 */
package com.galvimex.andduisburg.activity;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.widget.CompoundButton;

import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;

import com.galvimex.andduisburg.R;
import com.galvimex.andduisburg.util.Notification1902Receiver;
import com.galvimex.andsportfive.push.AlertsTagInterface;
import com.galvimex.andsportfive.util.AppHelper;
import com.galvimex.andsportfive.util.FirebaseAnalyticsUtils;
import com.galvimex.andsportfive.util.PreferenceUtils;
import com.galvimex.rxmaster.SportfiveApi;
import com.galvimex.rxmaster.SportfiveRxApplication;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.observers.DisposableSingleObserver;

import java.util.ArrayList;
import java.util.List;

public class SettingsActivity extends BaseDuisburgActivity {
    public static final String UNSUBSCRIBE_URL = "http://www.smartadserver.com/diffx/optout/IABOptout.aspx";

    public static Intent getLaunchIntent(final Context context) {
        return new Intent(context, SettingsActivity.class);
    }

    private SwitchCompat m1902SwitchCompat;
    private SwitchCompat mMatchSwitchCompat;
    private SwitchCompat mNewsSwitchCompat;
    private SwitchCompat mStaging;
    private Disposable disposable;

    /**
     * Shared by the news and match switches. It rebuilds the tag list from both switches' current
     * states rather than the changed one, so either toggle saves the complete selection.
     */
    private CompoundButton.OnCheckedChangeListener mOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
            final ArrayList<String> alerts = new ArrayList<>();
            if (mNewsSwitchCompat.isChecked()) {
                alerts.add("msv_news");
            }
            if (mMatchSwitchCompat.isChecked()) {
                alerts.add("msv_match_highlights");
            }
            // Disposes of any earlier registration still in flight, so only the latest selection's
            // request runs. Its result and errors are ignored.
            SportfiveRxApplication.releaseDisposable(disposable);
            PreferenceUtils.saveAlertsTags(((AlertsTagInterface)getApplicationContext()).getAllTags(), alerts);
            disposable = SportfiveApi.getMediaCenterApiManager().registerAlerts("de-DE")
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeWith(new DisposableSingleObserver<String>() {
                        @Override
                        public void onSuccess(final String response) {}

                        @Override
                        public void onError(final Throwable e) {}
                    });
        }
    };

    private CompoundButton.OnCheckedChangeListener stagingSwitcherListener = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
            // Saves the choice and resets the API service so later requests use it. It then
            // relaunches the app from the splash screen.
            PreferenceUtils.setUseStage(mStaging.isChecked());
            SportfiveApi.getMediaCenterApiManager().resetService();
            SplashActivity.relaunch(SettingsActivity.this);
        }
    };

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_settings);
        Toolbar mToolbar = findViewById(R.id.toolbar);
        mToolbar.setNavigationIcon(R.drawable.arrow_left);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                finish();
            }
        });
        List<String> tags = ((AlertsTagInterface)getApplicationContext()).getAllTags();
        List<String> alerts = PreferenceUtils.getAlertsTags(tags);

        mStaging = findViewById(R.id.staging_switch);
        // Each switch gets its stored state before its listener is attached, so opening the screen
        // neither re-registers alerts nor relaunches the app.
        mStaging.setChecked(PreferenceUtils.shouldUseStage());
        mStaging.setOnCheckedChangeListener(stagingSwitcherListener);
        mStaging.setVisibility(AppHelper.isDev() ? View.VISIBLE : View.GONE);


        mNewsSwitchCompat = findViewById(R.id.switch_news);
        // The saved tags decide each switch. A tag missing from the stored list leaves its switch
        // off.
        mNewsSwitchCompat.setChecked(alerts.contains("msv_news"));
        mNewsSwitchCompat.setOnCheckedChangeListener(mOnCheckedChangeListener);

        mMatchSwitchCompat = findViewById(R.id.switch_match);
        mMatchSwitchCompat.setChecked(alerts.contains("msv_match_highlights"));
        mMatchSwitchCompat.setOnCheckedChangeListener(mOnCheckedChangeListener);
        m1902SwitchCompat = findViewById(R.id.switch_1902);
        m1902SwitchCompat.setChecked(PreferenceUtils.isPrefSetting1907());

        m1902SwitchCompat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final CompoundButton compoundButton, final boolean isChecked) {
                // Always cancels the pending alarm first, using the same request code and receiver
                // so the PendingIntent matches. An alarm is then set again only when the switch is
                // on, so turning it off leaves none scheduled.
                PreferenceUtils.setPrefSetting1907(isChecked);
                final AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
                final Intent i = new Intent(SettingsActivity.this, Notification1902Receiver.class);
                final PendingIntent pi = PendingIntent.getBroadcast(SettingsActivity.this, 0, i, PendingIntent.FLAG_CANCEL_CURRENT);
                am.cancel(pi);
                if (isChecked) {
                    // From Marshmallow, setExactAndAllowWhileIdle lets the alarm fire during Doze.
                    // From KitKat, set is inexact, so setExact is used. Before KitKat, set is
                    // already exact.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, com.galvimex.andduisburg.util.AppHelper.get1902(), pi);
                    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        am.setExact(AlarmManager.RTC_WAKEUP, com.galvimex.andduisburg.util.AppHelper.get1902(), pi);
                    } else {
                        am.set(AlarmManager.RTC_WAKEUP, com.galvimex.andduisburg.util.AppHelper.get1902(), pi);
                    }
                }
            }
        });
        // Records this screen under its analytics path.
        FirebaseAnalyticsUtils.INSTANCE.trackScreen(this, "/mehr/einstellungen");
    }
}
