/*
 * Shows a match schedule in a RecyclerView as one flat list of day-header rows and match rows.
 * setData sorts the given matches by date, then rebuilds mData so that a header Pair goes in front
 * of the first match of each new key from AppHelper.getDataKey, and then rebinds everything.
 * getItemViewType tells the two row kinds apart by runtime class, and onCreateViewHolder and
 * onBindViewHolder use that to inflate and cast the matching holder. Header rows show a German
 * long date or a postponed text. Match rows show the team logos, the kickoff time, the full score
 * and, when known, the half-time score. getMatchPosition searches the same mixed list, so the
 * index it returns counts header rows.
 */
package com.galvimex.andduisburg.adapter;

import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galvimex.andduisburg.R;
import com.galvimex.andduisburg.fragment.MatchCenterScheduleFragment;
import com.galvimex.andduisburg.util.AppHelper;
import com.galvimex.andsportfive.bo.match.Match;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class MatchCenterScheduleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public static final int TYPE_DATE = 1;
    public static final int TYPE_MATCH = 2;

    /**
     * Holds Pair<Boolean, Date> headers and Match rows interleaved in display order, and adapter
     * positions index straight into it, so every position is exactly one of these two kinds.
     */
    private final List<Object> mData = new ArrayList<>();
    private final SimpleDateFormat mDayFormat = new SimpleDateFormat("EEEE, dd. MMMM", Locale.GERMAN);
    /**
     * The pattern starts with a space and ends with a quoted literal, so a kickoff at 15:30
     * renders as " 15:30 Uhr". Both formats are shared SimpleDateFormat instances, which are not
     * thread-safe, so they should only be used during binding.
     */
    private final SimpleDateFormat mTimeFormat = new SimpleDateFormat(" HH:mm 'Uhr'", Locale.GERMAN);
    private FragmentManager fragmentManager;
    private MatchCenterScheduleFragment.Type mType;
    /**
     * Sorts ascending by match_date, so headers are created in chronological order and each header
     * takes the earliest match of its key.
     */
    private Comparator<Match> matchComparator = new Comparator<Match>() {
        @Override
        public int compare(Match lhs, Match rhs) {
            return lhs.match_date.compareTo(rhs.match_date);
        }
    };

    public MatchCenterScheduleAdapter(FragmentManager fm, MatchCenterScheduleFragment.Type type) {
        fragmentManager = fm;
        mType = type;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        switch (viewType) {
            case TYPE_MATCH: {
                return new MatchHolder(layoutInflater.inflate(R.layout.list_item_mc_match, parent, false));
            }
            case TYPE_DATE: {
                return new DateHolder(layoutInflater.inflate(R.layout.list_item_mc_match_date, parent, false));
            }
        }
        // Reached only for a view type other than the two constants, and getItemViewType returns
        // no other type for the objects this adapter puts in mData.
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int type = getItemViewType(position);
        if (type == TYPE_MATCH) {
            final Match match = (Match) mData.get(position);
            final MatchHolder matchHolder = (MatchHolder) holder;
            AppHelper.loadLogo(matchHolder.homeLogo, match.homeTeam);
            AppHelper.loadLogo(matchHolder.awayLogo, match.awayTeam);
            // When the kickoff time is not definite, the not_terminated text appears in place of a
            // clock time.
            if (match.isTimeDefinite()) {
                matchHolder.matchTime.setText(mTimeFormat.format(match.match_date));
            } else {
                matchHolder.matchTime.setText(R.string.not_terminated);
            }
            if (match.hasScore()) {
                // Half-time scores are shown only when the match has a score and both period-1
                // values are non-negative, because a negative value means no score, as in
                // setScore. Every branch sets the visibility because holders are recycled, and
                // INVISIBLE keeps the row height the same as GONE would not.
                if (match.homeTeam.scorePeriod1 >= 0 && match.awayTeam.scorePeriod1 >= 0) {
                    matchHolder.halfTimeScoreLayout.setVisibility(View.VISIBLE);
                    // The two formats wrap the pair in parentheses across the two views, so 1 and
                    // 0 become "(1" and "0)".
                    setScore(matchHolder.homeHalfScore, match.homeTeam.scorePeriod1, "(%s");
                    setScore(matchHolder.awayHalfScore, match.awayTeam.scorePeriod1, "%s)");
                } else {
                    matchHolder.halfTimeScoreLayout.setVisibility(View.INVISIBLE);
                }
            } else {
                matchHolder.halfTimeScoreLayout.setVisibility(View.INVISIBLE);
            }
            // The full score is set even without hasScore, and a negative value falls back to the
            // no_score_exist text.
            setScore(matchHolder.homeScore, match.homeTeam.score, "%s");
            setScore(matchHolder.awayScore, match.awayTeam.score, "%s");
            matchHolder.matchLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                }
            });
        } else if (type == TYPE_DATE) {
            // The only Pair objects placed in mData are built in sortAndSplitMatches with a
            // Boolean flag and a Date, which this unchecked cast depends on.
            final Pair<Boolean, Date> pair = (Pair<Boolean, Date>) mData.get(position);
            final Date date = pair.second;
            final DateHolder dateHolder = (DateHolder) holder;
            // A true flag means the day's first match is postponed with no definite time, so the
            // postponed text replaces the date.
            if (pair.first) {
                dateHolder.matchTime.setText(R.string.match_postponed_long);
            } else {
                dateHolder.matchTime.setText(mDayFormat.format(date));
            }
        }
    }

    /**
     * The given list is sorted in place, so the caller's list order changes too.
     */
    public void setData(List<Match> matches) {
        sortAndSplitMatches(matches);
        notifyDataSetChanged();
    }

    /**
     * Uses Match.equals through indexOf, returns -1 when absent, and counts header rows. For
     * example, the second match of the first day is at index 2.
     */
    public int getMatchPosition(Match match) {
        return mData.indexOf(match);
    }

    /**
     * Example: sorted matches m1 and m2 share a key and m3 has another, which yields header, m1,
     * m2, header, m3, or five rows. A null list leaves mData empty, and duplicate keys are
     * suppressed by the set even when they are not adjacent.
     */
    private void sortAndSplitMatches(List<Match> matches) {
        mData.clear();
        if (matches == null) {
            return;
        }
        Set<Integer> set = new HashSet<>();
        Collections.sort(matches, matchComparator);
        for (Match match : matches) {
            final int dataKey = AppHelper.getDataKey(match.match_date);
            if (!set.contains(dataKey)) {
                set.add(dataKey);
                // The header flag and date come only from the first match seen for this key.
                mData.add(new Pair<>(match.isPostponed() && !match.isTimeDefinite(), match.match_date));
            }
            mData.add(match);
        }
    }

    /**
     * Non-negative scores are formatted with the English locale so the digits stay ASCII, so 2
     * with "(%s" gives "(2". Negative scores show the placeholder string instead.
     */
    private void setScore(TextView textView, int score, String format) {
        if (score >= 0) {
            textView.setText(String.format(Locale.ENGLISH, format, score));
        } else {
            textView.setText(textView.getContext().getString(R.string.no_score_exist));
        }
    }

    @Override
    public int getItemViewType(int position) {
        final Object object = mData.get(position);
        // The type is decided by the object's class, so adding any other kind of object to mData
        // would fall through to the default type that onCreateViewHolder does not handle.
        if (object instanceof Pair) {
            return TYPE_DATE;
        }
        if (object instanceof Match) {
            return TYPE_MATCH;
        }
        return super.getItemViewType(position);
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    static class DateHolder extends RecyclerView.ViewHolder {
        public final TextView matchTime;

        public DateHolder(View view) {
            super(view);
            matchTime = view.findViewById(R.id.match_time);
        }
    }

    /**
     * Redeclares matchTime, which hides DateHolder's field. Both look up R.id.match_time, so both
     * refer to the same view.
     */
    static class MatchHolder extends DateHolder {
        public final ImageView homeLogo;
        public final ImageView awayLogo;
        public final TextView homeScore;
        public final TextView awayScore;
        public final TextView homeHalfScore;
        public final TextView awayHalfScore;
        public final TextView matchTime;
        public final LinearLayout matchLayout;
        public final LinearLayout halfTimeScoreLayout;

        public MatchHolder(View view) {
            super(view);
            homeLogo = view.findViewById(R.id.home_logo);
            awayLogo = view.findViewById(R.id.away_logo);
            homeScore = view.findViewById(R.id.home_score);
            awayScore = view.findViewById(R.id.away_score);
            homeHalfScore = view.findViewById(R.id.home_half_score);
            awayHalfScore = view.findViewById(R.id.away_half_score);
            matchTime = view.findViewById(R.id.match_time);
            halfTimeScoreLayout = view.findViewById(R.id.half_score);
            matchLayout = view.findViewById(R.id.match_layout);
        }
    }
}
