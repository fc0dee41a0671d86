/*
 * Shows one news article: the title and a date formatted in German go into TextViews, and the body
 * is built as an HTML page loaded into a WebView. composeNewsComponents turns each component into
 * HTML, scaling embedded widths and heights to the screen and noting whether social-media embeds
 * need their scripts. composeHumanReadableHtml then wraps that body with fonts, colors and those
 * scripts. Reading progress is reported as analytics events at 50% and 100%, either from scrolling
 * or right away when the content fits on the screen. Text zoom follows the font-size preference
 * while the fragment is started.
 */
package com.galvimex.andduisburg.fragment;

import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewTreeObserver;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;

import com.galvimex.andduisburg.R;
import com.galvimex.andduisburg.util.AppHelper;
import com.galvimex.andsportfive.util.FirebaseAnalyticsUtils;
import com.galvimex.andsportfive.util.PreferenceUtils;
import com.galvimex.sportfive.model.news.NewsModel;
import com.galvimex.sportfive.model.news.NewsModelComponent;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NewsDetailsFragment extends BaseAdFragment implements SharedPreferences.OnSharedPreferenceChangeListener {

    public static final String SQUAD = "SQUAD";

    /**
     * Text zoom percentage used when no font size is stored; 100 means no scaling.
     */
    public static final int DEFAULT_SIZE = 100;
    public static final int TEXT_SIZE_STEP = 15;
    public static final int TEXT_SIZE_SMALL = DEFAULT_SIZE;

    /**
     * Base URL for the loaded HTML, so relative links and resources resolve against it.
     */
    public static final String BASE_URL = "http://www.club.example/";

    private static final String TAG_NEWS = "news";
    private static final String TAG_TYPE = "type";

    private static final String SCRIPT_TWITTER = "<script type=\"text/javascript\" src=\"https://platform.twitter.com/widgets.js\"></script>";
    private static final String SCRIPT_INSTAGRAM = "<script type=\"text/javascript\" src=\"https://platform.instagram.com/en_US/embeds.js\"></script>";

    /**
     * Set once the 50% event has been sent for the current showing; reset when the fragment
     * becomes visible again.
     */
    public boolean isHalfTracked = false;
    public boolean isFullTracked = false;

    /**
     * Set while composing the body and read afterwards when the page head is built.
     */
    private boolean mContainsTwitter = false;
    private boolean mContainsInstagram = false;

    private NewsModel mNews;
    private String mType;
    private WebView mWebView;

    /**
     * Measured WebView height, kept so the read check can run again when the fragment becomes
     * visible later.
     */
    private int webViewContentHeight;

    /**
     * Every link the page tries to open goes to a custom tab, and returning true keeps the WebView
     * on the article.
     */
    private WebViewClient mWebViewClient = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            AppHelper.openCustomTab(getActivity(), url);
            return true;
        }
    };

    public static NewsDetailsFragment newInstance(NewsModel news, String type) {
        Bundle bundle = new Bundle();
        bundle.putParcelable(TAG_NEWS, news);
        bundle.putString(TAG_TYPE, type);

        NewsDetailsFragment fragment = new NewsDetailsFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Expects the bundle from newInstance; the news item may still be null, and then
        // onViewCreated skips all content.
        mNews = getArguments().getParcelable(TAG_NEWS);
        mType = getArguments().getString(TAG_TYPE);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_news_details;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mWebView = view.findViewById(R.id.web_view);
        // JavaScript and DOM storage are switched on so the embed scripts added to the page head
        // can run.
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        mWebView.getSettings().setDomStorageEnabled(true);

        if (null != mNews) {
            final TextView newsTitle = view.findViewById(R.id.news_title);
            if (null != mNews.getNewsModelTeaser().getTitle()) {
                newsTitle.setText(mNews.getNewsModelTeaser().getTitle());
            }

            // Builds the page with a 14px base size; the user's font-size setting is applied on
            // top as text zoom in onStart.
            String html = composeHumanReadableHtml(14, mNews);
            mWebView.loadDataWithBaseURL(BASE_URL, html, "text/html", "UTF-8", null);

            SimpleDateFormat outputFormat = new SimpleDateFormat("EEEE, dd.MM.yyyy", Locale.GERMAN);

            if (mNews != null && mNews.getDate() != null) {
                TextView newsDate = view.findViewById(R.id.news_date);
                newsDate.setText(outputFormat.format(mNews.getDate()));
            }

            ((NestedScrollView)view.findViewById(R.id.scroll)).setOnScrollChangeListener(new NewsOnScrollListener(mNews));

            // Waits until the WebView has a real height and the fragment is visible, then stores
            // the height, removes itself and runs the read check once. Layouts with a height of 0,
            // or that happen while hidden, leave the listener registered for the next pass.
            mWebView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override public void onGlobalLayout() {
                    int contentHeight = mWebView.getMeasuredHeight();
                    if (contentHeight <= 0) {
                        return;
                    }
                    if (getUserVisibleHint()) {
                        webViewContentHeight = contentHeight;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            mWebView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        } else {
                            mWebView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        }
                        checkReadNews(webViewContentHeight);
                    }
                }
            });


        }
    }

    public boolean isHalfTracked() {
        return isHalfTracked;
    }

    public void setHalfTracked(boolean halfTracked) {
        isHalfTracked = halfTracked;
    }

    public boolean isFullTracked() {
        return isFullTracked;
    }

    public void setFullTracked(boolean fullTracked) {
        isFullTracked = fullTracked;
    }

    /**
     * Decides from the content height alone. If it fits within 95% of the display height, both
     * events go out at once; for a 1920px display, 1800 is at most 1824, so both fire. Otherwise
     * only 50% fires when half the content fits: a height of 3000 gives 1500, which is at most
     * 1920.
     */
    private void checkReadNews(int height) {
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        int realHeight = display.getHeight();
        if (height <= realHeight*0.95) {
            if (!isFullTracked) {
                isFullTracked = true;
                String title = String.format(Locale.ENGLISH, "News:_%s", mNews.getNewsModelTeaser().getTitle());
                FirebaseAnalyticsUtils.INSTANCE.trackEvent("Engagement", "Read-100%", title);
                isHalfTracked = true;
                FirebaseAnalyticsUtils.INSTANCE.trackEvent("Engagement", "Read-50%", title);
            }
        } else {
            if (height/2 <= realHeight) {
                if (!isHalfTracked) {
                    isHalfTracked = true;
                    String title = String.format(Locale.ENGLISH, "News:_%s", mNews.getNewsModelTeaser().getTitle());
                    FirebaseAnalyticsUtils.INSTANCE.trackEvent("Engagement", "Read-50%", title);
                }
            }
        }
    }

    public void changeTextSize(int textSize) {
        mWebView.getSettings().setTextZoom(textSize);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (mWebView == null) {
            return;
        }
        if (isVisibleToUser) {
            mWebView.onResume();
            if (webViewContentHeight > 0) {
                setHalfTracked(false);
                setFullTracked(false);
                checkReadNews(webViewContentHeight);
            }
        } else {
            mWebView.onPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        mWebView.onResume();
    }

    @Override
    public void onPause() {
        mWebView.onPause();
        super.onPause();
    }

    /**
     * composeNewsComponents must run before the scripts are picked below, because it sets the
     * embed flags those choices read.
     */
    protected String composeHumanReadableHtml(int textSize, NewsModel news) {
        StringBuilder body = new StringBuilder();

        if (null != news) {
            body.append(composeNewsComponents(news));
        }

        // The mask drops the alpha byte so six hex digits remain, for example 0xFF1E88E5 becomes
        // #1E88E5.
        String accentColor = String.format("#%06X", (0xFFFFFF & ContextCompat.getColor(getApplicationContext(), R.color.colorAccent)));
        String regularFontPath = getString(R.string.font_path_regular);
        String boldFontPath = getString(R.string.font_path_roboto_bold);

        // The doubled percent signs yield a literal % after formatting. With textSize 14 the base
        // font is 14px, the title 22px, the date height 14px and the container height 7px.
        String fontStyle = String.format(Locale.ENGLISH, "@font-face {font-family: titleFont;src: url(file:///android_asset/" + boldFontPath + ")}"
                        + "@font-face {font-family: bodyFont;src: url(file:///android_asset/" + regularFontPath + ")}"
                        + "html { font-size: %dpx;}"
                        + "p {text-align: left; } "
                        + "img {max-width: 100%%; width:auto; height: auto;} "
                        + "tr {display: block; width='100%%'height: auto; word-wrap: break-word;} "
                        + "iframe { margin-top:10px; margin-bottom:10px;} "
                        + "a { color: %s; }"
                        + "body { font-family: bodyFont;}"
                        + ".figure { margin: 10px 0px; border: 1px solid #808080; padding: 2px; }"
                        + ".title {font-family: titleFont; font-size: %dpx; font-weight: bold; color: %s}"
                        + " .bodytext {color: %s} .image {margin-bottom: 0px; margin-top: 0px;}"
                        + ".hertha_text_date{float:right;padding-left:6px;height:%dpx;}"
                        + ".container { border-bottom:solid 1px gray; height:%dpx; }",
                textSize, accentColor, textSize + 8, accentColor, accentColor, textSize, textSize / 2);

        final String WS_STYLE_TAG = "<link rel=\"stylesheet\" href=\"http://fanclub.example/wns/wp-content/plugins/shortcodes-ultimate/assets/css/box-shortcodes.css\">";

        String twitterScript = mContainsTwitter ? SCRIPT_TWITTER : "";
        String instgramScript = mContainsInstagram ? SCRIPT_INSTAGRAM : "";

        // Scripts and styles go into the head in this order, and the composed components form the
        // body.
        return String.format(Locale.ENGLISH, "<html><head>%s%s%s<style>%s</style></head><body>%s</body></html>",
                WS_STYLE_TAG,
                twitterScript,
                instgramScript,
                fontStyle,
                body.toString());

    }

    /**
     * Each component starts with a bold heading, which is its subhead or, when that is empty, the
     * teaser text. Then comes its HTML with embed sizes fitted to the screen width and line breaks
     * turned into paragraph tags.
     */
    protected String composeNewsComponents(NewsModel news) {
        StringBuilder body = new StringBuilder();

        if (null != news) {
            for (NewsModelComponent component : news.getNewsComponents()) {
                body.append("<strong>");
                if (TextUtils.isEmpty(component.getSubhead())) {
                    body.append(news.getNewsModelTeaser().getText());
                } else {
                    body.append(component.getSubhead());
                }
                body.append("</strong><br/><br/>");

                // A null text counts as empty, so the regex steps below always get a string.
                String html = component.getTextOriginal() != null ? component.getTextOriginal() : "";
                if (html.contains("twitter")) {
                    mContainsTwitter = true;
                }
                if (html.contains("instagram")) {
                    mContainsInstagram = true;
                }

                DisplayMetrics dm = getActivity().getResources().getDisplayMetrics();

                // Screen width in density-independent pixels minus 16 for side margins; 1080
                // pixels at density 3 gives 360 - 16 = 344.
                int width = Math.round(dm.widthPixels / dm.density - (8 + 8));

                int originalWidth = 0;
                int originalHeight = 0;

                // Only the first height="..." holding a whole number is read.
                Pattern heightPattern = Pattern.compile("(height=\"\\d+\")");
                Matcher heightMatcher = heightPattern.matcher(html);
                if (heightMatcher.find()) {
                    String heightText = heightMatcher.group(0);
                    heightText = heightText.replaceAll("height=\"", "");
                    heightText = heightText.replaceAll("\"", "");
                    originalHeight = Integer.parseInt(heightText);
                }

                Pattern widthPattern = Pattern.compile("(width=\"\\d+\")");
                Matcher widthMatcher = widthPattern.matcher(html);
                if (widthMatcher.find()) {
                    String widthText = widthMatcher.group(0);
                    widthText = widthText.replaceAll("width=\"", "");
                    widthText = widthText.replaceAll("\"", "");
                    originalWidth = Integer.parseInt(widthText);
                }

                // With both sizes known, the height is scaled to the new width and then times 1.5,
                // using integer division first. A 560x315 embed at width 344 gives 315*344/560 =
                // 193, then 193*1.5 = 289.5, rounded to 290. Without both sizes, 344*9/16 gives
                // 193.
                html = html.replaceAll("(height=\".*?\")", "height=\"" + ((originalHeight > 0 && originalWidth > 0) ? (int) (Math.round(originalHeight * width / originalWidth * 1.5)) : Math.round(width * 9 / 16)) + "\"");
                // Width values inside query strings are rewritten before the attribute form, so
                // each pattern meets its own text.
                html = html.replaceAll("(&width=.*?\")", "&width=" + width + "\"");
                html = html.replaceAll("(width=\".*?\")", "width=" + width);
                html = html.replaceAll("\"width:.*?px", "\"width: " + width + "px");
                html = html.replaceAll("\n", "<p>");
                body.append(html);
            }
        }

        return body.toString();
    }

    @Override
    public void onStart() {
        super.onStart();

        // Applied here and again on each preference change, because text zoom is not part of the
        // composed HTML.
        changeTextSize(PreferenceUtils.getFontSize(DEFAULT_SIZE));
        // Register for changes in the text size
        PreferenceUtils.addPreferenceChangeListener(this);
    }

    @Override
    public void onStop() {
        // Removed in onStop to match the registration in onStart, so no preference callbacks
        // arrive while the fragment is stopped.
        PreferenceUtils.removereferenceChangeListener(this);
        super.onStop();
    }

    @Override public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Only the font-size key triggers a new zoom; other preference changes are ignored.
        if (TextUtils.equals("extra_font_size", key)) {
            changeTextSize(PreferenceUtils.getFontSize(DEFAULT_SIZE));
        }
    }

    @Override
    public int getAdPageResourceId() {
        return R.string.ad_page_id_news_detail;
    }

    /**
     * Keeps its own reference to the news item for event titles, while sharing the tracking flags
     * of the enclosing fragment.
     */
    private class NewsOnScrollListener implements NestedScrollView.OnScrollChangeListener {

        private NewsModel news;

        public NewsOnScrollListener(NewsModel news) {
            this.news = news;
        }

        @Override
        public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
            // The furthest scroll position is the full range minus the visible part. For a range
            // of 5000 and an extent of 1500 that is 3500, so 50% fires at 1750 and 100% at 3325.
            int maxScrollY = v.computeVerticalScrollRange() - v.computeVerticalScrollExtent();
            int halfMaxScrollY = maxScrollY / 2;

            // Both checks run on every scroll call, so a fast jump past 95% sends the 100% and 50%
            // events in the same callback.
            if ((scrollY >= maxScrollY*0.95)
                    && (!isFullTracked())) {
                setFullTracked(true);
                String title = String.format(Locale.ENGLISH, "News:_%s", news.getNewsModelTeaser().getTitle());
                FirebaseAnalyticsUtils.INSTANCE.trackEvent("Engagement", "Read-100%", title);
            }
            if ((scrollY >= halfMaxScrollY)
                    && (!isHalfTracked())) {
                setHalfTracked(true);
                String title = String.format(Locale.ENGLISH, "News:_%s", news.getNewsModelTeaser().getTitle());
                FirebaseAnalyticsUtils.INSTANCE.trackEvent("Engagement", "Read-50%", title);
            }
        }
    }
}
