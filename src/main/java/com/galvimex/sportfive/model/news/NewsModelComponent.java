/*
 * Holds one body section of a news article as Gson reads it from JSON, and carries it between
 * Android components as a Parcelable. The Parcel constructor reads the fields in exactly the order
 * writeToParcel writes them: subhead, text, then the image list.
 */
package com.galvimex.sportfive.model.news;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * A section of an article body: optional subhead, HTML text and images.
 */
public class NewsModelComponent implements Parcelable {

    @SerializedName("subhead")
    private String subhead;
    @SerializedName("text_original")
    private String textOriginal;
    @SerializedName("images")
    private List<NewsModelImage> images = new ArrayList<>();

    /**
     * Needed because declaring the Parcel constructor removes the implicit no-arg one. Gson uses
     * this constructor, so the empty images initializer runs when the JSON has no images key.
     */
    public NewsModelComponent() {
    }

    public String getSubhead() {
        return subhead;
    }

    /**
     * Text as HTML.
     */
    public String getTextOriginal() {
        return textOriginal;
    }

    public List<NewsModelImage> getNewsModelImages() {
        return images;
    }

    protected NewsModelComponent(Parcel in) {
        subhead = in.readString();
        textOriginal = in.readString();
        // A null list written by writeTypedList comes back here as null, not as an empty list.
        images = in.createTypedArrayList(NewsModelImage.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(subhead);
        dest.writeString(textOriginal);
        dest.writeTypedList(images);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<NewsModelComponent> CREATOR = new Creator<NewsModelComponent>() {
        @Override
        public NewsModelComponent createFromParcel(Parcel in) {
            return new NewsModelComponent(in);
        }

        @Override
        public NewsModelComponent[] newArray(int size) {
            return new NewsModelComponent[size];
        }
    };
}
