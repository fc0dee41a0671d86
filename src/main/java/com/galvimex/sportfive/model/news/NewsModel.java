/*
 * Holds a news article read by Gson, with the date converted by IsoDateAdapter, and carries it
 * between Android components as a Parcelable. In the parcel the date travels as a long through
 * IsoDateAdapter.toMillis and fromMillis, the teaser as a nested Parcelable and the components as
 * a typed list. The parcel constructor and writeToParcel must keep the same field order.
 */
package com.galvimex.sportfive.model.news;

import android.os.Parcel;
import android.os.Parcelable;

import com.galvimex.andsportfive.bo.IsoDateAdapter;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * A news article. date is an ISO-8601 string in JSON (see {@link IsoDateAdapter}).
 */
public class NewsModel implements Parcelable {

    @SerializedName("id")
    private long id;
    @SerializedName("url")
    private String url;
    @SerializedName("category")
    private String category;
    @SerializedName("date")
    @JsonAdapter(IsoDateAdapter.class)
    private Date date;
    /**
     * Starts non-null, so a response without a teaser still yields an object.
     */
    @SerializedName("teaser")
    private NewsModelTeaser teaser = new NewsModelTeaser();
    @SerializedName("components")
    private List<NewsModelComponent> components = new ArrayList<>();

    public NewsModel() {
    }

    public long getId() {
        return id;
    }

    /**
     * Web address of the article, used for sharing.
     */
    public String getUrl() {
        return url;
    }

    public String getCategory() {
        return category;
    }

    public Date getDate() {
        return date;
    }

    public NewsModelTeaser getNewsModelTeaser() {
        return teaser;
    }

    public List<NewsModelComponent> getNewsComponents() {
        return components;
    }

    protected NewsModel(Parcel in) {
        id = in.readLong();
        url = in.readString();
        category = in.readString();
        // Reads the long written at the same position by writeToParcel and turns it back into a
        // Date.
        date = IsoDateAdapter.fromMillis(in.readLong());
        // The teaser's class loader lets readParcelable create the NewsModelTeaser.
        teaser = in.readParcelable(NewsModelTeaser.class.getClassLoader());
        // Pairs with writeTypedList, which writes elements without class names, so the CREATOR
        // rebuilds each one.
        components = in.createTypedArrayList(NewsModelComponent.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(url);
        dest.writeString(category);
        dest.writeLong(IsoDateAdapter.toMillis(date));
        dest.writeParcelable(teaser, flags);
        dest.writeTypedList(components);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<NewsModel> CREATOR = new Creator<NewsModel>() {
        @Override
        public NewsModel createFromParcel(Parcel in) {
            return new NewsModel(in);
        }

        @Override
        public NewsModel[] newArray(int size) {
            return new NewsModel[size];
        }
    };
}
