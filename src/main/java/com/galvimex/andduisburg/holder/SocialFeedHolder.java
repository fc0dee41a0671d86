/*
 * Holds the views of a social feed item: source icon, content image, header texts with a divider,
 * body text and two content containers. Only the action text view receives a listener, the one
 * passed to the constructor. Click handling therefore lives with whoever creates the holder, and
 * one listener can serve every row.
 */
package com.galvimex.andduisburg.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvimex.andduisburg.R;

public class SocialFeedHolder extends StreamHolder {

    public final ImageView streamSource;
    public final ImageView feedImage;
    public final TextView tvAction1;
    public final TextView tvTitleName;
    public final TextView tvTags;
    public final TextView tvDate;
    public final View vDividerHeader;
    public final TextView content;
    public final View infoContent;
    public final View textContent;

    public SocialFeedHolder(View view, View.OnClickListener onClickListener) {
        super(view);
        streamSource = view.findViewById(R.id.feed_type_image);
        feedImage = view.findViewById(R.id.content_image);
        tvAction1 = view.findViewById(R.id.tv_action1);
        // tv_action1 must exist in the item layout, because the listener is set on it without a
        // check.
        tvAction1.setOnClickListener(onClickListener);

        tvTitleName = view.findViewById(R.id.tv_title_name);
        tvTags = view.findViewById(R.id.tv_tags);
        tvDate = view.findViewById(R.id.tv_date);
        vDividerHeader = view.findViewById(R.id.v_divider_header);

        content = view.findViewById(R.id.content_text);
        infoContent = view.findViewById(R.id.rl_info_content);
        textContent = view.findViewById(R.id.ll_text_content);
    }
}
