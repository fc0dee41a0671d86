/*
 * Shows a swipeable run of news articles, each in its own fragment, with an image pager above it
 * whose counter reads like "2/5". The launch intents cut the caller's list down to a window around
 * the chosen article and store that window with the shifted index. initViews reads the extras,
 * wires the toolbar share action and sets up both pagers. Selecting an article page refills the
 * image list that the image adapter shares with the activity, resets the counter and sends a
 * screen event to Firebase Analytics. Share and push-open events also go to Firebase Analytics.
 */
package com.galvimex.andduisburg.activity;

import android.content.Context;
import android.content.Intent;
import android.util.Pair;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.galvimex.andduisburg.R;
import com.galvimex.andduisburg.fragment.NewsDetailsFragment;
import com.galvimex.andsportfive.share.ShareData;
import com.galvimex.andsportfive.share.ShareDialogFragment;
import com.galvimex.andsportfive.share.TypeSharing;
import com.galvimex.andsportfive.util.FirebaseAnalyticsUtils;
import com.galvimex.sportfive.model.news.NewsModel;
import com.galvimex.sportfive.model.news.NewsModelComponent;
import com.galvimex.sportfive.model.news.NewsModelImage;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class NewsDetailsActivity extends BaseDuisburgActivity {

    private static final String EXTRA_MESSAGE = "extra_message";
    public static final String EXTRA_NEWS = "news";
    public static final String EXTRA_TYPE = "type";
    public static final String EXTRA_POSITION = "position";

    public static final String PARAM_IS_FROM_PUSH = "param_is_from_push";

    /**
     * Half-width of the article window: up to 8 articles before the chosen one and 7 after it
     * travel in the intent, 16 at most.
     */
    public static final int HALF_MAX_LIST_SIZE = 8;

    private List<NewsModel> mListNews = new ArrayList<>();
    /**
     * Image list for the article on screen; the same list object is handed to NewsImageAdapter, so
     * updateListImages changes it in place rather than replacing it.
     */
    private List<NewsModelImage> mListImages = new ArrayList<>();

    private NewsImageAdapter mAdapterImage;

    public String mType;
    private TextView mCounterView;
    private ViewPager viewPagerNews;

    /**
     * The index stored under EXTRA_POSITION is the chosen article's place inside the trimmed list,
     * not its place in the caller's list.
     */
    public static Intent getLaunchIntent(final Context context, final List<NewsModel> news, final int position, final String type) {
        final Pair<ArrayList<NewsModel>, Integer> pair = trimNewsList(news, position);

        return new Intent(context, NewsDetailsActivity.class)
                .putParcelableArrayListExtra(EXTRA_NEWS, pair.first)
                .putExtra(EXTRA_TYPE, type)
                .putExtra(EXTRA_POSITION, pair.second);
    }

    /**
     * Same as the shorter overload, plus the push flag and message that initViews turns into an
     * App_opened_by_push event.
     */
    public static Intent getLaunchIntent(final Context context, final List<NewsModel> news, final int position,
                                         final String type, final boolean isFromPush, final String message) {
        final Pair<ArrayList<NewsModel>, Integer> pair = trimNewsList(news, position);

        return new Intent(context, NewsDetailsActivity.class)
                .putParcelableArrayListExtra(EXTRA_NEWS, pair.first)
                .putExtra(EXTRA_TYPE, type)
                .putExtra(EXTRA_POSITION, pair.second)
                .putExtra(PARAM_IS_FROM_PUSH, isFromPush)
                .putExtra(EXTRA_MESSAGE, message);
    }

    /**
     * Example: 30 articles and position 12 give from 4, to 20, a 16-item list and new position 8,
     * which is still article 12. Position 3 gives from 0, to 11 and keeps index 3, because any
     * position up to 8 puts the window start at 0. The sublist is copied into a new ArrayList for
     * the intent.
     */
    private static Pair<ArrayList<NewsModel>, Integer> trimNewsList(final List<NewsModel> news, final int position) {
        final int newFrom = Math.max(0, position - HALF_MAX_LIST_SIZE);
        final int newTo = Math.min(news.size(), position + HALF_MAX_LIST_SIZE);
        final int newPosition = position > HALF_MAX_LIST_SIZE ? HALF_MAX_LIST_SIZE : position;
        return Pair.create(new ArrayList<>(news.subList(newFrom, newTo)), newPosition);
    }

    protected int getLayoutId() {
        return R.layout.activity_news_detail;
    }

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_news_detail);
        // mListNews is replaced here by the list from the intent, so every later lookup by pager
        // index uses the trimmed list.
        mListNews = getIntent().getParcelableArrayListExtra(EXTRA_NEWS);
        mType = getIntent().getStringExtra(EXTRA_TYPE);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.arrow_left);
        toolbar.inflateMenu(R.menu.news_detail);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Any other menu item is still reported as handled.
                if (item.getItemId() != R.id.action_share) {
                    return true;
                }
                // The article shared is the one the article pager currently shows.
                final NewsModel newsModel = mListNews.get(viewPagerNews.getCurrentItem());
                final String title = newsModel.getNewsModelTeaser().getTitle();
                final ShareData.Builder builder;
                // A photo share is built when the article's first component has at least one
                // image, attaching that first image's URL; otherwise a content share with the same
                // title, store link and article URL is built.
                if (newsModel.getNewsComponents().get(0).getNewsModelImages().size() > 0) {
                    builder = new ShareData.Builder(TypeSharing.PHOTO)
                            .setTitle(title)
                            .addLinkMarket(getString(R.string.share_for_market_link))
                            .setBody(newsModel.getUrl());
                    builder.setImageUrls(newsModel.getNewsComponents().get(0).getNewsModelImages().get(0).getUrl());
                } else {
                    builder = new ShareData.Builder(TypeSharing.CONTENT)
                            .setTitle(title)
                            .addLinkMarket(getString(R.string.share_for_market_link))
                            .setBody(newsModel.getUrl());
                }

                ShareDialogFragment.newInstance(builder.build())
                        .show(getSupportFragmentManager(), "ShareDialogFragment");
                // The share event is logged when the dialog is shown, whether or not the user then
                // completes a share.
                FirebaseAnalyticsUtils.INSTANCE.trackEvent("Content_Interaction", "Share",
                        String.format(Locale.ENGLISH, "News:_%s",
                                newsModel.getNewsModelTeaser().getTitle()));
                return true;
            }
        });

        mCounterView = findViewById(R.id.text);

        viewPagerNews = findViewById(R.id.view_pager_news);
        // Keeps two article fragments on each side of the current one alive while swiping.
        viewPagerNews.setOffscreenPageLimit(2);
        NewsPagerAdapter adapter = new NewsPagerAdapter(getSupportFragmentManager(), mListNews, mType );
        viewPagerNews.setAdapter(adapter);
        viewPagerNews.addOnPageChangeListener(onPageNewsListener);

        String message = getIntent().getStringExtra(EXTRA_MESSAGE);
        final int initialPosition = getIntent().getIntExtra(EXTRA_POSITION, 0);

        // For push opens the label reads "News <id>: <message>", using the id of the article at
        // the initial position.
        if (getIntent().getBooleanExtra(PARAM_IS_FROM_PUSH, false)) {
            String label = String.format(Locale.GERMAN, "%s %s: %s", "News",
                    String.valueOf(mListNews.get(initialPosition).getId()), message);
            FirebaseAnalyticsUtils.INSTANCE.trackEvent("App_opened_by_push",
                    "Open_push", label);
        }

        ViewPager viewPager = findViewById(R.id.view_pager);
        // The adapter is created over mListImages, which is still empty at this point;
        // updateListImages fills it later.
        mAdapterImage = new NewsImageAdapter(mListImages);
        viewPager.setAdapter(mAdapterImage);
        viewPager.addOnPageChangeListener(mOnPageChangeListener);

        viewPagerNews.setCurrentItem(initialPosition, false);
        // The pager calls onPageNewsListener only when its index changes, so starting at 0 fires
        // no selection and the first article needs the manual image load and screen event below.
        if (initialPosition == 0) {
            updateListImages(mListNews.get(initialPosition));
            FirebaseAnalyticsUtils.INSTANCE.trackScreen(this,
                    String.format(Locale.ENGLISH, "/news/%s",
                            mListNews.get(initialPosition).getNewsModelTeaser().getTitle()));
        }
    }

    /**
     * Collects the images of every component in order; if none has any, the teaser images are used
     * instead, and a null article leaves the list empty. Example: components with 2, 0 and 3
     * images give 5 images and the teaser is ignored.
     */
    private void updateListImages(final NewsModel news) {
        mListImages.clear();
        if (news != null) {
            for (NewsModelComponent item : news.getNewsComponents()) {
                if (item.getNewsModelImages().size() > 0) {
                    mListImages.addAll(item.getNewsModelImages());
                }
            }
            if (mListImages.isEmpty()) {
                mListImages.addAll(news.getNewsModelTeaser().getNewsModelImages());
            }
        }
        // Has to follow the list changes so the image pager rebuilds its pages from the new list.
        mAdapterImage.notifyDataSetChanged();
        // The counter follows the new article's images from the page the image pager shows.
        mOnPageChangeListener.onPageSelected(((ViewPager) findViewById(R.id.view_pager)).getCurrentItem());
    }

    /**
     * Builds each image page as a full-size, center-cropped ImageView loaded by Glide; the page
     * view itself is the key object the pager tracks.
     */
    private static class NewsImageAdapter extends PagerAdapter {
        private List<NewsModelImage> mNewsImages;

        public NewsImageAdapter(final List<NewsModelImage> newsImages) {
            mNewsImages = newsImages == null ? new ArrayList<NewsModelImage>() : newsImages;
        }

        @Override
        public int getCount() {
            return mNewsImages == null ? 0 : mNewsImages.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            final Context context = container.getContext();
            final ImageView imageView = new ImageView(context);
            imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

            container.addView(imageView);

            final NewsModelImage imageModel = mNewsImages.get(position);
            Glide.with(context)
                    .load(imageModel.getUrl())
                    .dontAnimate()
                    .into(imageView);

            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes every page count as removed on notifyDataSetChanged, so pages
            // left from the previous article are destroyed and rebuilt from the new list.
            return POSITION_NONE;
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

    }

    /**
     * Held as a field so updateListImages can call onPageSelected directly to refresh the counter.
     */
    private ViewPager.SimpleOnPageChangeListener mOnPageChangeListener = new ViewPager.SimpleOnPageChangeListener() {

        @Override
        public void onPageSelected(int position) {
            // Example: the third of seven images shows "3/7". The counter changes when an image
            // page is selected and when another article's images come in.
            mCounterView.setText(String.format(Locale.ENGLISH, "%d/%d", position + 1, mListImages.size()));
        }
    };

    /**
     * Runs when the user settles on another article and when setCurrentItem moves to a non-zero
     * initial position.
     */
    private ViewPager.SimpleOnPageChangeListener onPageNewsListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            NewsModel item = mListNews.get(position);
            updateListImages(item);
            FirebaseAnalyticsUtils.INSTANCE.trackScreen(NewsDetailsActivity.this,
                    String.format(Locale.ENGLISH, "/news/%s",
                            item.getNewsModelTeaser().getTitle()));
        }

    };

    @Override
    protected int getAdPageResourceId() {
        return R.string.ad_page_id_news_detail;
    }

    /**
     * FragmentPagerAdapter keeps created fragments in the fragment manager, so each article's
     * fragment is built once by getItem and reused when the user swipes back.
     */
    private static class NewsPagerAdapter extends FragmentPagerAdapter {

        private final List<NewsModel> news;
        private final String mType;

        public NewsPagerAdapter(final FragmentManager fm, final List<NewsModel> news, final String type) {
            super(fm);
            this.news = news;
            mType = type;
        }

        @Override
        public Fragment getItem(int position) {
            return NewsDetailsFragment.newInstance(news.get(position), mType);
        }

        @Override
        public int getCount() {
            return news != null ? news.size() : 0;
        }

    }
}
