/*
 * Holds a photo album read from JSON by Gson and carries it between Android components as a
 * Parcelable. The parcel constructor reads the fields in the order writeToParcel writes them.
 */
package com.galvimex.sportfive.model.gallery;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * A photo album.
 */
public class Gallery implements Parcelable {

    @SerializedName("id")
    private long id;
    @SerializedName("title")
    private String title;
    @SerializedName("thumbnail")
    private String thumbnail;
    @SerializedName("images_count")
    private int imagesCount;

    /**
     * Gson uses this no-argument constructor, so keys absent from the JSON leave field defaults.
     */
    public Gallery() {
    }

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public int getImagesCount() {
        return imagesCount;
    }

    /**
     * The read order must match writeToParcel. A field added in one place but not at the same
     * position in the other shifts values into the wrong fields.
     */
    protected Gallery(Parcel in) {
        id = in.readLong();
        title = in.readString();
        thumbnail = in.readString();
        imagesCount = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(title);
        dest.writeString(thumbnail);
        dest.writeInt(imagesCount);
    }

    @Override
    public int describeContents() {
        // 0 means the parcel holds no file descriptors.
        return 0;
    }

    public static final Creator<Gallery> CREATOR = new Creator<Gallery>() {
        @Override
        public Gallery createFromParcel(Parcel in) {
            return new Gallery(in);
        }

        @Override
        public Gallery[] newArray(int size) {
            return new Gallery[size];
        }
    };
}
