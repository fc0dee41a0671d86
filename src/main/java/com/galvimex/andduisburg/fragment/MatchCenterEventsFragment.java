/*
 * Shows a match's events in a reverse-ordered RecyclerView with pull-to-refresh and an ad page id
 * chosen from the tournament type. onCreate reads the match and tournament from the arguments, and
 * onViewCreated sets up the list and starts the first load through the refresh listener. loadData
 * takes one of two paths: a match that is today is polled on a 30-second interval, and any other
 * match is fetched once. Both paths filter the received events through AppHelper.filterEvents,
 * replace the adapter data on the main thread and clear the spinner. The active chain is kept in
 * one shared field that each load and onDestroyView release.
 */
package com.galvimex.andduisburg.fragment;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.galvimex.andduisburg.R;
import com.galvimex.andduisburg.adapter.EventsAdapter;
import com.galvimex.andduisburg.util.AppHelper;
import com.galvimex.andsportfive.bo.ClubTournament;
import com.galvimex.andsportfive.bo.match.Match;
import com.galvimex.andsportfive.bo.match.MatchEvent;
import com.galvimex.andsportfive.share.ShareData;
import com.galvimex.andsportfive.share.ShareDialogFragment;
import com.galvimex.rxmaster.SportfiveApi;
import com.galvimex.rxmaster.SportfiveRxApplication;
import com.galvimex.sportfive.model.matchdata.MatchData;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.observers.DisposableSingleObserver;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class MatchCenterEventsFragment extends BaseMatchCenterFragment {

    /**
     * Argument key under which newInstance stores the match and onCreate reads it back; the
     * tournament uses the literal key "clubTournament" instead, and both sides must use the same
     * keys.
     */
    public static final String PARAM_MATCH = "param_match";

    private Match mMatch;
    /**
     * Holds the current single request or polling chain; loadData releases the previous one before
     * replacing it, and onDestroyView releases it when the view goes away.
     */
    private Disposable subscription;
    private EventsAdapter mAdapter;
    private RecyclerView recyclerView;
    private LinearLayoutManager mLayoutManager;
    private ClubTournament mClubTournament;

    /**
     * Reads the MatchEvent stored as the clicked view's tag and opens a share dialog for it; a
     * view without a tag does nothing. The title comes from the current match state, e.g.
     * nicknames A and B with scores 2 and 1 give "A 2 - 1 B", and the body is the event's comment.
     */
    private View.OnClickListener shareOnClickListener = new View.OnClickListener() {
        public void onClick(View view) {
            MatchEvent event = (MatchEvent) view.getTag();
            if (event != null) {

                String title = mMatch.homeTeam.nickname + " " + mMatch.homeTeam.score + " - " + mMatch.awayTeam.score + " " + mMatch.awayTeam.nickname;
                final ShareDialogFragment shareDialogFragment = ShareDialogFragment.newInstance(new ShareData.Builder()
                        .setTitle(title)
                        .setBody(event.event_comment)
                        .addLinkMarket()
                        .build());
                shareDialogFragment.show(getChildFragmentManager(), "ShareDialogFragment");
            }
        }
    };

    /**
     * Guarded because loadData reads mMatch.match_id and mMatch.isToday() without a check, so with
     * no match in the arguments a refresh does nothing.
     */
    private SwipeRefreshLayout.OnRefreshListener onRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            if (mMatch != null)
                loadData();
        }
    };

    @Override
    protected String getPageName() {
        return "live";
    }

    /**
     * Packs both values into the arguments bundle so they travel with the fragment and are read
     * back in onCreate.
     */
    public static MatchCenterEventsFragment newInstance(Match match, ClubTournament clubTournament) {

        final Bundle args = new Bundle();
        args.putParcelable(PARAM_MATCH, match);
        args.putParcelable("clubTournament", clubTournament);
        final MatchCenterEventsFragment fragment = new MatchCenterEventsFragment();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mMatch = getArguments().getParcelable(PARAM_MATCH);
        // Created here rather than in onViewCreated, so the same adapter instance is set on the
        // list each time the view is recreated for this fragment.
        mAdapter = new EventsAdapter(mMatch);
        mClubTournament = getArguments().getParcelable("clubTournament");
    }

    private SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Posts the change to the layout's message queue instead of applying it at once, so each
     * spinner change runs on the UI thread after the current work, in the order the calls were
     * made.
     */
    private void setRefreshing(final boolean refresh) {
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(refresh);
            }
        });
    }

    private void loadData() {
        setRefreshing(true);

        SportfiveRxApplication.releaseDisposable(subscription);

        // Built once and resubscribed on every poll tick. onErrorResumeNext turns a failed request
        // into an empty MatchData, so the failure reaches onNext instead of onError and the
        // interval keeps running.
        final Single<MatchData> eventsRequest = SportfiveApi.getMediaCenterApiManager().getEventsWithConfig(mMatch.match_id).onErrorResumeNext(Single.just(new MatchData()));
        // Today's matches are polled; the interval's first tick fires at 0 seconds, so the first
        // request runs at once. switchMap drops a tick's request that is still running when the
        // next tick arrives, so an older response cannot overwrite a newer one.
        if (mMatch.isToday()) {
            // poll the events every 30 seconds while the match is today
            subscription = Observable.interval(0, 30, TimeUnit.SECONDS)
                    .switchMap(new Function<Long, ObservableSource<MatchData>>() {
                        @Override
                        public ObservableSource<MatchData> apply(Long tick) throws Exception {
                            return eventsRequest.toObservable();
                        }
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeWith(new DisposableObserver<MatchData>() {
                        @Override
                        public void onNext(MatchData data) {
                            // A failed tick (no events) keeps the events shown.
                            if (data.getMatchEvent() == null) {
                                setRefreshing(false);
                                return;
                            }
                            final List<MatchEvent> events = AppHelper.filterEvents(getApplicationContext(), data.getConfiguration(), mMatch, data.getMatchEvent());
                            // Compared before setData replaces the adapter's items, because
                            // afterwards the count would already equal events.size().
                            final boolean countChanged = mAdapter.getItemCount() != events.size();
                            mAdapter.setData(events);

                            if (countChanged) {
                                // With reverseLayout the highest position is drawn at the top, so
                                // this jumps to the last item whenever the count changes; e.g.
                                // going from 10 to 12 events scrolls to position 11. An unchanged
                                // count leaves the user's scroll position alone.
                                mLayoutManager.scrollToPosition(mAdapter.getItemCount() - 1);
                            }
                            setRefreshing(false);
                        }

                        @Override
                        public void onError(Throwable e) {
                            // Clears the spinner; failed requests are already turned into empty
                            // data above, so they do not come here, and reaching this callback
                            // ends the polling.
                            setRefreshing(false);
                        }

                        @Override
                        public void onComplete() {
                            // do nothing
                        }
                    });
        } else {
            // A match that is not today is fetched once; this Single has no error fallback, so a
            // failure goes to onError and the current list stays as it was.
            subscription = SportfiveApi.getMediaCenterApiManager().getEventsWithConfig(mMatch.match_id).observeOn(AndroidSchedulers.mainThread())
                    .subscribeWith(new DisposableSingleObserver<MatchData>() {
                        @Override
                        public void onSuccess(MatchData data) {
                            final List<MatchEvent> events = AppHelper.filterEvents(getApplicationContext(), data.getConfiguration(), mMatch, data.getMatchEvent());
                            mAdapter.setData(events);
                            setRefreshing(false);
                        }

                        @Override
                        public void onError(Throwable e) {
                            setRefreshing(false);
                        }
                    });
        }
    }

    @Override
    public void onDestroyView() {
        // Released here because the chain's callbacks use swipeRefreshLayout and the layout
        // manager, which belong to the view being destroyed.
        SportfiveRxApplication.releaseDisposable(subscription);
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // initialisation
        swipeRefreshLayout = view.findViewById(R.id.swipe_refresh_layout);
        AppHelper.initSwipeRefresh(swipeRefreshLayout, onRefreshListener);

        recyclerView = view.findViewById(R.id.recycler_view);
        mLayoutManager = new LinearLayoutManager(getActivity());
        mLayoutManager.setOrientation(RecyclerView.VERTICAL);
        // Reverse layout with stack-from-end puts position 0 at the bottom and fills from the
        // bottom edge, so the list reads upward from the first event; the scroll in the polling
        // path relies on this.
        mLayoutManager.setReverseLayout(true);
        mLayoutManager.setStackFromEnd(true);
        recyclerView.setLayoutManager(mLayoutManager);

        recyclerView.setAdapter(mAdapter);

        // Calling the listener directly starts the first load through the same null-match guard
        // that a swipe uses.
        onRefreshListener.onRefresh();
    }

    @Override
    protected Match getMatch() {
        return mMatch;
    }

    @Override
    public int getAdPageResourceId() {
        // Only DFB_POKAL and UCL tournaments have an ad page id here; any other type, or no
        // tournament in the arguments, gives 0.
        if (mClubTournament != null) {
            switch (mClubTournament.getType(getApplicationContext())) {
                case DFB_POKAL:
                    return R.string.ad_page_id_pokal_live_ticker;
                case UCL:
                    return R.string.ad_page_id_bundesliga_live_ticker;
            }
        }
        return 0;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_match_center_events;
    }
}
