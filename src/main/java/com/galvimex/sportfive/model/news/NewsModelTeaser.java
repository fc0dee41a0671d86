/*
 * Holds a news teaser's title, short text and images as Gson reads them, and carries them between
 * Android components as a Parcelable whose reading constructor mirrors writeToParcel field for
 * field.
 */
package com.galvimex.sportfive.model.news;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Teaser of a news article: title, short text and teaser images.
 */
public class NewsModelTeaser implements Parcelable {

    @SerializedName("title")
    private String title;
    @SerializedName("text")
    private String text;
    @SerializedName("images")
    private List<NewsModelImage> images = new ArrayList<>();

    /**
     * Kept because declaring the Parcel constructor removes the implicit one; with it Gson runs
     * the field initializer, so a missing images key yields an empty list.
     */
    public NewsModelTeaser() {
    }

    public String getTitle() {
        return title;
    }

    public String getText() {
        return text;
    }

    public List<NewsModelImage> getNewsModelImages() {
        return images;
    }

    protected NewsModelTeaser(Parcel in) {
        title = in.readString();
        text = in.readString();
        images = in.createTypedArrayList(NewsModelImage.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(text);
        // writeTypedList writes each image through NewsModelImage.writeToParcel, which matches
        // createTypedArrayList with NewsModelImage.CREATOR on the reading side.
        dest.writeTypedList(images);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<NewsModelTeaser> CREATOR = new Creator<NewsModelTeaser>() {
        @Override
        public NewsModelTeaser createFromParcel(Parcel in) {
            return new NewsModelTeaser(in);
        }

        @Override
        public NewsModelTeaser[] newArray(int size) {
            return new NewsModelTeaser[size];
        }
    };
}
