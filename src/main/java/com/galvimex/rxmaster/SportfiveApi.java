package com.galvimex.rxmaster;

/**
 * Entry point to the content backend: one shared MediaCenterApiManager.
 */
public class SportfiveApi {
    private static final MediaCenterApiManager MEDIA_CENTER_API_MANAGER = new MediaCenterApiManager();

    public static MediaCenterApiManager getMediaCenterApiManager() {
        return MEDIA_CENTER_API_MANAGER;
    }
}
