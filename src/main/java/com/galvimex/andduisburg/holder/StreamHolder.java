/*
 * Common base type for the stream list's holders. It adds nothing to RecyclerView.ViewHolder, so
 * one adapter can treat news, match and social rows alike.
 */
package com.galvimex.andduisburg.holder;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class StreamHolder extends RecyclerView.ViewHolder {

    public StreamHolder(View itemView) {
        super(itemView);
    }
}
