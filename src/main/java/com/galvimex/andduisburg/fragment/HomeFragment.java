/*
 * Shows a home screen with two parts: a paged strip of matches with previous/next buttons and a
 * day label, and a vertical news stream that refreshes on swipe and loads older pages as the list
 * reaches its end. onViewCreated binds the views and then starts both loads. Results are observed
 * on the main thread, and each load keeps its Disposable in a field. Starting a load of the same
 * kind releases the earlier subscription first, and onDestroyView releases both. Stream rows are
 * replaced when no "until" time is given and appended when one is.
 */
package com.galvimex.andduisburg.fragment;

import android.os.Bundle;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.galvimex.andduisburg.R;
import com.galvimex.andduisburg.adapter.HomeAdapter;
import com.galvimex.andduisburg.adapter.MatchesAdapter;
import com.galvimex.andduisburg.fragment.ad.AdToolbarFragment;
import com.galvimex.andduisburg.fragment.ad.BaseFCAAdFragment;
import com.galvimex.andduisburg.util.AppHelper;
import com.galvimex.andsportfive.adapter.BaseAdapterWithLoader;
import com.galvimex.andsportfive.bo.match.Match;
import com.galvimex.rxmaster.SportfiveApi;
import com.galvimex.rxmaster.SportfiveRxApplication;
import com.galvimex.sportfive.model.stream.StreamContainer;
import com.galvimex.sportfive.model.stream.StreamItemModel;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.observers.DisposableSingleObserver;

import java.util.List;
import java.util.Locale;

public class HomeFragment extends BaseFCAAdFragment {
    private final HomeAdapter adapter = new HomeAdapter();
    private SwipeRefreshLayout swipeRefreshLayout;
    private Disposable homeStreamSubscription;
    private Disposable teamMatchesSubscription;

    private ViewPager matchesPager;
    private View btnNext;
    private View btnPrev;
    private TextView matchDayName;

    /**
     * Attaches an empty arguments Bundle, so getArguments() is non-null even though nothing is
     * stored in it.
     */
    public static HomeFragment newInstance() {
        Bundle b = new Bundle();
        HomeFragment f = new HomeFragment();
        f.setArguments(b);
        return f;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_home;
    }

    /**
     * Posts the change to the layout's message queue instead of applying it at once, so it is safe
     * to call from onViewCreated before the layout has run and from the Rx callbacks.
     */
    private void setRefreshing(final boolean refreshing) {
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(refreshing);
            }
        });
    }

    /**
     * A swipe reloads from the top: passing null as the "until" time makes loadData replace the
     * adapter's rows rather than append to them.
     */
    private SwipeRefreshLayout.OnRefreshListener onRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            setRefreshing(true);
            loadData(null);
        }
    };

    /**
     * Asks for the page older than the last row shown by passing that row's time as "until", which
     * makes loadData append the result.
     */
    private BaseAdapterWithLoader.OnPaginationListener onPaginationListener = new BaseAdapterWithLoader.OnPaginationListener() {
        @Override
        public void onPagination() {
            loadData(adapter.getLastItemTime());
        }
    };

    /**
     * Both buttons share this listener, and the view id picks the direction. Example: on page 0,
     * pressing previous gives -1, which fails the bounds check, so nothing moves. The same happens
     * when pressing next on the last page.
     */
    private View.OnClickListener prevNextClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (matchesPager != null && matchesPager.getAdapter() != null) {
                int pageDiff = 1;
                if (v.getId() == R.id.btn_previous) {
                    pageDiff = -1;
                }
                int nextPage = matchesPager.getCurrentItem() + pageDiff;
                if (nextPage >= 0 && nextPage < matchesPager.getAdapter().getCount()) {
                    matchesPager.setCurrentItem(nextPage, true);
                }
            }
        }
    };

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        matchesPager = view.findViewById(R.id.matches_view_pager);
        btnNext = view.findViewById(R.id.btn_next);
        btnPrev = view.findViewById(R.id.btn_previous);
        matchDayName = view.findViewById(R.id.match_day_name);
        btnPrev.setOnClickListener(prevNextClickListener);
        btnNext.setOnClickListener(prevNextClickListener);
        RecyclerView recyclerView = view.findViewById(R.id.recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        adapter.setPaginationListener(onPaginationListener);

        // The ad toolbar fragment is added only when the inflated layout contains its container.
        View adToolbarContainer = view.findViewById(R.id.toolbar_ad_container);
        if (adToolbarContainer != null) {
            getChildFragmentManager().beginTransaction()
                    .replace(R.id.toolbar_ad_container, AdToolbarFragment.newInstance(getResources().getInteger(R.integer.ad_toolbar_format_id)))
                    .commit();
        }
        showBannerAndToaster();

        swipeRefreshLayout = view.findViewById(R.id.home_swipe_refresh_layout);
        AppHelper.initSwipeRefresh(swipeRefreshLayout, onRefreshListener);
        // Calls the listener directly, so the first stream load runs the same path as a swipe: the
        // spinner is shown and the rows are replaced.
        onRefreshListener.onRefresh();
        loadMatches();
    }

    @Override
    public void onDestroyView() {
        // Releases pending requests before the views go away, because their callbacks write to the
        // adapter, the pager and the buttons.
        SportfiveRxApplication.releaseDisposable(homeStreamSubscription);
        SportfiveRxApplication.releaseDisposable(teamMatchesSubscription);
        super.onDestroyView();
    }

    private void loadMatches() {
        // Keeps at most one match request alive in this field.
        SportfiveRxApplication.releaseDisposable(teamMatchesSubscription);
        teamMatchesSubscription = SportfiveApi
                .getMediaCenterApiManager()
                .getMatches()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableSingleObserver<List<Match>>() {
                    @Override
                    public void onSuccess(final List<Match> matches) {
                        matchesPager.setAdapter(new MatchesAdapter(getChildFragmentManager(), matches));
                        matchesPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                            @Override
                            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                                // Hides "previous" on the first page and "next" on the last page.
                                // An empty list keeps "next" visible. The day label shows the
                                // tournament name and the match-day name of the page at this
                                // position.
                                if (position == 0) {
                                    btnPrev.setVisibility(View.INVISIBLE);
                                } else {
                                    btnPrev.setVisibility(View.VISIBLE);
                                }
                                if (matches != null && (matches.size() <= 0 || position != matches.size() - 1)) {
                                    btnNext.setVisibility(View.VISIBLE);
                                } else {
                                    btnNext.setVisibility(View.INVISIBLE);
                                }
                                if (matches != null) {
                                    Match match = matches.get(position);
                                    if (match != null) {
                                        matchDayName.setText(String.format(Locale.GERMAN, "%s, %s", match.tournament_name, AppHelper.getMatchDayName(getContext(), matches.get(position))));
                                    }
                                }
                            }

                            @Override
                            public void onPageSelected(int position) {

                            }

                            @Override
                            public void onPageScrollStateChanged(int state) {

                            }
                        });
                        // Jumps to the chosen match without animation, so the strip opens on that
                        // match and does not scroll to it.
                        int currentMatch = getClosestMatch(matches);
                        matchesPager.setCurrentItem(currentMatch, false);
                    }

                    @Override
                    public void onError(Throwable e) {

                    }
                });
    }

    private void loadData(String time) {
        // On a swipe refresh the spinner is already on; calling this again is harmless and also
        // covers pagination loads.
        setRefreshing(true);
        final Bundle result = new Bundle();
        result.putString("until", time);
        // A new stream request releases the one still pending, so a refresh started during
        // pagination takes over the same field.
        SportfiveRxApplication.releaseDisposable(homeStreamSubscription);
        homeStreamSubscription = SportfiveApi
                .getMediaCenterApiManager()
                .getHomeStream(getString(R.string.club_id_duisburg), time)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableSingleObserver<StreamContainer>() {
                    @Override
                    public void onSuccess(StreamContainer value) {
                        List<StreamItemModel> items = value.getStreamItemModels();
                        // A refresh (no until) replaces the rows, and a next page is appended.
                        if (time == null) {
                            adapter.setData(items);
                        } else {
                            adapter.addData(items);
                        }
                        setRefreshing(false);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Errors are only logged; the spinner is still turned off so the screen
                        // does not stay in the loading state.
                        Log.d("zzz", "onError:" + e);
                        setRefreshing(false);
                    }
                });
    }

    // First match less than a day in the past, else the last one if finished, else the first one.
    private int getClosestMatch(List<Match> items) {
        if (items != null) {
            long currentTime = System.currentTimeMillis();
            for (int i = 0; i < items.size(); i++) {
                // Any future match also passes, because its difference is negative. Example: with
                // matches 3 days ago, 10 hours ago and in 2 days, index 0 gives 3 days (not less
                // than one day), and index 1 gives 10 hours, so 1 is returned.
                if (currentTime - items.get(i).match_date.getTime() < DateUtils.DAY_IN_MILLIS) {
                    return i;
                }
            }
            if (!items.isEmpty() && items.get(items.size() - 1).isFinished()) {
                return items.size() - 1;
            }
        }
        // A null or empty list, or one whose last match is not finished while every match is more
        // than a day old, falls back to the first page.
        return 0;
    }

    @Override
    public int getAdPageResourceId() {
        return R.string.ad_page_id_home;
    }
}
