package com.galvimex.andduisburg.fragment;

import android.os.Bundle;
import android.view.View;

import androidx.core.util.Pair;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.galvimex.andduisburg.R;
import com.galvimex.andduisburg.adapter.SocialAdapter;
import com.galvimex.andduisburg.adapter.SocialFilterAdapter;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;

/**
 * Social tab: one page per social stream (SocialAdapter), with a switch per network above them
 * (SocialFilterAdapter). A switched-on network is hidden; the adapter stores the change and
 * broadcasts it, and the feed pages reload.
 */
public class SocialListFragment extends BaseAdFragment {

    public static SocialListFragment newInstance() {
        Bundle bundle = new Bundle();

        SocialListFragment fragment = new SocialListFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The feed pages are child fragments of this tab.
        final SocialAdapter adapter = new SocialAdapter(getContext(), getChildFragmentManager());
        final ViewPager viewPager = view.findViewById(R.id.view_pager);
        viewPager.setAdapter(adapter);

        final TabLayout tabLayout = view.findViewById(R.id.tab_layout);
        tabLayout.setupWithViewPager(viewPager);
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            tabLayout.getTabAt(i).setCustomView(adapter.getTabView(i, i == viewPager.getCurrentItem()));
        }

        final RecyclerView filters = view.findViewById(R.id.rv_filters);
        filters.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        final SocialFilterAdapter filterAdapter = new SocialFilterAdapter();
        filters.setAdapter(filterAdapter);
        filterAdapter.setData(getFilters());
    }

    /**
     * Title and filter key of each network of the club feed. SocialFragment sends the disabled
     * keys with its feed request, e.g. "[twitter,instagram]".
     */
    private ArrayList<Pair<String, String>> getFilters() {
        final ArrayList<Pair<String, String>> filters = new ArrayList<>();
        filters.add(Pair.create(getString(R.string.facebook), "facebook"));
        filters.add(Pair.create(getString(R.string.twitter), "twitter"));
        filters.add(Pair.create(getString(R.string.instagram), "instagram"));
        return filters;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_social_list;
    }

    @Override
    public int getAdPageResourceId() {
        // The feed pages carry the social ad pages; this host has none of its own.
        return 0;
    }
}
