package com.galvimex.andsportfive.data;

import android.os.Bundle;

/**
 * Builds the parameter bundles of data requests.
 */
public class RequestManagerHelper {
    public static final String PARAM_ALBUM_ID = "album_id";
    public static final String PARAM_PAGE = "page";

    /**
     * Parameters of one page of an album's photos.
     */
    public static Bundle getAlbumBundle(long id, int page) {
        final Bundle bundle = new Bundle();
        bundle.putLong(PARAM_ALBUM_ID, id);
        bundle.putInt(PARAM_PAGE, page);
        return bundle;
    }
}
