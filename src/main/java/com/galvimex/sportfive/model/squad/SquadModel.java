/*
 * Holds one squad player's profile, card image addresses and figures as Gson reads them from JSON,
 * and carries them between Android components as a Parcelable. The Parcel constructor and
 * writeToParcel handle the nineteen fields in one fixed order: two strings, three ints, three
 * strings, then eleven ints. The getters only return stored values.
 */
package com.galvimex.sportfive.model.squad;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * A squad player with his season and career figures. position is "goalie", "defenseman",
 * "mid-fielder" or "forward"; height in cm, weight in kg.
 */
public class SquadModel implements Parcelable {

    @SerializedName("name")
    private String name;
    @SerializedName("position")
    private String position;
    /**
     * number, height, weight and every later count are primitive ints, so a missing or null JSON
     * value leaves 0, which a view cannot tell apart from a real 0.
     */
    @SerializedName("number")
    private int number;
    @SerializedName("height")
    private int height;
    @SerializedName("weight")
    private int weight;
    @SerializedName("portrait_image")
    private String portraitImage;
    @SerializedName("url_card_front")
    private String urlCardFront;
    @SerializedName("url_card_back")
    private String urlCardBack;
    @SerializedName("matches")
    private int matches;
    @SerializedName("goals")
    private int goals;
    @SerializedName("career_matches")
    private int careerMatches;
    @SerializedName("career_goals")
    private int careerGoals;
    @SerializedName("assists")
    private int assists;
    @SerializedName("yellow")
    private int yellow;
    @SerializedName("yellow_red")
    private int yellowRed;
    @SerializedName("red")
    private int red;
    @SerializedName("substitutions_in")
    private int substitutionsIn;
    @SerializedName("substitutions_out")
    private int substitutionsOut;
    @SerializedName("minutes_played")
    private int minutesPlayed;

    /**
     * Declared because the Parcel constructor would otherwise leave the class without a no-arg
     * constructor, which Gson uses to create instances.
     */
    public SquadModel() {
    }

    public String getName() {
        return name;
    }

    public String getPosition() {
        return position;
    }

    public int getNumberInt() {
        return number;
    }

    public int getHeightInt() {
        return height;
    }

    public int getWeightInt() {
        return weight;
    }

    public String getPotraitImage() {
        return portraitImage;
    }

    public String getUrlCardFront() {
        return urlCardFront;
    }

    public String getUrlCardBack() {
        return urlCardBack;
    }

    public int getMatches() {
        return matches;
    }

    public int getGoals() {
        return goals;
    }

    public int getCareerMatches() {
        return careerMatches;
    }

    public int getCareerGoals() {
        return careerGoals;
    }

    public int getAssists() {
        return assists;
    }

    public int getYellow() {
        return yellow;
    }

    public int getYellowRed() {
        return yellowRed;
    }

    public int getRed() {
        return red;
    }

    public int getSubstitutionsIn() {
        return substitutionsIn;
    }

    public int getSubstitutionsOut() {
        return substitutionsOut;
    }

    public int getMinutesPlayed() {
        return minutesPlayed;
    }

    /**
     * Must read the same types in the same order that writeToParcel writes them. A Parcel holds no
     * field names, so a swapped pair such as goals and careerGoals would silently exchange values,
     * and a string read where an int was written would misalign every value after it.
     */
    protected SquadModel(Parcel in) {
        name = in.readString();
        position = in.readString();
        number = in.readInt();
        height = in.readInt();
        weight = in.readInt();
        portraitImage = in.readString();
        urlCardFront = in.readString();
        urlCardBack = in.readString();
        matches = in.readInt();
        goals = in.readInt();
        careerMatches = in.readInt();
        careerGoals = in.readInt();
        assists = in.readInt();
        yellow = in.readInt();
        yellowRed = in.readInt();
        red = in.readInt();
        substitutionsIn = in.readInt();
        substitutionsOut = in.readInt();
        minutesPlayed = in.readInt();
    }

    /**
     * A new field has to be added here and in the Parcel constructor at the same position; flags
     * are not used.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(position);
        dest.writeInt(number);
        dest.writeInt(height);
        dest.writeInt(weight);
        dest.writeString(portraitImage);
        dest.writeString(urlCardFront);
        dest.writeString(urlCardBack);
        dest.writeInt(matches);
        dest.writeInt(goals);
        dest.writeInt(careerMatches);
        dest.writeInt(careerGoals);
        dest.writeInt(assists);
        dest.writeInt(yellow);
        dest.writeInt(yellowRed);
        dest.writeInt(red);
        dest.writeInt(substitutionsIn);
        dest.writeInt(substitutionsOut);
        dest.writeInt(minutesPlayed);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android's Parcelable mechanism looks up this static CREATOR field to rebuild instances and
     * arrays, for example when a SquadModel travels in an Intent extra or a Bundle.
     */
    public static final Creator<SquadModel> CREATOR = new Creator<SquadModel>() {
        @Override
        public SquadModel createFromParcel(Parcel in) {
            return new SquadModel(in);
        }

        @Override
        public SquadModel[] newArray(int size) {
            return new SquadModel[size];
        }
    };
}
