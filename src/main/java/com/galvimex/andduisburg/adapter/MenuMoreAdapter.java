/*
 * Lists "more" menu entries by their text and turns a tap into starting an activity chosen by the
 * entry's id. Web entries start WebActivity with a URL from string resources, a tag string, an ad
 * page resource id and, for some, a swipe flag. The other entries get their intent from the target
 * activity's launch-intent factory. An id with no case does nothing when tapped.
 */
package com.galvimex.andduisburg.adapter;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galvimex.andduisburg.R;
import com.galvimex.andduisburg.activity.RadioActivity;
import com.galvimex.andduisburg.activity.SettingsActivity;
import com.galvimex.andduisburg.activity.SquadActivity;
import com.galvimex.andduisburg.activity.WebActivity;
import com.galvimex.andduisburg.activity.WebPagesActivity;
import com.galvimex.andduisburg.activity.XtipActivity;
import com.galvimex.andsportfive.menu.MenuChildItem;

import java.util.List;

public class MenuMoreAdapter extends RecyclerView.Adapter<MenuMoreAdapter.Holder> {
    /**
     * Extra keys for the WebActivity intents. Only EXTRA_URL is visible outside this class.
     */
    public static final String EXTRA_URL = "url";
    private static final String EXTRA_PAGE_RESOURCE_ID = "page_resource_id";
    private static final String EXTRA_ENABLE_SWIPE = "extra_enable_swipe";
    private static final String EXTRA_TAG = "tag";

    /**
     * Null until one of the setters runs, and getItemCount reports 0 until then.
     */
    private List<MenuChildItem> data;

    /**
     * Behaves the same as setData: it replaces the list reference and rebinds all rows.
     */
    public void setMenuItems(List<MenuChildItem> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    public void setData(List<MenuChildItem> data) {
        this.data = data;
        this.notifyDataSetChanged();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_menu_more, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        // The item is captured by the click listener, so each bind, including rebinds of recycled
        // holders, installs a listener for the current item.
        final MenuChildItem item = data.get(position);
        holder.textView.setText(item.text);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each case matches the entry's id against an R.id constant. Unmatched ids fall
                // through without starting anything.
                switch (item.id) {
                    case R.id.menu_more_fanshop: {
                        // The tag is passed with its "%s" placeholder unformatted. Fanshop and
                        // contact set no swipe extra, so that key is absent from their intents.
                        final Intent intent = new Intent(view.getContext(), WebActivity.class)
                                .putExtra(EXTRA_URL, view.getContext().getString(R.string.shop_url))
                                .putExtra(EXTRA_TAG, "/mehr/shop/%s")
                                .putExtra(EXTRA_PAGE_RESOURCE_ID, R.string.ad_page_id_fanshop);
                        view.getContext().startActivity(intent);
                        break;
                    }
                    case R.id.menu_more_contact: {
                        final Intent intent = new Intent(view.getContext(), WebActivity.class)
                                .putExtra(EXTRA_URL, view.getContext().getString(R.string.contact_url))
                                .putExtra(EXTRA_TAG, "/mehr/kontakt")
                                .putExtra(EXTRA_PAGE_RESOURCE_ID, R.string.ad_page_id_contacts);
                        view.getContext().startActivity(intent);
                        break;
                    }
                    case R.id.menu_more_gallery: {
                        // Gallery, ticket shop and podcast are the entries that also set the swipe
                        // extra to true.
                        final Intent intent = new Intent(view.getContext(), WebActivity.class)
                                .putExtra(EXTRA_URL, view.getContext().getString(R.string.galery_url))
                                .putExtra(EXTRA_ENABLE_SWIPE, true)
                                .putExtra(EXTRA_TAG, "/bilder/index")
                                .putExtra(EXTRA_PAGE_RESOURCE_ID, R.string.ad_page_id_galery);
                        view.getContext().startActivity(intent);
                        break;
                    }
                    case R.id.menu_more_tickershop: {
                        final Intent intent = new Intent(view.getContext(), WebActivity.class)
                                .putExtra(EXTRA_URL, view.getContext().getString(R.string.ticket_url))
                                .putExtra(EXTRA_ENABLE_SWIPE, true)
                                .putExtra(EXTRA_TAG, "/mehr/tickets/%s")
                                .putExtra(EXTRA_PAGE_RESOURCE_ID, R.string.ad_page_id_ticket_shop);
                        view.getContext().startActivity(intent);
                        break;
                    }
                    case R.id.menu_more_podcast: {
                        final Intent intent = new Intent(view.getContext(), WebActivity.class)
                                .putExtra(EXTRA_URL, view.getContext().getString(R.string.podcast_url))
                                .putExtra(EXTRA_ENABLE_SWIPE, true)
                                .putExtra(EXTRA_TAG, "")
                                .putExtra(EXTRA_PAGE_RESOURCE_ID, R.string.ad_page_id_podcast);
                        view.getContext().startActivity(intent);
                        break;
                    }
                    case R.id.menu_more_xtip: {
                        final Intent intent = XtipActivity.getLaunchIntent(view.getContext());
                        view.getContext().startActivity(intent);
                        break;
                    }
                    case R.id.menu_more_settings: {
                        final Intent intent = SettingsActivity.getLaunchIntent(view.getContext());
                        view.getContext().startActivity(intent);
                        break;
                    }
                    case R.id.menu_more_credits: {
                        // Credits and the privacy page go through WebPagesActivity, which takes a
                        // page key string and an ad page id instead of a URL.
                        final Intent intent = WebPagesActivity.getLaunchIntent(view.getContext(), "impressum_msv",
                                R.string.ad_page_id_credits);
                        view.getContext().startActivity(intent);
                        break;
                    }
                    case R.id.menu_more_confidential: {
                        final Intent intent = WebPagesActivity.getLaunchIntent(view.getContext(), "datenschutz_msv",
                                R.string.ad_page_id_confidential);
                        view.getContext().startActivity(intent);
                        break;
                    }
                    // Radio and squad, like xtip and settings, pass only the context to their
                    // launch-intent factory.
                    case R.id.menu_more_radio: {
                        final Intent intent = RadioActivity.getLaunchIntent(view.getContext());
                        view.getContext().startActivity(intent);
                        break;
                    }
                    case R.id.menu_more_squad: {
                        final Intent intent = SquadActivity.getLaunchIntent(view.getContext());
                        view.getContext().startActivity(intent);
                        break;
                    }
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return data != null ? data.size() : 0;
    }

    /**
     * Holds only the text view, because the click is set on the whole itemView.
     */
    public class Holder extends RecyclerView.ViewHolder {
        public final TextView textView;

        public Holder(View view) {
            super(view);
            textView = view.findViewById(R.id.text);
        }
    }
}
