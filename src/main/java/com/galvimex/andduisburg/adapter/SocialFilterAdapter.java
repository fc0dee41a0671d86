/*
 * Lists social filters as switches, where an "on" switch means the filter key is in the disabled
 * set kept by PrefsUtils. Binding reads that set to set each switch's state. A toggle re-reads the
 * set, adds or removes the key, saves it and sends a local ACTION_FILTERS_LIST_UPDATED broadcast
 * so other screens can reload. It then rebinds every row, and at most three keys may be disabled
 * at once.
 */
package com.galvimex.andduisburg.adapter;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import androidx.appcompat.widget.SwitchCompat;
import androidx.core.util.Pair;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galvimex.andduisburg.R;
import com.galvimex.andduisburg.util.PrefsUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class SocialFilterAdapter extends RecyclerView.Adapter<SocialFilterAdapter.FilterHolder> {

    /**
     * Each pair holds the title shown on the switch (first) and the key stored in the disabled set
     * (second).
     */
    private List<Pair<String, String>> mFilters;

    public void setData(ArrayList<Pair<String, String>> filters) {
        // Copied so that later changes to the caller's list do not alter the rows without a
        // notify.
        mFilters = new ArrayList<>(filters);
        notifyDataSetChanged();
    }

    @Override
    public FilterHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_socil_filter, parent, false);
        return new FilterHolder(v);
    }

    @Override
    public void onBindViewHolder(FilterHolder holder, int position) {
        final Pair<String, String> filter = mFilters.get(position);
        // Read from preferences on every bind, so each row reflects the saved state, not a cached
        // one.
        Set<String> disabledFilters = PrefsUtils.getDisabledSocialFilters();
        String title = filter.first;
        // A checked switch marks a disabled filter, not an active one.
        boolean checked = disabledFilters.contains(filter.second);
        holder.filterSwitch.setText(title);
        // The recycled row's listener belongs to its previous filter; it must not hear this bind.
        holder.filterSwitch.setOnCheckedChangeListener(null);
        holder.filterSwitch.setChecked(checked);

        // The listener captures this row's filter, so the key it stores is the one the switch
        // shows.
        holder.filterSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {

                // Fetched again at toggle time, so changes made through other rows since this row
                // was bound are counted toward the limit.
                Set<String> disabledFiltersList = PrefsUtils.getDisabledSocialFilters();

                if (!checked) {
                    disabledFiltersList.remove(filter.second);
                } else {
                    // At most three filters can be disabled. A fourth is neither stored nor
                    // broadcast, and its switch goes back off.
                    if (disabledFiltersList.size() == 3) {
                        compoundButton.setChecked(false);
                        return;
                    }
                    // Example: with two keys stored, this third one is added and the size becomes
                    // 3; the next attempt hits the limit above.
                    disabledFiltersList.add(filter.second);
                }

                PrefsUtils.setDisabledSocialFilters(disabledFiltersList);
                LocalBroadcastManager manager = LocalBroadcastManager.getInstance(holder.itemView.getContext());
                manager.sendBroadcast(new Intent("ACTION_FILTERS_LIST_UPDATED"));
                // Rebinds all rows from the saved set after the change.
                notifyDataSetChanged();
            }
        });

    }

    @Override
    public int getItemCount() {
        // Zero rows until setData has been called.
        return mFilters != null ? mFilters.size() : 0;
    }


    class FilterHolder extends RecyclerView.ViewHolder {

        /**
         * The switch doubles as the row's label and uses the id text.
         */
        public final SwitchCompat filterSwitch;

        public FilterHolder(View view) {
            super(view);
            filterSwitch = view.findViewById(R.id.text);
        }
    }

}
