/*
 * Hosts the match-center tabs: a ViewPager whose pages are chosen from the match state, a
 * TabLayout bound to it, and a one-shot request for match statistics that getMatchStats exposes.
 * The selected page is kept in the page field by a page-change listener that is attached only
 * between onStart and onStop, so onViewCreated calls that listener itself for the initial page.
 * Each selection updates page, tells a parent fragment that implements OnMatchCenterPageListener,
 * and shows the banner. getAdPageResourceId derives its id from the tournament type and that page.
 */
package com.galvimex.andduisburg.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.galvimex.andduisburg.R;
import com.galvimex.andsportfive.bo.ClubTournament;
import com.galvimex.andsportfive.bo.match.Match;
import com.galvimex.andsportfive.fragment.EmptyFragment;
import com.galvimex.andsportfive.fragment.match.MatchStatsModelListner;
import com.galvimex.rxmaster.SportfiveApi;
import com.galvimex.rxmaster.SportfiveRxApplication;
import com.galvimex.sportfive.model.matchstatistics.MatchStatisticsContainer;
import com.galvimex.sportfive.model.matchstatistics.MatchStatisticsModel;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.observers.DisposableSingleObserver;

import java.util.ArrayList;
import java.util.List;

public class MatchCenterFragment extends BaseAdFragment implements MatchStatsModelListner {
    private static final String PARAM_CLUB_TOURNAMENT = "PARAM_CLUB_TOURNAMENT";
    public static final String PARAM_MATCH = "param_match";

    private boolean isFromPush;

    /**
     * Null until the statistics request succeeds and stays null if it fails; getMatchStats returns
     * it as it is.
     */
    private List<MatchStatisticsModel> matchStatsList;

    /**
     * Implemented by a parent fragment that wants to know which page is shown; onAttach takes it
     * only from the parent fragment, never from the activity.
     */
    public interface OnMatchCenterPageListener {
        public void onPageChanged(Page page);
    }

    @NonNull
    private ViewPager viewPager;
    @Nullable
    private MatchPagesAdapter matchPagesAdapter;
    private Match match;
    private ClubTournament clubTournament;
    @Nullable
    protected OnMatchCenterPageListener mOnMatchCenterPageListener;
    private Disposable disposable;
    /**
     * Type of the selected page; null before the first selection or when the pager has no page at
     * the selected position. getAdPageResourceId reads it.
     */
    Page page;

    /**
     * Every page kind that can be named; the adapter's constructor only adds MATCH_DAY, FIXTURES,
     * RANKING, LIVE_TICKER, LINEUP, STATISTICS, SCORER and GOAL_SCORER, so EVENTS and FAIR_PLAY
     * appear only in switch branches.
     */
    public enum Page {
        MATCH_DAY,
        FIXTURES,
        EVENTS,
        RANKING,
        GOAL_SCORER,
        SCORER,
        FAIR_PLAY,
        LIVE_TICKER,
        LINEUP,
        STATISTICS
    }

    /**
     * The push flag is stored under the literal key "isFromPush"; all three keys must match the
     * ones onCreate reads.
     */
    public static MatchCenterFragment newInstance(Match match, boolean isFromPush, ClubTournament clubTournament) {

        final Bundle args = new Bundle();
        args.putParcelable(PARAM_MATCH, match);
        args.putBoolean("isFromPush", isFromPush);
        args.putParcelable(PARAM_CLUB_TOURNAMENT, clubTournament);
        final MatchCenterFragment fragment = new MatchCenterFragment();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public int getAdPageResourceId() {
        // Dereferences clubTournament, so the fragment must be created with a tournament.
        // DFB_POKAL maps each page to a pokal id and every other type to the bundesliga ids; pages
        // without their own id, such as LIVE_TICKER or EVENTS, take the live-ticker id. For
        // example, DFB_POKAL with LINEUP gives ad_page_id_pokal_squad, while another type with
        // LINEUP gives ad_page_id_bundesliga_squad.
        ClubTournament.Type type = ClubTournament.getType(getApplicationContext(), clubTournament.tournamentId);
        switch (type) {
            case DFB_POKAL:
                if (page != null)
                    switch (page) {
                        case MATCH_DAY:
                            return R.string.ad_page_id_pokal_matchday;
                        case FIXTURES:
                            return R.string.ad_page_id_pokal_fixtures;
                        case RANKING:
                            return R.string.ad_page_id_pokal_table;
                        case GOAL_SCORER:
                            return R.string.ad_page_id_pokal_goal_scorer;
                        case SCORER:
                            return R.string.ad_page_id_pokal_scorer;
                        case LINEUP:
                            return R.string.ad_page_id_pokal_squad;
                        case STATISTICS:
                            return R.string.ad_page_id_pokal_statistics;
                        case FAIR_PLAY:
                            return R.string.ad_page_id_pokal_fairplay;
                        default:
                            return R.string.ad_page_id_pokal_live_ticker;
                    }
                // Reached only when page is null; the shared branch below then also sees a null
                // page and returns 0.
                break;
        }
        if (page != null)
            switch (page) {
                case MATCH_DAY:
                    return R.string.ad_page_id_bundesliga_matchday;
                case FIXTURES:
                    return R.string.ad_page_id_bundesliga_fixtures;
                case RANKING:
                    return R.string.ad_page_id_bundesliga_table;
                case GOAL_SCORER:
                    return R.string.ad_page_id_bundesliga_goal_scorer;
                case SCORER:
                    return R.string.ad_page_id_bundesliga_scorer;
                case LINEUP:
                    return R.string.ad_page_id_bundesliga_squad;
                case STATISTICS:
                    return R.string.ad_page_id_bundesliga_statistics;
                case FAIR_PLAY:
                    return R.string.ad_page_id_bundesliga_fairplay;
                default:
                    return R.string.ad_page_id_bundesliga_live_ticker;
            }
        return 0;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (getParentFragment() instanceof OnMatchCenterPageListener) {
            mOnMatchCenterPageListener = (OnMatchCenterPageListener) getParentFragment();
        }
    }

    @Override
    public void onDetach() {
        // Cleared so that a later page selection does not call a parent this fragment has been
        // detached from.
        mOnMatchCenterPageListener = null;
        super.onDetach();
    }

    @Override
    public void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        match = getArguments().getParcelable(PARAM_MATCH);
        clubTournament = getArguments().getParcelable(PARAM_CLUB_TOURNAMENT);
        isFromPush = getArguments().getBoolean("isFromPush");
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        viewPager = view.findViewById(R.id.inside_view_pager);

        // Must exist before the initial selection below, because onPageSelected reads the page
        // type from this adapter.
        matchPagesAdapter = new MatchPagesAdapter(getContext(), getChildFragmentManager(), match, clubTournament);

        viewPager.setAdapter(matchPagesAdapter);
        // The page listener is only registered in onStart. So each case calls it directly to set
        // page and show the banner.
        if (isFromPush) {
            // getPagePosition returns 0 when LIVE_TICKER is not among the pages, e.g. for a match
            // that is not live, not finished and has no lineup or comments, so a push then opens
            // the first tab.
            viewPager.setCurrentItem(matchPagesAdapter.getPagePosition(Page.LIVE_TICKER));
            onPageChangeListener.onPageSelected(viewPager.getCurrentItem());
        } else {
            // A missing or not yet started match starts on position 0; with no match the pager is
            // empty, so getPageType yields null and the ad id becomes 0.
            if (match == null || match.isNotStarted()) {
                onPageChangeListener.onPageSelected(0);
            } else {
                viewPager.setCurrentItem(matchPagesAdapter.getPagePosition(Page.LIVE_TICKER));
                onPageChangeListener.onPageSelected(viewPager.getCurrentItem());
            }
        }

        final TabLayout tabLayout = view.findViewById(R.id.tab_layout);
        // Bound after the adapter is set, so the tabs take their titles from the adapter's
        // getPageTitle.
        tabLayout.setupWithViewPager(viewPager);

        loadData();
    }

    private void loadData() {
        // Loads only when there is a match. A success stores the statistics list; an error is
        // ignored and leaves matchStatsList as it was, null if no load has succeeded.
        if (match != null) {
            // The previous request is released before a new one replaces the field; onDestroyView
            // releases the current one.
            SportfiveRxApplication.releaseDisposable(disposable);
            disposable = SportfiveApi.getMediaCenterApiManager()
                    .getMatchStatistics(match.match_id)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeWith(new DisposableSingleObserver<MatchStatisticsContainer>() {
                        @Override
                        public void onSuccess(MatchStatisticsContainer statsData) {
                            matchStatsList = statsData.getRankingModelList();
                        }

                        @Override
                        public void onError(Throwable e) {
                        }
                    });
        }
    }

    @Override
    public void onDestroyView() {
        SportfiveRxApplication.releaseDisposable(disposable);
        super.onDestroyView();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with the removal in onStop, so the listener is attached once for each start and
        // page changes are tracked only while the fragment is started.
        viewPager.addOnPageChangeListener(onPageChangeListener);
    }

    @Override
    public void onStop() {
        viewPager.removeOnPageChangeListener(onPageChangeListener);
        super.onStop();
    }

    private ViewPager.SimpleOnPageChangeListener onPageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {

            // getPageType returns null for a position past the end, so page, the parent listener
            // and getAdPageResourceId can all see null.
            page = matchPagesAdapter.getPageType(position);
            if (mOnMatchCenterPageListener != null) {
                mOnMatchCenterPageListener.onPageChanged(page);
            }
            // page is assigned first, so any getAdPageResourceId call made from here on sees the
            // new page.
            showBannerAndToaster();
        }
    };

    @Nullable
    @Override
    public List<MatchStatisticsModel> getMatchStats() {
        return matchStatsList;
    }

    /**
     * The page list is built once in the constructor from the match state; its order is the tab
     * order, and each index-based method reads from it.
     */
    private static class MatchPagesAdapter extends FragmentPagerAdapter {

        private final List<Page> pages = new ArrayList<>();
        /**
         * Stores the application context, so titles can be resolved without holding the context
         * that was passed in.
         */
        private Context appContext;
        private Match match;
        private ClubTournament clubTournament;

        public MatchPagesAdapter(final Context context, final FragmentManager fragmentManager,
                                 @Nullable final Match match, ClubTournament clubTournament) {
            super(fragmentManager);
            this.appContext = context.getApplicationContext();
            this.match = match;
            this.clubTournament = clubTournament;
            pages.clear();
            // With no match the list stays empty and the pager shows nothing. A live Bundesliga
            // match outside Liga3 gets eight pages: MATCH_DAY, FIXTURES, RANKING, LIVE_TICKER,
            // LINEUP, STATISTICS, SCORER, GOAL_SCORER. A non-Bundesliga match that has not started
            // and has no lineup or comments gets only MATCH_DAY, FIXTURES and GOAL_SCORER.
            if (match != null) {
                pages.add(Page.MATCH_DAY);
                pages.add(Page.FIXTURES);
                if (match.isBundesLiga(appContext)) {
                    pages.add(Page.RANKING);
                }
                // LIVE_TICKER and LINEUP are added only once the match is live, finished or has
                // lineup or comments; Liga3 matches also leave out STATISTICS and SCORER.
                if (match.isFinished() || match.isLive() || match.hasLineupOrComments()) {
                    pages.add(Page.LIVE_TICKER);
                    pages.add(Page.LINEUP);

                    if (!match.isLiga3(context)) {
                        pages.add(Page.STATISTICS);
                        pages.add(Page.SCORER);
                    }
                }
                pages.add(Page.GOAL_SCORER);
            }
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter calls this only when it has no fragment for the position yet;
            // EVENTS, which the constructor never adds, would fall to the EmptyFragment default.
            final Page page = pages.get(position);
            switch (page) {
                case MATCH_DAY:
                    return MatchCenterScheduleFragment.newInstance(match, MatchCenterScheduleFragment.Type.MATCH_DAY, clubTournament);
                case FIXTURES:
                    return MatchCenterScheduleFragment.newInstance(match, MatchCenterScheduleFragment.Type.FIXTURES, clubTournament);
                case RANKING:
                    return MatchCenterRankingFragment.newInstance(match, clubTournament);
                case GOAL_SCORER:
                    return FairplayFragment.newInstance(FairplayFragment.StatisticsType.GOALSCORERS, match, clubTournament);
                case SCORER:
                    return FairplayFragment.newInstance(FairplayFragment.StatisticsType.SCORERS, match, clubTournament);
                case LINEUP:
                    return MatchCenterLineupFragment.newInstance(match, clubTournament);
                case STATISTICS:
                    return MatchCenterStatisticsFragment.newInstance(match, clubTournament);
                case FAIR_PLAY:
                    return FairplayFragment.newInstance(FairplayFragment.StatisticsType.FAIRPLAY, match, clubTournament);
                case LIVE_TICKER:
                    return MatchCenterEventsFragment.newInstance(match, clubTournament);
                default:
                    return EmptyFragment.newInstance();
            }
        }

        @Override

        public int getCount() {
            return pages.size();
        }

        public Page getPageType(int position) {
            // Returns null for an empty list or for a position at or past the end.
            if (!pages.isEmpty() && position < pages.size()) {
                return pages.get(position);
            }
            return null;
        }

        public int getPagePosition(Page page) {
            // Linear search for the first occurrence; a page that is absent yields 0, the first
            // tab. page must not be null, since equals is called on it.
            int position = 0;
            for (int i = 0; i < getCount(); i++) {
                if (page.equals(pages.get(i))) {
                    position = i;
                    break;
                }
            }
            return position;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            final Page page = pages.get(position);
            switch (page) {
                case MATCH_DAY:
                    return appContext.getString(R.string.matchday);
                case FIXTURES:
                    return appContext.getString(R.string.fixtures);
                case RANKING:
                    return appContext.getString(R.string.ranking);
                case GOAL_SCORER:
                    return appContext.getString(R.string.goalscorer);
                case SCORER:
                    return appContext.getString(R.string.goalassisit);
                case LINEUP:
                    return appContext.getString(R.string.lineup);
                case STATISTICS:
                    return appContext.getString(R.string.statistic);
                case FAIR_PLAY:
                    return appContext.getString(R.string.fairplay);
                case LIVE_TICKER:
                    return appContext.getString(R.string.home_tab_liveticker);
            }

            // EVENTS has no title case and falls through to the PagerAdapter default, which
            // returns null.
            return super.getPageTitle(position);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_match_center;
    }
}
