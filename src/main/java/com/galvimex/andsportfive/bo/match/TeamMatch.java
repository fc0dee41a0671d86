/*
 * Holds one side of a match, read from JSON through the SerializedName keys and passed between
 * Android components as a Parcel. The parcel constructor reads the seven fields in the same order
 * writeToParcel writes them.
 */
package com.galvimex.andsportfive.bo.match;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * One side of a match. Scores are -1 while there is none.
 */
public class TeamMatch implements Parcelable {

    @SerializedName("team_id")
    public long teamId;
    @SerializedName("club_id")
    public int clubId;
    @SerializedName("name")
    public String name;
    @SerializedName("nickname")
    public String nickname;
    @SerializedName("logo_medium")
    public String logoMedium;
    /**
     * The -1 survives when the JSON has no score key, because Gson creates the object through the
     * no-arg constructor, which runs this initializer first.
     */
    @SerializedName("score")
    public int score = -1;
    /**
     * Half-time score.
     */
    @SerializedName("score_period1")
    public int scorePeriod1 = -1;

    public TeamMatch() {
    }

    /**
     * Reads must mirror writeToParcel: a long, an int, three strings, then both scores. Changing
     * either side alone shifts every later field.
     */
    protected TeamMatch(Parcel in) {
        teamId = in.readLong();
        clubId = in.readInt();
        name = in.readString();
        nickname = in.readString();
        logoMedium = in.readString();
        score = in.readInt();
        scorePeriod1 = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(teamId);
        dest.writeInt(clubId);
        dest.writeString(name);
        dest.writeString(nickname);
        dest.writeString(logoMedium);
        dest.writeInt(score);
        dest.writeInt(scorePeriod1);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android looks up this static CREATOR to rebuild a TeamMatch from a Parcel.
     */
    public static final Creator<TeamMatch> CREATOR = new Creator<TeamMatch>() {
        @Override
        public TeamMatch createFromParcel(Parcel in) {
            return new TeamMatch(in);
        }

        @Override
        public TeamMatch[] newArray(int size) {
            return new TeamMatch[size];
        }
    };
}
