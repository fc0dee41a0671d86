/*
 * Shows the ranking table for the match's tournament in an expandable list, loaded over the
 * network and reloaded by pull-to-refresh. onCreate reads the match and tournament from the
 * arguments and builds the adapter. onViewCreated wraps that adapter in the expandable item
 * manager, attaches it to the RecyclerView and starts the first load. refresh drops any pending
 * request, groups the returned rows, and on the main thread hands them to the adapter and scrolls
 * to the current club's row. refresh touches the swipe layout and layout manager, so it must only
 * run while the view exists.
 */
package com.galvimex.andduisburg.fragment;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.h6ah4i.android.widget.advrecyclerview.expandable.RecyclerViewExpandableItemManager;
import com.h6ah4i.android.widget.advrecyclerview.utils.WrapperAdapterUtils;
import com.galvimex.andduisburg.R;
import com.galvimex.andduisburg.adapter.RankingListAdapter;
import com.galvimex.andduisburg.util.AppHelper;
import com.galvimex.andsportfive.bo.ClubTournament;
import com.galvimex.andsportfive.bo.match.Match;
import com.galvimex.andsportfive.bo.ranking.Group;
import com.galvimex.rxmaster.SportfiveApi;
import com.galvimex.rxmaster.SportfiveRxApplication;
import com.galvimex.sportfive.model.ranking.RankingContainer;
import com.galvimex.sportfive.model.ranking.RankingModel;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.observers.DisposableSingleObserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MatchCenterRankingFragment extends BaseMatchCenterFragment {

    public static final String PARAM_MATCH = "param_match";

    /**
     * Holds the one in-flight ranking request; it is released before each new request and when the
     * view is destroyed.
     */
    private Disposable disposable;
    private Match mMatch;
    /**
     * Kept so onSuccess can scroll the list to the current club's row.
     */
    private LinearLayoutManager linearLayoutManager;

    private RecyclerViewExpandableItemManager mRecyclerViewExpandableItemManager;
    private RecyclerView.Adapter mWrappedAdapter;
    private RankingListAdapter mAdapter;
    private ClubTournament mClubTournament;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Runs both on a user swipe and directly from onViewCreated, so the first load and later
     * reloads take the same path.
     */
    private SwipeRefreshLayout.OnRefreshListener onRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            setRefreshing(true);
            refresh();
        }
    };

    /**
     * The "clubTournament" key here must match the key read back in onCreate.
     */
    public static MatchCenterRankingFragment newInstance(Match match, ClubTournament clubTournament) {
        MatchCenterRankingFragment fragment = new MatchCenterRankingFragment();
        Bundle args = new Bundle();
        args.putParcelable(PARAM_MATCH, match);
        args.putParcelable("clubTournament", clubTournament);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mMatch = getArguments().getParcelable(PARAM_MATCH);
        // The adapter exists before onViewCreated, which wraps it for the expandable manager.
        mAdapter = new RankingListAdapter(mMatch);
        mClubTournament = getArguments().getParcelable("clubTournament");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.ranking_fragment;
    }

    @Override
    protected Match getMatch() {
        return mMatch;
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        swipeRefreshLayout = v.findViewById(R.id.swipe_refresh_layout);
        AppHelper.initSwipeRefresh(swipeRefreshLayout, onRefreshListener);

        // A null saved state is passed, so the expansion state starts fresh each time the view is
        // created.
        mRecyclerViewExpandableItemManager = new RecyclerViewExpandableItemManager(null);
        SimpleItemAnimator animator = new DefaultItemAnimator();
        // Turns off the default cross-fade on item changes.
        animator.setSupportsChangeAnimations(false);

        RecyclerView rv = v.findViewById(R.id.recycler_view);
        rv.setLayoutManager(linearLayoutManager = new LinearLayoutManager(v.getContext(), RecyclerView.VERTICAL, false));
        rv.setItemAnimator(animator);
        // The RecyclerView gets the wrapped adapter; mAdapter is only reached through it.
        mWrappedAdapter = mRecyclerViewExpandableItemManager.createWrappedAdapter(mAdapter);
        mRecyclerViewExpandableItemManager.setOnGroupExpandListener(new RecyclerViewExpandableItemManager.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition, boolean fromUser, Object payload) {
                // Programmatic expansions do not move the list; only a user's tap scrolls the
                // group into view.
                if (fromUser) {
                    adjustScrollPositionOnGroupExpanded(groupPosition);
                }
            }
        });
        rv.setAdapter(mWrappedAdapter);
        mRecyclerViewExpandableItemManager.attachRecyclerView(rv);
        onRefreshListener.onRefresh();
    }

    /**
     * Posting defers the spinner change onto the view's message queue, so it also works when
     * called during onViewCreated before layout.
     */
    private void setRefreshing(final boolean isRefreshing) {
        swipeRefreshLayout.post(new Runnable() {
            @Override public void run() {
                swipeRefreshLayout.setRefreshing(isRefreshing);
            }
        });
    }

    private void adjustScrollPositionOnGroupExpanded(int groupPosition) {

        int childItemHeight = getActivity().getResources().getDimensionPixelSize(R.dimen.ranking_list_item_child_height);
        // The cast truncates: with density 2.625 the margin is 42 px, and with density 1.5 it is
        // 24 px.
        int topMargin = (int) (getActivity().getResources().getDisplayMetrics().density * 16); // top-spacing: 16dp
        int bottomMargin = topMargin; // bottom-spacing: 16dp

        mRecyclerViewExpandableItemManager.scrollToGroup(groupPosition, childItemHeight, topMargin, bottomMargin);
    }

    @Override
    public void onDestroyView() {
        // Drops the request before the views go away, so a late result cannot reach the destroyed
        // list.
        SportfiveRxApplication.releaseDisposable(disposable);
        super.onDestroyView();
        if (mRecyclerViewExpandableItemManager != null) {
            // Both references are nulled after release so the released objects are not used again.
            mRecyclerViewExpandableItemManager.release();
            mRecyclerViewExpandableItemManager = null;
        }

        if (mWrappedAdapter != null) {
            WrapperAdapterUtils.releaseAll(mWrappedAdapter);
            mWrappedAdapter = null;
        }
    }

    @Override
    protected void refresh() {
        SportfiveRxApplication.releaseDisposable(disposable);
        // The result is observed on the main thread because the adapter and layout manager may
        // only be touched from the UI thread.
        disposable = SportfiveApi.getMediaCenterApiManager().getRanking(mMatch.fk_tournament_id)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableSingleObserver<RankingContainer>() {
                    @Override
                    public void onSuccess(RankingContainer container) {
                        List<RankingModel> rankingModels = container.getRankingModelList();
                        List<Object> data = splitTeamsForGroups(rankingModels);
                        mAdapter.setData(data);
                        linearLayoutManager.scrollToPosition(mAdapter.getCurrentClubPosition());
                        setRefreshing(false);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failure only stops the spinner, and the rows already shown stay in
                        // place.
                        setRefreshing(false);
                    }
                });
    }

    /**
     * Groups rows by getGroup in first-seen order. With more than one group, only the groups that
     * contain the current club are kept. With one group, all rows are kept in their original
     * order. For example, the rows A1, B1, A2, B2 with the club in B give B1, B2. A null list
     * gives an empty list.
     */
    private List<Object> splitTeamsForGroups(List<RankingModel> rankingModels) {
        List<Object> data = new ArrayList<>();
        if (rankingModels != null) {
            // LinkedHashMap keeps the groups in the order the server sent them; keys match by the
            // Group's equals and hashCode.
            Map<Group, List<RankingModel>> teams = new LinkedHashMap<>();
            for (RankingModel model : rankingModels) {
                List<RankingModel> rankingModelList = teams.get(model.getGroup());
                if (rankingModelList == null) {
                    rankingModelList = new ArrayList<>();
                }
                rankingModelList.add(model);
                teams.put(model.getGroup(), rankingModelList);
            }
            // An empty input gives zero groups and falls into the else branch, which adds nothing.
            if (teams.size() > 1) {
                for (Group g : teams.keySet()) {
                    List<RankingModel> groupModels = teams.get(g);
                    if (isBmgGroup(groupModels)) {
                        data.addAll(groupModels);
                    }
                }
            } else {
                data.addAll(rankingModels);
            }
        }
        return data;
    }

    /**
     * Returns true if any non-null row's team id equals the current club id. A non-numeric club id
     * string throws NumberFormatException.
     */
    private boolean isBmgGroup(List<RankingModel> models) {
        int currentClubId = Integer.parseInt(AppHelper.getCurrentClubId());
        for (RankingModel model : models) {
            if (model != null && model.getTeamId() == currentClubId) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected String getPageName() {
        return "tabelle";
    }

    @Override
    public int getAdPageResourceId() {
        // Only the two listed tournament types have an ad page; every other type returns 0.
        switch (mClubTournament.getType(getApplicationContext())) {
            case DFB_POKAL:
                return R.string.ad_page_id_pokal_table;
            case UCL:
                return R.string.ad_page_id_bundesliga_table;
        }
        return 0;
    }

}
