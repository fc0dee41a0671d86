package com.galvimex.andsportfive.adapter;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter of a list loaded in pages of {@link #getLimit()} items.
 *
 * <p>setData replaces the rows, addData appends them. When the last row is bound and the last
 * page received was full, {@link OnPaginationListener#onPagination(int)} asks for page
 * {@code size / limit + 1} (pages count from 1), once until the next setData or addData.
 */
public abstract class BasePaginationAdapter<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    public interface OnPaginationListener {
        void onPagination(int page);
    }

    private final ArrayList<T> mData = new ArrayList<>();
    private OnPaginationListener mPaginationListener;
    private boolean mHasMore;
    private boolean mIsLoading;

    /**
     * Page size.
     */
    protected abstract int getLimit();

    public void setPaginationListener(OnPaginationListener listener) {
        mPaginationListener = listener;
    }

    /**
     * Replaces the rows; null clears them.
     */
    public void setData(List<T> data) {
        mData.clear();
        onPageReceived(data);
        notifyDataSetChanged();
    }

    /**
     * Appends a page; null counts as an empty page.
     */
    public void addData(List<T> data) {
        final int start = mData.size();
        onPageReceived(data);
        notifyItemRangeInserted(start, mData.size() - start);
    }

    /**
     * The rows themselves (never null), for saving and handing on.
     */
    public ArrayList<T> getData() {
        return mData;
    }

    public T getItem(int position) {
        return mData.get(position);
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        if (position == mData.size() - 1 && mHasMore && !mIsLoading && mPaginationListener != null) {
            mIsLoading = true;
            mPaginationListener.onPagination(mData.size() / getLimit() + 1);
        }
    }

    private void onPageReceived(List<T> data) {
        if (data != null) {
            mData.addAll(data);
        }
        mHasMore = data != null && data.size() >= getLimit();
        mIsLoading = false;
    }
}
