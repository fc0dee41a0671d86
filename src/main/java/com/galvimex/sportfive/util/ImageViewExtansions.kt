package com.galvimex.sportfive.util

import android.widget.ImageView
import com.bumptech.glide.Glide

fun ImageView.loadTwitterLogo(profileUrl: String?) {
    // Without the "_bigger" suffix the full-size image is loaded; the given URL serves as thumbnail
    val url = profileUrl?.replace("_bigger", "")
    // Two requests run: the thumbnail shows until the full-size image arrives.
    Glide.with(context)
        .load(url)
        .thumbnail(Glide.with(context).load(profileUrl))
        .into(this)
}
