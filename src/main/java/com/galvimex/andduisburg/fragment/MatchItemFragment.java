/*
 * Shows one match (date or live state, team logos, full-time and half-time score) and keeps it
 * current by polling the match list every 30 seconds while the view exists, but only for matches
 * that are today or live. The match comes from the fragment arguments and is drawn once in
 * onViewCreated. Each poll result is searched for the same match id; a hit redraws the view, is
 * passed on to a parent MatchCenterContainerFragment, and then replaces the stored match. Polling
 * is stopped in onDestroyView and restarted from scratch in each onStart.
 */
package com.galvimex.andduisburg.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvimex.andduisburg.R;
import com.galvimex.andduisburg.activity.BaseMenuDuisburgActivity;
import com.galvimex.andduisburg.util.AppHelper;
import com.galvimex.andsportfive.bo.match.Match;
import com.galvimex.andsportfive.fragment.NetcoDataFragment;
import com.galvimex.rxmaster.SportfiveApi;
import com.galvimex.rxmaster.SportfiveRxApplication;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.observers.DisposableObserver;

import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class MatchItemFragment extends NetcoDataFragment {

    private static final String PARAM_MATCH = "param_match";

    /**
     * Starts as the argument match and is overwritten by each matching poll result, so it always
     * holds the last state that was drawn.
     */
    private Match match;
    /**
     * Subscription of the running poll; null until loadData runs.
     */
    private Disposable disposable;

    public static MatchItemFragment newInstance(Match match) {
        Bundle bundle = new Bundle();
        bundle.putParcelable(PARAM_MATCH, match);

        MatchItemFragment fragment = new MatchItemFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Relies on the fragment having been built through newInstance; without that bundle
        // getArguments() returns null and this line throws.
        match = getArguments().getParcelable(PARAM_MATCH);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_match_item;
    }

    @Override
    public void onDestroyView() {
        // Ends the poll together with the view, so no update tries to draw into a destroyed
        // layout.
        SportfiveRxApplication.releaseDisposable(disposable);
        super.onDestroyView();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity becomes the listener only if it implements UpdateMatchListener;
        // otherwise status changes are simply not reported.
        if (context instanceof UpdateMatchListener) {
            updateMatchListener = (UpdateMatchListener) context;
        }
    }

    @Override
    public void onDetach() {
        updateMatchListener = null;
        super.onDetach();

    }

    @Override
    public void onStart() {
        super.onStart();
        // Matches that are neither today nor live keep the state they were created with, and no
        // polling starts for them.
        if (match.isToday() || match.isLive()) {
            loadData();
        }
    }

    private void loadData() {
        // onStart can run again after onStop without onDestroyView, so any earlier poll is
        // released first to keep only one running.
        SportfiveRxApplication.releaseDisposable(disposable);
        // A failed request becomes an empty list, so the error never reaches the interval chain
        // and polling goes on with the next tick.
        Observable<List<Match>> observable = SportfiveApi.getMediaCenterApiManager()
                .getMatches(1, 1)
                .onErrorResumeNext(Single.just(Collections.<Match>emptyList()))
                .toObservable();

        // The interval fires at 0 s, 30 s, 60 s and so on, so the first request goes out at once.
        // switchMap subscribes to the request again on each tick and drops a reply still pending
        // from the previous tick; results are delivered on the main thread.
        disposable = Observable.interval(0, 30, TimeUnit.SECONDS)
                .switchMap(new Function<Long, ObservableSource<List<Match>>>() {
                    @Override
                    public ObservableSource<List<Match>> apply(Long tick) throws Exception {
                        return observable;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<List<Match>>() {
                    @Override
                    public void onNext(List<Match> matches) {
                        // Skips a result that arrives while no view is attached.
                        if (matches != null && getView() != null) {
                            for (Match m : matches) {
                                if (m.match_id == match.match_id) {
                                    fillMatchView(getView(), m);
                                    if (getParentFragment() instanceof MatchCenterContainerFragment) {
                                        ((MatchCenterContainerFragment) getParentFragment()).updateMatch(m);
                                    }
                                    // Compares the stored old state with the new one, so it must
                                    // run before match is replaced. It fires only when the match
                                    // leaves the after-formation state, for example true on the
                                    // previous poll and false now.
                                    if (match.isTimeAfterFormation()
                                            && !m.isTimeAfterFormation()
                                            && updateMatchListener != null) {
                                        updateMatchListener.onMatchStatusUpdated(m);
                                    }
                                    match = m;
                                }
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {}

                    @Override
                    public void onComplete() {}
                });
    }

    @Override public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // First draw uses the argument match before any poll result exists.
        fillMatchView(view, match);
    }

    /**
     * Redraws the whole item from one match; called both for the first draw and for every poll
     * hit, and does nothing if either argument is null.
     */
    private void fillMatchView(View view, final Match match) {
        if (match == null || view == null) {
            return;
        }
        TextView datetime = view.findViewById(R.id.match_day_date);
        TextView separator = view.findViewById(R.id.score_separator);
        TextView homeScore = view.findViewById(R.id.match_score_home);
        TextView awayScore = view.findViewById(R.id.match_score_away);
        // The same view is refilled on every poll, so scores and separator are reset first;
        // otherwise a match that was postponed earlier would keep its scores hidden.
        awayScore.setVisibility(View.VISIBLE);
        homeScore.setVisibility(View.VISIBLE);
        separator.setText(R.string.score_separator);
        
        // A postponed match without a definite time shows no date or scores, only the postponed
        // text in the separator.
        if (match.isPostponed() && !match.isTimeDefinite()) {
            datetime.setText(null);
            awayScore.setVisibility(View.INVISIBLE);
            homeScore.setVisibility(View.INVISIBLE);
            separator.setText(R.string.match_postponed);
        } else if (match.isTimeAssumed()) {
            datetime.setText(String.format(Locale.ENGLISH, "%s - %s",
                    AppHelper.getSimpleDateFormatDay().format(match.match_date),
                    getString(R.string.not_terminated)));
        } else if (match.isTimeDefinite()) {
            datetime.setText(AppHelper.getAppVideoSimpleDateFormat().format(match.match_date));
        } else {
            datetime.setText(String.format(Locale.ENGLISH, "%s - %s",
                    AppHelper.getSimpleDateFormatDay().format(match.match_date),
                    getString(R.string.not_terminated)));
        }

        AppHelper.loadLogo((ImageView) view.findViewById(R.id.home_logo), match.homeTeam);
        AppHelper.loadLogo((ImageView) view.findViewById(R.id.away_logo), match.awayTeam);

        TextView matchLive = view.findViewById(R.id.match_live);
        // Live matches show the live label in place of the date, and other matches show the date.
        if (match.isLive()) {
            matchLive.setVisibility(View.VISIBLE);
            datetime.setVisibility(View.GONE);
        } else {
            datetime.setVisibility(View.VISIBLE);
            matchLive.setVisibility(View.GONE);
        }
        // The half-time row needs a score and a non-negative first-period value for both teams, so
        // a negative period score hides it.
        if (match.hasScore() && match.homeTeam.scorePeriod1 >= 0 && match.awayTeam.scorePeriod1 >= 0) {
            view.findViewById(R.id.half_score).setVisibility(View.VISIBLE);
            ((TextView) view.findViewById(R.id.match_half_score_home)).setText(String.valueOf(match.homeTeam.scorePeriod1));
            ((TextView) view.findViewById(R.id.match_half_score_away)).setText(String.valueOf(match.awayTeam.scorePeriod1));

        } else {
            view.findViewById(R.id.half_score).setVisibility(View.GONE);
        }
        if (match.hasScore()) {
            homeScore.setText(String.valueOf(match.homeTeam.score));
            awayScore.setText(String.valueOf(match.awayTeam.score));
        } else {
            homeScore.setText(getString(R.string.no_score_exist));
            awayScore.setText(getString(R.string.no_score_exist));
        }

        // The tap target is only set while the home menu is active, and it opens the match center
        // for the match drawn here.
        if (getActivity() instanceof BaseMenuDuisburgActivity
                && ((BaseMenuDuisburgActivity)getActivity()).getCurrentMenu() == R.id.menu_home) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((BaseMenuDuisburgActivity)requireActivity()).replaceFragment(MatchCenterContainerFragment.newInstance(match),
                            "MATCH_CENTER_FRAGMENT", R.id.menu_match_center);
                }
            });
        }
    }

    /**
     * Implemented by the host activity to hear when a polled match leaves the after-formation
     * state.
     */
    public interface UpdateMatchListener {

        public void onMatchStatusUpdated(Match match);
    }

    private UpdateMatchListener updateMatchListener;
}
