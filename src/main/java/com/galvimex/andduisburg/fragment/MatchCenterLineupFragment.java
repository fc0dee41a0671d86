/*
 * Shows a match's lineup in a RecyclerView with pull-to-refresh. onCreate reads the match and
 * tournament from the arguments and shows the banner, and onViewCreated sets up the list with a
 * divider decoration and starts the first load through the refresh listener. Each load requests
 * the match details and, on success, passes the LiveMatch to the single LineupAdapter the fragment
 * keeps; success and failure both clear the spinner.
 */
package com.galvimex.andduisburg.fragment;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.galvimex.andduisburg.R;
import com.galvimex.andduisburg.adapter.LineupAdapter;
import com.galvimex.andduisburg.util.AppHelper;
import com.galvimex.andsportfive.bo.ClubTournament;
import com.galvimex.andsportfive.bo.match.LiveMatch;
import com.galvimex.andsportfive.bo.match.Match;
import com.galvimex.andsportfive.util.PreferenceUtils;
import com.galvimex.rxmaster.SportfiveApi;
import com.galvimex.rxmaster.SportfiveRxApplication;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.observers.DisposableSingleObserver;

public class MatchCenterLineupFragment extends BaseMatchCenterFragment {

    private static final String PARAM_MATCH = "param_match";

    private Match match;
    private ClubTournament mClubTournament;
    private Disposable subscription;
    /**
     * Created with the fragment, so the same adapter is set on the list each time the view is
     * recreated.
     */
    private final LineupAdapter adapter = new LineupAdapter();
    private SwipeRefreshLayout swipeRefreshLayout;

    /**
     * The tournament is stored under the literal key "clubTournament", the same key onCreate reads
     * back.
     */
    public static MatchCenterLineupFragment newInstance(Match match, ClubTournament clubTournament) {
        final Bundle args = new Bundle();
        args.putParcelable(PARAM_MATCH, match);
        final MatchCenterLineupFragment fragment = new MatchCenterLineupFragment();
        args.putParcelable("clubTournament", clubTournament);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected String getPageName() {
        return "aufstellung Duisburg";
    }

    @Override
    public void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        match = getArguments().getParcelable(PARAM_MATCH);
        mClubTournament = getArguments().getParcelable("clubTournament");
        // Called from onCreate, so it runs once each time this fragment is created, before any
        // view exists.
        showBannerAndToaster();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        swipeRefreshLayout = view.findViewById(R.id.swipe_refresh_layout);
        AppHelper.initSwipeRefresh(swipeRefreshLayout, onRefreshListener);

        final RecyclerView recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        recyclerView.setAdapter(adapter);

        recyclerView.addItemDecoration(new LineupAdapter.LineupDecoration(ContextCompat.getColor(getContext(),
                R.color.app_gray_light_ultra)));

        // A direct call starts the first load without waiting for a swipe.
        onRefreshListener.onRefresh();
    }

    private void loadData() {
        setRefreshing(true);

        SportfiveRxApplication.releaseDisposable(subscription);
        int clubTournamentId = PreferenceUtils.getClubTournament(ClubTournament.Type.CHAMPIONSHIP).tournamentId;
        // match is dereferenced without a check, so the fragment needs a match in its arguments.
        // The earlier subscription is released above before this one replaces it.
        subscription = SportfiveApi.getMediaCenterApiManager().getMatchDetails(match.match_id).observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableSingleObserver<LiveMatch>() {
                    @Override
                    public void onSuccess(LiveMatch liveMatch) {
                        // A null result keeps the lineup already held by the adapter.
                        if (liveMatch != null) {
                            adapter.setLiveMatch(liveMatch);
                        }
                        setRefreshing(false);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failed request only clears the spinner; the lineup on screen stays.
                        setRefreshing(false);
                    }
                });
    }

    @Override
    public void onDestroyView() {
        SportfiveRxApplication.releaseDisposable(subscription);
        super.onDestroyView();
    }

    private SwipeRefreshLayout.OnRefreshListener onRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            loadData();
        }
    };

    /**
     * Posts the change to the layout's message queue, so the first call, made from onViewCreated,
     * is applied on the UI thread after the current work.
     */
    private void setRefreshing(final boolean refresh) {
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(refresh);
            }
        });
    }

    @Override
    protected Match getMatch() {
        return match;
    }

    @Override
    public int getAdPageResourceId() {
        // Needs a tournament in the arguments, since mClubTournament is dereferenced. Only
        // DFB_POKAL and UCL have squad ad ids; every other type gives 0.
        switch (mClubTournament.getType(getApplicationContext())) {
            case DFB_POKAL:
                return R.string.ad_page_id_pokal_squad;
            case UCL:
                return R.string.ad_page_id_bundesliga_squad;
        }
        return 0;

    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_swipe_loader;
    }
}
