/*
 * Shows a fixed list of squad players for one position and opens a player card when a row is
 * tapped. newInstance packs the position string and the player list into the fragment arguments,
 * and the lifecycle methods read them back: the position in onCreate, the players in
 * onViewCreated. The nested PlayerAdapter stores each row's SquadModel as the row view's tag, and
 * the fragment, registered as the shared click listener, reads that tag in onClick to build the
 * launch intent. The same position string also goes into the tracked screen path and the card
 * intent.
 */
package com.galvimex.andduisburg.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galvimex.andduisburg.R;
import com.galvimex.andduisburg.activity.PlayerCardActivity;
import com.galvimex.andsportfive.fragment.NetcoDataFragment;
import com.galvimex.andsportfive.util.FirebaseAnalyticsUtils;
import com.galvimex.sportfive.model.squad.SquadModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class PlayerListFragment extends NetcoDataFragment implements View.OnClickListener {

    /**
     * Argument key for the position string; it is read in onCreate and reused for analytics and
     * the player card.
     */
    public static final String PARAM_POSITION = "param_position";

    /**
     * Argument key for the parcelable player list that is handed to the adapter in onViewCreated.
     */
    public static final String PARAM_PLAYERS = "param_players";

    /**
     * Created with the fragment, so the same adapter instance is reattached each time the view is
     * recreated.
     */
    private final PlayerAdapter mAdapter = new PlayerAdapter();

    private String mPosition;

    /**
     * Both values travel in the arguments Bundle so they are restored when the system recreates
     * the fragment.
     */
    public static PlayerListFragment newInstance(String position, ArrayList<SquadModel> squadModels) {
        Bundle args = new Bundle();
        args.putParcelableArrayList(PARAM_PLAYERS, squadModels);
        args.putString(PARAM_POSITION, position);

        PlayerListFragment playerListFragment = new PlayerListFragment();
        playerListFragment.setArguments(args);
        return playerListFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Read in onCreate because onClick and the analytics call in onViewCreated both depend on
        // it.
        mPosition = getArguments().getString(PARAM_POSITION);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        final RecyclerView recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(view.getContext(), LinearLayoutManager.VERTICAL, false));

        final ArrayList<SquadModel> models = getArguments().getParcelableArrayList(PARAM_PLAYERS);

        // Must run before setAdapter: onCreateViewHolder attaches this listener to each row as it
        // is inflated, so rows created earlier would get no click handling.
        mAdapter.setOnClickListener(this);
        mAdapter.setData(models);
        recyclerView.setAdapter(mAdapter);

        // The position is put into the path, so a position of "tor" is tracked as
        // "/mehr/kader/tor/index".
        FirebaseAnalyticsUtils.INSTANCE.trackScreen(getActivity(), String.format(Locale.ENGLISH, "/mehr/kader/%s/index", mPosition));
    }


    @Override
    protected int getLayoutId() {
        return R.layout.fragment_player_list;
    }

    @Override
    public void onClick(View v) {
        // The tag is the SquadModel set in onBindViewHolder, so it always matches the row that is
        // currently bound to this view.
        final SquadModel model = (SquadModel) v.getTag();
        v.getContext().startActivity(PlayerCardActivity.getLaunchIntent(v.getContext(),
                model, mPosition));
    }


    public static class PlayerAdapter extends RecyclerView.Adapter<PlayerAdapter.PlayerHolder> {

        private List<SquadModel> mPlayers;
        private View.OnClickListener mOnClickListener;

        public void setData(List<SquadModel> players) {
            mPlayers = players;

            notifyDataSetChanged();
        }

        public void setOnClickListener(View.OnClickListener onClick) {
            mOnClickListener = onClick;
        }

        @Override
        public PlayerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            final View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_item_player, parent, false);
            view.setOnClickListener(mOnClickListener);
            return new PlayerHolder(view);
        }

        @Override
        public void onBindViewHolder(PlayerHolder viewHolder, int position) {

            final SquadModel model = mPlayers.get(position);

            viewHolder.itemView.setTag(model);
            viewHolder.number.setText(String.valueOf(model.getNumberInt()));
            viewHolder.name.setText(String.valueOf(model.getName()));
        }

        @Override
        public int getItemCount() {
            // Returns 0 before setData is called or when the arguments held no list, so an empty
            // or missing list just shows no rows.
            return mPlayers != null ? mPlayers.size() : 0;
        }

        public static class PlayerHolder extends RecyclerView.ViewHolder {

            public final TextView number;
            public final TextView name;
            public final ImageView image;

            public PlayerHolder(View itemView) {
                super(itemView);

                number = itemView.findViewById(R.id.player_number);
                name = itemView.findViewById(R.id.player_name);
                image = itemView.findViewById(R.id.image);
            }
        }
    }
}
