/*
 * Loads a paged social media or video stream, shows it in a list with pull to refresh, and reloads
 * it when the set of disabled social sources changes. loadData is the single entry point: refresh,
 * the filter broadcast and the adapter's pagination callback all call it, and it keeps at most one
 * request subscription in the disposable field. getSocialStreamFeeds chooses the backend feed from
 * the feed type argument and the disabled filter set. The nested SocialFeedsAdapter binds social
 * posts and videos with different holders, and its shared action click listener opens the post in
 * the matching app, the store or a custom tab, then logs the interaction.
 */
package com.galvimex.andduisburg.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.galvimex.andduisburg.DuisburgApplication;
import com.galvimex.andduisburg.R;
import com.galvimex.andduisburg.fragment.ad.BaseFCAAdFragment;
import com.galvimex.andduisburg.holder.SocialFeedHolder;
import com.galvimex.andduisburg.holder.VideoViewHolder;
import com.galvimex.andduisburg.util.AppHelper;
import com.galvimex.andduisburg.util.PrefsUtils;
import com.galvimex.andduisburg.util.TopRoundImageTransform;
import com.galvimex.andsportfive.adapter.BaseAdapterWithLoader;
import com.galvimex.andsportfive.bo.match.MatchDayItem;
import com.galvimex.andsportfive.bo.social.BaseSocialItem;
import com.galvimex.andsportfive.util.FirebaseAnalyticsUtils;
import com.galvimex.andsportfive.util.SocialUtils;
import com.galvimex.rxmaster.SportfiveApi;
import com.galvimex.rxmaster.SportfiveRxApplication;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.observers.DisposableSingleObserver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import jp.wasabeef.glide.transformations.CropTransformation;

public class SocialFragment extends BaseFCAAdFragment {

    /**
     * Feed type identifiers used both as fragment arguments and as feed names passed to the API.
     */
    public static final String FEEDS_TYPE_CLUB = "zebra_social";
    public static final String FEEDS_TYPE_PLAYERS = "social_hub_ksc_spieler";
    public static final String FEEDS_TYPE_TV = "MSV_YT";
    public static final String FEEDS_TYPE_YOUTUBE = "youtube";

    public static final String PARAM_FEEDS_TYPE = "param_feeds_type";

    /**
     * Broadcast action that makes a started fragment reload page 1 with the current disabled
     * filter set.
     */
    public static final String ACTION_FILTERS_LIST_UPDATED = "ACTION_FILTERS_LIST_UPDATED";

    private String mFeedsType;

    private SocialFeedsAdapter mAdapter;

    private View mNoResultsView;

    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Subscription of the request in flight; it is released before each new load and in
     * onDestroyView.
     */
    private Disposable disposable;

    public static SocialFragment newInstance(String feedsType) {
        Bundle args = new Bundle();
        args.putString(PARAM_FEEDS_TYPE, feedsType);

        SocialFragment fragment = new SocialFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The adapter is built here, not in onViewCreated, so loaded items survive view recreation
        // while the fragment lives.
        mFeedsType = getArguments().getString(PARAM_FEEDS_TYPE);
        mAdapter = new SocialFeedsAdapter(getContext());
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_social_stream;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mAdapter.setPaginationListener(mOnPaginationListener);

        final RecyclerView recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(view.getContext(), LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(mAdapter);

        mNoResultsView = view.findViewById(R.id.no_results_view);
        mNoResultsView.setVisibility(View.GONE);

        mSwipeRefreshLayout = view.findViewById(R.id.swipe_refresh_layout);
        AppHelper.initSwipeRefresh(mSwipeRefreshLayout, mOnRefreshListener);

        // Triggers the first load directly, because the refresh listener is only called by user
        // gestures.
        mOnRefreshListener.onRefresh();

        // Only the club type gets the social media path; the players and YouTube types are both
        // tracked as "/social/kabine".
        String screenType = mFeedsType.equals(FEEDS_TYPE_CLUB) ? "/social/social media" : "/social/kabine";
        FirebaseAnalyticsUtils.INSTANCE.trackScreen(getActivity(), screenType);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        final DuisburgApplication app = (DuisburgApplication) getApplicationContext();
        // Forwards every activity result to the application's callback manager, so results of
        // flows started from this screen reach it.
        app.getCallbackManager().onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Maps the feed type and the paging values to an API request; the YouTube type requests the
     * FEEDS_TYPE_TV feed, and every other type falls through to the club feed.
     */
    private Single<List<MatchDayItem>> getSocialStreamFeeds(int page, int perPage) {
        switch (mFeedsType) {
            case FEEDS_TYPE_YOUTUBE:
                return SportfiveApi.getMediaCenterApiManager().getSocialStreamFeeds(FEEDS_TYPE_TV, page, perPage);
            default: {
                // every non-YouTube type loads the club feed, filtered by the disabled sources
                final Set<String> disabledFilters = PrefsUtils.getDisabledSocialFilters();
                if (disabledFilters.isEmpty()) {
                    return SportfiveApi.getMediaCenterApiManager().getSocialStreamFeeds(FEEDS_TYPE_CLUB, page, perPage);
                } else {
                    // The disabled sources are joined into a bracketed list, so a set of "a" and
                    // "b" is sent as "[a,b]"; their order follows the set's iteration order.
                    final String filters = String.format(Locale.GERMAN,
                            "[%s]", TextUtils.join(",", disabledFilters));

                    return SportfiveApi.getMediaCenterApiManager().getSocialStreamFeeds(FEEDS_TYPE_CLUB, page, perPage, filters);
                }
            }
        }
    }


    private SwipeRefreshLayout.OnRefreshListener mOnRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            // A refresh always restarts from page 1 with 10 items, which matches
            // getItemsPerPageCount.
            loadData(1, 10);
        }
    };

    private final BaseAdapterWithLoader.OnPaginationListener mOnPaginationListener = new BaseAdapterWithLoader.OnPaginationListener() {
        @Override
        public void onPagination() {
            // The next page number is derived from how many items are loaded. With 10 per page and
            // 23 items, 23 / 10 + 1 gives page 3. An exact multiple such as 20 also gives page 3.
            final int perPage = mAdapter.getItemsPerPageCount();
            final int page = mAdapter.getItemCount() / perPage + 1;
            loadData(page, perPage);
        }
    };

    private void loadData(final int page, final int pageSize) {
        // Shows the spinner for pagination and broadcast reloads too, not only for swipe gestures.
        if (!mSwipeRefreshLayout.isRefreshing()) {
            mSwipeRefreshLayout.setRefreshing(true);
        }

        // Releases the previous subscription first, so a newer load (for example a refresh)
        // discards the result of an older request instead of letting both write into the adapter.
        SportfiveRxApplication.releaseDisposable(disposable);
        disposable = getSocialStreamFeeds(page, pageSize)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableSingleObserver<List<MatchDayItem>>() {
                    @Override
                    public void onSuccess(@NonNull List<MatchDayItem> feeds) {
                        if (feeds != null) {
                            // Page 1 replaces the list and later pages append. A null result
                            // leaves the adapter unchanged but still stops the spinner.
                            if (page == 1) {
                                mAdapter.setData(feeds);
                            } else {
                                mAdapter.addData(feeds);
                            }
                        }
                        mSwipeRefreshLayout.setRefreshing(false);
                        // The empty view is shown only when the adapter holds no items, so a
                        // failed or empty later page keeps the items already loaded visible.
                        mNoResultsView.setVisibility(mAdapter.getItemCount() > 0 ? View.GONE : View.VISIBLE);
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        mSwipeRefreshLayout.setRefreshing(false);
                        mNoResultsView.setVisibility(mAdapter.getItemCount() > 0 ? View.GONE : View.VISIBLE);
                    }
                });
    }

    @Override
    public void onDestroyView() {
        // Released before the views are gone, so a late result cannot touch mSwipeRefreshLayout or
        // mNoResultsView after the view is destroyed.
        SportfiveRxApplication.releaseDisposable(disposable);
        super.onDestroyView();
    }

    private final IntentFilter mFiltersUpdatedFilter = new IntentFilter(ACTION_FILTERS_LIST_UPDATED);

    private final BroadcastReceiver mFiltersUpdatedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            loadData(1, 10);
        }
    };

    @Override
    public void onStart() {
        super.onStart();
        // Registered only between onStart and onStop, so filter changes made while the fragment is
        // stopped do not trigger a reload.
        mBroadcastManager.registerReceiver(mFiltersUpdatedReceiver, mFiltersUpdatedFilter);
    }

    @Override
    public void onStop() {
        super.onStop();
        mBroadcastManager.unregisterReceiver(mFiltersUpdatedReceiver);
    }

    @Override
    public int getAdPageResourceId() {
        // As with the screen name, every type other than the club type uses the player ad page id.
        return mFeedsType.equals(FEEDS_TYPE_CLUB) ? R.string.ad_page_id_social_media : R.string.ad_page_id_social_media_player;
    }

    private static class SocialFeedsAdapter extends BaseAdapterWithLoader {

        /**
         * View type codes returned by getItemViewType and checked in onCreateViewHolder.
         */
        private static final int VIDEO_TYPE = 1;
        private static final int SOCIAL_TYPE = 2;

        private List<MatchDayItem> mFeeds;

        /**
         * Kept for the adapter's lifetime and built from the context given to the constructor.
         */
        private TopRoundImageTransform mTopRoundTransform;

        private static final String PACKAGE_NAME_FB = "com.facebook.katana";

        private static final String PACKAGE_NAME_TWITTER = "com.twitter.android";

        private static final String PACKAGE_NAME_INSTAGRAM = "com.instagram.android";

        public SocialFeedsAdapter(Context context) {
            mTopRoundTransform = new TopRoundImageTransform(context);
        }


        /**
         * The inherited mIsLoading flag is cleared only when a full page arrived. A page shorter
         * than getItemsPerPageCount leaves the flag as it was.
         */
        public void setData(List<MatchDayItem> feeds) {
            mFeeds = feeds;
            if (feeds != null && feeds.size() >= getItemsPerPageCount()) {
                mIsLoading = false;
            }

            notifyDataSetChanged();
        }

        /**
         * Appends to the current list and treats a null page as empty. The append goes into the
         * list object that setData stored, so that list must accept addAll.
         */
        public void addData(List<MatchDayItem> feeds) {

            if (mFeeds == null) {
                mFeeds = new ArrayList<>();
            }
            if (feeds == null) {
                feeds = new ArrayList<>();
            }


            mFeeds.addAll(feeds);
            // Same full page rule as setData: for example, 10 new items clear mIsLoading, while 7
            // do not.
            if (feeds.size() >= getItemsPerPageCount()) {
                mIsLoading = false;
            }
            notifyDataSetChanged();
        }

        public MatchDayItem getItem(int position) {
            return mFeeds.get(position);
        }

        @Override
        public int getItemViewType(int position) {
            final MatchDayItem item = mFeeds.get(position);
            // Items that report isSocialItem use the social layout, and all others use the video
            // layout.
            return item.isSocialItem() ? SOCIAL_TYPE : VIDEO_TYPE;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            if (viewType == SOCIAL_TYPE) {
                final View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.list_item_social_stream_feed_new, parent, false);
                // The holder gets the shared mActionClick listener, which finds its feed through
                // the view tag set in onBindViewHolder.
                return new SocialFeedHolder(view, mActionClick);
            } else {
                final View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.list_item_videos, parent, false);
                return new VideoViewHolder(view);
            }
        }


        /**
         * Returns whether the package is installed, by asking PackageManager for its info and
         * treating NameNotFoundException as absent.
         */
        private boolean hasAppByPackageName(Context context, String pkg) {
            try {
                context.getPackageManager().getApplicationInfo(pkg, 0);
                return true;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                return false;
            }
        }

        /**
         * Opens the store page through the market scheme, and falls back to the web store URL when
         * no activity handles that scheme.
         */
        private void directlyOnMarket(Context context, String pkg) {
            try {
                context.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=" + pkg)));
            } catch (ActivityNotFoundException anfe) {
                context.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=" + pkg)));
            }

        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            // The base class call runs first, before the feed item is bound.
            super.onBindViewHolder(viewHolder, position);
            // The item's context is cast to Activity because custom tabs and the colour lookups
            // below use it directly.
            final Activity context = (Activity) viewHolder.itemView.getContext();
            final MatchDayItem feed = getItem(position);
            // The branch is chosen by whether feed.item is non-null: a non-null item is bound as a
            // social post, and otherwise the holder is bound as a video.
            final BaseSocialItem item = (BaseSocialItem) feed.item;
            if (item != null) {
                final SocialFeedHolder holder = (SocialFeedHolder) viewHolder;
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AppHelper.openCustomTab(context, feed.extrernalUrl);
                    }
                });

                // The whole text block is hidden only when both the text and the hashtags are
                // empty. Otherwise each of the two parts is shown or hidden on its own.
                if (TextUtils.isEmpty(item.getText()) && item.getHashTags().isEmpty()) {
                    holder.textContent.setVisibility(View.GONE);
                } else {
                    holder.textContent.setVisibility(View.VISIBLE);

                    if (TextUtils.isEmpty(item.getText())) {
                        holder.content.setVisibility(View.GONE);
                    } else {
                        // The text is parsed as HTML, then SocialUtils adds links according to the
                        // feed's source type.
                        holder.content.setText(Html.fromHtml(item.getText()));
                        SocialUtils.addLinks(holder.content, SocialUtils.getTypeFeed(feed));
                        holder.content.setVisibility(View.VISIBLE);
                    }

                    if (item.getHashTags().isEmpty()) {
                        holder.tvTags.setVisibility(View.GONE);
                    } else {
                        holder.tvTags.setVisibility(View.VISIBLE);
                        final StringBuilder builder = new StringBuilder();
                        // Each tag becomes "#tag " with a trailing space, so tags "a" and "b" give
                        // "#a #b ".
                        for (String tag : item.getHashTags()) {
                            builder.append("#").append(tag).append(" ");
                        }
                        holder.tvTags.setText(builder.toString());
                    }
                }

                // Remains empty for sources other than Facebook, Twitter and Instagram, so the
                // date line then ends with "via " and no name.
                String via = "";

                if (feed.isFacebook()) {
                    holder.streamSource.setImageResource(R.drawable.ic_facebook_box);
                    via = context.getString(R.string.facebook);
                    holder.tvTitleName.setText(item.getName());
                } else if (feed.isTwitter()) {
                    // Twitter titles use the feed's account name in a formatted string, while the
                    // other sources use the item's name.
                    holder.tvTitleName.setText(context.getString(R.string.twitter_name, feed.accountName));
                    holder.streamSource.setImageResource(R.drawable.ic_twitter_box);
                    via = context.getString(R.string.twitter);
                } else if (feed.isInstagram() || feed.isGraphInstagram()) {
                    holder.tvTitleName.setText(item.getName());
                    holder.streamSource.setImageResource(R.drawable.ic_instagram_box);
                    via = context.getString(R.string.instagram);
                }

                final StringBuilder sb = new StringBuilder();

                // Age is the current time minus feed.date, so feed.date must be in epoch
                // milliseconds for getTimeAgoText to get the right unit.
                sb.append(getTimeAgoText(context, new Date().getTime() - feed.date))
                        .append(" ")
                        .append(context.getString(R.string.via))
                        .append(" ")
                        .append(via);

                holder.tvDate.setText(sb);
                holder.tvAction1.setText(context.getString(R.string.social_hub_button, via));
                // The tag lets mActionClick get the feed without holding a position, which stays
                // correct when holders are recycled.
                holder.tvAction1.setTag(feed);

                if (TextUtils.isEmpty(feed.imageUrl)) {
                    holder.feedImage.setVisibility(View.GONE);
                    // Without an image, the title and date use the accent colour and the header
                    // divider is shown. The branch with an image sets these values back, so reused
                    // holders switch correctly.
                    holder.tvTitleName.setTextColor(ContextCompat.getColor(context, R.color.colorAccent));
                    holder.tvDate.setTextColor(ContextCompat.getColor(context, R.color.colorAccent));
                    holder.vDividerHeader.setVisibility(View.VISIBLE);
                } else {
                    holder.feedImage.setVisibility(View.VISIBLE);
                    // The image is cropped from the top to the full screen width and a fixed
                    // dimension height, after a centre crop.
                    final int imageWidth = context.getResources().getDisplayMetrics().widthPixels;
                    int imageHeight = context.getResources().getDimensionPixelSize(R.dimen.social_image_height);
                    Glide.with(context)
                            .load(feed.imageUrl)
                            .placeholder(R.drawable.logo)
                            .centerCrop()
                            .transform(new CropTransformation(imageWidth, imageHeight,
                                    CropTransformation.CropType.TOP))
                            .dontAnimate()
                            .into(holder.feedImage);

                    holder.textContent.setBackgroundResource(R.color.app_white);
                    holder.tvTitleName.setTextColor(ContextCompat.getColor(context, R.color.app_white));
                    holder.tvDate.setTextColor(ContextCompat.getColor(context, R.color.app_white));
                    holder.content.setTextColor(ContextCompat.getColor(context, R.color.app_gray));
                    holder.tvTags.setTextColor(ContextCompat.getColor(context, R.color.app_gray_light));
                    holder.vDividerHeader.setVisibility(View.GONE);
                }
            } else {
                final VideoViewHolder holder = (VideoViewHolder) viewHolder;
                // A new German locale formatter is built for each bind; feed.date is formatted as
                // a date with the month name and a time followed by "Uhr".
                SimpleDateFormat format = new SimpleDateFormat("dd. MMMM yyyy - HH:mm 'Uhr'", Locale.GERMAN);
                holder.newsDate.setText(format.format(feed.date));
                holder.newsTitle.setText(feed.title);

                Glide.with(holder.itemView.getContext())
                        .load(feed.imageUrl)
                        .placeholder(R.drawable.logo)
                        .dontAnimate()
                        .into(holder.newsImage);


                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Video rows open their external URL through AppHelper.onLinkVideoClick
                        // rather than a custom tab.
                        AppHelper.onLinkVideoClick(AppHelper.getActivity(v.getContext()), feed.extrernalUrl);
                        Log.d("diuSS", "vio link is " + feed.externalId);
                        Log.d("diuSS", "vio link is " + feed.extrernalUrl);
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            // Returns 0 until the first setData or addData, which keeps the list empty before
            // loading finishes.
            return mFeeds != null ? mFeeds.size() : 0;
        }


        private View.OnClickListener mActionClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final MatchDayItem item = (MatchDayItem) v.getTag();
                if (item == null) {
                    return;
                }

                String source = null;

                final Context context = v.getContext();
                // Only tv_action1 is handled; any other view id falls through with no action and
                // no tracking.
                switch (v.getId()) {
                    case R.id.tv_action1: {
                        if (item.isFacebook()) {
                            source = "facebook";
                            AppHelper.openCustomTab(AppHelper.getActivity(context), item.extrernalUrl);
                        } else if (item.isTwitter()) {
                            source = "twitter";
                            // Tries the Twitter app first by restricting the intent to its
                            // package. If that throws (app not installed), it sends the user to
                            // the store.
                            try {
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(item.extrernalUrl));
                                intent.setPackage(PACKAGE_NAME_TWITTER);
                                context.startActivity(intent);
                            } catch (Exception e) {
                                directlyOnMarket(context, PACKAGE_NAME_TWITTER);
                            }
                        } else if (item.isInstagram() || item.isGraphInstagram()) {
                            source = "instagram";
                            // Instagram works the same way but falls back to a custom tab with the
                            // post URL instead of the store.
                            try {
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(item.extrernalUrl));
                                intent.setPackage(PACKAGE_NAME_INSTAGRAM);
                                context.startActivity(intent);
                            } catch (Exception e) {
                                AppHelper.openCustomTab(AppHelper.getActivity(context), item.extrernalUrl);
                            }
                        }

                        // Tracks only when a known source matched, with a label such as "twitter:
                        // <url>".
                        if (source != null) {
                            @SuppressLint("StringFormatMatches") final String label = String.format(Locale.ENGLISH, "%s: %s", source, item.extrernalUrl);
                            FirebaseAnalyticsUtils.INSTANCE.trackEvent("Content_Interaction",
                                    "View", label);
                        }

                        break;
                    }
                }
            }
        };


        /**
         * Picks the largest unit below the next threshold and truncates. For example, 90 seconds
         * is under an hour, so it gives a count of 1 with the singular minute string. 65 days is
         * past 30 days, so it gives 65 / 30 = 2 with the months string. Seconds and months have no
         * singular form.
         */
        private String getTimeAgoText(Context context, long time) {
            final String text;
            final long count;

            if (time < DateUtils.MINUTE_IN_MILLIS) {
                count = time / DateUtils.SECOND_IN_MILLIS;
                text = context.getString(R.string.twitter_seconds);
            } else if (time < DateUtils.HOUR_IN_MILLIS) {
                final long minutesAgo = time / DateUtils.MINUTE_IN_MILLIS;
                if (minutesAgo == 1) {
                    text = context.getString(R.string.twitter_minute);
                } else {
                    text = context.getString(R.string.twitter_minutes);
                }
                count = minutesAgo;
            } else if (time < DateUtils.DAY_IN_MILLIS) {
                final long hoursAgo = time / DateUtils.HOUR_IN_MILLIS;
                if (hoursAgo == 1) {
                    text = context.getString(R.string.twitter_hour);
                } else {
                    text = context.getString(R.string.twitter_hours);
                }
                count = hoursAgo;
            } else if (time < 30 * DateUtils.DAY_IN_MILLIS) {
                final long daysAgo = time / DateUtils.DAY_IN_MILLIS;
                if (daysAgo == 1) {
                    text = context.getString(R.string.twitter_day);
                } else {
                    text = context.getString(R.string.twitter_days);
                }
                count = daysAgo;
            } else {
                count = time / DateUtils.DAY_IN_MILLIS / 30;
                text = context.getString(R.string.twitter_months);
            }
            // Count and unit are put into a single format string, so word order is defined by that
            // resource.
            return context.getString(R.string.social_time_ago_text, String.valueOf(count), text);
        }

        @Override
        public int getItemsPerPageCount() {
            // Page size used by the full page checks and the pagination page calculation; it must
            // match the 10 that refresh and the filter broadcast request.
            return 10;
        }

        @Override
        public int getLimitCount() {
            // Value the adapter reports to BaseAdapterWithLoader through this override.
            return 300;
        }
    }
}
