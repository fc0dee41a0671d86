/*
 * Lists matches for the current match's tournament: either the club's full fixture list or a
 * single matchday, chosen by the Type given at creation. Type is passed through the arguments as
 * its ordinal and decoded in onCreate. It then picks the adapter mode, the request, the page name
 * and the ad id. onViewCreated sets up the list and fires the first load through the refresh
 * listener. makeRequest replaces any pending request, shows the results on the main thread and
 * scrolls to the current match.
 */
package com.galvimex.andduisburg.fragment;

import android.os.Bundle;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.galvimex.andduisburg.R;
import com.galvimex.andduisburg.adapter.MatchCenterScheduleAdapter;
import com.galvimex.andduisburg.util.AppHelper;
import com.galvimex.andsportfive.bo.ClubTournament;
import com.galvimex.andsportfive.bo.match.Match;
import com.galvimex.andsportfive.view.DividerItemDecoration;
import com.galvimex.rxmaster.SportfiveApi;
import com.galvimex.rxmaster.SportfiveRxApplication;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.observers.DisposableSingleObserver;

import java.util.List;

public class MatchCenterScheduleFragment extends BaseMatchCenterFragment {

    public static final String PARAM_MATCH = "param_match";
    public static final String PARAM_TYPE = "param_type";

    private MatchCenterScheduleAdapter mAdapter;
    private Match mMatch;
    private Type mType;
    private ClubTournament mClubTournament;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Triggered by a swipe and directly from onViewCreated; it shows the spinner before
     * requesting.
     */
    private SwipeRefreshLayout.OnRefreshListener onRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            setRefreshing(true);
            makeRequest();
        }
    };
    /**
     * Holds the single in-flight request; each makeRequest and onDestroyView releases it.
     */
    private Disposable disposable;
    private RecyclerView recyclerView;

    public static MatchCenterScheduleFragment newInstance(Match match, Type type, ClubTournament clubTournament) {
        MatchCenterScheduleFragment fragment = new MatchCenterScheduleFragment();
        Bundle args = new Bundle();
        args.putParcelable(PARAM_MATCH, match);
        // The ordinal only decodes correctly against the same constant order in Type.values().
        args.putInt(PARAM_TYPE, type.ordinal());
        args.putParcelable("clubTournament", clubTournament);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mMatch = getArguments().getParcelable(PARAM_MATCH);
        mClubTournament = getArguments().getParcelable("clubTournament");
        // A missing key falls back to FIXTURES; a stored 1 decodes to MATCH_DAY.
        mType = Type.values()[getArguments().getInt(PARAM_TYPE, Type.FIXTURES.ordinal())];
        // The adapter receives the child fragment manager and the decoded Type, so it must be
        // created after mType is set.
        mAdapter = new MatchCenterScheduleAdapter(getChildFragmentManager(), mType);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_swipe_loader;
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
        recyclerView = v.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(v.getContext(), RecyclerView.VERTICAL, false));
        recyclerView.setAdapter(mAdapter);
        // A divider of the dimension-resource height, with zero insets on all sides.
        recyclerView.addItemDecoration(new DividerItemDecoration(
                getResources().getDimensionPixelOffset(R.dimen.item_divider_size), 0, 0, 0,
                ContextCompat.getColor(getContext(), R.color.app_gray_light_ultra)));
        onRefreshListener.onRefresh();
    }

    /**
     * Posted so the spinner change runs on the UI thread after any pending layout pass.
     */
    private void setRefreshing(final boolean isRefreshing) {
        swipeRefreshLayout.post(new Runnable() {
            @Override public void run() {
                swipeRefreshLayout.setRefreshing(isRefreshing);
            }
        });
    }

    private void makeRequest() {
        SportfiveRxApplication.releaseDisposable(disposable);
        disposable = getSingle()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableSingleObserver<List<Match>>() {
                    @Override
                    public void onSuccess(List<Match> matches) {
                        // A null or empty result leaves the previous data in place, but the
                        // spinner is still stopped below.
                        if (matches != null && !matches.isEmpty()) {
                            mAdapter.setData(matches);
                            // getMatchPosition returns -1 when the current match is not in the
                            // list; any other value scrolls that row to the very top (offset 0).
                            int currentMatchPosition = mAdapter.getMatchPosition(mMatch);

                            if (currentMatchPosition > -1) {
                                ((LinearLayoutManager) recyclerView.getLayoutManager())
                                        .scrollToPositionWithOffset(currentMatchPosition, 0);
                            }
                        }
                        setRefreshing(false);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Errors only hide the spinner, and the existing rows remain.
                        setRefreshing(false);
                    }
                });
    }

    @Override
    public void onDestroyView() {
        // Released before the view is torn down, so a late response cannot touch the recycler
        // view.
        SportfiveRxApplication.releaseDisposable(disposable);
        super.onDestroyView();
    }

    /**
     * FIXTURES requests every club match in the tournament; MATCH_DAY requests the matches of the
     * current match's round in that tournament.
     */
    private Single<List<Match>> getSingle() {
        int matchRound = mMatch.match_round_id;
        int fkTournamentId = mMatch.fk_tournament_id;
        if (Type.FIXTURES.equals(mType)) {
            return SportfiveApi.getMediaCenterApiManager().getAllTeamMatches(fkTournamentId);
        } else {
            return SportfiveApi.getMediaCenterApiManager().getJourneyMatches(fkTournamentId, matchRound);
        }
    }

    @Override
    protected String getPageName() {
        if (mType == Type.FIXTURES) {
            return "spielplan";
        } else if (mType == Type.MATCH_DAY) {
            return "spieltag";
        }
        return null;
    }

    @Override
    public int getAdPageResourceId() {
        // Each tournament type maps the two Types to separate ad ids; other tournament types break
        // out and return 0.
        switch (mClubTournament.getType(getApplicationContext())) {
            case DFB_POKAL:
                if (mType == Type.FIXTURES) {
                    return R.string.ad_page_id_pokal_fixtures;
                } else if (mType == Type.MATCH_DAY) {
                    return R.string.ad_page_id_pokal_matchday;
                }
                break;
            case UCL:
                if (mType == Type.FIXTURES) {
                    return R.string.ad_page_id_bundesliga_fixtures;
                } else if (mType == Type.MATCH_DAY) {
                    return R.string.ad_page_id_bundesliga_matchday;
                }
                break;
        }
        return 0;
    }

    public enum Type {FIXTURES, MATCH_DAY}

}
