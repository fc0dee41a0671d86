package com.galvimex.andsportfive.menu;

/**
 * One entry of a menu list: its id (an R.id value used for the click), an optional icon and its text.
 */
public class MenuChildItem {
    public final int id;
    /**
     * Drawable resource id of the icon, 0 for none.
     */
    public final int iconResId;
    public final String text;

    public MenuChildItem(int id, int iconResId, String text) {
        this.id = id;
        this.iconResId = iconResId;
        this.text = text;
    }
}
