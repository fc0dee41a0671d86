/*
 * Shows a match's statistics in a list, laid out from the side of whichever team is the current
 * club. onViewCreated sets the side by comparing the away team's club id with the current club id.
 * It then builds the adapter through the overridable createAdapter, fills it with whatever
 * getMatchStats supplies, and starts a network load. refresh replaces any pending request and, on
 * the main thread, replaces the adapter's data with the server's rows.
 */
package com.galvimex.andduisburg.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.galvimex.andduisburg.R;
import com.galvimex.andduisburg.adapter.StatisticsAdapter;
import com.galvimex.andduisburg.util.AppHelper;
import com.galvimex.andsportfive.bo.ClubTournament;
import com.galvimex.andsportfive.bo.match.Match;
import com.galvimex.andsportfive.view.DividerItemDecoration;
import com.galvimex.rxmaster.SportfiveApi;
import com.galvimex.rxmaster.SportfiveRxApplication;
import com.galvimex.sportfive.model.matchstatistics.MatchStatisticsContainer;
import com.galvimex.sportfive.model.matchstatistics.MatchStatisticsModel;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.observers.DisposableSingleObserver;

import java.util.List;

public class MatchCenterStatisticsFragment extends BaseMatchCenterFragment {

    /**
     * Uses the same "param_match" key string as the other match center fragments.
     */
    public static final String PARAM_MATCH_ID = "param_match";
    private Match mMatch;
    private ClubTournament mClubTournament;

    private StatisticsAdapter mAdapter;

    private SwipeRefreshLayout swipeRefreshLayout;
    private View noDataView;
    /**
     * Called directly at the end of onViewCreated to show the spinner and load.
     */
    private SwipeRefreshLayout.OnRefreshListener onRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            setRefreshing(true);
            refresh();
        }
    };
    private Disposable disposable;

    public static MatchCenterStatisticsFragment newInstance(Match match, ClubTournament clubTournament) {
        MatchCenterStatisticsFragment fragment = new MatchCenterStatisticsFragment();
        Bundle args = new Bundle();
        args.putParcelable(PARAM_MATCH_ID, match);
        args.putParcelable("clubTournament", clubTournament);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Called once per view creation; subclasses can override it to supply a different adapter with
     * the same side flag.
     */
    protected StatisticsAdapter createAdapter(Activity activity, boolean isRightMode) {
        return new StatisticsAdapter(activity, isRightMode);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_swipe_loader;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mMatch = getArguments().getParcelable(PARAM_MATCH_ID);
        mClubTournament = getArguments().getParcelable("clubTournament");
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);

        // Disables the swipe layout before the helper configures it; the first load below is
        // started by calling the listener directly rather than by a gesture.
        v.findViewById(R.id.swipe_refresh_layout).setEnabled(false);
        swipeRefreshLayout = v.findViewById(R.id.swipe_refresh_layout);
        AppHelper.initSwipeRefresh(swipeRefreshLayout, onRefreshListener);

        int currentClubId = Integer.parseInt(AppHelper.getCurrentClubId());
        // If the away team's club id equals the current club id (for example both 42), right mode
        // is true; otherwise, including a home-team match, it is false.
        boolean isRightMode = mMatch.awayTeam.clubId == currentClubId;
        mAdapter = createAdapter(getActivity(), isRightMode);
        RecyclerView recyclerView = v.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(v.getContext(), RecyclerView.VERTICAL, false));
        recyclerView.addItemDecoration(new DividerItemDecoration(
                1, 0, 0, 0,
                ContextCompat.getColor(getContext(), R.color.app_gray_light_ultra)));
        recyclerView.setAdapter(mAdapter);

        // Fills the list from the inherited match stats first, so rows can show before the network
        // result replaces them.
        onMatchStatsUpdated(getMatchStats());
        onRefreshListener.onRefresh();
    }

    private void setRefreshing(final boolean isRefreshing) {
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(isRefreshing);
            }
        });
    }

    @Override
    protected void refresh() {
        SportfiveRxApplication.releaseDisposable(disposable);
        // Statistics are requested by match_id, and the result is observed on the main thread for
        // the adapter.
        disposable = SportfiveApi.getMediaCenterApiManager().getMatchStatistics(mMatch.match_id)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableSingleObserver<MatchStatisticsContainer>() {
                    @Override
                    public void onSuccess(MatchStatisticsContainer container) {
                        // The list from the container replaces the adapter's data as a whole.
                        List<MatchStatisticsModel> statistics = container.getRankingModelList();
                        mAdapter.setData(statistics);
                        setRefreshing(false);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // On failure the previously shown rows stay, and only the spinner is
                        // stopped.
                        setRefreshing(false);
                    }
                });
    }

    @Override
    public void onDestroyView() {
        SportfiveRxApplication.releaseDisposable(disposable);
        super.onDestroyView();
    }

    @Override
    protected String getPageName() {
        return "statistiken";
    }

    @Override
    protected Match getMatch() {
        return mMatch;
    }

    @Override
    public int getAdPageResourceId() {
        // Only the two listed tournament types have a statistics ad page; all others return 0.
        switch (mClubTournament.getType(getApplicationContext())) {
            case DFB_POKAL:
                return R.string.ad_page_id_pokal_statistics;
            case UCL:
                return R.string.ad_page_id_bundesliga_statistics;
        }
        return 0;
    }

}
