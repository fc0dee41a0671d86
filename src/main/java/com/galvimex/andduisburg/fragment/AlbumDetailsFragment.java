/*
 * Shows the photos of one gallery album in a three-column grid, loaded page by page from the media
 * center API. newInstance stores the album id and title as arguments. onCreate builds the adapter
 * once, and onActivityCreated either restores the saved photo list or fetches page 1.
 * Pull-to-refresh and the adapter's pagination callback both go through requestAlbum, which keeps
 * one Disposable in subscription: it disposes the previous one before each request, and
 * onDestroyView disposes it again. Tapping a cell opens PhotoPagerFragment on the whole loaded
 * list, starting at that cell's position.
 */
package com.galvimex.andduisburg.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.galvimex.andduisburg.R;
import com.galvimex.andduisburg.util.AppHelper;
import com.galvimex.andsportfive.adapter.BasePaginationAdapter;
import com.galvimex.andsportfive.data.RequestManagerHelper;
import com.galvimex.andsportfive.fragment.NetcoDataFragment;
import com.galvimex.andsportfive.util.FirebaseAnalyticsUtils;
import com.galvimex.andsportfive.util.GlideUtils;
import com.galvimex.andsportfive.view.DividerItemDecoration;
import com.galvimex.andsportfive.view.FadeFullWidthImageView;
import com.galvimex.rxmaster.SportfiveApi;
import com.galvimex.rxmaster.SportfiveRxApplication;
import com.galvimex.sportfive.model.gallery.GalleryContainer;
import com.galvimex.sportfive.model.news.NewsModelImage;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.observers.DisposableSingleObserver;

import java.util.ArrayList;
import java.util.Locale;

public class AlbumDetailsFragment extends NetcoDataFragment implements View.OnClickListener {

    public static final String TAG_TITLE = "albumDetailTitle";
    public static final String TAG_FG = "AlbumDetailsFragment";
    public static final String TAG_LIST = "albumDetailList";

    /**
     * Argument key for the album id. requestAlbum reads it back with -1 as the fallback when the
     * argument is missing.
     */
    public static final String TAG_ID = "albumDetailId";

    private SwipeRefreshLayout mSwipeRefreshLayout;
    private PhotoAdapter mAdapter;
    private RecyclerView mRv;
    private String mAlbumTitle;

    private boolean isSavedState;

    /**
     * Holds the request now in flight. requestAlbum replaces it, and onDestroyView releases it so
     * no callback reaches a destroyed view.
     */
    private Disposable subscription;

    /**
     * The id and title travel as fragment arguments, so they survive fragment recreation; onCreate
     * and requestAlbum read them back.
     */
    public static AlbumDetailsFragment newInstance(long id, String title) {
        Bundle b = new Bundle();
        b.putLong(TAG_ID, id);
        b.putString(TAG_TITLE, title);
        AlbumDetailsFragment f = new AlbumDetailsFragment();
        f.setArguments(b);
        return f;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAlbumTitle = getArguments().getString(TAG_TITLE);

        // The adapter is built here rather than in onViewCreated, so its data outlives a destroyed
        // and recreated view. Its page requests are routed to mImplPagination.
        mAdapter = new PhotoAdapter();
        mAdapter.setPaginationListener(mImplPagination);
        // Locale.ENGLISH keeps the path format independent of the device locale; for example, a
        // title "Derby" gives "/bilder/Derby/index".
        FirebaseAnalyticsUtils.INSTANCE.trackScreen(getActivity(), String.format(Locale.ENGLISH, "/bilder/%s/index", mAlbumTitle));
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mSwipeRefreshLayout = view.findViewById(R.id.srl_list);
        AppHelper.initSwipeRefresh(mSwipeRefreshLayout, mOnRefreshListener);
        mRv = view.findViewById(R.id.rv_list);
        mRv.setHasFixedSize(true);
        // Vertical grid with 3 spans, so each row holds three photos.
        mRv.setLayoutManager(new GridLayoutManager(getActivity(), 3, GridLayoutManager.VERTICAL, false));
        int dimen = view.getContext().getResources().getDimensionPixelSize(R.dimen.m6);
        // The same m6 spacing is applied on all four sides of every cell.
        mRv.addItemDecoration(new DividerItemDecoration(dimen, dimen, dimen, dimen));
        // Must run before holders exist, because onCreateViewHolder attaches the listener only
        // when it inflates a view.
        mAdapter.setOnClickItem(this);
        mRv.addOnScrollListener(mScrollListenerList);
        mRv.setAdapter(mAdapter);

        TextView textView = view.findViewById(R.id.tv_title);
        textView.setText(mAlbumTitle);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.arrow_left);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toolbar arrow acts like the system back key for the host activity.
                getActivity().onBackPressed();
            }
        });
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A null bundle means a fresh start: show the spinner and fetch page 1. Otherwise the list
        // saved in onSaveInstanceState is put back without a network call.
        if (savedInstanceState == null) {
            // post defers setRefreshing to the view's message queue, so it runs after this
            // callback returns.
            mSwipeRefreshLayout.post(new Runnable() {
                @Override
                public void run() {
                    mSwipeRefreshLayout.setRefreshing(true);
                }
            });
            mOnRefreshListener.onRefresh();
        } else {
            ArrayList<NewsModelImage> list = savedInstanceState.getParcelableArrayList(TAG_LIST);
            mAdapter.setData(list);
        }
    }

    @Override
    public void onDestroyView() {
        SportfiveRxApplication.releaseDisposable(subscription);
        super.onDestroyView();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the photos loaded so far under TAG_LIST; onActivityCreated restores them.
        outState.putParcelableArrayList(TAG_LIST, mAdapter.getData());
        isSavedState = true;
    }

    @Override
    public void onClick(View v) {
        // The tag is the adapter position stored in onBindViewHolder as a boxed Integer; the cast
        // unboxes it.
        int pos = (int) v.getTag();
        // Shown through the child fragment manager, so the pager dialog is tied to this fragment's
        // lifecycle.
        PhotoPagerFragment.newInstance(mAdapter.getData(), pos, mAlbumTitle).show(getChildFragmentManager(), "PhotoPagerFragment");
    }

    private BasePaginationAdapter.OnPaginationListener mImplPagination = new BasePaginationAdapter.OnPaginationListener() {
        @Override
        public void onPagination(int currentPage) {
            mSwipeRefreshLayout.post(new Runnable() {
                @Override
                public void run() {
                    mSwipeRefreshLayout.setRefreshing(true);
                }
            });
            requestAlbum(currentPage);
        }
    };
    private RecyclerView.OnScrollListener mScrollListenerList = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
        }
    };
    private SwipeRefreshLayout.OnRefreshListener mOnRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            // A refresh always restarts at page 1, and requestAlbum then replaces the adapter's
            // data instead of appending to it.
            requestAlbum(1);
        }
    };

    private void requestAlbum(int page) {
        long id = getArguments().getLong(TAG_ID, -1);
        final Bundle b = RequestManagerHelper.getAlbumBundle(id, page);
        if (page == 1) {
            b.putBoolean("force_refresh", true);
        }
        // Disposing the previous request first means, for example, that a refresh during a pending
        // page 3 cancels page 3, so its images cannot be appended afterwards.
        SportfiveRxApplication.releaseDisposable(subscription);
        // observeOn moves the callbacks to the main thread, because they touch the adapter and the
        // SwipeRefreshLayout.
        subscription = SportfiveApi.getMediaCenterApiManager()
                .getGalleryDetail(getString(R.string.club_id_duisburg), id, page)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableSingleObserver<GalleryContainer>() {
                    @Override
                    public void onSuccess(GalleryContainer galleryContainer) {
                        Log.d("zzz", "onNext() called with: galleryContainer = [" + galleryContainer.getImages() + "]");
                        // Page 1 (first load or refresh) replaces the list; later pages append.
                        if (page == 1) {
                            mAdapter.setData(galleryContainer.getImages());
                        } else {
                            mAdapter.addData(galleryContainer.getImages());
                        }
                        // The spinner is stopped on success and, in onError, on failure, so it
                        // cannot stay on after a request ends.
                        mSwipeRefreshLayout.setRefreshing(false);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // On error the photos already shown are left as they are.
                        mSwipeRefreshLayout.setRefreshing(false);
                    }
                });
    }

    /**
     * Paging state and the data list live in BasePaginationAdapter; this subclass adds inflation,
     * binding and click wiring.
     */
    private static class PhotoAdapter extends BasePaginationAdapter<NewsModelImage, PhotoAdapter.PhotoHolder> {
        public static final String TAG_PICASSO = "tagPhotoAdapter";

        private View.OnClickListener mOnClickListener;

        public void setOnClickItem(View.OnClickListener listener) {
            mOnClickListener = listener;
        }

        @Override
        public PhotoHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_album_details, parent, false);
            v.setOnClickListener(mOnClickListener);
            return new PhotoHolder(v);
        }

        @Override
        public void onBindViewHolder(PhotoHolder holder, int position) {
            // The superclass bind runs first, so the base adapter's own per-position handling
            // happens before this binding.
            super.onBindViewHolder(holder, position);
            NewsModelImage photo = getItem(position);
            // Stores the position, which onClick reads back to open the pager at this photo.
            holder.itemView.setTag(position);
            // Loads the photo center-cropped, with the logo as placeholder.
            GlideUtils.loadCenterCrop(holder.iv, photo.getUrl(), R.drawable.logo, true);
        }

        @Override
        protected int getLimit() {
            // Returned to the base adapter as its limit value.
            return 25;
        }

        protected static class PhotoHolder extends RecyclerView.ViewHolder {
            private FadeFullWidthImageView iv;

            public PhotoHolder(View itemView) {
                super(itemView);
                iv = itemView.findViewById(R.id.iv_item);
            }
        }

    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_album_details;
    }

}
