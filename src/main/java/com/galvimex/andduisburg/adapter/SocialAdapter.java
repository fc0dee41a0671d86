/*
 * Feeds a fragment pager with social stream pages, one per entry in two index-aligned arrays: tab
 * title resources and stream type keys. The page count is taken from the titles, and getItem
 * builds a SocialFragment for the stream key at that position. getTabView supplies a custom tab
 * label that shows the same title as getPageTitle.
 */
package com.galvimex.andduisburg.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.galvimex.andduisburg.R;
import com.galvimex.andduisburg.fragment.SocialFragment;

import java.util.Arrays;
import java.util.List;

public class SocialAdapter extends FragmentPagerAdapter {

    private Context mContext;
    /**
     * Must stay aligned with mSocialStreamTypes. getCount uses this length, so a title without a
     * matching stream key makes getItem throw IndexOutOfBoundsException.
     */
    private int[] mArrayTitleId = {R.string.social_stream_team};
    private List<String> mSocialStreamTypes =
            Arrays.asList("zebra_social");

    public SocialAdapter(Context context, FragmentManager fragmentManager) {
        super(fragmentManager);
        mContext = context;
    }

    public View getTabView(int position, boolean selected) {
        // Inflated with a null parent, so any layout params on the layout's root are not applied.
        View tabView = LayoutInflater.from(mContext).inflate(R.layout.view_tab_layout, null);
        TextView titleView = tabView.findViewById(R.id.tv_title);
        titleView.setAllCaps(true);
        titleView.setSelected(selected);
        titleView.setText(getPageTitle(position));
        return tabView;
    }

    @Override
    public Fragment getItem(int position) {
        // FragmentPagerAdapter calls this only when it has no fragment for the position yet, so a
        // new instance per call is expected.
        return SocialFragment.newInstance(mSocialStreamTypes.get(position));
    }

    @Override
    public int getCount() {
        return mArrayTitleId.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mContext.getString(mArrayTitleId[position]);
    }

}
