/*
 * Shows the club's news as a paged, pull-to-refresh list with an ad banner. onViewCreated wires
 * the swipe gesture and the adapter's pagination callback to two listeners, and both end in
 * loadData. loadData requests one page from the media center API for the club id and delivers the
 * result on the main thread, where page 1 replaces the adapter's data and later pages are
 * appended. Only one news request is kept at a time in newsSubscription, and onDestroyView
 * releases it.
 */
package com.galvimex.andduisburg.fragment;

import android.os.Bundle;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.galvimex.andduisburg.R;
import com.galvimex.andduisburg.adapter.NewsListAdapter;
import com.galvimex.andduisburg.util.AppHelper;
import com.galvimex.andsportfive.adapter.BaseAdapterWithLoader;
import com.galvimex.andsportfive.bo.match.Match;
import com.galvimex.andsportfive.util.FirebaseAnalyticsUtils;
import com.galvimex.rxmaster.SportfiveApi;
import com.galvimex.rxmaster.SportfiveRxApplication;
import com.galvimex.sportfive.model.news.NewsContainer;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.observers.DisposableSingleObserver;

import java.util.ArrayList;
import java.util.List;

public class NewsListFragment extends BaseAdFragment {

    public static final String SQUAD = "SQUAD";
    private static final String PARAM_FEEDS_TYPE = "PARAM_FEEDS_TYPE";

    private SwipeRefreshLayout swipeRefreshLayout;

    private NewsListAdapter adapter;
    private ArrayList<Match> matches = new ArrayList<>();
    private String newsType;

    /**
     * Of these handles, only newsSubscription is assigned here; loadData and onDestroyView release
     * it.
     */
    private Disposable homeStreamSubscription, newsSubscription, teamMatchesSubscription;

    public static NewsListFragment newInstance() {

        Bundle args = new Bundle();

        NewsListFragment fragment = new NewsListFragment();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The feed type is read from the arguments and handed to the adapter, which is built here
        // so it already exists when onViewCreated attaches it.
        newsType = getArguments().getString(PARAM_FEEDS_TYPE);
        adapter = new NewsListAdapter(newsType);
        FirebaseAnalyticsUtils.INSTANCE.trackScreen(getActivity(), "/news/index");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.news_list_fragment;
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        swipeRefreshLayout = view.findViewById(R.id.swipe_refresh_layout);
        // swipeRefreshLayout must be assigned before the first onRefresh call below, because
        // loadData immediately posts a refreshing change to it.
        AppHelper.initSwipeRefresh(swipeRefreshLayout, onRefreshListener);

        RecyclerView recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(adapter);

        adapter.setPaginationListener(paginationListener);
        // The first page is loaded by calling the refresh listener directly, so the initial load
        // takes the same path as a pull gesture.
        onRefreshListener.onRefresh();

        showBannerAndToaster();
    }

    private BaseAdapterWithLoader.OnPaginationListener paginationListener = new BaseAdapterWithLoader.OnPaginationListener() {
        @Override
        public void onPagination() {
            // The next page comes from the item count using integer division: with 20 items at 10
            // per page this requests page 3, and with 25 items it also requests page 3.
            int page = adapter.getTotalCount() / adapter.getItemsPerPageCount() + 1;
            loadData(page, adapter.getItemsPerPageCount());
        }
    };

    private SwipeRefreshLayout.OnRefreshListener onRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            // A refresh always restarts at page 1, which loadData treats as replacing the list
            // rather than appending to it.
            loadData(1, adapter.getItemsPerPageCount());
        }
    };

    private void setRefreshing(final boolean isRefreshing) {
        // The change is queued on the view's UI-thread message queue rather than applied inline,
        // so it runs after the current pass.
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(isRefreshing);
            }
        });
    }

    @Override
    public void onDestroyView() {
        // The pending news request is released before the view is torn down, so a late response
        // does not reach the old list and swipe layout.
        SportfiveRxApplication.releaseDisposable(newsSubscription);
        super.onDestroyView();
    }

    private void loadData(final int page, final int itemsPerPage) {
        setRefreshing(true);

        // Any earlier request is released before the new one is stored, so a refresh started
        // during pagination drops the older page instead of appending it to the fresh list.
        SportfiveRxApplication.releaseDisposable(newsSubscription);
        newsSubscription = SportfiveApi.getMediaCenterApiManager()
                .getNews(getString(R.string.club_id_duisburg), page, itemsPerPage)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableSingleObserver<NewsContainer>() {
                    @Override
                    public void onSuccess(@io.reactivex.annotations.NonNull NewsContainer container) {
                        Log.d("zzz", "onNext:" + container);
                        // Page 1 means a refresh, so the list is replaced; any other page is a
                        // pagination result and is appended.
                        if (page == 1) {
                            adapter.setData(container.getNewsList());
                        } else {
                            adapter.addData(container.getNewsList());
                        }

                        setRefreshing(false);
                    }

                    @Override
                    public void onError(@io.reactivex.annotations.NonNull Throwable e) {
                        Log.d("zzz", "onError:" + e);
                        // A failed request only clears the indicator and keeps the current list,
                        // so the user can pull to retry.
                        setRefreshing(false);
                    }
                });
    }

    /**
     * Returns the index of the first match that started less than a day ago or is still to come.
     * For example, with one match two days old and a next one tomorrow, the result is 1.
     */
    private int getClosestMatch(List<Match> matches) {
        if (matches != null) {
            long currentTime = System.currentTimeMillis();
            for (int i = 0; i < matches.size(); i++) {
                // first match that started less than a day ago or lies in the future
                if (currentTime - matches.get(i).match_date.getTime() < DateUtils.DAY_IN_MILLIS) {
                    return i;
                }
            }

            // When every match is more than a day old, the last index is used, but only if that
            // match reports itself finished.
            if (!matches.isEmpty() && matches.get(matches.size() - 1).isFinished()) {
                return matches.size() - 1;
            }
        }

        // Null or empty input, or no recent match with an unfinished last match, falls back to the
        // first position.
        return 0;
    }

    @Override
    public int getAdPageResourceId() {
        return R.string.ad_page_id_news;
    }
}
