/*
 * Turns incoming FCM data messages into system notifications and, on a token refresh, stores the
 * token and registers alerts for the app's push locale. onMessageReceived hands messages without
 * an a4scontent key to handleMessage, which takes a JSON payload string and a headline from the
 * data map. It then asks getIntentToLaunch for the tap target and getNotificationId for the id.
 * Both helpers parse the payload separately: a payload tagged msv_news leads to a news detail
 * screen fetched synchronously, and any other tag leads to the match menu. The title and eventType
 * fields are overwritten while a message is handled.
 */
package com.galvimex.andduisburg.push;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.foxykeep.datadroid.helpers.DataUtil;
import com.google.firebase.messaging.RemoteMessage;
import com.galvimex.andduisburg.R;
import com.galvimex.andduisburg.activity.BaseMenuDuisburgActivity;
import com.galvimex.andduisburg.activity.NewsDetailsActivity;
import com.galvimex.andduisburg.util.AppHelper;
import com.galvimex.andsportfive.push.BaseFcmMessagingService;
import com.galvimex.andsportfive.push.GCMPrefsHelper;
import com.galvimex.rxmaster.SportfiveApi;
import com.galvimex.rxmaster.SportfiveRxApplication;
import com.galvimex.sportfive.model.news.SingleNewsContainer;

import java.util.Collections;
import java.util.Map;
import java.util.Random;

import org.json.JSONObject;

public class DuisurgListenerService extends BaseFcmMessagingService {

    /**
     * Keys read from the payload's nested data object for non-news pushes.
     */
    public static final String TOURNAMENT_ID = "tournament_id";
    public static final String MATCH_ID = "match_id";
    public static final String KEY_EVENT_TYPE = "event_type";

    /**
     * Set by getIntentToLaunch from the payload's event_type when the push is not tagged msv_news.
     */
    private String eventType;

    /**
     * Set by handleMessage from each message and used as both the notification text and the launch
     * intent's headline.
     */
    private String title;

    @Override
    public void onMessageReceived(RemoteMessage message) {
        Map<String, String> data = message.getData();
        // Messages carrying an a4scontent key produce no notification from this service.
        if (!data.containsKey("a4scontent")) {
            handleMessage(data);
        }
    }

    private void registerAlerts() {
        try {
            // blockingGet holds the calling thread until the registration finishes; any failure is
            // caught and ignored, so onNewToken returns either way.
            SportfiveApi.getMediaCenterApiManager().registerAlerts(((SportfiveRxApplication) getApplication()).getPushLocale()).blockingGet();
        } catch (final Exception e) {
        }
    }

    @Override
    public void onNewToken(String token) {
        // The token is stored before the alert registration runs.
        GCMPrefsHelper.setRegistrationId(this, token);
        registerAlerts();
    }

    private void handleMessage(Map<String, String> data) {
        Context context = getApplicationContext();

        String payload = null;
        try {
            // A data entry holds a JSON string whose u field is the payload; if u is missing,
            // getString throws and the outer catch drops the whole notification.
            String param = data.get("data");

            if (param != null) {
                JSONObject json = new JSONObject(param);
                payload = json.getString("u");
            } else {
                // Without a data entry the payload comes from a top-level u and may be null; both
                // helpers parse inside try blocks, so a null payload falls back to their defaults.
                payload = data.get("u");
            }

            title = data.get("headline");
            // A missing or empty headline falls back to the title key, which may itself be null.
            if(title == null || title.isEmpty()){
                title = data.get("title");
            }

            final Intent notificationIntent = getIntentToLaunch(payload, title);
            NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            // This channel id must equal the one used when the channel is created below, or the
            // notification is posted to a channel that does not exist on Android O and above.
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "com.galvimex.andduisburg_new");
            final String channelName = getString(R.string.app_name)+"_new";
            // The channel is created only on O and above, which is always at least N, so every
            // channel built here gets IMPORTANCE_MAX.
            int importance = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? NotificationManager.IMPORTANCE_MAX : NotificationManager.IMPORTANCE_NONE;
            Uri sound = Uri.parse("android.resource://"+getPackageName()+"/"+R.raw.app_neu_sound);
            AudioAttributes att = new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_NOTIFICATION).build();

            // From Android O, sound belongs to the channel; on older versions it is set on the
            // builder together with default vibration.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel notificationChannel = new NotificationChannel("com.galvimex.andduisburg_new", channelName, importance);
                notificationChannel.setSound(sound, att);
                mNotificationManager.createNotificationChannel(notificationChannel);
            } else {
                builder.setSound(sound, AudioManager.STREAM_NOTIFICATION);
                builder.setDefaults(Notification.DEFAULT_VIBRATE);
            }


            builder = builder
                    .setContentTitle(context.getString(R.string.app_name))
                    .setAutoCancel(true)
                    .setSmallIcon(R.drawable.small_logo)
                    .setColor(ContextCompat.getColor(context, R.color.colorAccent))
                    .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.app_icon))
                    .setContentText(title);
            builder.setStyle(new NotificationCompat.BigTextStyle().bigText(title));
            // Request code is the clock in milliseconds modulo 1,000,000, for example
            // 5,000,123,456 ms gives 123456, so pushes sent at different moments get distinct
            // PendingIntents.
            final PendingIntent pendingIntent = PendingIntent.getActivity(context, (int) (System.currentTimeMillis() % 1000000), notificationIntent, 0);
            builder.setContentIntent(pendingIntent);
            // Notification light in the app colour, 200 ms on and 200 ms off.
            builder.setLights(ContextCompat.getColor(this, R.color.app_green), 200, 200);

            final Notification notif = builder.build();

            int id = getNotificationId(payload, title);
            // The notification is posted only when isNotificationShown reports false for this id,
            // so a repeated news id or headline is not posted twice.
            if (!isNotificationShown(mNotificationManager, id)) {
                mNotificationManager.notify(id, notif);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Parses the payload and picks the screen to open: match details for non-news tags, news
     * details for msv_news with a news_id, otherwise the plain menu intent at the end.
     */
    private Intent getIntentToLaunch(String payload, String headline) {
        try {
            JSONObject json = new JSONObject(payload);
            String feedTag = DataUtil.manageString(json, "tag");
            JSONObject dataJSON = json.optJSONObject("data");
            // TextUtils.equals accepts null, so any tag other than msv_news, including a null one,
            // takes the match branch.
            if (!TextUtils.equals(feedTag, "msv_news")) {
                long matchId = DataUtil.manageLong(dataJSON, MATCH_ID);
                int tournmentId = DataUtil.manageInt(dataJSON, TOURNAMENT_ID, 1);
                eventType = DataUtil.manageString(dataJSON, KEY_EVENT_TYPE);
                return BaseMenuDuisburgActivity.getLaunchIntent(this, matchId, tournmentId, true, headline);
            } else {
                String newsId = DataUtil.manageString(dataJSON, "news_id");
                if (!TextUtils.isEmpty(newsId)) {
                    // Fetches the article synchronously on the messaging thread; a failed fetch
                    // throws, is caught below and yields the menu intent.
                    SingleNewsContainer container = SportfiveApi.getMediaCenterApiManager().getSingleNews(AppHelper.getCurrentClubId(), newsId).blockingGet();
                    // The fetched article is wrapped in a one-item list and opened at index 0.
                    return NewsDetailsActivity.getLaunchIntent(this, Collections.singletonList(container.getNews()), 0, null, true, headline);
                }
            }
        } catch (Exception e) {
            Log.e("zzz", "error while parse gcm: ", e);
        }
        return BaseMenuDuisburgActivity.getLaunchIntent(this);
    }

    /**
     * Derives the notification id that deduplicates pushes in handleMessage.
     */
    private int getNotificationId(String payload, String headline) {
        try {
            JSONObject json = new JSONObject(payload);
            String feedTag = DataUtil.manageString(json, "tag");
            JSONObject dataJSON = json.optJSONObject("data");
            // Only news payloads use their own id; for example news_id 4821 gives id 4821, and a
            // zero or negative id falls through to the headline.
            if (TextUtils.equals(feedTag, "msv_news")) {
                long newsId = DataUtil.manageLong(dataJSON, "news_id");
                if (newsId > 0) {
                    // Casting to int keeps only the low 32 bits of the long news id.
                    return (int) newsId;
                }
            }
        } catch (Exception e) {
            Log.e("zzz", "error while parse gcm: ", e);
        }
        // Identical headlines share an id and therefore collapse; with no headline a random id is
        // used, so such pushes are never treated as duplicates.
        return headline != null ? headline.hashCode() : new Random().nextInt();
    }
}
