// Stand-in for Smart AdServer's SASAdElement: a served ad, reduced to its portrait size in pixels.
package com.smartadserver.android.library.model;

public class SASAdElement {

    private final int mPortraitWidth;
    private final int mPortraitHeight;

    public SASAdElement(int portraitWidth, int portraitHeight) {
        mPortraitWidth = portraitWidth;
        mPortraitHeight = portraitHeight;
    }

    public int getPortraitWidth() {
        return mPortraitWidth;
    }

    public int getPortraitHeight() {
        return mPortraitHeight;
    }
}
