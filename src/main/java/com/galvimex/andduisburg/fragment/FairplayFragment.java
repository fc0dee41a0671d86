/*
 * Statistics list for one tournament, shown as goal scorers, scorers or fair play depending on a
 * type passed in the arguments. onCreate decodes the match, tournament and type and builds only
 * the adapter for that type; onViewCreated wires the filter switch, the swipe spinner and the
 * list, then starts the first load. loadData fetches page 1 on refresh or filter change and later
 * pages when the adapter asks through onPagination, tracking one request in the disposable field.
 * The inherited ad logic picks its page id from the tournament type and the statistics type.
 */
package com.galvimex.andduisburg.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.galvimex.andduisburg.R;
import com.galvimex.andduisburg.adapter.FairplayAdapter;
import com.galvimex.andduisburg.adapter.GoalScorerAdapter;
import com.galvimex.andduisburg.adapter.ScorerAdapter;
import com.galvimex.andduisburg.util.AppHelper;
import com.galvimex.andsportfive.adapter.BasePaginationAdapter;
import com.galvimex.andsportfive.bo.ClubTournament;
import com.galvimex.andsportfive.bo.match.Match;
import com.galvimex.andsportfive.bo.statistic.SeasonLinks;
import com.galvimex.andsportfive.util.PreferenceUtils;
import com.galvimex.andsportfive.view.DividerItemDecoration;
import com.galvimex.rxmaster.SportfiveApi;
import com.galvimex.rxmaster.SportfiveRxApplication;
import com.galvimex.sportfive.model.playerstats.PlayerStatsContainer;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.observers.DisposableSingleObserver;

public class FairplayFragment extends BaseMatchCenterFragment implements BasePaginationAdapter.OnPaginationListener {

    /**
     * Holds the enum ordinal, not the name, so reordering StatisticsType changes what existing
     * arguments decode to.
     */
    public static final String STATISTICS_TYPE_EXTRA = "RankingTypeExtra";
    public static final String PARAM_MATCH = "param_match";
    /**
     * Looked up from preferences by the match's tournament id in onCreate; separate from
     * mClubTournament, which comes straight from the arguments.
     */
    protected ClubTournament mComp;
    protected StatisticsType statisticsType;
    /**
     * Not checked for null; loadData and getAdPageResourceId dereference it, so newInstance must
     * be given a tournament.
     */
    private ClubTournament mClubTournament;
    private Match mMatch;
    /**
     * Only the adapter for the current type is created in onCreate; the other two stay null.
     */
    private GoalScorerAdapter mGoalScorerAdapter;
    private ScorerAdapter mAssistAdapter;
    private FairplayAdapter mFairplayAdapter;
    /**
     * The one tracked request; loadData releases it before starting another.
     */
    private Disposable disposable;
    /**
     * Mirrors the filter switch: false requests every club, true restricts requests to this app's
     * club id.
     */
    private boolean isOurTeam;
    /**
     * Page size for each request; page numbers start at 1.
     */
    private int defaultLimit = 25;

    private SwipeRefreshLayout swipeRefreshLayout;

    public static FairplayFragment newInstance(StatisticsType type, Match match, ClubTournament clubTournament) {
        final FairplayFragment fragment = new FairplayFragment();
        final Bundle args = new Bundle();
        // E.g. GOALSCORERS is stored as 2 and decoded back through values() in onCreate.
        args.putInt(STATISTICS_TYPE_EXTRA, type.ordinal());
        args.putParcelable(PARAM_MATCH, match);
        args.putParcelable("clubTournament", clubTournament);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onDestroyView() {
        // Releases the pending request before the view goes away, since its callbacks update
        // swipeRefreshLayout.
        SportfiveRxApplication.releaseDisposable(disposable);
        super.onDestroyView();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getArguments() is assumed non-null, so the fragment has to be created through
        // newInstance.
        mMatch = getArguments().getParcelable(PARAM_MATCH);
        mClubTournament = getArguments().getParcelable("clubTournament");
        if (mMatch == null) {
            throw new IllegalArgumentException("Match should be not null");
        }

        mComp = PreferenceUtils.getClubTournament(mMatch.fk_tournament_id);

        // An ordinal outside 0..2 throws here; e.g. 1 decodes to FAIRPLAY.
        statisticsType = StatisticsType.values()[getArguments().getInt(STATISTICS_TYPE_EXTRA)];
        switch (statisticsType) {
            case GOALSCORERS:
                mGoalScorerAdapter = new GoalScorerAdapter();
                // Registering as pagination listener is how later pages reach onPagination and
                // then loadData.
                mGoalScorerAdapter.setPaginationListener(FairplayFragment.this);
                break;
            case SCORERS:
                mAssistAdapter = new ScorerAdapter();
                mAssistAdapter.setPaginationListener(FairplayFragment.this);
                break;
            case FAIRPLAY:
                mFairplayAdapter = new FairplayAdapter();
                mFairplayAdapter.setPaginationListener(FairplayFragment.this);
                break;
        }
    }

    @Override
    protected void refresh() {
        // Reloads from page 1 with the current filter, the same as a swipe.
        loadData(1, isOurTeam);
    }

    private String getClubId() {
        // Only the SCORERS request uses this; an empty string stands for no club filter, while
        // GOALSCORERS chooses between two API overloads instead.
        return isOurTeam ? getString(R.string.club_id) : "";
    }

    private CompoundButton.OnCheckedChangeListener mOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            isOurTeam = isChecked;
            // Changing the filter restarts at page 1, so the list is replaced rather than
            // extended.
            loadData(1, isOurTeam);
        }
    };

    private int getHeaderLayoutId() {
        // 0 means no header; onViewCreated inflates one only for a positive id.
        switch (statisticsType) {
            case GOALSCORERS:
                return R.layout.header_goal;
            case SCORERS:
                return R.layout.header_scorer;
            case FAIRPLAY:
                return R.layout.header_fairplay;
            default:
                return 0;
        }
    }

    @Override
    public void onViewCreated(View rootView, Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);
        // switch_filter, swipe_refresh_layout, header_container and recycler_view are looked up
        // without null checks, so the layout from getLayoutId must contain all of them.
        SwitchCompat switchCompat = rootView.findViewById(R.id.switch_filter);
        switchCompat.setOnCheckedChangeListener(mOnCheckedChangeListener);
        // FAIRPLAY hides the filter because loadData makes no request for it, so the switch would
        // have nothing to filter.
        if (statisticsType == StatisticsType.FAIRPLAY) {
            switchCompat.setVisibility(View.GONE);
        }
        swipeRefreshLayout = rootView.findViewById(R.id.swipe_refresh_layout);
        AppHelper.initSwipeRefresh(swipeRefreshLayout, onRefreshListener);
        if (getHeaderLayoutId() > 0) {
            ViewGroup headerContainer = rootView.findViewById(R.id.header_container);
            // attachToRoot true adds the header straight into header_container.
            LayoutInflater.from(getContext()).inflate(getHeaderLayoutId(), headerContainer, true);
        }

        RecyclerView recyclerView = rootView.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(rootView.getContext(), LinearLayoutManager.VERTICAL, false));
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity().getResources().getDimensionPixelOffset(R.dimen.item_divider_size), 0, 0, 0,
                ContextCompat.getColor(getActivity(), R.color.app_gray_light_ultra)));
        // Attaches the adapter made in onCreate for the current type; the fields for the other
        // types are null and are not set here.
        switch (statisticsType){
            case GOALSCORERS:
                recyclerView.setAdapter(mGoalScorerAdapter);
                break;
            case SCORERS:
                recyclerView.setAdapter(mAssistAdapter);
                break;
            case FAIRPLAY:
                recyclerView.setAdapter(mFairplayAdapter);
                break;

        }
        // Starts the first page load directly, without a swipe gesture; it runs again each time
        // the view is recreated.
        onRefreshListener.onRefresh();
    }

    private void setRefreshing(final boolean refreshing) {
        // Posting queues the change on the view's message queue, so calls made inside
        // onViewCreated take effect after the current pass, and the start and stop posts run in
        // the order they were made.
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(refreshing);
            }
        });
    }
    private SwipeRefreshLayout.OnRefreshListener onRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            loadData(1, isOurTeam);
        }
    };

    /**
     * page 1 replaces the adapter's data and higher pages append to it; ourTeam picks the filtered
     * or unfiltered request.
     */
    private void loadData(final int page, boolean ourTeam) {
        setRefreshing(true);
        // Only one request is tracked. Releasing first means a new page or filter request replaces
        // any in-flight one, and this happens even for FAIRPLAY, which stops the spinner and
        // returns next.
        SportfiveRxApplication.releaseDisposable(disposable);
        // FAIRPLAY makes no request here, so its adapter receives no data from this method and the
        // spinner is stopped at once.
        if (statisticsType == StatisticsType.FAIRPLAY) {
            setRefreshing(false);
            return;
        }
        switch (statisticsType) {
            case GOALSCORERS:
                Single<PlayerStatsContainer> single;
                // The filtered call passes the club id as an extra argument; the unfiltered one
                // uses an overload without it.
                if (ourTeam) {
                    single = SportfiveApi.getMediaCenterApiManager()
                            .getPlayerGoals(
                                    mClubTournament.tournamentId,
                                    page,
                                    defaultLimit,
                                    getApplicationContext().getString(R.string.club_id)
                            );
                } else {
                    single = SportfiveApi.getMediaCenterApiManager()
                            .getPlayerGoals(
                                    mClubTournament.tournamentId,
                                    page,
                                    defaultLimit
                            );
                }
                // observeOn delivers the result on the main thread, where the adapter and the
                // spinner are updated.
                disposable = single
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeWith(new DisposableSingleObserver<PlayerStatsContainer>() {

                            @Override
                            public void onSuccess(PlayerStatsContainer container) {
                                // E.g. a swipe (page 1) swaps in the new list, while page 3 from
                                // onPagination is added after pages 1 and 2; an empty later page
                                // appends nothing.
                                if (page == 1) {
                                    mGoalScorerAdapter.setData(container.getSquadList());
                                } else {
                                    mGoalScorerAdapter.addData(container.getSquadList());
                                }
                                setRefreshing(false);
                            }

                            @Override
                            public void onError(Throwable t) {
                                // On failure the list keeps whatever it showed; only the spinner
                                // stops.
                                setRefreshing(false);
                            }
                        });
                break;
            case SCORERS:
                // Unlike GOALSCORERS, one call covers both filter states by passing getClubId(),
                // which is empty when unfiltered.
                disposable = SportfiveApi.getMediaCenterApiManager()
                        .getPlayerScrores(
                                mClubTournament.tournamentId,
                                page,
                                defaultLimit,
                                getClubId()
                        )
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeWith(new DisposableSingleObserver<PlayerStatsContainer>() {

                            @Override
                            public void onSuccess(PlayerStatsContainer container) {
                                // Empty later SCORERS pages are ignored; an empty page 1 clears
                                // the list, as in GOALSCORERS.
                                if (page == 1 || !container.getSquadList().isEmpty()) {
                                    if (page == 1) {
                                        mAssistAdapter.setData(container.getSquadList());
                                    } else {
                                        mAssistAdapter.addData(container.getSquadList());
                                    }
                                }

                                setRefreshing(false);
                            }

                            @Override
                            public void onError(Throwable t) {
                                setRefreshing(false);
                            }
                        });
                break;

        }
    }

    @Override
    public void onPagination(int page) {
        // Loads the page the adapter asked for with the current filter, replacing any request
        // still running.
        loadData(page, isOurTeam);
    }

    /**
     * Constant order matters, since the arguments store the ordinal.
     */
    public enum StatisticsType {
        SCORERS,
        FAIRPLAY,
        GOALSCORERS;

        /**
         * Enum constants are single shared instances, so this url is shared by every fragment
         * using the same type and keeps its value until setUrl is called again.
         */
        private String url;

        public String getUrl() {
            return url;
        }

        public void setUrl(SeasonLinks links) {
            // Each constant takes its own link from SeasonLinks.
            switch (this) {
                case FAIRPLAY:
                    url = links.season_fairness_link;
                    break;
                case GOALSCORERS:
                    url = links.season_goalgetter_link;
                    break;
                case SCORERS:
                    url = links.season_scorer_link;
                    break;
            }
        }
    }

    @Override
    public int getAdPageResourceId() {
        // Only DFB_POKAL and UCL tournaments map to ad pages, and UCL uses the bundesliga
        // resources; any other type returns 0, which makes showBannerAndToaster remove both ad
        // fragments.
        switch (mClubTournament.getType(getApplicationContext())) {
            case DFB_POKAL:
                switch (statisticsType) {
                    case GOALSCORERS:
                        return R.string.ad_page_id_pokal_goal_scorer;
                    case SCORERS:
                        return R.string.ad_page_id_pokal_scorer;

                    case FAIRPLAY:
                        return R.string.ad_page_id_pokal_fairplay;

                }
                break;
            case UCL:
                switch (statisticsType) {
                    case GOALSCORERS:
                        return R.string.ad_page_id_bundesliga_goal_scorer;
                    case SCORERS:
                        return R.string.ad_page_id_bundesliga_scorer;

                    case FAIRPLAY:
                        return R.string.ad_page_id_bundesliga_fairplay;
                }
                break;
        }
        return 0;
    }

    @Override
    protected Match getMatch() {
        return mMatch;
    }

    @Override
    protected String getPageName() {
        // Decodes the type from the arguments again rather than reading the field, so it gives the
        // same answer even before onCreate, and it reassigns the field while doing so.
        statisticsType = StatisticsType.values()[getArguments().getInt(STATISTICS_TYPE_EXTRA)];
        switch (statisticsType) {
            case GOALSCORERS:
                return "torjäger";
            case SCORERS:
                return "scorer";
            case FAIRPLAY:
                return "fair play";
            default:
                return null;
        }
    }

    @Override
    protected int getLayoutId() {
        // Overrides the base class default of 0 with the shared statistics layout.
        return R.layout.fragment_swipe_statistic;
    }
}
