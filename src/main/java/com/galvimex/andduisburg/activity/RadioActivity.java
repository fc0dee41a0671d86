/*
 * Plays a club radio stream through a bound MediaPlayerService and keeps a single play/pause
 * button and loading spinner in step with it. loadData fetches the upcoming matches and the club's
 * radio status together and then calls checkRadio. checkRadio starts a network probe of the stream
 * URL and wires the container click. The probe's result and the service connection both update the
 * button, and broadcasts from the service keep it current while the screen is visible. State is
 * shared through isRadioAvailable, isClicable, isPlayClick and the static MediaPlayerService ready
 * flag.
 */
package com.galvimex.andduisburg.activity;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.util.Pair;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.galvimex.andduisburg.R;
import com.galvimex.andduisburg.util.AppHelper;
import com.galvimex.andduisburg.util.MediaPlayerService;
import com.galvimex.andsportfive.bo.RadioContainer;
import com.galvimex.andsportfive.bo.match.Match;
import com.galvimex.rxmaster.SportfiveApi;
import com.galvimex.rxmaster.SportfiveRxApplication;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.BiFunction;
import io.reactivex.observers.DisposableSingleObserver;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class RadioActivity extends BaseDuisburgActivity {

    public static Intent getLaunchIntent(final Context context) {
        return new Intent(context, RadioActivity.class);
    }

    ProgressBar loaderRadio;
    private MediaPlayerService mPlayService;
    FrameLayout containerRadio;
    private TextView descriptionTextView;
    private TextView titleTextView;

    private TextView matchTeams;
    private TextView matchDate;
    private ImageView audioBtn;


    /**
     * When false, a click on the radio container re-runs the stream probe instead of toggling
     * playback. It is cleared when the probe fails or the radio cannot play.
     */
    private boolean isClicable = true;
    /**
     * Set only by loadData's callbacks. True only when the first radio entry is present and
     * active, and it gates the probe, the click listener and every attempt to bind.
     */
    private boolean isRadioAvailable = false;
    /**
     * Result of the last bindService call. onDestroy unbinds only when it is true.
     */
    private boolean isBound;

    /**
     * Records that the user asked for playback. onServiceConnected uses it to show the spinner
     * instead of the play button while the service is not yet playing.
     */
    boolean isPlayClick;

    /**
     * Receives the service's state broadcasts through LocalBroadcastManager. It starts with PLAY
     * and gets the other actions from the initializer below.
     */
    private static final IntentFilter mIndicatorIntentFilter = new IntentFilter("com.galvimex.andduisburg.PLAY");
    private BroadcastReceiver mIndicatorReceiver;

    {
        // Adds PAUSE, LOADING, DESTROY and END, so the receiver reacts to five actions in all.
        mIndicatorIntentFilter.addAction("com.galvimex.andduisburg.PAUSE");
        mIndicatorIntentFilter.addAction("com.galvimex.andduisburg.LOADING");
        mIndicatorIntentFilter.addAction("com.galvimex.andduisburg.DESTROY");
        mIndicatorIntentFilter.addAction("com.galvimex.andduisburg.END");
    }

    private ServiceConnection mServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mPlayService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Hands the service the stream URL and a launch intent for this screen, but only once
            // a match is known. The button then reflects the service: the playing icon, the
            // spinner if the user has already asked for playback, or a disabled play or
            // not-available icon.
            mPlayService = ((MediaPlayerService.PlayServiceBinder) service).getService();
            final Intent intent = getLaunchIntent(RadioActivity.this);
            if (match != null) {
                mPlayService.setInfo(getString(R.string.radio_stream_url), intent);
                if (isRadioAvailable && MediaPlayerService.isReady()) {
                    if (mPlayService != null) {
                        isClicable = true;
                        if (mPlayService.isPlaying()) {
                            audioBtn.setVisibility(View.VISIBLE);
                            audioBtn.setImageResource(R.drawable.ic_radio_playing);
                        } else {
                            if (isPlayClick) {
                                loaderRadio.setVisibility(View.VISIBLE);
                                audioBtn.setVisibility(View.INVISIBLE);
                            } else {
                                loaderRadio.setVisibility(View.INVISIBLE);
                                audioBtn.setVisibility(View.VISIBLE);
                            }
                            audioBtn.setImageResource(R.drawable.ic_play_circle_blue);
                        }
                    }
                } else {
                    if(!isRadioAvailable) {
                        audioBtn.setImageResource(R.drawable.ic_radio_not_available);
                    } else {
                        audioBtn.setImageResource(R.drawable.ic_play_circle_blue);
                    }
                    isClicable = false;
                    loaderRadio.setVisibility(View.GONE);
                }
            }
        }
    };

    /**
     * The first live or not-yet-started match from loadData. It stays null until that request
     * succeeds, and several paths do nothing while it is null.
     */
    private Match match;
    private Disposable disposable;
    private Disposable matchDisposable;

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_radio);
        // The result is delivered on the main thread through observeOn, so it runs only after this
        // method returns. By then the views below have been looked up.
        loadData();

        Toolbar mToolbar = findViewById(R.id.toolbar);
        mToolbar.setNavigationIcon(R.drawable.arrow_left);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ImageView imageView = findViewById(R.id.view_logo);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        containerRadio = findViewById(R.id.container_radio);
        loaderRadio = findViewById(R.id.loader_radio);
        matchTeams = findViewById(R.id.teams);
        matchDate = findViewById(R.id.date);
        audioBtn = findViewById(R.id.audio_btn);
        descriptionTextView = findViewById(R.id.descriptionText);
        titleTextView = findViewById(R.id.title);
        // On first creation match is still null here, so checkRadio normally runs from loadData's
        // success callback instead.
        if (match != null) {
            checkRadio();
        }
    }

    private void loadData() {
        SportfiveRxApplication.releaseDisposable(matchDisposable);
        SportfiveRxApplication.releaseDisposable(disposable);

        // Each request falls back to an empty value on error, so the zip still emits a pair when
        // one of them fails. A failed match request yields no match, and a failed radio check
        // yields an unavailable radio.
        Single<List<Match>> matchesSingle = SportfiveApi.getMediaCenterApiManager().getMatches(1, 2).onErrorResumeNext(Single.just(Collections.<Match>emptyList()));
        Single<RadioContainer> radioSingle = SportfiveApi.getMediaCenterApiManager().checkRadio(AppHelper.getCurrentClubId()).onErrorResumeNext(Single.just(new RadioContainer()));

        disposable = Single.zip(matchesSingle, radioSingle, new BiFunction<List<Match>, RadioContainer, Pair<List<Match>, RadioContainer>>() {
            @Override
            public Pair<List<Match>, RadioContainer> apply(List<Match> matches, RadioContainer radioContainer) throws Exception {
                return new Pair<>(matches, radioContainer);
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribeWith(new DisposableSingleObserver<Pair<List<Match>, RadioContainer>>() {
            @Override
            public void onSuccess(Pair<List<Match>, RadioContainer> pair) {
                List<Match> matchList = pair.first;
                RadioContainer radioContainer = pair.second;

                if (matchList != null && !matchList.isEmpty()) {
                    // Takes the first match that is live or not started. For a list of finished,
                    // not started, live, it picks the second entry.
                    for (Match match : matchList) {
                        if (match.isLive() || match.isNotStarted()) {
                            RadioActivity.this.match = match;
                            break;
                        }
                    }
                }

                // The radio counts as available only if the first radio entry exists and is
                // active. An empty list or an inactive first entry shows the inactive texts.
                if (radioContainer == null || radioContainer.getRadioDatas().isEmpty() || radioContainer.getRadioDatas().get(0) == null || !radioContainer.getRadioDatas().get(0).isActive()) {
                    isRadioAvailable = false;
                    descriptionTextView.setText(R.string.radio_inactive_text);
                    titleTextView.setText(R.string.radio_title_inactive);
                } else {
                    isRadioAvailable = true;
                    if (match != null) {
                        // Team line reads as home name, then VS., then away name. The date shows
                        // the full German weekday, the day number, a dot and the full German month
                        // name.
                        matchTeams.setText(String.format(Locale.GERMAN, "%s VS. %s", match.homeTeam.name, match.awayTeam.name));
                        final SimpleDateFormat simpleDateFormat = new SimpleDateFormat("EEEE, d.MMMM", Locale.GERMAN);
                        matchDate.setText(simpleDateFormat.format(match.getDate()));
                        descriptionTextView.setText(R.string.radio_active_text);
                        titleTextView.setText(R.string.radio_title_active);
                    }
                }
                // Runs whether or not the radio is available. With no radio it only shows the
                // not-available icon.
                checkRadio();
            }

            @Override
            public void onError(Throwable e) {
                isRadioAvailable = false;
                descriptionTextView.setText(R.string.radio_inactive_text);
                titleTextView.setText(R.string.radio_title_inactive);
            }
        });
    }

    @Override
    public void onDestroy() {
        SportfiveRxApplication.releaseDisposable(matchDisposable);
        SportfiveRxApplication.releaseDisposable(disposable);
        // bindService may have returned false or never been called, and unbinding an unbound
        // connection is not allowed.
        if (isBound) {
            unbindService(mServiceConnection);
        }
        super.onDestroy();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Created here but registered only between onStart and onStop, so broadcasts change the
        // button only while the screen is visible.
        mIndicatorReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(final Context context, final Intent intent) {
                final String action = intent.getAction();

                switch (action) {
                    // Playback started: mark it as user-requested and show the playing icon in
                    // place of the spinner.
                    case "com.galvimex.andduisburg.PLAY":
                        isPlayClick = true;
                        isClicable = true;
                        audioBtn.setImageResource(R.drawable.ic_radio_playing);
                        loaderRadio.setVisibility(View.INVISIBLE);
                        audioBtn.setVisibility(View.VISIBLE);
                        break;

                    case "com.galvimex.andduisburg.PAUSE":
                        isClicable = true;
                        audioBtn.setImageResource(R.drawable.ic_play_circle_blue);
                        loaderRadio.setVisibility(View.INVISIBLE);
                        audioBtn.setVisibility(View.VISIBLE);
                        isPlayClick = false;
                        break;

                    // Buffering: hide the button behind the spinner, keeping the playing icon
                    // ready for when it returns.
                    case "com.galvimex.andduisburg.LOADING":
                        isClicable = true;
                        audioBtn.setImageResource(R.drawable.ic_radio_playing);
                        loaderRadio.setVisibility(View.VISIBLE);
                        audioBtn.setVisibility(View.INVISIBLE);
                        break;

                    case "com.galvimex.andduisburg.DESTROY":
                        isClicable = true;
                        isPlayClick = false;
                        loaderRadio.setVisibility(View.INVISIBLE);
                        audioBtn.setVisibility(View.VISIBLE);
                        audioBtn.setImageResource(R.drawable.ic_play_circle_blue);
                        break;

                    // Stream ended: same reset as DESTROY, back to an idle play button.
                    case "com.galvimex.andduisburg.END":
                        isPlayClick = false;
                        loaderRadio.setVisibility(View.INVISIBLE);
                        isClicable = true;
                        audioBtn.setVisibility(View.VISIBLE);
                        audioBtn.setImageResource(R.drawable.ic_play_circle_blue);
                        break;
                }
            }
        };
    }

    /**
     * Checks whether the stream URL answers before playback is offered. A worker thread sends a
     * GET and posts true only for HTTP 200, and false for any other code or an IOException. The
     * Handler belongs to the thread that created it, so the result is handled on the main thread.
     */
    private void checkStream() {
        final Handler myHandler = new Handler() {
            public void handleMessage(Message msg) {
                Boolean isAvalilable = (Boolean) msg.obj;
                // Binds on every probe result, so the connection callback can refresh the button
                // as well.
                bindService();
                if (audioBtn != null) {
                    if (isRadioAvailable) {
                        audioBtn.setVisibility(View.VISIBLE);
                    }
                    // An unreachable stream disables the click toggle. The next click then probes
                    // again instead of playing.
                    if (!isAvalilable) {
                        audioBtn.setImageResource(R.drawable.ic_play_circle_blue);
                        descriptionTextView.setText(R.string.radio_cannot_play_text);
                        isClicable = false;
                    } else {
                        if ((mPlayService != null) && (mPlayService.isPlaying())) {
                            audioBtn.setImageResource(R.drawable.ic_radio_playing);
                        } else {
                            audioBtn.setImageResource(R.drawable.ic_play_circle_blue);
                        }
                        isClicable = true;
                    }
                    loaderRadio.setVisibility(View.INVISIBLE);
                }
                // Stored statically on the service class, where onServiceConnected, checkRadio and
                // onResume read it.
                MediaPlayerService.setReady(isAvalilable);
            }
        };

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                Message msg = myHandler.obtainMessage();
                OkHttpClient httpClient = new OkHttpClient();
                Request request = new Request.Builder()
                        .url(getString(R.string.radio_stream_url))
                        .build();

                Boolean isAvailable;
                try {
                    Response response = httpClient.newCall(request).execute();
                    if (response.code() == HttpURLConnection.HTTP_OK) {
                        response.body().close();
                        isAvailable = true;
                    } else {
                        isAvailable = false;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    isAvailable = false;
                }
                msg.obj = isAvailable;
                myHandler.sendMessage(msg);
            }
        });
        thread.start();
    }

    /**
     * Probes the stream and sets the click behaviour only when the radio is available. In every
     * case it ends with the spinner hidden and the button shown, using the not-available icon when
     * there is no radio.
     */
    private void checkRadio() {
        if (isRadioAvailable) {
            checkStream();
            containerRadio.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isClicable) {
                        if (mPlayService != null) {
                            try {
                                // A click while playing pauses. Otherwise it starts playback from
                                // the service's current position and shows the spinner if playback
                                // has not started by the time play returns. The PLAY or LOADING
                                // broadcast corrects the display later.
                                if (mPlayService.isPlaying()) { //Если проигрывается
                                    isPlayClick = false;
                                    audioBtn.setImageResource(R.drawable.ic_play_circle_blue);
                                    isClicable = true;
                                    mPlayService.pause();
                                } else {
                                    isPlayClick = true;
                                    mPlayService.play(MediaPlayerService.CURRENT_POSIION);
                                    audioBtn.setImageResource(R.drawable.ic_radio_playing);
                                    descriptionTextView.setText(R.string.radio_active_text);
                                    isClicable = true;
                                    if (mPlayService.isPlaying()) {
                                        loaderRadio.setVisibility(View.INVISIBLE);
                                        audioBtn.setVisibility(View.VISIBLE);
                                    } else {
                                        loaderRadio.setVisibility(View.VISIBLE);
                                        audioBtn.setVisibility(View.INVISIBLE);
                                    }
                                }
                            } catch (IllegalStateException e) {
                                loaderRadio.setVisibility(View.INVISIBLE);
                                audioBtn.setVisibility(View.INVISIBLE);
                            }
                        } else {
                            // No service yet, so this click binds. The toggle becomes available
                            // once onServiceConnected runs.
                            bindService();
                        }
                    } else {
                        checkStream();
                    }
                }
            });
        }

        // The ready flag comes from the last probe. Until it is true, the plain play icon is shown
        // rather than the service's state.
        if (isRadioAvailable && MediaPlayerService.isReady()) {
            loaderRadio.setVisibility(View.INVISIBLE);
            audioBtn.setVisibility(View.VISIBLE);
        } else {
            loaderRadio.setVisibility(View.INVISIBLE);
            audioBtn.setVisibility(View.VISIBLE);
            if (!isRadioAvailable) {
                audioBtn.setImageResource(R.drawable.ic_radio_not_available);
            } else {
                audioBtn.setImageResource(R.drawable.ic_play_circle_blue);
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registration is paired with onStop, so the receiver is never left registered while the
        // screen is stopped.
        LocalBroadcastManager.getInstance(this).registerReceiver(mIndicatorReceiver, mIndicatorIntentFilter);
    }

    @Override
    protected void onStop() {
        super.onStop();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mIndicatorReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Coming back to the screen re-probes. It binds if no service is connected, otherwise it
        // redraws the button from the service's current playing state.
        if (match != null) {
            checkRadio();
            if (isRadioAvailable) {
                if (mPlayService == null) {
                    bindService();
                } else {
                    if (MediaPlayerService.isReady()) {
                        audioBtn.setVisibility(View.VISIBLE);
                        loaderRadio.setVisibility(View.INVISIBLE);
                        isClicable = true;
                        if (mPlayService.isPlaying()) {
                            audioBtn.setImageResource(R.drawable.ic_radio_playing);
                        } else {
                            audioBtn.setImageResource(R.drawable.ic_play_circle_blue);
                        }
                    }
                }
            }
        }
    }

    private void bindService() {
        // A probe that answers after the screen is gone binds nothing.
        if (isDestroyed()) {
            return;
        }
        try {
            // Binding is requested with flags 0, which does not create the service. Starting it
            // first makes sure there is a service for the binding to reach.
            startService(new Intent(this, MediaPlayerService.class));
            isBound = bindService(new Intent(this, MediaPlayerService.class), mServiceConnection, 0);
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }
}
