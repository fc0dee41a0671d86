/*
 * Shows match statistics as comparison rows between home and away, in the fixed order built by the
 * constructor. setData takes the first two models as home and away, and until both are present the
 * adapter reports no rows. Each row is a StatsTextView that receives a title, a 0–100 progress
 * value for the home share, and both values as text. Its four colours are chosen once from the
 * theme and applied when the holder is created.
 */
package com.galvimex.andduisburg.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.galvimex.andduisburg.R;
import com.galvimex.andsportfive.view.StatsTextView;
import com.galvimex.sportfive.model.matchstatistics.MatchStatisticsModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class StatisticsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public static final int TYPE_NORMAL = 0;
    public static final int TYPE_PERCENT = 1;
    /**
     * Full scale of the comparison bar; progress is the home side's share of it.
     */
    protected static final int MAX_PROGRESS = 100;
    /**
     * Display order of the rows. The constructor adds eleven of the enum's types, and a type not
     * added here is never shown.
     */
    protected List<StatsType> mStats;
    /**
     * The four colours are fixed at construction; changing the theme needs a new adapter.
     */
    private final int mLeftColor;
    private final int mRightColor;
    private final int mLeftBgColor;
    private final int mRightBgColor;
    private MatchStatisticsModel homeStats;
    private MatchStatisticsModel awayStats;


    public StatisticsAdapter(Context context, boolean isLightTheme) {
        mStats = new ArrayList<>();

        mStats.add(StatsType.CORNERS);

        mStats.add(StatsType.DUELS_WON);
        mStats.add(StatsType.OFFSIDES);
        mStats.add(StatsType.POSSESSION);
        mStats.add(StatsType.SHOTS);
        mStats.add(StatsType.SHOTS_ON_GOAL);
        mStats.add(StatsType.DUELS);
        mStats.add(StatsType.FOULS);
        mStats.add(StatsType.PASSES);
        mStats.add(StatsType.ACCURACY_PASSES);
        mStats.add(StatsType.CROSSES);
        // The dark branch swaps the left and right colour pairs of the light branch.
        if (isLightTheme) {
            mLeftColor = ContextCompat.getColor(context, R.color.app_black);
            mLeftBgColor = ContextCompat.getColor(context, R.color.app_white);
            mRightBgColor = ContextCompat.getColor(context, R.color.app_blue_light_ultra);
            mRightColor = ContextCompat.getColor(context, R.color.app_blue_light);
        } else {
            mLeftColor = ContextCompat.getColor(context, R.color.app_blue_light);
            mRightColor = ContextCompat.getColor(context, R.color.app_black);
            mLeftBgColor = ContextCompat.getColor(context, R.color.app_blue_light_ultra);
            mRightBgColor = ContextCompat.getColor(context, R.color.app_white);
        }
    }

    public void setData(List<MatchStatisticsModel> stats) {
        // Index 0 is home and index 1 is away; further entries are ignored. A null list or one
        // with fewer than two models clears both sides, which hides every row.
        if (stats != null && stats.size() > 1) {
            homeStats = stats.get(0);
            awayStats = stats.get(1);
        } else {
            homeStats = null;
            awayStats = null;
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // onCreateViewHolder ignores the view type and inflates the same layout for both, so this
        // value only keeps percent rows and count rows in separate recycling pools.
        StatsType stat = mStats.get(position);
        switch (stat) {
            case POSSESSION:
            case DUELS_WON:
            case ACCURACY_PASSES:
            case ACCURACY_PASSES_OPPONENT_HALF:
            case ACCURACY_PASSES_OWN_HALF:
                return TYPE_PERCENT;
            default:
                return TYPE_NORMAL;
        }
    }

    @Override
    public StatsHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_stats, parent, false);
        StatsHolder holder = new StatsHolder(v);

        holder.title.setColors(mLeftColor, mRightColor, mLeftBgColor, mRightBgColor);

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {

        // onCreateViewHolder returns a StatsHolder for every view type, so this cast holds.
        StatsHolder holder = (StatsHolder) viewHolder;
        StatsType stat = mStats.get(position);

        // Each case pairs one getter on both models with its title string; getItemCount guarantees
        // both models are non-null here.
        switch (stat) {
            case POSSESSION:
                fillDataInPercent(holder, homeStats.getPossession(), awayStats.getPossession(), R.string.stat_possession);
                break;

            case DUELS_WON:
                fillDataInPercent(holder, homeStats.getDuelsWon(), awayStats.getDuelsWon(), R.string.stat_duels_won);
                break;
            case ACCURACY_PASSES:
                fillDataInPercent(holder, homeStats.getAccuracyPasses(), awayStats.getAccuracyPasses(), R.string.stat_accuracy_passes);
                break;
            case ACCURACY_PASSES_OPPONENT_HALF:
                fillDataInPercent(holder, homeStats.getAccuracyPassesFwd(), awayStats.getAccuracyPassesFwd(), R.string.stat_accuracy_passes_opponent_half);
                break;
            case ACCURACY_PASSES_OWN_HALF:
                fillDataInPercent(holder, homeStats.getAccuracyPassesBack(), awayStats.getAccuracyPassesBack(), R.string.stat_accuracy_passes_own_half);
                break;
            case CORNERS:
                fillData(holder, homeStats.getCorners(), awayStats.getCorners(), R.string.stat_corners);
                break;
            case OFFSIDES:
                fillData(holder, homeStats.getOffsides(), awayStats.getOffsides(), R.string.stat_offsides);
                break;
            case SHOTS:
                fillData(holder, homeStats.getShots(), awayStats.getShots(), R.string.stat_shots);
                break;
            case SHOTS_ON_GOAL:
                fillData(holder, homeStats.getShotsOnGoal(), awayStats.getShotsOnGoal(), R.string.stat_shots_on_goal);
                break;
            case BALLS_WON:
                fillData(holder, homeStats.getBallRecovery(), awayStats.getBallRecovery(), R.string.stat_balls_won);
                break;
            case DUELS:
                fillData(holder, homeStats.getDuels(), awayStats.getDuels(), R.string.stat_duels);
                break;
            case OPPONENT_WOODWORK_HITS:
                fillData(holder, homeStats.getWoodworkHits(), awayStats.getWoodworkHits(), R.string.stat_opponent_woodwork_hits);
                break;
            case FOULS:
                fillData(holder, homeStats.getFouls(), awayStats.getFouls(), R.string.stat_fouls);
                break;
            case YELLOW_CARDS:
                fillData(holder, homeStats.getYellow(), awayStats.getYellow(), R.string.stat_yellow_cards);
                break;
            case YELLOW_RED_CARDS:
                fillData(holder, homeStats.getYellowRed(), awayStats.getYellowRed(), R.string.stat_yellow_red_cards);
                break;
            case RED_CARDS:
                fillData(holder, homeStats.getRed(), awayStats.getRed(), R.string.stat_red_cards);
                break;
            case PASSES:
                fillData(holder, homeStats.getPasses(), awayStats.getPasses(), R.string.stat_passes);
                break;
            case CROSSES:
                fillData(holder, homeStats.getCrosses(), awayStats.getCrosses(), R.string.stat_crosses);
                break;
        }
    }

    /**
     * Percentages are rounded for the text, and the bar uses the rounded home share. Example: 57.6
     * and 42.4 give "58%" and "42%", and round(5760 / 100.0) = 58. When both are 0 the bar sits at
     * 50.
     */
    protected void fillDataInPercent(StatsHolder holder, double home, double away, int title) {
        String valHome = String.format(Locale.GERMAN, "%s%%", Math.round(home));
        String valAway = String.format(Locale.GERMAN, "%s%%", Math.round(away));

        double maxValue = home + away;
        int progress = maxValue > 0 ? (int) Math.round((home * MAX_PROGRESS) / maxValue) : MAX_PROGRESS / 2;
        holder.title.setText(title);
        holder.title.setProgress(progress, valHome, valAway);
    }

    /**
     * Counts give a truncated home share. Example: home 7, away 2 gives 700 / 9 = 77.7, so
     * progress is 77. When both are 0 the bar sits at 50.
     */
    protected void fillData(StatsHolder holder, int home, int away, int title) {
        int maxValue = home + away;
        int progress = maxValue != 0 ? (int) (((double) home * MAX_PROGRESS) / maxValue) : MAX_PROGRESS / 2;
        holder.title.setText(title);
        holder.title.setProgress(progress, "" + home, "" + away);
    }

    @Override
    public int getItemCount() {
        // No rows until both sides are set, so onBindViewHolder never reads a null model.
        return homeStats != null && awayStats != null ? mStats.size() : 0;
    }

    /**
     * The declaration order does not affect the screen; row order comes from mStats.
     */
    protected enum StatsType {
        CORNERS,
        DUELS_WON,
        OFFSIDES,
        POSSESSION,
        SHOTS,
        SHOTS_ON_GOAL,
        WOODWORK_HITS,
        BALLS_WON,
        DUELS,
        OPPONENT_WOODWORK_HITS,
        FOULS,
        YELLOW_CARDS,
        YELLOW_RED_CARDS,
        RED_CARDS,
        PASSES,
        CROSSES,
        ACCURACY_PASSES,
        ACCURACY_PASSES_OWN_HALF,
        ACCURACY_PASSES_OPPONENT_HALF
    }

    /**
     * The single StatsTextView carries the title, both values and the bar for a row.
     */
    static class StatsHolder extends RecyclerView.ViewHolder {

        public final StatsTextView title;

        public StatsHolder(View v) {
            super(v);
            title = v.findViewById(R.id.title);
        }
    }
}
