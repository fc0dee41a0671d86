/*
 * Shows a swipeable set of squad players: each page is a fragment with the player's statistics,
 * while a collapsing app bar above the pager shows the selected player's portrait, shirt number
 * and name. The launch intent carries the player list and the start index;
 * InnerOnPageChangeListener reads the selected player from the adapter and refreshes the header.
 * The app bar offset listener is registered in onStart and removed in onStop. A toolbar ad
 * fragment is added only when the layout has a slot for it, and each statistics fragment sends a
 * screen event when created.
 */
package com.galvimex.andduisburg.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.NavUtils;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.galvimex.andduisburg.R;
import com.galvimex.andduisburg.fragment.ad.AdToolbarFragment;
import com.galvimex.andsportfive.fragment.NetcoDataFragment;
import com.galvimex.andsportfive.util.FirebaseAnalyticsUtils;
import com.galvimex.andsportfive.view.TopCropImageView;
import com.galvimex.sportfive.model.squad.SquadModel;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

public class PlayerDetailsActivity extends BaseDuisburgActivity {

    private static final String TAG_PLAYER_LIST = "playerList";
    private static final String TAG_POSITION = "position";

    private PlayerDetailsAdapter mAdapter;
    /**
     * Held as a field so initViews can call it directly for the first page.
     */
    private ViewPager.OnPageChangeListener mPageChangeListener = new InnerOnPageChangeListener();

    private TopCropImageView ivAvatar;
    private AppBarLayout appBarLayout;
    private Toolbar toolbar;

    /**
     * A single player becomes a one-item list shown at position 0.
     */
    public static Intent getLaunchIntent(final Context context, final SquadModel player) {
        ArrayList<SquadModel> playerList = new ArrayList<>();
        playerList.add(player);
        return getLaunchIntent(context, playerList, 0);
    }

    public static Intent getLaunchIntent(final Context context, final ArrayList<SquadModel> players, final int position) {
        return new Intent(context, PlayerDetailsActivity.class)
                .putParcelableArrayListExtra(TAG_PLAYER_LIST, players)
                .putExtra(TAG_POSITION, position);
    }

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_player_details);

        final ArrayList<SquadModel> players = getIntent().getParcelableArrayListExtra(TAG_PLAYER_LIST);
        final int initialPosition = getIntent().getIntExtra(TAG_POSITION, 0);

        appBarLayout = findViewById(R.id.appbar);
        toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.arrow_left);
        setSupportActionBar(toolbar);

        final CollapsingToolbarLayout collapsingToolbar =
                findViewById(R.id.collapsing_toolbar);
        // A transparent expanded title hides the name while the bar is open, so the collapsing
        // toolbar's title only shows once it collapses.
        collapsingToolbar.setExpandedTitleColor(
                ContextCompat.getColor(this, android.R.color.transparent));

        ivAvatar = findViewById(R.id.author_logo);

        mAdapter = new PlayerDetailsAdapter(getSupportFragmentManager(), players);

        ViewPager viewPager = findViewById(R.id.view_pager);
        viewPager.setAdapter(mAdapter);
        viewPager.addOnPageChangeListener(mPageChangeListener);

        // A pager already at 0 does not call onPageSelected for setCurrentItem(0), so the first
        // player's header is filled by hand; any other start index reaches the listener through
        // setCurrentItem.
        if (initialPosition == 0) {
            mPageChangeListener.onPageSelected(0);
        } else {
            viewPager.setCurrentItem(initialPosition);
        }

        // Layouts without toolbar_ad_container skip the ad; replace keeps a single ad fragment in
        // the slot.
        if (findViewById(R.id.toolbar_ad_container) != null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.toolbar_ad_container,
                            AdToolbarFragment.newInstance(getResources().getInteger(R.integer.ad_toolbar_format_id)))
                    .commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            // navigateUpFromSameTask throws when no parent activity is declared; any exception
            // there falls back to finish, and the item is reported handled either way.
            try {
                NavUtils.navigateUpFromSameTask(this);
            } catch (Exception e) {
                finish();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with the removal in onStop, so the listener is attached only between onStart and
        // onStop.
        appBarLayout.addOnOffsetChangedListener(onOffsetChangedListener);
    }

    @Override
    protected void onStop() {
        appBarLayout.removeOnOffsetChangedListener(onOffsetChangedListener);
        super.onStop();
    }

    private AppBarLayout.OnOffsetChangedListener onOffsetChangedListener = new AppBarLayout.OnOffsetChangedListener() {

        // Starts true to match a fully expanded bar, where the offset is 0.
        private boolean oldShowTitle = true;

        @Override
        public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
            // verticalOffset runs from 0 when expanded down to minus the total scroll range when
            // collapsed. Example: range 400 gives 200 + offset, so offset -150 yields 50 (true)
            // and -250 yields -50 (false); exactly half way, -200, counts as false.
            boolean showTitle = appBarLayout.getTotalScrollRange() / 2 + verticalOffset > 0;
            // The navigation icon is set again only when the half-way line is crossed, not on
            // every offset change.
            if (oldShowTitle != showTitle) {
                toolbar.setNavigationIcon(R.drawable.arrow_left);
                oldShowTitle = showTitle;
            }
        }
    };

    /**
     * FragmentStatePagerAdapter saves and drops fragments that move off screen; a null list is
     * treated as empty.
     */
    private static class PlayerDetailsAdapter extends FragmentStatePagerAdapter {

        private ArrayList<SquadModel> mData;

        public PlayerDetailsAdapter(final FragmentManager fm, final ArrayList<SquadModel> data) {
            super(fm);
            mData = data == null ? new ArrayList<SquadModel>() : data;
        }

        @Override
        public Fragment getItem(int position) {
            return PlayerDetailsFragment.newInstance(getItemByPosition(position));
        }

        @Override
        public int getCount() {
            return mData.size();
        }

        /**
         * Also read by InnerOnPageChangeListener to fill the header for the selected page.
         */
        public SquadModel getItemByPosition(int position) {
            return mData.get(position);
        }
    }

    private class InnerOnPageChangeListener extends ViewPager.SimpleOnPageChangeListener {

        @Override
        public void onPageSelected(int position) {
            final SquadModel model = mAdapter.getItemByPosition(position);
            String potraitImage = model.getPotraitImage();
            // A portrait URL containing "missing" is dropped, so Glide gets a null model and the
            // transparent placeholder stays where the avatar would be.
            if (potraitImage != null && potraitImage.contains("missing")) {
                potraitImage = null;
            }
            Glide.with(getApplicationContext())
                    .load(potraitImage)
                    .fitCenter()
                    .placeholder(android.R.color.transparent)
                    .dontAnimate()
                    .into(ivAvatar);

            ((TextView) findViewById(R.id.tv_number)).setText(String.valueOf(model.getNumberInt()));
            ((TextView) findViewById(R.id.tv_name)).setText(model.getName());

            // The name goes on both the support action bar and the collapsing toolbar.
            getSupportActionBar().setTitle(model.getName());

            CollapsingToolbarLayout collapsingToolbar =
                    findViewById(R.id.collapsing_toolbar);
            collapsingToolbar.setTitle(model.getName());
        }

    }

    @Override
    protected int getAdPageResourceId() {
        return R.string.ad_page_id_squad_player;
    }

    /**
     * Page fragment showing one player's measurements and season and career statistics, plus a
     * shirt-buy label with the player's name.
     */
    public static class PlayerDetailsFragment extends NetcoDataFragment {

        private static final String TAG_PLAYER = "player";

        private SquadModel mPlayer;

        private SimpleDateFormat mSdf = new SimpleDateFormat("dd.MM.y", Locale.GERMAN);

        /**
         * The player travels in the arguments bundle, so a recreated fragment can read it back
         * from there.
         */
        public static PlayerDetailsFragment newInstance(final SquadModel player) {
            final PlayerDetailsFragment fragment = new PlayerDetailsFragment();
            final Bundle args = new Bundle();
            args.putParcelable(TAG_PLAYER, player);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            ((TextView) view.findViewById(R.id.tv_growth)).setText(getString(R.string.unit_growth, String.valueOf(mPlayer.getHeightInt())));
            ((TextView) view.findViewById(R.id.tv_weight)).setText(getString(R.string.unit_weight, String.valueOf(mPlayer.getWeightInt())));

            ((TextView) view.findViewById(R.id.tv_games)).setText(String.valueOf(mPlayer.getMatches()));
            ((TextView) view.findViewById(R.id.tv_goals)).setText(String.valueOf(mPlayer.getGoals()));
            ((TextView) view.findViewById(R.id.tv_career_games)).setText(String.valueOf(mPlayer.getCareerMatches()));
            ((TextView) view.findViewById(R.id.tv_career_goals)).setText(String.valueOf(mPlayer.getCareerGoals()));
            ((TextView) view.findViewById(R.id.tv_assists)).setText(String.valueOf(mPlayer.getAssists()));
            ((TextView) view.findViewById(R.id.tv_yellow_card)).setText(String.valueOf(mPlayer.getYellow()));
            ((TextView) view.findViewById(R.id.tv_yellow_red_card)).setText(String.valueOf(mPlayer.getYellowRed()));
            ((TextView) view.findViewById(R.id.tv_red_card)).setText(String.valueOf(mPlayer.getRed()));
            ((TextView) view.findViewById(R.id.tv_substitutions_in)).setText(String.valueOf(mPlayer.getSubstitutionsIn()));
            ((TextView) view.findViewById(R.id.tv_substitutions_out)).setText(String.valueOf(mPlayer.getSubstitutionsOut()));
            ((TextView) view.findViewById(R.id.tv_minutes_played)).setText(String.valueOf(mPlayer.getMinutesPlayed()));

            final TextView buyView = view.findViewById(R.id.tv_buy);
            buyView.setText(getString(R.string.buy_shirt, mPlayer.getName()));
            buyView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });

        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            // mPlayer is set here, before onViewCreated reads it to fill the statistics. The
            // screen path is "/mehr/kader/<position>/<name>", with String.valueOf writing "null"
            // for a null value.
            mPlayer = getArguments().getParcelable(TAG_PLAYER);
            FirebaseAnalyticsUtils.INSTANCE.trackScreen(getActivity(),
                    String.format(Locale.GERMAN, "/mehr/kader/%s/%s",
                            String.valueOf(mPlayer.getPosition()), String.valueOf(mPlayer.getName())));
        }

        @Override
        protected int getLayoutId() {
            return R.layout.view_player_details;
        }
    }

}
