/*
 * Shows a vertical list of fixed menu entries in a RecyclerView and then the banner and toaster
 * ads. The entries are built in code from menu ids and localized labels and handed to
 * MenuMoreAdapter, which handles them from there.
 */
package com.galvimex.andduisburg.fragment;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galvimex.andduisburg.R;
import com.galvimex.andduisburg.adapter.MenuMoreAdapter;
import com.galvimex.andsportfive.menu.MenuChildItem;

import java.util.Arrays;
import java.util.List;

public class MenuMoreFragment extends BaseAdFragment{

    /**
     * Takes no arguments; the empty bundle only makes sure getArguments() is non-null.
     */
    public static MenuMoreFragment newInstance() {
        Bundle bundle = new Bundle();

        MenuMoreFragment fragment = new MenuMoreFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        RecyclerView recyclerView = view.findViewById(R.id.recycler_view);

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        MenuMoreAdapter adapter = new MenuMoreAdapter();
        recyclerView.setAdapter(adapter);
        // getItems builds a new list on each call, so the adapter gets two equal but separate
        // lists here.
        adapter.setData(getItems());
        adapter.setMenuItems(getItems());
        // Called after the list is set up, which needs the view created by super.onViewCreated.
        showBannerAndToaster();
    }

    /**
     * Ten entries in display order, each with its menu id, a 0 as second value and a label read
     * from resources, so this needs an attached context.
     */
    private List<MenuChildItem> getItems() {
        return Arrays.asList(
                new MenuChildItem(R.id.menu_more_podcast, 0, getString(R.string.menu_podcast)),
                new MenuChildItem(R.id.menu_more_radio, 0, getString(R.string.menu_radio)),
                new MenuChildItem(R.id.menu_more_squad, 0, getString(R.string.menu_squad)),
                new MenuChildItem(R.id.menu_more_gallery, 0, getString(R.string.menu_gallery)),
                new MenuChildItem(R.id.menu_more_fanshop, 0, getString(R.string.menu_fanshop)),
                new MenuChildItem(R.id.menu_more_tickershop, 0, getString(R.string.menu_tickets)),
                new MenuChildItem(R.id.menu_more_contact, 0, getString(R.string.menu_contact)),
                new MenuChildItem(R.id.menu_more_settings, 0, getString(R.string.menu_settings)),
                new MenuChildItem(R.id.menu_more_confidential, 0, getString(R.string.menu_confidential)),
                new MenuChildItem(R.id.menu_more_credits, 0, getString(R.string.menu_credits))
        );
    }

    @Override
    public int getAdPageResourceId() {
        // Returns 0 for this page, unlike the news page, which returns a string resource id.
        return 0;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_menu_more;
    }
}
