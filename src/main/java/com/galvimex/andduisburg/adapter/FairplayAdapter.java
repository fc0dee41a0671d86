/*
 * Fills the rows of a paged fair-play table from FairplayModel items. The constructor reads the
 * current club id once. onCreateViewHolder inflates list_item_fairplay into a FairHolder, which
 * looks up its views a single time. onBindViewHolder then writes rank, display name, card counts,
 * points and logo from the item at that position. getLimit hands the public LIMIT value to the
 * base pagination adapter.
 */
package com.galvimex.andduisburg.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galvimex.andduisburg.R;
import com.galvimex.andduisburg.util.AppHelper;
import com.galvimex.andsportfive.adapter.BasePaginationAdapter;
import com.galvimex.sportfive.model.fairplay.FairplayModel;

public class FairplayAdapter extends BasePaginationAdapter<FairplayModel, FairplayAdapter.FairHolder> {
    public static final int LIMIT = 25;
    /**
     * Parsed once at construction; each bound row's club id is compared with it to choose between
     * full name and nickname.
     */
    private long mClubId;

    public FairplayAdapter() {
        super();
        // AppHelper.getCurrentClubId must return a decimal number string, otherwise Long.parseLong
        // throws NumberFormatException and the adapter cannot be created.
        mClubId = Long.parseLong(AppHelper.getCurrentClubId());
    }

    @Override
    public FairHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new FairHolder(
                LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_fairplay, parent,
                        false));
    }

    @Override
    public void onBindViewHolder(FairHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        FairplayModel model = getItem(position);
        // The current club gets its full name and other clubs their nickname. The next line
        // overrides both when the nickname is empty. Example: another club with nickname "X" shows
        // "X", but with an empty nickname it shows its name.
        String displayName = model.getClubId() == mClubId ? model.getName() : model.getNickname();
        displayName = TextUtils.isEmpty(model.getNickname()) ? model.getName() : displayName;
        // Numbers pass through String.valueOf because TextView.setText with a bare int would look
        // the value up as a string resource id.
        holder.place.setText(String.valueOf(model.getRank()));
        holder.name.setText(displayName);
        holder.yellow.setText(String.valueOf(model.getYellowCards()));
        holder.redyellow.setText(String.valueOf(model.getYellowRedCards()));
        holder.red.setText(String.valueOf(model.getRedCards()));
        holder.points.setText(String.valueOf(model.getPoints()));
        // The medium logo URL is handed to AppHelper.loadLogo together with the target view, so
        // every bind replaces the image a recycled row last showed.
        AppHelper.loadLogo(holder.logo, model.getClubLogoMedium());
    }

    @Override
    protected int getLimit() {
        return LIMIT;
    }

    /**
     * Holds the seven row views found by id in the constructor, so binding does no further view
     * lookups.
     */
    public class FairHolder extends RecyclerView.ViewHolder {
        TextView place;
        TextView name;
        TextView yellow;
        TextView redyellow;
        TextView red;
        TextView points;
        ImageView logo;

        public FairHolder(View itemView) {
            super(itemView);
            place = itemView.findViewById(R.id.text_place);
            logo = itemView.findViewById(R.id.image_club);
            name = itemView.findViewById(R.id.text_team_name);
            yellow = itemView.findViewById(R.id.text_yellow);
            redyellow = itemView.findViewById(R.id.text_red_yellow);
            red = itemView.findViewById(R.id.text_red);
            points = itemView.findViewById(R.id.text_points);
        }
    }
}
