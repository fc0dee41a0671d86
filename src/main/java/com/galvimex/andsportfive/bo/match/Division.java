package com.galvimex.andsportfive.bo.match;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * Stage of a match within its tournament: a cup round's name, or in European competitions the
 * round id (1 group stage, 2 last 32, 3 last 16, 4 quarter final, 5 semi final, 6 final).
 */
public class Division implements Parcelable {

    @SerializedName("id")
    public int id;
    @SerializedName("name")
    public String name;

    public Division() {
    }

    protected Division(Parcel in) {
        id = in.readInt();
        name = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Division> CREATOR = new Creator<Division>() {
        @Override
        public Division createFromParcel(Parcel in) {
            return new Division(in);
        }

        @Override
        public Division[] newArray(int size) {
            return new Division[size];
        }
    };
}
