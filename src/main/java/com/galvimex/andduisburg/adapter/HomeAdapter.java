/*
 * Shows a mixed home feed of StreamItemModel entries in one RecyclerView. getItemViewType
 * classifies each entry by its flags. onCreateViewHolder inflates a matching StreamHolder
 * subclass, and onBindViewHolder sends news, video and social rows to a fill method. Each fill
 * method turns the entry's raw source into a typed model by writing it to JSON with a plain Gson
 * and reading it back through MediaCenterApiManager.GSON. Items arrive through setData, which
 * replaces the list, or addData, which appends to it; both reset mIsLoading when a full page of
 * getItemsPerPageCount items comes in. Social rows share mActionClick, which finds its item in the
 * button tag that fillSocialItem sets.
 */
package com.galvimex.andduisburg.adapter;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.Html;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.galvimex.andduisburg.R;
import com.galvimex.andduisburg.activity.NewsDetailsActivity;
import com.galvimex.andduisburg.holder.HomeMatchHolder;
import com.galvimex.andduisburg.holder.NewsHolder;
import com.galvimex.andduisburg.holder.SocialFeedHolder;
import com.galvimex.andduisburg.holder.StreamHolder;
import com.galvimex.andduisburg.holder.VideoViewHolder;
import com.galvimex.andduisburg.util.AppHelper;
import com.galvimex.andduisburg.util.TopRoundImageTransform;
import com.galvimex.andsportfive.adapter.BaseAdapterWithLoader;
import com.galvimex.andsportfive.bo.match.LiveMatch;
import com.galvimex.andsportfive.bo.match.Match;
import com.galvimex.andsportfive.bo.match.MatchDayItem;
import com.galvimex.rxmaster.MediaCenterApiManager;
import com.galvimex.rxmaster.SportfiveApi;
import com.galvimex.sportfive.model.news.NewsModel;
import com.galvimex.sportfive.model.stream.BaseSocialItemModel;
import com.galvimex.sportfive.model.stream.FacebookItemModel;
import com.galvimex.sportfive.model.stream.GraphInstagramItemModel;
import com.galvimex.sportfive.model.stream.InstagramItemModel;
import com.galvimex.sportfive.model.stream.StreamItemModel;
import com.galvimex.sportfive.model.stream.TwitterItemModel;
import com.galvimex.sportfive.model.video.VideoModel;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

@SuppressWarnings("ResourceType")
public class HomeAdapter extends BaseAdapterWithLoader {
    private static final String TAG = "zzz" + HomeAdapter.class.getSimpleName();

    public static final int TYPE_GENERIC = 0;
    public static final int TYPE_VIDEO = 1;
    public static final int TYPE_NEWS = 2;
    public static final int TYPE_SOCIAL = 3;
    public static final int TYPE_MATCH = 4;

    /**
     * These package names both aim the intents at the network's app and build the store links in
     * directlyOnMarket.
     */
    private static final String PACKAGE_NAME_FB = "com.facebook.katana";

    private static final String PACKAGE_NAME_TWITTER = "com.twitter.android";

    private static final String PACKAGE_NAME_INSTAGRAM = "com.instagram.android";

    /**
     * Null until setData or addData runs; getItemCount treats null as zero rows, while
     * getItemViewType and onBindViewHolder index it directly.
     */
    private List<StreamItemModel> items;

    private TopRoundImageTransform mTopRoundTransform;

    /**
     * Shared by all social rows through SocialFeedHolder. It only acts for tv_action1 and only
     * when the view's tag holds the StreamItemModel that fillSocialItem stored there; with no tag
     * it returns at once.
     */
    private View.OnClickListener mActionClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            final StreamItemModel streamItemModel = (StreamItemModel) view.getTag();
            if (streamItemModel == null) {
                return;
            }
            final Context context = view.getContext();
            final int id = view.getId();
            switch (id) {
                case R.id.tv_action1:
                    if (streamItemModel.isFacebook()) {
                        try {
                            context.startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse(String.format("fb://post/%s", streamItemModel.getExternalId()))));
                        } catch (Exception e) {
                            directlyOnMarket(context, PACKAGE_NAME_FB);
                        }
                    } else if (streamItemModel.isTwitter()) {
                        try {
                            // The external id itself is parsed as the URI, and setPackage limits
                            // handling to the Twitter app. If that app is missing, startActivity
                            // throws and the store page opens.
                            Intent i = new Intent(Intent.ACTION_VIEW,
                                    Uri.parse(streamItemModel.getExternalId()));
                            i.setPackage(PACKAGE_NAME_TWITTER);
                            context.startActivity(i);
                        } catch (Exception e) {
                            directlyOnMarket(context, PACKAGE_NAME_TWITTER);
                        }
                    } else if (streamItemModel.isInstagram() || streamItemModel.isGraphInstagram()) {
                        try {
                            // Both Instagram variants open the external URL in the Instagram app.
                            // Their fallback is a custom tab on the same URL rather than the
                            // store.
                            Intent i = new Intent(Intent.ACTION_VIEW,
                                    Uri.parse(streamItemModel.getExtrernalUrl()));
                            i.setPackage(PACKAGE_NAME_INSTAGRAM);
                            context.startActivity(i);
                        } catch (Exception e) {
                            AppHelper.openCustomTab(AppHelper.getActivity(context),streamItemModel.getExtrernalUrl());
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Built from the RecyclerView's context, so it exists only after the adapter is attached.
        mTopRoundTransform = new TopRoundImageTransform(recyclerView.getContext());
    }

    /**
     * Keeps the caller's list itself, so later addData calls append into that same list object.
     */
    public void setData(List<StreamItemModel> data) {
        this.items = data;
        // mIsLoading is cleared only for a full page. Example: 25 items reset it, 10 items leave
        // it as it was, and null leaves it unchanged too.
        if (data != null && data.size() >= getItemsPerPageCount()) {
            mIsLoading = false;
        }
        // A full refresh is needed because the whole list may have been swapped.
        notifyDataSetChanged();
    }

    public void addData(List<StreamItemModel> data) {
        // Created lazily so addData also works before any setData call.
        if (items == null) {
            items = new ArrayList<>();
        }

        // Null input counts as an empty page, giving notifyItemRangeInserted(size, 0) and leaving
        // mIsLoading untouched.
        if (data == null) {
            data = new ArrayList<>();
        }
        // Taken before addAll so it points at the first new row. Example: 25 existing plus 25 new
        // gives notifyItemRangeInserted(25, 25).
        int startInsertedIndex = items.size();

        int addedCount = data.size();
        items.addAll(data);

        if (data.size() >= getItemsPerPageCount()) {
            mIsLoading = false;
        }

        notifyItemRangeInserted(startInsertedIndex, addedCount);
    }

    @Override
    public int getItemViewType(int position) {
        // The checks run in the order news, video, social, so an entry flagged as both news and
        // video is shown as news. Entries with none of these flags use the generic layout.
        StreamItemModel item = items.get(position);
        if (item.isNews()) {
            return TYPE_NEWS;
        }
        else if (item.isVideo()) {
            return TYPE_VIDEO;
        }
        else if (item.isSocial()) {
            return TYPE_SOCIAL;
        }
        return TYPE_GENERIC;
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    /**
     * Reports whether PackageManager knows the package. NameNotFoundException is printed and
     * turned into false.
     */
    private boolean hasAppByPackageName(Context context, String packageName) {
        try {
            context.getPackageManager().getApplicationInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Page size that setData and addData compare against before resetting mIsLoading.
     */
    @Override
    public int getItemsPerPageCount() {
        return 25;
    }

    public String getLastItemTime() {
        // Published-at value of the last entry, or null when the list is null or empty.
        return (items != null && !items.isEmpty()) ? items.get(items.size() - 1).getPublishedAt() : null;
    }

    @Override
    public StreamHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        StreamHolder holder;
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        switch (viewType) {
            case TYPE_VIDEO:
                holder = new VideoViewHolder(inflater.inflate(R.layout.list_item_videos, parent, false));
                break;
            case TYPE_SOCIAL:
                // Only social holders get mActionClick, since only their action button reads a
                // StreamItemModel from its tag.
                holder = new SocialFeedHolder(inflater.inflate(R.layout.list_item_social_home, parent, false), mActionClick);
                break;
            case TYPE_NEWS:
                holder = new NewsHolder(inflater.inflate(R.layout.list_item_home_news, parent, false));
                break;
            case TYPE_MATCH:
                holder = new HomeMatchHolder(inflater.inflate(R.layout.list_item_home_match, parent, false));
                break;
            case TYPE_GENERIC:
            // Unknown view types fall back to the plain StreamHolder with the base layout.
            default:
                holder = new StreamHolder(inflater.inflate(R.layout.list_item_home_base, parent, false));
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        StreamHolder streamHolder = (StreamHolder)holder;
        // The type is computed again from the same position used at creation, so each cast below
        // matches the holder class built for that type. Generic and match rows get no extra
        // binding here.
        final int type = getItemViewType(position);
        StreamItemModel item = items.get(position);
        switch (type) {
            case TYPE_VIDEO:
                fillVideo((VideoViewHolder) streamHolder, item);
                break;
            case TYPE_NEWS:
                fillNews((NewsHolder) streamHolder, item);
                break;
            case TYPE_SOCIAL:
                fillSocialItem((SocialFeedHolder) streamHolder, item);
                break;
            default:
                break;
        }
    }

    private void directlyOnMarket(Context context, String packageName) {
        try {
            // Opens the store app through the market scheme. If no activity handles it, the
            // store's web page opens instead; that second start is not guarded.
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException anfe) {
            context.startActivity(
                    new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }

    private void fillMatch(final HomeMatchHolder holder, MatchDayItem item) {
        // The day item's payload must be a LiveMatch, or the cast throws ClassCastException.
        final LiveMatch liveMatch = ((LiveMatch) item.item);
        final Match match = liveMatch.match;
        holder.matchDay.setText(String.format(Locale.ENGLISH, "%s - %s", liveMatch.tournamentName, liveMatch.roundName));

        // German weekday and standalone month names, with "Uhr" as literal text, e.g. "Samstag 05,
        // Oktober - 15:30 Uhr".
        SimpleDateFormat dateFormat = new SimpleDateFormat("EEEE dd, LLLL - HH:mm 'Uhr'",
                Locale.GERMAN);

        holder.matchTime.setText(dateFormat.format(match.match_date));
        // update logos
        AppHelper.loadLogo(holder.homeLogo, match.homeTeam);
        AppHelper.loadLogo(holder.awayLogo, match.awayTeam);
        // show scores
        holder.homeHalfTimeScore.setVisibility(View.GONE);
        holder.awayHalfTimeScore.setVisibility(View.GONE);
        if (match.hasScore()) {
            holder.homeScore.setText(String.valueOf(match.homeTeam.score));
            holder.awayScore.setText(String.valueOf(match.awayTeam.score));
            holder.homeScore.setVisibility(View.VISIBLE);
            holder.awayScore.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the score views' space, so the row layout does not
            // shift before a score exists.
            holder.homeScore.setVisibility(View.INVISIBLE);
            holder.awayScore.setVisibility(View.INVISIBLE);
        }

        holder.eventsAdapter.setLiveMatch(liveMatch);
    }

    private void fillSocialItem(SocialFeedHolder holder, StreamItemModel  item) {
        final Context context = holder.itemView.getContext();
        BaseSocialItemModel socialItemModel = null;
        if (item.isTwitter()) {
            // Each network has its own model class. The source goes to JSON with a plain Gson and
            // is parsed back with MediaCenterApiManager.GSON, so that parser's settings apply.
            // Entries of no known network leave socialItemModel null and the row is not filled.
            socialItemModel = MediaCenterApiManager.GSON.fromJson(new Gson().toJson(item.getSource()), TwitterItemModel.class);
        }
        else if (item.isFacebook()) {
            socialItemModel = MediaCenterApiManager.GSON.fromJson(new Gson().toJson(item.getSource()), FacebookItemModel.class);
        }
        else if (item.isInstagram()) {
            socialItemModel = MediaCenterApiManager.GSON.fromJson(new Gson().toJson(item.getSource()), InstagramItemModel.class);
        }
        else if (item.isGraphInstagram()) {
            socialItemModel = MediaCenterApiManager.GSON.fromJson(new Gson().toJson(item.getSource()), GraphInstagramItemModel.class);
        }
        if (socialItemModel != null) {
            // The whole text block hides only when both the text and the hashtag list are empty.
            // Otherwise each part hides separately.
            if (TextUtils.isEmpty(socialItemModel.getText())
                    && socialItemModel.getHashTags().isEmpty()) {
                holder.textContent.setVisibility(View.GONE);
            }
            else {
                holder.textContent.setVisibility(View.VISIBLE);
                if (TextUtils.isEmpty(socialItemModel.getText())) {
                    holder.content.setVisibility(View.GONE);
                }
                else {
                    // The text is read as HTML, so markup in a post renders as styled text rather
                    // than raw tags.
                    holder.content.setText(Html.fromHtml(socialItemModel.getText()));
                    holder.content.setVisibility(View.VISIBLE);
                }
                if (socialItemModel.getHashTags().isEmpty()) {
                    holder.tvTags.setVisibility(View.GONE);
                }
                else {
                    holder.tvTags.setVisibility(View.VISIBLE);
                    StringBuilder sb = new StringBuilder();
                    // Each tag gets a leading # and a trailing space. Example: ["ball", "msv"]
                    // becomes "#ball #msv ".
                    for (String tag : socialItemModel.getHashTags()) {
                        sb.append("#").append(tag).append(" ");
                    }
                    holder.tvTags.setText(sb.toString());
                }
            }

            String socialNetwork;
            if (item.isFacebook()) {
                socialNetwork = context.getString(R.string.facebook);
                holder.tvTitleName.setText(item.getPublishedAt());
                holder.streamSource.setImageResource(R.drawable.ic_facebook_box);
            }
            else if (item.isTwitter()) {
                socialNetwork = context.getString(R.string.twitter);
                holder.streamSource.setImageResource(R.drawable.ic_twitter_box);
            }
            else {
                socialNetwork = context.getString(R.string.instagram);
                holder.streamSource.setImageResource(R.drawable.ic_instagram_24dp);
            }

            // Produces "@account via network", with the connecting word taken from R.string.via.
            holder.tvTitleName.setText(new StringBuilder("@" + item.getAccount().getName())
                            .append(" ").append(context.getString(R.string.via)).append(" ").append(socialNetwork));

            SimpleDateFormat dateFormat = new SimpleDateFormat("dd. MMMM yyyy, HH:mm 'Uhr'", Locale.GERMAN);

            holder.tvDate.setText(dateFormat.format(item.getDate()));
            holder.tvAction1.setText(context.getString(R.string.social_hub_button, socialNetwork));
            // This tag is what mActionClick reads to know which item's link to open.
            holder.tvAction1.setTag(item);

            // Rows without an image get accent backgrounds, white text and a visible header
            // divider. Rows with an image switch all of these back, because recycled views keep
            // the last values set.
            if (TextUtils.isEmpty(item.getImageUrl())) {
                holder.feedImage.setVisibility(View.GONE);

                holder.textContent.setBackgroundResource(R.color.colorAccent);
                holder.infoContent.setBackgroundResource(R.color.colorAccent);

                holder.content.setTextColor(ContextCompat.getColor(context, R.color.app_white));
                holder.tvTags.setTextColor(ContextCompat.getColor(context, R.color.app_gray));

                holder.vDividerHeader.setVisibility(View.VISIBLE);
            }
            else {
                holder.feedImage.setVisibility(View.VISIBLE);

                // The logo drawable shows while the image loads; dontAnimate skips Glide's
                // fade-in.
                Glide.with(context).load(item.getImageUrl()).placeholder(R.drawable.logo).dontAnimate().into(holder.feedImage);

                holder.textContent.setBackgroundResource(R.color.app_white);
                holder.infoContent.setBackgroundResource(R.drawable.shadow_90);

                holder.content.setTextColor(ContextCompat.getColor(context, R.color.app_gray));
                holder.tvTags.setTextColor(ContextCompat.getColor(context, R.color.app_gray_light));

                holder.vDividerHeader.setVisibility(View.GONE);
            }
        }
    }

    private void fillVideo(VideoViewHolder holder, final StreamItemModel item) {
        SportfiveApi.getMediaCenterApiManager();
        // The raw source is turned into a VideoModel by the same JSON round trip used for social
        // items.
        final VideoModel video = MediaCenterApiManager.GSON.fromJson(new Gson().toJson(item.getSource()), VideoModel.class);
        final Context context = holder.itemView.getContext();
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd. MMMM yyyy", Locale.GERMAN);
        // Example output: the video category label, " - ", then a German date such as "12. März
        // 2021".
        holder.newsDate.setText(String.format(Locale.GERMAN, "%s - %s",
                context.getString(R.string.video_category), dateFormat.format(video.getDate())));
        holder.newsTitle.setText(video.getTitle());
        Glide.with(holder.itemView.getContext()).load(video.getThumbnailUrl()).centerCrop()
                .placeholder(R.drawable.logo).dontAnimate().into(holder.newsImage);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("duiSS"," vio link 2" + video.getVideoLink());
                // The click handler captures the parsed model and opens it through AppHelper with
                // the activity behind the clicked view.
                AppHelper.onVideoClick(AppHelper.getActivity(v.getContext()), video);
            }
        });
    }

    private void fillNews(NewsHolder holder, final StreamItemModel item) {
        SportfiveApi.getMediaCenterApiManager();
        final NewsModel news = MediaCenterApiManager.GSON.fromJson(new Gson().toJson(item.getSource()), NewsModel.class);
        final Context context = holder.itemView.getContext();
        String imageUrl = null;
        SimpleDateFormat dateFormat = new SimpleDateFormat("EEEE dd.MM.yyyy", Locale.GERMAN);

        // With a null date, the date view is emptied for this row.
        if (news.getDate() != null) {
            // Example: "Montag 03.05.2021 | " followed by the news category.
            holder.newsDate.setText(String.format(Locale.GERMAN, "%s | %s", dateFormat.format(news.getDate()), news.getCategory()));
        } else {
            holder.newsDate.setText(null);
        }
        holder.newsTitle.setText(news.getNewsModelTeaser().getTitle());
        // Only the first teaser image is used. With no images, imageUrl stays null and that null
        // is what Glide receives.
        if (!news.getNewsModelTeaser().getNewsModelImages().isEmpty()) {
            imageUrl = news.getNewsModelTeaser().getNewsModelImages().get(0).getUrl();
        }
        Glide.with(context).load(imageUrl).dontAnimate().into(holder.newsImage);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The details screen is launched with a one-element list at index 0, so it shows
                // only this article.
                final List<NewsModel> newses = new ArrayList<>();
                newses.add(news);
                Intent intent = NewsDetailsActivity.getLaunchIntent(context, newses, 0, null);
                context.startActivity(intent);
            }
        });
    }

    /**
     * Turns a millisecond difference into a localized "time ago" string, choosing the largest unit
     * below its limit: seconds under a minute, minutes under an hour, hours under a day, days
     * under 30 days, then months.
     */
    private String getTimeAgoText(Context context, long diff) {
        String value;
        String type;
        if (diff < DateUtils.MINUTE_IN_MILLIS) {
            value = String.valueOf(diff / DateUtils.SECOND_IN_MILLIS);
            type = context.getString(R.string.twitter_seconds);
        }
        else if (diff < DateUtils.HOUR_IN_MILLIS) {
            // Integer division truncates. Example: 90000 ms gives 1 minute and the singular word.
            long minute = (diff / DateUtils.MINUTE_IN_MILLIS);
            value = String.valueOf(minute);

            if (minute == 1) {
                type = context.getString(R.string.twitter_minute);
            }
            else {
                type = context.getString(R.string.twitter_minutes);
            }
        }
        else if (diff < DateUtils.DAY_IN_MILLIS) {
            // Example: 7200000 ms gives 2 hours and the plural word.
            long hour = (diff / DateUtils.HOUR_IN_MILLIS);
            value = String.valueOf(hour);

            if (hour == 1) {
                type = context.getString(R.string.twitter_hour);
            }
            else {
                type = context.getString(R.string.twitter_hours);
            }
        }
        else if (diff < DateUtils.DAY_IN_MILLIS * 30) {
            long day = (diff / DateUtils.DAY_IN_MILLIS);
            value = String.valueOf(day);

            if (day == 1) {
                type = context.getString(R.string.twitter_day);
            }
            else {
                type = context.getString(R.string.twitter_days);
            }
        }
        else {
            // A month counts as exactly 30 days, and the plural word is used even for 1. Example:
            // 45 days gives "1" with the months string.
            long month = (diff / (DateUtils.DAY_IN_MILLIS * 30));
            value = String.valueOf(month);
            type = context.getString(R.string.twitter_months);
        }

        // Value and unit are placed into the social_time_ago_text format string.
        return context.getString(R.string.social_time_ago_text, value, type);
    }
}
