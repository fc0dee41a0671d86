/*
 * Caches the views of one match-event row: the minute text, the event icon, the club logo and an
 * outer container. Each is looked up once in the constructor, so binding code can fill the row
 * without repeated findViewById calls.
 */
package com.galvimex.andduisburg.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galvimex.andduisburg.R;

public class HomeMatchEventHolder extends RecyclerView.ViewHolder {

    public final TextView minute;
    public final ImageView eventIcon;
    public final ImageView clubLogo;
    public final View externalContainer;

    public HomeMatchEventHolder(View itemView) {
        super(itemView);
        minute = itemView.findViewById(R.id.minute);
        eventIcon = itemView.findViewById(R.id.event_icon);
        clubLogo = itemView.findViewById(R.id.club_logo);
        externalContainer = itemView.findViewById(R.id.external_container);
    }
}
