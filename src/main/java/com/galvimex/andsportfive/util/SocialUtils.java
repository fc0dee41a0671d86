package com.galvimex.andsportfive.util;

import android.text.util.Linkify;
import android.util.Patterns;
import android.widget.TextView;

import com.galvimex.andsportfive.bo.match.MatchDayItem;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Links inside social post texts.
 */
public class SocialUtils {

    /**
     * The network a feed entry comes from.
     */
    public enum TypeFeed {
        FACEBOOK("https://www.facebook.com/hashtag/", "https://www.facebook.com/"),
        TWITTER("https://twitter.com/hashtag/", "https://twitter.com/"),
        INSTAGRAM("https://www.instagram.com/explore/tags/", "https://www.instagram.com/"),
        OTHER(null, null);

        final String hashTagUrl;
        final String mentionUrl;

        TypeFeed(String hashTagUrl, String mentionUrl) {
            this.hashTagUrl = hashTagUrl;
            this.mentionUrl = mentionUrl;
        }
    }

    private static final Pattern HASH_TAG = Pattern.compile("#(\\w+)");
    private static final Pattern MENTION = Pattern.compile("@(\\w+)");

    /**
     * Gives addresses written without a scheme an http one.
     */
    private static final Linkify.TransformFilter WEB_FILTER = new Linkify.TransformFilter() {
        @Override
        public String transformUrl(Matcher match, String url) {
            return url.contains("://") ? url : "http://" + url;
        }
    };

    public static TypeFeed getTypeFeed(MatchDayItem item) {
        if (item.isFacebook()) {
            return TypeFeed.FACEBOOK;
        }
        if (item.isTwitter()) {
            return TypeFeed.TWITTER;
        }
        if (item.isInstagram() || item.isGraphInstagram()) {
            return TypeFeed.INSTAGRAM;
        }
        return TypeFeed.OTHER;
    }

    /**
     * Makes web addresses in the text clickable and, for the known networks, #hashtags and
     * @mentions too, pointing at the network's pages. Links already in the text stay.
     */
    public static void addLinks(TextView textView, TypeFeed typeFeed) {
        Linkify.addLinks(textView, Patterns.WEB_URL, "", null, WEB_FILTER);
        if (typeFeed.hashTagUrl != null) {
            Linkify.addLinks(textView, HASH_TAG, typeFeed.hashTagUrl, null, new GroupFilter());
            Linkify.addLinks(textView, MENTION, typeFeed.mentionUrl, null, new GroupFilter());
        }
    }

    /**
     * Turns "#tag" or "@name" into "tag" or "name" for the url.
     */
    private static class GroupFilter implements Linkify.TransformFilter {
        @Override
        public String transformUrl(Matcher match, String url) {
            return match.group(1);
        }
    }
}
