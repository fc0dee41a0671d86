/*
 * Shows a splash screen that fetches matches, shows a live countdown or the score of one chosen
 * match for about five seconds, and shows the device's distance to fixed stadium coordinates
 * before opening the menu activity. initViews asks for the location permissions, and only once
 * that request answers or fails does loadData run. Its result leads to showCountDown, showScore or
 * launchNextWithDelay, and each of these ends in launchNext. Only one timer runs at a time because
 * each timer method first releases timerDisposable. Location flows from requestLocation into
 * bindLocation, and onStop unregisters the updates.
 */
package com.galvimex.andduisburg.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Looper;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;

import com.ad4screen.sdk.A4S;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.galvimex.andduisburg.R;
import com.galvimex.andduisburg.fragment.ad.AdToolbarFragment;
import com.galvimex.andduisburg.util.AppHelper;
import com.galvimex.andsportfive.bo.match.Match;
import com.galvimex.andsportfive.util.FirebaseAnalyticsUtils;
import com.galvimex.rxmaster.SportfiveApi;
import com.galvimex.rxmaster.SportfiveRxApplication;
import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.observers.DisposableSingleObserver;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import static android.content.pm.PackageManager.PERMISSION_GRANTED;

public class SplashActivity extends BaseDuisburgActivity {

    /**
     * Counted in timer ticks of one second each, so every splash path moves on after about five
     * seconds.
     */
    public static final int SPLASH_DELAY = 5;
    /**
     * Reference point for the distance shown by bindLocation.
     */
    public static final double STADIUM_LATITUDE = 51.409601;
    public static final double STADIUM_LONGITUDE = 6.7771;
    ImageView homeLogo, awayLogo;
    RelativeLayout countdownLayout;
    TextView days, hours, mins, seconds, scoreLeft, scoreRight, devider, distance;
    View locationContainer;
    /**
     * Kept across loadData calls; stays null when no match passes the date checks.
     */
    private Match mMatch;
    private Disposable disposable, timerDisposable;
    private FusedLocationProviderClient fusedLocationProviderClient;
    public static final int LOCATION_REQUEST_CODE = 1;
    /**
     * One final instance, so the callback registered in startLocationUpdates is the same one
     * removed in onStop.
     */
    private final LocationCallback locationCallback = new LocationCallback() {
        @Override
        public void onLocationResult(LocationResult locationResult) {
            if (locationResult != null && locationResult.getLastLocation() != null) {
                bindLocation(locationResult.getLastLocation());
            }
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Set before super.onCreate, so the window is already fullscreen and immersive when the
        // base class builds the screen.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        super.onCreate(savedInstanceState);
        // Locks push notifications and in-app displays through the A4S instance, keeping the
        // splash screen free of them.
        A4S.get(this).setPushNotificationLocked(true);
        A4S.get(this).setInAppDisplayLocked(true);
        FirebaseAnalyticsUtils.INSTANCE.trackScreen(this, "/splash");
    }

    public static void relaunch(Context context) {
        // CLEAR_TASK together with NEW_TASK removes every activity in the task, so the splash
        // becomes the only screen and the whole start flow runs again.
        context.startActivity(new Intent(context, SplashActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    /**
     * Any earlier request is released first, so only one response can set mMatch.
     */
    private void loadData() {
        SportfiveRxApplication.releaseDisposable(disposable);
        disposable = SportfiveApi.getMediaCenterApiManager()
                .getMatches(1, 1)
                .observeOn(AndroidSchedulers.mainThread())
                .timeout(5, TimeUnit.SECONDS)
                .subscribeWith(new DisposableSingleObserver<List<Match>>() {
                    @Override
                    public void onSuccess(List<Match> matches) {
                        // Pick the next match if the first one is more than a day old
                        if (matches != null && !matches.isEmpty()) {
                            // Example: with two matches and the first 30 hours in the past, the
                            // second is chosen. The else branch also takes future dates, since the
                            // difference is then negative. With a single match 30 hours old, or
                            // one exactly a day old, neither branch runs.
                            if (matches.size() > 1 && System.currentTimeMillis() - matches.get(0).getDate().getTime() > DateUtils.DAY_IN_MILLIS) {
                                mMatch = matches.get(1);
                            } else if (System.currentTimeMillis() - matches.get(0).getDate().getTime() < DateUtils.DAY_IN_MILLIS) {
                                mMatch = matches.get(0);
                            }
                        }

                        if (mMatch != null) {
                            if (mMatch.isNotStarted()) {
                                showCountDown(mMatch);
                            } else {
                                showScore(mMatch);
                            }
                        } else {
                            // No usable match: the screen waits the full splash delay without
                            // match data.
                            launchNextWithDelay();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        launchNext();
                    }
                });
    }

    private void launchNextWithDelay() {
        SportfiveRxApplication.releaseDisposable(timerDisposable);
        // interval emits tick 0 at once and then one tick per second, so tick 5 arrives after
        // about five seconds.
        timerDisposable = Observable.interval(0, 1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<Long>() {
                    @Override
                    public void onNext(Long tick) {
                        if (tick >= SPLASH_DELAY) {
                            launchNext();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        launchNext();
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_splash);
        days = findViewById(R.id.days);
        hours = findViewById(R.id.hours);
        mins = findViewById(R.id.mins);
        scoreLeft = findViewById(R.id.score_left);
        scoreRight = findViewById(R.id.score_right);
        devider = findViewById(R.id.devider);
        seconds = findViewById(R.id.sec);
        awayLogo = findViewById(R.id.away_logo);
        homeLogo = findViewById(R.id.home_logo);
        countdownLayout = findViewById(R.id.countdown_layout);
        distance = findViewById(R.id.distance);
        locationContainer = findViewById(R.id.distance_container);
        // The distance and divider stay hidden until a location or match arrives, so no empty
        // placeholders are shown.
        locationContainer.setVisibility(View.INVISIBLE);
        devider.setVisibility(View.INVISIBLE);

        // Created only once, because onStop and requestLocation rely on this client.
        if (fusedLocationProviderClient == null) {
            fusedLocationProviderClient =
                    LocationServices.getFusedLocationProviderClient(SplashActivity.this);
        }

        RxPermissions rxPermissions = new RxPermissions(this);
        // requestEachCombined emits one combined result. loadData runs whether or not the
        // permission was granted, so the match data never depends on location access.
        rxPermissions.requestEachCombined(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)
                .subscribe(new DisposableObserver<Permission>() {
                    @Override
                    public void onNext(Permission permission) {
                        if (permission.granted) {
                            requestLocation();
                        }
                        loadData();
                    }

                    @Override
                    public void onError(Throwable e) {
                        loadData();
                    }

                    @Override
                    public void onComplete() {

                    }
                });
        // Puts the splash ad into the splash_ad container, using the same page id that
        // getAdPageResourceId returns.
        getSupportFragmentManager().beginTransaction().replace(R.id.splash_ad, AdToolbarFragment.newInstance(getResources().getInteger(R.integer.ad_splash_format_id),
                getString(R.string.ad_page_id_splash))).commit();
    }

    private void showScore(final Match match) {
        SportfiveRxApplication.releaseDisposable(timerDisposable);
        timerDisposable = Observable.interval(0, 1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<Long>() {
                    @Override
                    public void onNext(Long tick) {
                        // Ticks 0 to 4 set the same views again, and tick 5 moves on. Without a
                        // score both sides read "0" and no team logos are loaded.
                        if (tick < SPLASH_DELAY) {
                            countdownLayout.setVisibility(View.GONE);
                            scoreLeft.setVisibility(View.VISIBLE);
                            scoreRight.setVisibility(View.VISIBLE);
                            devider.setVisibility(View.VISIBLE);
                            if (match.hasScore()) {
                                scoreLeft.setText(String.valueOf(match.homeTeam.score));
                                scoreRight.setText(String.valueOf(match.awayTeam.score));
                                AppHelper.loadLogo(homeLogo, match.homeTeam);
                                AppHelper.loadLogo(awayLogo, match.awayTeam);
                            } else {
                                scoreLeft.setText("0");
                                scoreRight.setText("0");
                            }
                        } else {
                            launchNext();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        launchNext();
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    @Override
    public void onDestroy() {
        // Releasing both subscriptions stops pending callbacks from touching views or starting the
        // menu after the activity is gone.
        SportfiveRxApplication.releaseDisposable(disposable);
        SportfiveRxApplication.releaseDisposable(timerDisposable);
        super.onDestroy();
    }

    private void showCountDown(final Match match) {
        SportfiveRxApplication.releaseDisposable(timerDisposable);
        timerDisposable = Observable.interval(0, 1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<Long>() {
                    @Override
                    public void onNext(Long tick) {
                        if (tick < SPLASH_DELAY) {
                            AppHelper.loadLogo(homeLogo, match.homeTeam);
                            AppHelper.loadLogo(awayLogo, match.awayTeam);
                            // Recomputed each tick against the current time, so the seconds count
                            // down live during the splash.
                            printDifference(Calendar.getInstance().getTime(), match.match_date);
                        } else {
                            launchNext();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        launchNext();
                    }

                    @Override
                    public void onComplete() {
                    }

                });
    }

    /**
     * finish removes the splash from the back stack, so Back from the menu does not return here.
     */
    private void launchNext() {
        startActivity(BaseMenuDuisburgActivity.getLaunchIntent(this));
        finish();
    }

    public void printDifference(Date startDate, Date endDate) {
        long different = endDate.getTime() - startDate.getTime();
        // A match time already past is clamped to zero, so the countdown shows all zeros instead
        // of negative values.
        if (different < 0) {
            different = 0;
        }
        long secondsInMilli = 1000;
        long minutesInMilli = secondsInMilli * 60;
        long hoursInMilli = minutesInMilli * 60;
        long daysInMilli = hoursInMilli * 24;

        // Each step takes the whole units and keeps the remainder. Example: 90061000 ms gives 1
        // day, then 3661000 ms gives 1 hour, then 61000 ms gives 1 minute and 1 second.
        long elapsedDays = different / daysInMilli;
        different = different % daysInMilli;

        long elapsedHours = different / hoursInMilli;
        different = different % hoursInMilli;

        long elapsedMinutes = different / minutesInMilli;
        different = different % minutesInMilli;

        long elapsedSeconds = different / secondsInMilli;
        // Values below 10 get a leading zero ("01"). Larger values are shown as they are, so 120
        // days reads "120".
        days.setText(elapsedDays > 9 ? String.valueOf(elapsedDays) : "0" + elapsedDays);
        hours.setText(elapsedHours > 9 ? String.valueOf(elapsedHours) : "0" + elapsedHours);
        mins.setText(elapsedMinutes > 9 ? String.valueOf(elapsedMinutes) : "0" + elapsedMinutes);
        seconds.setText(elapsedSeconds > 9 ? String.valueOf(elapsedSeconds) : "0" + elapsedSeconds);
        countdownLayout.setVisibility(View.VISIBLE);
        scoreLeft.setVisibility(View.GONE);
        scoreRight.setVisibility(View.GONE);
        devider.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onStop() {
        // Stops the updates started in startLocationUpdates. It relies on initViews having already
        // created the client.
        fusedLocationProviderClient.removeLocationUpdates(locationCallback);
        super.onStop();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first entry of grantResults is checked for this request code.
        if (requestCode == LOCATION_REQUEST_CODE) {
            if (grantResults.length > 0 && grantResults[0] == PERMISSION_GRANTED) {
                requestLocation();
            }
        }
    }

    private void requestLocation() {
        // Either permission is enough, so a coarse-only grant still shows a distance.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                == PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PERMISSION_GRANTED) {
            // The last known location fills the distance quickly if there is one. The updates
            // started after it replace it as fixes arrive, and both call bindLocation.
            fusedLocationProviderClient.getLastLocation()
                    .addOnSuccessListener(location -> {
                        if (location != null) {
                            bindLocation(location);
                        }
                    });
            startLocationUpdates(fusedLocationProviderClient);
        }
    }

    private void bindLocation(@NonNull Location location) {
        float[] results = new float[1];
        // distanceBetween writes the distance in meters into results[0]. The cast then truncates
        // it to whole kilometers, so 999.9 m shows as 0.
        Location.distanceBetween(location.getLatitude(), location.getLongitude(), STADIUM_LATITUDE, STADIUM_LONGITUDE, results);
        int distanceInKilometers = (int) (results[0] / 1000f);
        StringBuilder builder = new StringBuilder();
        // From 1000 km on the thousands are split off with a dot. Example: 1234 km gives "1.234".
        if (distanceInKilometers >= 1000) {
            builder.append(distanceInKilometers / 1000);
            builder.append(".");
        }
        // "%03d" zero-pads the part below a thousand only when a thousands group is present: 1005
        // km gives "1.005", while 999 km stays "999".
        builder.append(String.format(Locale.GERMAN, distanceInKilometers >= 1000 ? "%03d" : "%d", distanceInKilometers % 1000)).append(" ").append(getString(R.string.kilometer));
        distance.setText(builder.toString());
        // Shown only here, so the container stays invisible until the first location is bound.
        locationContainer.setVisibility(View.VISIBLE);
    }

    private void startLocationUpdates(@NonNull FusedLocationProviderClient fusedLocationProviderClient) {
        LocationRequest locationRequest = new LocationRequest();
        // Asks for a fix about every two seconds but accepts one per second, at high accuracy.
        locationRequest.setInterval(2000);
        locationRequest.setFastestInterval(1000);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        // The main looper delivers the callbacks on the UI thread, where bindLocation may update
        // views.
        fusedLocationProviderClient.requestLocationUpdates(locationRequest, locationCallback, Looper.getMainLooper());
    }

    @Override
    protected int getAdPageResourceId() {
        // Same page id as the ad fragment placed in initViews.
        return R.string.ad_page_id_splash;
    }
}
