package com.galvimex.andduisburg.holder;

import android.view.View;

/**
 * Video row (layout list_item_videos). Same views as a news row, so the lookups are inherited:
 * newsDate, newsTitle and newsImage over R.id.date, R.id.title and R.id.image. It stays a type of
 * its own because the adapters cast rows to it by view type.
 */
public class VideoViewHolder extends NewsHolder {

    public VideoViewHolder(View view) {
        super(view);
    }
}
