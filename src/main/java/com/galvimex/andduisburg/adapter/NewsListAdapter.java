/*
 * Shows a paged news list. Every loaded item is kept in mNews, but only mFilteredNews is shown:
 * the items whose category is not in the disabled-filter set from PreferenceUtils. setData
 * replaces the list and addData appends a page, and each clears the inherited mIsLoading flag only
 * when a full page of 25 arrived, then refilters. If filtering leaves nothing and no load is
 * running, filterData sets the flag and asks the pagination listener for more. Tapping a row opens
 * details for that single item.
 */
package com.galvimex.andduisburg.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.galvimex.andduisburg.R;
import com.galvimex.andduisburg.activity.NewsDetailsActivity;
import com.galvimex.andsportfive.adapter.BaseAdapterWithLoader;
import com.galvimex.andsportfive.util.PreferenceUtils;
import com.galvimex.sportfive.model.news.NewsModel;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class NewsListAdapter extends BaseAdapterWithLoader {
    private final SimpleDateFormat mDateFormat = new SimpleDateFormat("EEEE, dd.MM.yy ", Locale.GERMAN);
    private final String mType;
    private List<NewsModel> mNews;
    private List<NewsModel> mFilteredNews;

    public NewsListAdapter(String type) {
        mType = type;
    }

    public void setData(List<NewsModel> news) {
        mNews = news;
        if (news != null) {
            // A short page leaves mIsLoading as it was. For example, 10 items do not clear it, so
            // filterData will not request another page.
            if (news.size() >= getItemsPerPageCount()) {
                mIsLoading = false;
            }
        }
        filterData();
    }

    public void addData(List<NewsModel> news) {
        if (mNews == null) {
            mNews = new ArrayList<>();
        }
        // A null page counts as empty, which never clears the loading flag.
        if (news == null) {
            news = new ArrayList<>();
        }
        mNews.addAll(news);
        if (news.size() >= getItemsPerPageCount()) {
            mIsLoading = false;
        }
        filterData();
    }

    public void filterData() {
        if (mNews != null) {
            if (mFilteredNews == null) {
                mFilteredNews = new ArrayList<>();
            }
            mFilteredNews.clear();
            Set<String> disabledNewsFilters = PreferenceUtils.getDisabledNewsFilters();
            // A null or empty disabled set means every item is shown.
            if (disabledNewsFilters != null && !disabledNewsFilters.isEmpty()) {
                for (NewsModel model: mNews) {
                    if (!disabledNewsFilters.contains(model.getCategory())) {
                        mFilteredNews.add(model);
                    }
                }
            } else {
                mFilteredNews.addAll(mNews);
            }
        }
        // Example: a full page of 25 items all in disabled categories leaves the filtered list
        // empty with loading cleared, so the next page is requested right away. This repeats until
        // an item passes the filter or a short page keeps the flag set.
        if (mFilteredNews != null && mFilteredNews.isEmpty() && !mIsLoading && mOnPaginationListener != null) {
            mIsLoading = true;
            mOnPaginationListener.onPagination();
        }
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_home_news, parent, false);
        return new NewsHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        final NewsHolder newsHolder = (NewsHolder) holder;
        final Context context = holder.itemView.getContext();
        // Positions index mFilteredNews, not mNews, to match getItemCount.
        final NewsModel news = mFilteredNews.get(position);
        final SimpleDateFormat format = new SimpleDateFormat("EEEE dd.MM.yyyy", Locale.GERMAN);

        if(news.getDate() != null){
            // Renders as the German weekday name, then dd.MM.yyyy, a pipe, and the category.
            newsHolder.newsDate.setText(String.format(Locale.GERMAN, "%s | %s", format.format(news.getDate()), news.getCategory()));
        } else {
            newsHolder.newsDate.setText(null);
        }
        newsHolder.newsTitle.setText(news.getNewsModelTeaser().getTitle());

        // Stays null when the teaser has no images. Glide is still called with null so a recycled
        // view's earlier load is replaced rather than left showing.
        String imageUrl = null;
        if(!news.getNewsModelTeaser().getNewsModelImages().isEmpty()){
            imageUrl = news.getNewsModelTeaser().getNewsModelImages().get(0).getUrl();
        }

        Glide.with(context)
                .load(imageUrl)
                .dontAnimate()
                .into(newsHolder.newsImage);
        newsHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A one-element list with index 0 means the detail screen gets only this item.
                final List<NewsModel> list = new ArrayList<>();
                list.add(news);

                Intent intent = NewsDetailsActivity.getLaunchIntent(context, list, 0, null);
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mFilteredNews != null ? mFilteredNews.size() : 0;
    }

    /**
     * Counts all loaded items, including those hidden by the filter.
     */
    public int getTotalCount() {
        return mNews != null ? mNews.size() : 0;
    }

    @Override
    public int getItemsPerPageCount() {
        // Both setData and addData compare the size of an incoming page against this value to
        // decide whether to clear the loading flag.
        return 25;
    }

    static class NewsHolder extends RecyclerView.ViewHolder {
        public final TextView newsDate;
        public final TextView newsTitle;
        public final ImageView newsImage;

        public NewsHolder(View view) {
            super(view);
            newsDate = view.findViewById(R.id.date);
            newsTitle = view.findViewById(R.id.title);
            newsImage = view.findViewById(R.id.image);
        }
    }
}
