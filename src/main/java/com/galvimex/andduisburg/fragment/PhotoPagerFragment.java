/*
 * Shows an album's photos as a full-screen pager with pinch zoom, a depth page transition, and
 * share and dismiss buttons. The photo list, album title and start position come from the
 * arguments. The current position is saved across recreation and tracked as a screen on each page
 * change. On first creation the fragment records the activity's requested orientation and switches
 * it to sensor rotation; it restores that value when the dialog is cancelled or the dismiss button
 * is used.
 */
package com.galvimex.andduisburg.fragment;

import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.galvimex.andduisburg.R;
import com.galvimex.andsportfive.fragment.FullScreenDialogFragment;
import com.galvimex.andsportfive.share.ShareData;
import com.galvimex.andsportfive.share.ShareDialogFragment;
import com.galvimex.andsportfive.share.TypeSharing;
import com.galvimex.andsportfive.util.FirebaseAnalyticsUtils;
import com.galvimex.andsportfive.view.DepthTransformation;
import com.galvimex.sportfive.model.news.NewsModelImage;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import uk.co.senab.photoview.PhotoViewAttacher;

public class PhotoPagerFragment extends FullScreenDialogFragment implements View.OnClickListener {

    public static final String TAG_FG = "PhotoPagerFragment";

    private static final String TAG_LIST = "list";
    private static final String TAG_POSITION = "position";
    private static final String TAG_ORIENTATION = "orientation";
    private static final String TAG_ALBUM_TITLE = "albumTitle";

    /**
     * This is the page index used in the tracked screen path. It is updated on every page change
     * and persisted through onSaveInstanceState.
     */
    private int mCurPosition;
    /**
     * This is the orientation the activity requested before this dialog switched it to sensor
     * rotation; it is restored on exit.
     */
    private int mOldOrientation;

    private ViewPager mVpPhoto;
    private String mAlbumTitle;
    private PhotosAdapter mAdapter;

    public static PhotoPagerFragment newInstance(ArrayList<NewsModelImage> photos, int startPos, String albumTitle) {

        Bundle data = new Bundle();
        data.putString(TAG_ALBUM_TITLE, albumTitle);
        data.putInt(TAG_POSITION, startPos);
        data.putParcelableArrayList(TAG_LIST, photos);

        PhotoPagerFragment fragment = new PhotoPagerFragment();
        fragment.setArguments(data);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAlbumTitle = getArguments().getString(TAG_ALBUM_TITLE);
        // After recreation, the saved position wins over the start position from the arguments, so
        // the user stays on the photo they were viewing.
        mCurPosition = (savedInstanceState == null ? getArguments() : savedInstanceState).getInt(TAG_POSITION);
        List<NewsModelImage> data = getArguments().getParcelableArrayList(TAG_LIST);
        mAdapter = new PhotosAdapter(data);
    }

    @Override
    protected int getColorBackgroundRes() {
        return R.color.app_black;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_photo_pager;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mVpPhoto = view.findViewById(R.id.vp_images);
        // Passing true makes the pager draw its pages in reverse order while the depth
        // transformation is applied.
        mVpPhoto.setPageTransformer(true, new DepthTransformation());
        mVpPhoto.setPageMargin(getResources().getDimensionPixelSize(R.dimen.m3));
        mVpPhoto.setAdapter(mAdapter);
        // The adapter must be set before selecting the item, or there are no pages to select.
        mVpPhoto.setCurrentItem(mCurPosition);

        // The listener is added only after setCurrentItem, so the initial page gets no
        // onPageSelected call and is tracked explicitly here.
        track();
        mVpPhoto.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                mCurPosition = position;
                track();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        view.findViewById(R.id.ib_dismiss).setOnClickListener(this);
        view.findViewById(R.id.ib_share).setOnClickListener(this);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The orientation is captured only on first creation. After a rotation, the activity
        // already requests sensor orientation, so reading it again would overwrite the original
        // with the sensor value.
        if (savedInstanceState == null) {
            mOldOrientation = getActivity().getRequestedOrientation();
        } else {
            mOldOrientation = savedInstanceState.getInt(TAG_ORIENTATION);
        }
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // Cancelling, for example with back, restores the orientation the activity had before the
        // dialog opened.
        getActivity().setRequestedOrientation(mOldOrientation);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The pager's current item is saved rather than mCurPosition, and onCreate reads it back
        // on recreation.
        outState.putInt(TAG_POSITION, mVpPhoto.getCurrentItem());
        outState.putInt(TAG_ORIENTATION, mOldOrientation);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_dismiss:
                // dismiss() does not go through onCancel, so the orientation is restored here
                // explicitly before closing.
                getActivity().setRequestedOrientation(mOldOrientation);
                dismiss();
                break;
            case R.id.ib_share:
                // The photo to share is the one at the pager's current item; the share title is
                // the app name followed by the album title.
                NewsModelImage photo = mAdapter.getItem(mVpPhoto.getCurrentItem());
                ShareDialogFragment.newInstance(new ShareData.Builder()
                        .setTypeSharing(TypeSharing.PHOTO)
                        .setTitle(getString(R.string.app_name) + ": " + mAlbumTitle)
                        .setImageUrls(photo.getUrl())
                        .addLinkMarket()
                        .build()).show(getFragmentManager(), "ShareDialogFragment");
                break;
        }
    }

    private void track() {
        FirebaseAnalyticsUtils.INSTANCE.trackScreen(getActivity(), getScreen());
    }

    private String getScreen() {
        // The screen path is built from the album title and the page index, for example
        // "/bilder/Training/3" for album "Training" on page 3. The ENGLISH locale keeps the number
        // formatting independent of the device locale.
        return String.format(Locale.ENGLISH, "/bilder/%s/%s", mAlbumTitle, mCurPosition);
    }

    /**
     * Each page is a FrameLayout that wraps an ImageView with pinch zoom. The returned layout is
     * the key object, so isViewFromObject compares by identity and destroyItem removes that same
     * layout.
     */
    public static class PhotosAdapter extends PagerAdapter {

        private List<NewsModelImage> mData;

        public PhotosAdapter(final List<NewsModelImage> data) {
            mData = data;
        }

        @Override
        public Object instantiateItem(final ViewGroup container, final int position) {

            final ImageView iv = new ImageView(container.getContext(), null);
            iv.setScaleType(ImageView.ScaleType.FIT_CENTER);

            NewsModelImage photo = getItem(position);

            photo.getWidth();
            photo.getHeight();

            FrameLayout layout = new FrameLayout(container.getContext());
            layout.addView(iv);
            container.addView(layout);

            // The zoom attacher is created before the image arrives, so it must be told to
            // recompute once the drawable is set.
            final PhotoViewAttacher photoViewAttacher = new PhotoViewAttacher(iv);
            Glide.with(container.getContext())
                    .asDrawable()
                    .load(photo.getUrl())
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            // Returning false lets Glide handle the failure on the target in its
                            // usual way.
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            // The drawable is set by hand and the attacher is updated so its zoom
                            // matrix fits the new image size. Returning true tells Glide not to
                            // set the resource on the target itself.
                            iv.setImageDrawable(resource);
                            photoViewAttacher.update();
                            return true;
                        }
                    })
                    .into(iv);

            return layout;
        }

        public NewsModelImage getItem(final int position) {
            return mData.get(position);
        }

        @Override
        public void destroyItem(final ViewGroup container, final int position, final Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return mData.size();
        }

        @Override
        public boolean isViewFromObject(final View view, final Object object) {
            // The object from instantiateItem is the page's view itself, so identity is the right
            // test.
            return view == object;
        }
    }
}
