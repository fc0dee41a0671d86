/*
 * Lists all photo galleries in a vertical list and inherits the ad handling of BaseAdFragment. On
 * a first creation onActivityCreated starts the fetch through mOnRefreshListener; a recreated
 * fragment restores its list from saved state instead. The same listener serves swipe-to-refresh:
 * it replaces the whole adapter list and keeps one Disposable in galerySubscription, which it
 * disposes before each fetch and which onDestroyView disposes again. Tapping an album passes its
 * Gallery to the host PicturesActivity, which opens the album's details.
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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.galvimex.andduisburg.R;
import com.galvimex.andduisburg.activity.PicturesActivity;
import com.galvimex.andduisburg.util.AppHelper;
import com.galvimex.andsportfive.util.GlideUtils;
import com.galvimex.andsportfive.view.FadeFullWidthImageView;
import com.galvimex.rxmaster.SportfiveApi;
import com.galvimex.rxmaster.SportfiveRxApplication;
import com.galvimex.sportfive.model.gallery.Gallery;
import com.galvimex.sportfive.model.gallery.GalleryListContainer;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.observers.DisposableSingleObserver;

import java.util.ArrayList;
import java.util.List;

public class AlbumListFragment extends BaseAdFragment implements View.OnClickListener {

    public static final String TAG_LIST = "albumList";
    public static final String TAG_FG = "AlbumListFragment";

    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Created with the fragment instance rather than with its view, so the loaded list survives
     * view recreation.
     */
    private AlbumsAdapter mAdapter = new AlbumsAdapter();

    private RecyclerView mRv;

    /**
     * The gallery request now in flight; mOnRefreshListener and onDestroyView release it.
     */
    private Disposable galerySubscription;

    public static AlbumListFragment newInstance() {
        return new AlbumListFragment();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mSwipeRefreshLayout = view.findViewById(R.id.swipe_refresh_layout);
        AppHelper.initSwipeRefresh(mSwipeRefreshLayout, mOnRefreshListener);
        mRv = view.findViewById(R.id.rv_list);
        mRv.setHasFixedSize(true);
        mRv.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));

        // Set before setAdapter, because onCreateViewHolder attaches the listener only when it
        // inflates a view.
        mAdapter.setOnClickItem(this);
        mRv.addOnScrollListener(mScrollListenerList);
        mRv.setAdapter(mAdapter);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.arrow_left);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the details screen, the back arrow here closes the whole activity.
                getActivity().finish();
            }
        });

        // The no-argument call passes -1, so getAdPageResourceId is used. It returns 0 here, so 0
        // is not above 0 and the banner and toaster are removed rather than shown.
        showBannerAndToaster();
    }

    @Override
    public void onDestroyView() {
        SportfiveRxApplication.releaseDisposable(galerySubscription);
        // Detaches the scroll listener together with the view, and releases the request so its
        // callbacks cannot reach views that are gone.
        mRv.removeOnScrollListener(mScrollListenerList);
        super.onDestroyView();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // A null bundle means a first creation: show the spinner and fetch. Otherwise the list
        // saved under TAG_LIST is put back without a request.
        if (savedInstanceState == null) {
            mSwipeRefreshLayout.post(new Runnable() {
                @Override
                public void run() {
                    mSwipeRefreshLayout.setRefreshing(true);
                }
            });
            mOnRefreshListener.onRefresh();
        } else {
            ArrayList<Gallery> list = savedInstanceState.getParcelableArrayList(TAG_LIST);
            mAdapter.setData(list);

        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the adapter's list itself, which getData returns without copying.
        outState.putParcelableArrayList(TAG_LIST, mAdapter.getData());
    }

    @Override
    public void onClick(View v) {
        // onBindViewHolder sets the tag to the row's Gallery; the null check skips views that were
        // never bound.
        Object tag = v.getTag();
        if (tag != null) {
            // The host must be PicturesActivity, otherwise the cast below throws
            // ClassCastException.
            Gallery album = (Gallery) tag;
            ((PicturesActivity) getActivity()).showAlbumDetailsFragment(album);
        }
    }

    private RecyclerView.OnScrollListener mScrollListenerList = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
        }
    };
    private SwipeRefreshLayout.OnRefreshListener mOnRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            // Disposing first means repeated swipes leave only the newest request alive.
            SportfiveRxApplication.releaseDisposable(galerySubscription);
            galerySubscription = SportfiveApi.getMediaCenterApiManager().getGallery()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeWith(new DisposableSingleObserver<GalleryListContainer>() {
                        @Override
                        public void onSuccess(GalleryListContainer value) {
                            Log.d("zzz", "onNext:" + value);
                            // Replaces the whole list; a null galleries list leaves it empty,
                            // because setData skips null.
                            mAdapter.setData(value.getGalleries());
                            mSwipeRefreshLayout.setRefreshing(false);
                        }

                        @Override
                        public void onError(Throwable e) {
                            Log.d("zzz", "onError:" + e);
                            // A failed fetch keeps the albums already shown and only stops the
                            // spinner.
                            mSwipeRefreshLayout.setRefreshing(false);
                        }
                    });
        }
    };

    /**
     * A plain adapter that owns its list, with no paging.
     */
    private static class AlbumsAdapter extends RecyclerView.Adapter<AlbumsAdapter.AlbumHolder> {
        public static final String TAG_PICASSO = "tagAlbumsAdapter";

        private ArrayList<Gallery> mData = new ArrayList<>();

        /**
         * Clears the list and then copies the new items in, so a null argument gives an empty
         * list. notifyDataSetChanged then rebinds every row.
         */
        public void setData(List<Gallery> data) {
            mData.clear();
            if (data != null) {
                mData.addAll(data);
            }
            notifyDataSetChanged();
        }

        private View.OnClickListener mOnClickListener;

        public void setOnClickItem(View.OnClickListener listener) {
            mOnClickListener = listener;
        }

        @Override
        public AlbumHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_albums, parent, false);
            // Every inflated row shares the fragment's click listener.
            v.setOnClickListener(mOnClickListener);
            return new AlbumHolder(v);
        }

        @Override
        public void onBindViewHolder(AlbumHolder holder, int position) {
            Gallery album = getItem(position);
            // Stores the model itself, which onClick casts back to Gallery.
            holder.itemView.setTag(album);
            // String.valueOf is needed because setText with a bare int would treat the count as a
            // resource id.
            holder.tvCount.setText(String.valueOf(album.getImagesCount()));
            holder.tvTitle.setText(album.getTitle());
            GlideUtils.loadCenterCrop(holder.ivBg, album.getThumbnail(), R.drawable.logo, true);
        }

        public ArrayList<Gallery> getData() {
            // Returns the internal list, not a copy, so changes made through it change the
            // adapter's data.
            return mData;
        }

        public Gallery getItem(int position) {
            return mData.get(position);
        }

        @Override
        public int getItemCount() {
            return mData.size();
        }

        protected static class AlbumHolder extends RecyclerView.ViewHolder {
            private TextView tvTitle;
            private TextView tvCount;
            private FadeFullWidthImageView ivBg;

            public AlbumHolder(View itemView) {
                super(itemView);
                tvTitle = itemView.findViewById(R.id.tv_title);
                ivBg = itemView.findViewById(R.id.iv_bg);
                tvCount = itemView.findViewById(R.id.tv_count);
            }
        }

    }

    @Override
    public int getAdPageResourceId() {
        return 0;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_album_list;
    }

}
