/*
 * Video screen that puts a SocialFragment for the given feed type into its own container layout
 * and sits on the ad base class. It reports an ad page resource id of 0.
 */
package com.galvimex.andduisburg.fragment.ad;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;

import com.galvimex.andduisburg.R;
import com.galvimex.andduisburg.fragment.BaseAdFragment;
import com.galvimex.andduisburg.fragment.SocialFragment;

public class VideoListFragment extends BaseAdFragment {

    public static final String PARAM_FEEDS_TYPE = "param_feeds_type";

    private String mFeedsType;

    public static VideoListFragment newInstance(String feedsType) {
        VideoListFragment fragment = new VideoListFragment();
        Bundle args = new Bundle();
        args.putString(PARAM_FEEDS_TYPE, feedsType);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This reads the argument set by newInstance, so instances must be created through that
        // factory.
        mFeedsType = getArguments().getString(PARAM_FEEDS_TYPE);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Using replace means that re-creating the view swaps the SocialFragment instead of adding
        // a second one.
        if (view.findViewById(R.id.fragment_container) != null) {
            getChildFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container, SocialFragment.newInstance(mFeedsType)).commit();
        }

    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_videolist_container;
    }

    @Override
    public int getAdPageResourceId() {
        // 0 is the value this screen uses for having no ad page resource.
        return 0;
    }
}
