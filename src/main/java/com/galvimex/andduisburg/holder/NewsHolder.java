/*
 * Holds the date, title and image views of a news item in the stream list, each found once in the
 * constructor by its id in the item layout.
 */
package com.galvimex.andduisburg.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvimex.andduisburg.R;

public class NewsHolder extends StreamHolder {

    public final TextView newsDate;
    public final TextView newsTitle;
    public final ImageView newsImage;

    public NewsHolder(View view) {
        super(view);
        newsDate = view.findViewById(R.id.date);
        newsTitle = view.findViewById(R.id.title);
        newsImage = view.findViewById(R.id.image);
    }
}
