/*
 * Describes one image by URL and pixel size, filled by Gson from JSON and passed between Android
 * components as a Parcelable. It is also the element type of the image lists that
 * NewsModelComponent and NewsModelTeaser parcel through CREATOR.
 */
package com.galvimex.sportfive.model.news;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * An image of a news article or a gallery, with its size in pixels.
 */
public class NewsModelImage implements Parcelable {

    @SerializedName("url")
    private String url;
    /**
     * width and height stay 0 when the JSON lacks them, so a 0 can also mean the key was missing.
     */
    @SerializedName("width")
    private int width;
    @SerializedName("height")
    private int height;

    public NewsModelImage() {
    }

    public String getUrl() {
        return url;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /**
     * Reads url, width and height in the order writeToParcel writes them; changing one side alone
     * shifts every later value.
     */
    protected NewsModelImage(Parcel in) {
        url = in.readString();
        width = in.readInt();
        height = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(url);
        dest.writeInt(width);
        dest.writeInt(height);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<NewsModelImage> CREATOR = new Creator<NewsModelImage>() {
        @Override
        public NewsModelImage createFromParcel(Parcel in) {
            return new NewsModelImage(in);
        }

        @Override
        public NewsModelImage[] newArray(int size) {
            return new NewsModelImage[size];
        }
    };
}
