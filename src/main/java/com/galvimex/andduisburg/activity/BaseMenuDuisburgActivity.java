/*
 * Builds the main menu screen, where a five-column menu grid swaps fragments in one container,
 * while setup also stores the push token, registers alerts, reschedules a notification alarm and
 * may show a consent banner. initViews, run from the base onCreate, reads the push extras, opens
 * Home and, for a push launch, opens the match center on top of it. replaceFragment is the single
 * path that swaps content and keeps currentMenuItem and the adapter's active id in step;
 * onMenuClicked, getFragment and onBackPressed all go through it. The config and alert
 * subscriptions are each released before being replaced and again in onDestroy.
 */
package com.galvimex.andduisburg.activity;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ad4screen.sdk.A4S;
import com.facebook.FacebookSdk;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.galvimex.andduisburg.R;
import com.galvimex.andduisburg.adapter.MenuAdapter;
import com.galvimex.andduisburg.fragment.HomeFragment;
import com.galvimex.andduisburg.fragment.MatchCenterContainerFragment;
import com.galvimex.andduisburg.fragment.MenuMoreFragment;
import com.galvimex.andduisburg.fragment.NewsListFragment;
import com.galvimex.andduisburg.fragment.SocialListFragment;
import com.galvimex.andduisburg.fragment.ad.AdToolbarFragment;
import com.galvimex.andduisburg.fragment.ad.VideoListFragment;
import com.galvimex.andduisburg.util.AppHelper;
import com.galvimex.andduisburg.util.MenuClickListener;
import com.galvimex.andduisburg.util.Notification1902Receiver;
import com.galvimex.andsportfive.push.GCMPrefsHelper;
import com.galvimex.andsportfive.util.FirebaseAnalyticsUtils;
import com.galvimex.andsportfive.util.PreferenceUtils;
import com.galvimex.rxmaster.SportfiveApi;
import com.galvimex.rxmaster.SportfiveRxApplication;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.observers.DisposableCompletableObserver;
import io.reactivex.observers.DisposableSingleObserver;

import java.util.Locale;

public class BaseMenuDuisburgActivity extends BaseDuisburgActivity implements MenuClickListener {

    /**
     * The adapter's active menu id is what onMenuClicked compares against to ignore repeated taps.
     */
    private final MenuAdapter adapter = new MenuAdapter();
    public static final String HOME_TAG = "HOME_FRAGMENT_TAG";
    public static final String NEWS_TAG = "NEWS_FRAGMENT_TAG";
    public static final String SOCIAL_TAG = "SOCIAL_FRAGMENT_TAG";
    public static final String MATCH_CENTER_TAG = "MATCH_CENTER_FRAGMENT";
    public static final String MORE_TAG = "MORE_FRAGMENT_TAG";
    public static final String TV_TAG = "TV_FRAGMENT_TAG";

    /**
     * Any extra stored under this key, whatever its value, makes openHomeFragment switch to Home.
     */
    public static final String EXTRA_PUSH = "com.galvimex.andduisburg.activity";
    private static final String EXTRA_IS_PUSH = "extra_is_from_push";
    private static final String EXTRA_IS_BREAKING = "extra_is_breaking_push";
    private static final String EXTRA_TOURNAMENT_ID = "extra_tournament_id";
    private static final String EXTRA_MATCH_ID = "extra_match_id";
    private static final String EXTRA_MESSAGE = "extra_message";

    public static final String FEEDS_TYPE_YOUTUBE = "youtube";

    /**
     * Config-loading subscription, replaced on each new intent.
     */
    private Disposable disposable;
    /**
     * Alert-registration subscription, replaced each time refreshAlerts runs.
     */
    private Disposable alertsDisposable;

    private Toolbar toolbar;
    /**
     * Mirrors the adapter's active id; it stays 0 until a fragment is first placed through
     * replaceFragment.
     */
    int currentMenuItem = 0;

    /**
     * The tournament id is widened to long here and read back with getLongExtra in initViews, so
     * both sides must use the same type.
     */
    public static Intent getLaunchIntent(Context context, long matchId, int tournamentId, boolean isFromPush, String message) {
        return new Intent(context, BaseMenuDuisburgActivity.class).putExtra(EXTRA_MATCH_ID, matchId).putExtra(EXTRA_TOURNAMENT_ID, (long) tournamentId).putExtra(EXTRA_MESSAGE, message).putExtra(EXTRA_IS_PUSH, isFromPush);
    }

    public static Intent getLaunchIntent(Context context) {
        return new Intent(context, BaseMenuDuisburgActivity.class);
    }


    /**
     * Carries only the message and the breaking flag; initViews reads 0 for the match and
     * tournament ids.
     */
    public static Intent getLaunchIntent(Context context, boolean isBreaking, String message) {
        return new Intent(context, BaseMenuDuisburgActivity.class).putExtra(EXTRA_MESSAGE, message).putExtra(EXTRA_IS_BREAKING, isBreaking);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // By this point super.onCreate has already run initViews and onNewIntent, so the layout
        // and fragments exist before the A4S locks are lifted and the intent is checked again.
        super.onCreate(savedInstanceState);
        A4S.get(this).setPushNotificationLocked(false);
        A4S.get(this).setInAppDisplayLocked(false);
        openHomeFragment(getIntent());
    }

    @Override
    public void onDestroy() {
        // Both subscriptions are released before super.onDestroy, so their callbacks cannot run
        // once the activity is torn down.
        SportfiveRxApplication.releaseDisposable(disposable);
        SportfiveRxApplication.releaseDisposable(alertsDisposable);
        super.onDestroy();
    }

    private void openHomeFragment(Intent intent) {
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                // Only the presence of the key is tested; a null intent, a null bundle or a
                // missing key leaves the current fragment in place.
                if (bundle.get(EXTRA_PUSH) != null) {
                    replaceFragment(HomeFragment.newInstance(), HOME_TAG, R.id.menu_home);
                }
            }
        }
    }


    private void refreshRegId() {
        FirebaseInstanceId.getInstance()
                .getInstanceId()
                .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                    @Override
                    public void onComplete(Task<InstanceIdResult> task) {
                        // A failed task or a null result stops here, so alerts are registered only
                        // after a token has been stored.
                        if (!task.isSuccessful()) {
                            return;
                        }
                        if (task.getResult() != null) {
                            String newToken = task.getResult().getToken();
                            // Save newToken
                            GCMPrefsHelper.setRegistrationId(BaseMenuDuisburgActivity.this, newToken);

                            // Runs after the token is saved, so the new registration id is already
                            // stored when alerts are registered.
                            refreshAlerts();
                        }
                    }
                });
    }

    protected void refreshAlerts() {
        // Any registration still in flight is released first, so only the newest request is
        // observed; both its success and its error are ignored.
        SportfiveRxApplication.releaseDisposable(alertsDisposable);
        alertsDisposable = SportfiveApi.getMediaCenterApiManager()
                .registerAlerts("de-DE")
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableSingleObserver<String>() {
                    @Override
                    public void onSuccess(String deviceApiInfo) {
                    }

                    @Override
                    public void onError(Throwable e) {
                    }
                });
    }

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_base_menu);

        // The token refresh is asynchronous; alert registration happens later, from its completion
        // callback.
        refreshRegId();

        // Missing extras default to 0, false and null, so a normal launch skips both push
        // branches.
        long matchId = getIntent().getLongExtra(EXTRA_MATCH_ID, 0);
        boolean isFromPush = getIntent().getBooleanExtra(EXTRA_IS_PUSH, false);
        boolean isBreaking = getIntent().getBooleanExtra(EXTRA_IS_BREAKING, false);
        long tournamentId = getIntent().getLongExtra(EXTRA_TOURNAMENT_ID, 0);
        String message = getIntent().getStringExtra(EXTRA_MESSAGE);

        if (isFromPush) {
            // Example: a match push with id 42 and message "Goal" gives the label "Match 42:
            // Goal", and a breaking push gives "Breaking News: Goal".
            String label = isBreaking ? String.format(Locale.GERMAN, "%s: %s", "Breaking News", message) : String.format(Locale.GERMAN, "%s %s: %s", "Match", String.valueOf(matchId), message);

            FirebaseAnalyticsUtils.INSTANCE.trackEvent("App_opened_by_push", "Open_push", label);
        }

        toolbar = findViewById(R.id.toolbar);
        // The toolbar ad is added only when both the toolbar and its ad container exist in the
        // layout.
        if (toolbar != null && findViewById(R.id.toolbar_ad_container) != null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.toolbar_ad_container, AdToolbarFragment.newInstance(getResources().getInteger(R.integer.ad_toolbar_format_id))).commit();
        }

        RecyclerView recyclerView = findViewById(R.id.menu_recycler_view);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 5));
        recyclerView.setAdapter(adapter);
        adapter.setMenuClickListener(this);

        // If the adapter already has menu_home active, the call returns early; otherwise it places
        // Home and tracks "/home". The transaction below then puts a Home fragment in again under
        // HOME_TAG.
        onMenuClicked(R.id.menu_home);

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.main_container, HomeFragment.newInstance(), HOME_TAG);
        ft.commit();

        // For a push launch the match center replaces Home and becomes the active menu item.
        if (isFromPush) {
            replaceFragment(MatchCenterContainerFragment.newInstance(matchId, tournamentId, isFromPush), MATCH_CENTER_TAG, R.id.menu_match_center);
        }

        // Reschedule the notification alarm, only if the setting is enabled
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        Intent alarmIntent = new Intent(this, Notification1902Receiver.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, alarmIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        // Any alarm set earlier for this receiver is cancelled first, so none remains when the
        // setting is off and exactly one is set when it is on.
        alarmManager.cancel(pendingIntent);

        if (PreferenceUtils.isPrefSetting1907()) {
            // The call is chosen by API level: setExactAndAllowWhileIdle from API 23 can fire
            // during Doze, setExact from API 19, and plain set below that, where set was still
            // exact.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, AppHelper.get1902(), pendingIntent);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                alarmManager.setExact(AlarmManager.RTC_WAKEUP, AppHelper.get1902(), pendingIntent);
            } else {
                alarmManager.set(AlarmManager.RTC_WAKEUP, AppHelper.get1902(), pendingIntent);
            }
        }

        View consentBanner = findViewById(R.id.bottomAlertView);
        TextView textView = findViewById(R.id.text);
        View ok = findViewById(R.id.ok);
        View necessary = findViewById(R.id.necessary);

        // Html.fromHtml renders the appended text underlined and coloured, and the whole TextView
        // acts as the click target.
        textView.setText(Html.fromHtml(getString(R.string.analyse_alert_text) + " <font color='#01438f'><u>Du hier</u></font>"));

        // Show the consent banner on first launch or after a version change
        if (!PreferenceUtils.wasTutorialShown() || 71 != PreferenceUtils.getLastVersionCode()) {
            PreferenceUtils.setTutorialShown();
            PreferenceUtils.setVersionCode(71);
            consentBanner.setVisibility(View.VISIBLE);

            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opening the privacy page also hides the banner without changing any consent
                    // flag.
                    startActivity(WebPagesActivity.getLaunchIntent(v.getContext(), "datenschutz_msv", R.string.ad_page_id_confidential));
                    consentBanner.setVisibility(View.GONE);
                }
            });

            ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // OK enables everything the necessary button does, plus the Facebook, Smart
                    // and Ad4s flags.
                    checkSwitchesTrue();

                    consentBanner.setVisibility(View.GONE);
                }
            });

            necessary.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    checkNecessarySwitchesTrue();

                    consentBanner.setVisibility(View.GONE);
                }
            });
        }

    }

    /**
     * Turns on crash and analytics collection and stores those choices in preferences; the
     * Facebook, Smart and Ad4s flags are left unchanged.
     */
    private void checkNecessarySwitchesTrue() {
        PreferenceUtils.setCrashAllowed(true);
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true);
        FirebaseAnalyticsUtils.INSTANCE.setAnalyticsCollectionEnabled(true);

        PreferenceUtils.setGAAllowed(true);
    }

    private void checkSwitchesTrue() {
        PreferenceUtils.setCrashAllowed(true);
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true);
        FirebaseAnalyticsUtils.INSTANCE.setAnalyticsCollectionEnabled(true);

        PreferenceUtils.setGAAllowed(true);

        PreferenceUtils.setFacebookAllowed(true);
        FacebookSdk.setAutoLogAppEventsEnabled(true);

        PreferenceUtils.setSmartAllowed(true);

        PreferenceUtils.setAd4sAllowed(true);

        A4S.disableTracking(this, true);
    }


    public int getCurrentMenu() {
        return currentMenuItem;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // super.onNewIntent updates the intent, A4S and the ads before the config is reloaded.
        super.onNewIntent(intent);
        // The previous config load is released before a new one starts, so overlapping intents
        // leave a single active request; its result is ignored.
        SportfiveRxApplication.releaseDisposable(disposable);

        disposable = SportfiveApi.getMediaCenterApiManager()
                .loadConfig()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableCompletableObserver() {
                    @Override
                    public void onComplete() {
                    }

                    @Override
                    public void onError(Throwable e) {
                    }
                });
        openHomeFragment(intent);
    }


    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
    }

    public Toolbar getToolbar() {
        return toolbar;
    }

    public void replaceFragment(Fragment fragment, String tag, int menuId) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.main_container, fragment, tag);
        ft.commit();
        // Menu state is updated right after commit; because commit is asynchronous, the adapter
        // can change before the new fragment is attached.
        currentMenuItem = menuId;
        adapter.setActiveMenuId(menuId);
    }

    @Override
    public void onBackPressed() {
        // Decides by the fragment currently in main_container: on Home the activity finishes, and
        // anywhere else it returns to Home. This override replaces the base handling entirely,
        // including its observer loop.
        if (getSupportFragmentManager().findFragmentById(R.id.main_container) instanceof HomeFragment) {
            finish();
        } else {
            currentMenuItem = R.id.menu_home;
            replaceFragment(HomeFragment.newInstance(), HOME_TAG, currentMenuItem);

        }
    }

    @Override
    public void onMenuClicked(int menuId) {
        // Tapping the active item does nothing, so a repeated tap neither rebuilds the fragment
        // nor logs a screen.
        if (menuId == adapter.getActiveMenuId()) {
            return;
        }

        getFragment(menuId);

        String path = null;
        // Only Home, News and More have a tracked path; the other items switch fragments without a
        // screen event.
        switch (menuId) {
            case R.id.menu_home:
                path = "/home";
                break;
            case R.id.menu_news:
                path = "/news/index";
                break;
            case R.id.menu_more:
                path = "/menu";
                break;
        }

        if (path != null) {
            FirebaseAnalyticsUtils.INSTANCE.trackScreen(this, path);
        }
    }

    /**
     * Swaps the container for each known menu id and returns null in every case; an unknown id
     * changes nothing, and onMenuClicked ignores the return value.
     */
    private Fragment getFragment(int menuId) {
        switch (menuId) {
            case R.id.menu_home:
                replaceFragment(HomeFragment.newInstance(), HOME_TAG, menuId);
                break;
            case R.id.menu_news:
                replaceFragment(NewsListFragment.newInstance(), NEWS_TAG, menuId);
                break;
            case R.id.menu_social:
                replaceFragment(SocialListFragment.newInstance(), SOCIAL_TAG, menuId);
                break;
            case R.id.menu_match_center:
                // The match center opened from the menu gets null, whereas the push route passes
                // match and tournament ids.
                replaceFragment(MatchCenterContainerFragment.newInstance(null), MATCH_CENTER_TAG, menuId);
                break;
            case R.id.menu_zebraTV:
                replaceFragment(VideoListFragment.newInstance(FEEDS_TYPE_YOUTUBE), TV_TAG, menuId);
                break;
            case R.id.menu_more:
                replaceFragment(MenuMoreFragment.newInstance(), MORE_TAG, menuId);
                break;
        }
        return null;
    }
}
