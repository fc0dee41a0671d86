/*
 * Hosts a picture gallery: the album list fragment is added on launch along with a screen event,
 * and showAlbumDetailsFragment stacks an album's details on top of it.
 */
package com.galvimex.andduisburg.activity;

import android.content.Context;
import android.content.Intent;

import com.galvimex.andduisburg.R;
import com.galvimex.andduisburg.fragment.AlbumDetailsFragment;
import com.galvimex.andduisburg.fragment.AlbumListFragment;
import com.galvimex.andsportfive.util.FirebaseAnalyticsUtils;
import com.galvimex.sportfive.model.gallery.Gallery;

public class PicturesActivity extends BaseDuisburgActivity {

    public static Intent getLaunchIntent(Context context) {
        return new Intent(context, PicturesActivity.class);
    }

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_pictures);
        getSupportFragmentManager().beginTransaction()
                .add(R.id.container, AlbumListFragment.newInstance(), "AlbumListFragment")
                .commit();
        FirebaseAnalyticsUtils.INSTANCE.trackScreen(this, "/bilder/index");
    }

    public void showAlbumDetailsFragment(final Gallery model) {
        // The details fragment is added over the list instead of replacing it, and goes on the
        // back stack so Back removes it and reveals the list that is still there.
        getSupportFragmentManager().beginTransaction()
                .add(R.id.container,
                        AlbumDetailsFragment.newInstance(model.getId(), model.getTitle()),
                        "AlbumDetailsFragment")
                .addToBackStack(null)
                .commit();
    }

}
