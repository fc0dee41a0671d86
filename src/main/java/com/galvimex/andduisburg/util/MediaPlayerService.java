/*
 * Streams one URL at a time through a single MediaPlayer while showing a foreground notification
 * with play/pause and close buttons, holding audio focus during playback, and reporting each state
 * change through local broadcasts that carry the caller's back intent. A bound client calls
 * setInfo with the URL and back intent, then play(index). play resets the player, prepares it
 * asynchronously and shows a loading notification; onPrepared then calls start, which requests
 * focus, starts playback and swaps the spinner for the pause icon. Notification taps come back as
 * start commands for onStartCommand. mCurrentState (STOP, LOADING, PLAY, PAUSE) decides whether
 * play resumes the loaded stream or reloads it.
 */
package com.galvimex.andduisburg.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.galvimex.andduisburg.R;

import java.util.ArrayList;
import java.util.List;

public class MediaPlayerService extends Service implements AudioManager.OnAudioFocusChangeListener {

    private static final String TAG = MediaPlayerService.class.getSimpleName();

    // action indicates song play end.
    public static final String ACTION_END = "com.galvimex.andduisburg.END";

    // action indicates loading.
    public static final String ACTION_LOADING = "com.galvimex.andduisburg.LOADING";

    // action indicates play status.
    public static final String ACTION_PLAY = "com.galvimex.andduisburg.PLAY";

    // action indicates pause status.
    public static final String ACTION_PAUSE = "com.galvimex.andduisburg.PAUSE";

    // action will "kill" music player.
    public static final String ACTION_DESTROY = "com.galvimex.andduisburg.DESTROY";

    // intent to go back to, attached to every broadcast.
    public static final String EXTRA_BACK_INTENT = "extra_back_intent";

    /**
     * Used both for the lazy notification channel and for re-posting and cancelling the player
     * notification.
     */
    private NotificationManager mManager;

    private Intent mBackIntent;

    private final PlayServiceBinder mBinder = new PlayServiceBinder();

    /**
     * Chooses whether updateNotification re-posts with notify or promotes the service with
     * startForeground.
     */
    private boolean mIsForeground;

    private static final int NOTIFICATION_ID = 123;

    private String title = "";

    /**
     * One RemoteViews for both the collapsed and expanded layout; every icon, loader and click
     * change is made on it before re-posting.
     */
    private RemoteViews mSmallView;

    /**
     * Built once on the first load and reused, so it is null until play has reached
     * showNotification.
     */
    private Notification mNotification;

    public class PlayServiceBinder extends Binder {
        public MediaPlayerService getService() {
            return MediaPlayerService.this;
        }
    }

    @Override
    public void onDestroy() {
        stop();
        mPlayer.release();
        sendBroadcast(ACTION_DESTROY);
        super.onDestroy();
    }

    public enum PLAY_STATE {
        PLAY, LOADING, PAUSE, STOP
    }

    private AudioManager mAudioManager;
    /**
     * Set only when a focus loss pauses playback and cleared by start, so a later focus gain
     * resumes only a pause caused by that loss.
     */
    private boolean mIsPausedByAudioFocusLoss;
    /**
     * Sentinel for play meaning "the current index", so callers can resume without knowing it.
     */
    public static final int CURRENT_POSIION = 666;

    public boolean isPlaying() {
        return mPlayer.isPlaying();
    }

    public static boolean isReady() {
        return isReady;
    }

    public static void setReady(boolean isReady) {
        MediaPlayerService.isReady = isReady;
    }

    static boolean isReady;

    // for loading media list.
    private List<String> mPlayList;

    // current playing media index.
    private int mCurrentPosition = 0;

    private MediaPlayer mPlayer;
    /**
     * STOP means the player must be reloaded before playing again; PLAY and PAUSE mean it holds a
     * prepared source.
     */
    private PLAY_STATE mCurrentState;

    /**
     * Call this only after the player has started or paused. The icon and the click action are
     * taken from isPlaying() at the time of the call. It also hides the loader that
     * showNotification displays.
     */
    private void updatePlayPause() {
        mSmallView.setImageViewResource(R.id.play_pause, isPlaying() ? R.drawable.ic_pause_circle_outline_36dp : R.drawable.ic_play_circle_outline_36dp);
        mSmallView.setViewVisibility(R.id.play_pause, View.VISIBLE);
        mSmallView.setViewVisibility(R.id.loader_radio, View.INVISIBLE);
        Intent intent = new Intent(this, MediaPlayerService.class);
        intent.setAction(isPlaying() ? ACTION_PAUSE : ACTION_PLAY);
        PendingIntent pendingIntent = PendingIntent.getService(this, 0, intent, 0);
        mSmallView.setOnClickPendingIntent(R.id.play_pause, pendingIntent);
        updateNotification();
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN:
                // A gain while not paused, or after a pause the focus loss did not cause, leaves
                // playback as it is.
                if (mIsPausedByAudioFocusLoss && mCurrentState == PLAY_STATE.PAUSE) {
                    start();
                }
                break;

            case AudioManager.AUDIOFOCUS_LOSS:
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
            // A duckable loss is treated like a full loss, so playback pauses instead of lowering
            // its volume.
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                if(mCurrentState == PLAY_STATE.PLAY) {
                    mIsPausedByAudioFocusLoss = true;
                    pause();
                }
                break;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mIsPausedByAudioFocusLoss = false;
        mPlayer = new MediaPlayer();
        mPlayList = new ArrayList<>();
        mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mAudioManager = (AudioManager) this.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);

        mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

            @Override
            public void onPrepared(MediaPlayer mp) {
                // The end of the asynchronous path started by prepareAsync in play.
                start();
            }
        });

        mPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {

            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // Returning true marks the error as handled, so MediaPlayer does not also call the
                // completion listener; the position goes back to 0.
                mPlayer.reset();
                stop();
                sendBroadcast(ACTION_END);
                mCurrentPosition = 0;
                return true;
            }
        });

        mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer mp) {
                // Setting STOP here makes the next play on the same index reload the source
                // instead of calling start on the finished player.
                stop();
                sendBroadcast(ACTION_END);
            }
        });

        mCurrentState = PLAY_STATE.STOP;
        mCurrentPosition = 0;
        mManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        mSmallView = getSmallContent();
        // Runs while nothing plays, so the play/pause button starts out sending ACTION_PLAY.
        prepareRemoteView();
        // Clears any notification left from earlier, so the service begins in the background.
        stopForeground();
    }

    private void prepareRemoteView(){
        Intent intent = new Intent(this, MediaPlayerService.class);
        intent.setAction(isPlaying() ? ACTION_PAUSE : ACTION_PLAY);
        PendingIntent pendingIntentPause = PendingIntent.getService(this, 0, intent, 0);
        mSmallView.setOnClickPendingIntent(R.id.play_pause, pendingIntentPause);
        intent.setAction(ACTION_DESTROY);
        // Both PendingIntents use request code 0 for the same service and differ only in action,
        // which is what keeps them apart.
        PendingIntent pendingIntentClose = PendingIntent.getService(this, 0, intent, 0);
        mSmallView.setOnClickPendingIntent(R.id.close, pendingIntentClose);
    }

    public void stop() {
        // Only gives up focus and the notification; the MediaPlayer itself is left as is, and
        // onError, destroy and onDestroy reset or release it.
        mAudioManager.abandonAudioFocus(this);
        mCurrentState = PLAY_STATE.STOP;
        stopForeground();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    public Intent getBackIntent() {
        return mBackIntent;
    }

    public void play(int index) {
        if (index == CURRENT_POSIION) {
            index = mCurrentPosition;
        }

        // Resume case: for example state PAUSE and play(CURRENT_POSIION) maps to the current index
        // and just calls start, while STOP or LOADING always reloads.
        if (index == mCurrentPosition && mCurrentState != PLAY_STATE.STOP
                && mCurrentState != PLAY_STATE.LOADING) {
            start();
        } else {
            // The list holds one URL after setInfo, so any index other than 0 returns without a
            // change.
            if (index < 0 || index >= mPlayList.size()) {
                return;
            }

            mCurrentPosition = index;
            mCurrentState = PLAY_STATE.LOADING;
            try {
                mPlayer.reset();
                mPlayer.setDataSource(mPlayList.get(index));
                mPlayer.prepareAsync();
            } catch (Exception e) {
                Log.e(TAG, "error in play", e);
                stop();
                return;
            }

            // Runs after prepareAsync, so the spinner shows until onPrepared calls start, which
            // hides it in updatePlayPause.
            showNotification();
        }
    }

    private void sendBroadcast(String intentAction) {
        // Sent only inside the app; the back intent is null until setInfo has been called.
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(intentAction).putExtra(EXTRA_BACK_INTENT, mBackIntent));
    }

    private void showNotification() {
        // The notification is built once and then reused. The spinner shows on every load.
        mSmallView.setViewVisibility(R.id.play_pause, View.INVISIBLE);
        mSmallView.setViewVisibility(R.id.loader_radio, View.VISIBLE);
        if(mNotification == null) {
            mNotification = createNotification();
        }
        updateNotificationInfo();
        updateNotification();
    }

    private Notification createNotification() {
        String text = getString(R.string.notification_player_title);
        long when = System.currentTimeMillis();
        NotificationManager notificationManager = ((NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE));
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Must match the channel id passed to the builder below, or the notification has no
            // channel on Android O and later.
            String CHANNEL_ID = "com.galvimex.andduisburg";
            CharSequence name = getString(R.string.app_name);
            NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, name, NotificationManager.IMPORTANCE_LOW);
            notificationManager.createNotificationChannel(notificationChannel);
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "com.galvimex.andduisburg")
                .setSmallIcon(R.drawable.small_logo)
                .setStyle(new NotificationCompat.BigTextStyle())
                .setContentIntent(PendingIntent.getActivity(this, 0, mBackIntent, PendingIntent.FLAG_UPDATE_CURRENT))
                .setWhen(when).setCustomContentView(mSmallView).setCustomBigContentView(mSmallView)
                .setTicker(text).setPriority(NotificationCompat.PRIORITY_HIGH);
        return builder.build();
    }

    /**
     * Replaces the playlist with one URL, so 0 is the only valid index. Playback does not start
     * here; a new URL makes the next play() load it instead of resuming the old stream.
     */
    public void setInfo(String url, Intent intent) {
        if (!mPlayList.contains(url)) {
            mCurrentState = PLAY_STATE.STOP;
        }
        mPlayList.clear();
        mPlayList.add(url);
        // Every later broadcast carries this intent.
        mBackIntent = intent;
    }

    private void updateNotification() {
        if (mIsForeground) {
            if(mNotification != null) {
                // Re-posting under the same id refreshes the notification already shown in the
                // foreground.
                mManager.notify(NOTIFICATION_ID, mNotification);
            }
        } else {
            // Does nothing while mNotification is null, so no foreground state exists before the
            // first load.
            startForeground();
        }
    }

    private void updateNotificationInfo() {
    }

    private RemoteViews getSmallContent() {
        return new RemoteViews(getPackageName(), R.layout.notification_controller);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.getAction() != null) {
            String action = intent.getAction();
            switch (action) {
                case ACTION_PLAY:
                    start();
                    break;
                case ACTION_PAUSE:
                    pause();
                    break;
                // ACTION_END is handled like ACTION_DESTROY, so either one shuts the player down.
                case ACTION_END:
                case ACTION_DESTROY:
                    destroy();
                    break;
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    public void destroy() {
        // stopSelf does not end the service while clients are bound, so onDestroy may run later
        // and send ACTION_DESTROY a second time.
        stopSelf();
        mPlayer.reset();
        stop();
        sendBroadcast(ACTION_DESTROY);
    }

    public void start() {
        mIsPausedByAudioFocusLoss = false;
        // Request audio focus for playback
        mAudioManager.requestAudioFocus(this,
                // Use the music stream.
                AudioManager.STREAM_MUSIC,
                // Request permanent focus.
                AudioManager.AUDIOFOCUS_GAIN);
        mCurrentState = PLAY_STATE.PLAY;
        mPlayer.start();
        // Has to follow mPlayer.start, because the icon and click action come from isPlaying.
        updatePlayPause();
        sendBroadcast(ACTION_PLAY);
    }

    public void pause() {
        mCurrentState = PLAY_STATE.PAUSE;
        // State becomes PAUSE even if nothing plays, while MediaPlayer.pause is only called on a
        // playing player.
        if (mPlayer.isPlaying()) {
            mPlayer.pause();
        }

        updatePlayPause();
        sendBroadcast(ACTION_PAUSE);
    }

    private void stopForeground() {
        // Cancels every notification this app posted, then stopForeground(true) removes the
        // foreground one; the flag makes the next update call startForeground again.
        mManager.cancelAll();
        stopForeground(true);
        mIsForeground = false;
    }

    private void startForeground() {
        if(mNotification != null) {
            startForeground(NOTIFICATION_ID, mNotification);
            mIsForeground = true;
        }
    }

}
