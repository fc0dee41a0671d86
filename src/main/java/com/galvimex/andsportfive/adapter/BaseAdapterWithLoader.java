package com.galvimex.andsportfive.adapter;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Adapter of an endless list. Subclasses own their items, view types and item count; this base
 * asks for the next page when the last row is bound.
 *
 * <p>mIsLoading is true while a page is pending. Binding the last row with no page pending, a
 * listener set and fewer than {@link #getLimitCount()} rows sets it and calls
 * {@link OnPaginationListener#onPagination()}. Subclasses clear it when a full page
 * ({@link #getItemsPerPageCount()} items) arrives; a shorter page leaves it set, which ends the
 * paging, as does a failed request until a new full page comes in.
 */
public abstract class BaseAdapterWithLoader extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface OnPaginationListener {
        void onPagination();
    }

    protected boolean mIsLoading;

    protected OnPaginationListener mOnPaginationListener;

    public void setPaginationListener(OnPaginationListener listener) {
        mOnPaginationListener = listener;
    }

    /**
     * Page size of the list's requests.
     */
    public int getItemsPerPageCount() {
        return 20;
    }

    /**
     * Most rows the list loads; no page is asked for beyond it.
     */
    public int getLimitCount() {
        return Integer.MAX_VALUE;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (position == getItemCount() - 1 && !mIsLoading && mOnPaginationListener != null
                && getItemCount() < getLimitCount()) {
            mIsLoading = true;
            mOnPaginationListener.onPagination();
        }
    }
}
