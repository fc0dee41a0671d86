/*
 * Holds string constants for analytics tracking: screen paths, event categories, actions and
 * labels. Entries containing %s are format patterns whose slots are filled in order by
 * String.format, and the slash-less words are single segments rather than full paths.
 */
package com.galvimex.andduisburg.util;

public class AnalyticsTags {

    /**
     * Navigation events.
     */
    public final static String HOME = "/home";

    public final static String NEWS = "/news/index";

    /**
     * One slot, e.g. String.format(NEWS_HEADLINE, "abc") gives "/news/abc".
     */
    public final static String NEWS_HEADLINE = "/news/%s";

    public final static String SETTINGS = "/mehr/einstellungen";

    public final static String SHOP = "/mehr/shop/%s";

    public final static String GALLERY = "/bilder/index";

    public final static String GALLERY_ALBUM = "/bilder/%s/index";

    /**
     * Two slots filled in order, e.g. "a" and "b" give "/bilder/a/b".
     */
    public final static String GALLERY_PHOTO = "/bilder/%s/%s";

    public final static String MENU = "/menu";

    public final static String TICKETS = "/mehr/tickets/%s";

    public final static String SPLASH = "/splash";

    /**
     * Two slots, e.g. "x" and "y" give "/matchcenter/x/y".
     */
    public final static String MATCHCENTER = "/matchcenter/%s/%s";

    /**
     * Bare segment words, some containing spaces, with no leading slash.
     */
    public final static String MATCHCENTER_LIVE = "live";

    public final static String MATCHCENTER_FIXTURES = "spielplan";

    public final static String MATCHCENTER_STATISTICS = "statistiken";

    public final static String MATCHCENTER_SCORER = "scorer";

    /**
     * Contains a non-ASCII letter, so the source must be compiled as UTF-8 to keep this value
     * intact.
     */
    public final static String MATCHCENTER_GOALSCORER = "torjäger";

    public final static String MATCHCENTER_MATCHDAY = "spieltag";

    public final static String MATCHCENTER_LINEUP_DUISBURG = "aufstellung Duisburg";

    public final static String MATCHCENTER_LINEUP_OPPONENT = "aufstellung gegner";

    public final static String MATCHCENTER_FAIRPLAY = "fair play";

    public final static String MATCHCENTER_TABLE = "tabelle";

    public final static String PODCAST = "";

    /**
     * One slot here and two in SQUAD_PLAYER_DETAILS, both under /mehr/kader.
     */
    public final static String SQUAD_LIST = "/mehr/kader/%s/index";

    public final static String SQUAD_PLAYER_DETAILS = "/mehr/kader/%s/%s";

    /**
     * These position paths sit under /kader, without the /mehr prefix the squad paths above use.
     */
    public final static String SQUAD_GOALKEEPER = "/kader/torwart";

    public final static String SQUAD_QUATERBACK = "/kader/abwehr";

    public final static String SQUAD_HALFBACK = "/kader/mittelfeld";

    public final static String SQUAD_FORWARD = "/kader/sturm";

    /**
     * Full path that contains a space; the network names below are bare words.
     */
    public final static String SOCIAL_ALL = "/social/social media";

    public final static String SOCIAL_FACEBOOK = "facebook";

    public final static String SOCIAL_TWITTER = "twitter";

    public final static String SOCIAL_INSTAGRAM = "instagram";

    public final static String SOCIAL_KABINE = "/social/kabine";

    public final static String CREDITS = "/mehr/impressum";

    public final static String CONFIDENTIAL = "/mehr/datenschutz";

    public final static String CONTACT = "/mehr/kontakt";

    /**
     * Actions.
     */
    public final static String ACTION_VIEW = "View";

    /**
     * Other actions.
     */
    public final static String ACTION_READ_50 = "Read-50%";
    /**
     * These values contain a literal percent sign and no slots, so they are used as-is rather than
     * as format patterns.
     */
    public final static String ACTION_READ_100 = "Read-100%";
    public final static String ACTION_SHARE = "Share";

    /**
     * App opened by Push.
     */
    public final static String CATEGORY_APP_OPENED_BY_PUSH = "App_opened_by_push";

    public final static String ACTION_OPEN_PUSH = "Open_push";

    /**
     * Interactions:
     */
    public final static String CATEGORY_CONTENT_INTERACTION = "Content_Interaction";
    public final static String CATEGORY_ENGAGEMENT = "Engagement";
    /**
     * One slot each after a fixed prefix, e.g. "x" gives "Video:_x".
     */
    public static final String LABEL_VIDEO = "Video:_%s";
    public static final String LABEL_NEWS = "News:_%s";
    public static final String LABEL_INTERSTITIAL = "Interstitial_%s";
}
