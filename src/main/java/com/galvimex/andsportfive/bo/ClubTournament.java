package com.galvimex.andsportfive.bo;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * A tournament the club plays in, as listed by the club configuration.
 * <p>
 * The type of a tournament id is read from the app's numeric string resources, looked up by
 * name: comp_id_pokal (DFB_POKAL), comp_id_ucl (UCL), comp_id_europa_league (LEAGUE_EUROPE),
 * comp_id_bundesliga, comp_id_bundesliga_2 and comp_id_liga_3 (CHAMPIONSHIP), comp_id_friendly
 * (FRIENDLY). Missing resources are skipped; an id matching none is OTHER.
 */
public class ClubTournament implements Parcelable {

    /**
     * Declaration order is the display order of the tournaments.
     */
    public enum Type {
        CHAMPIONSHIP, DFB_POKAL, UCL, LEAGUE_EUROPE, FRIENDLY, OTHER
    }

    @SerializedName("tournament_id")
    public int tournamentId;
    @SerializedName("team_id")
    public long teamId;
    @SerializedName("tournament_name")
    public String tournamentName;

    public ClubTournament() {
    }

    public Type getType(Context context) {
        return getType(context, tournamentId);
    }

    public static Type getType(Context context, int tournamentId) {
        if (isTournament(context, tournamentId, "comp_id_pokal")) {
            return Type.DFB_POKAL;
        } else if (isTournament(context, tournamentId, "comp_id_ucl")) {
            return Type.UCL;
        } else if (isTournament(context, tournamentId, "comp_id_europa_league")) {
            return Type.LEAGUE_EUROPE;
        } else if (isTournament(context, tournamentId, "comp_id_bundesliga")
                || isTournament(context, tournamentId, "comp_id_bundesliga_2")
                || isTournament(context, tournamentId, "comp_id_liga_3")) {
            return Type.CHAMPIONSHIP;
        } else if (isTournament(context, tournamentId, "comp_id_friendly")) {
            return Type.FRIENDLY;
        }
        return Type.OTHER;
    }

    /**
     * True when the app's string resource with that name holds this tournament id. A missing or
     * non-numeric resource never matches.
     */
    public static boolean isTournament(Context context, int tournamentId, String resourceName) {
        if (context == null) {
            return false;
        }
        int resId = context.getResources().getIdentifier(resourceName, "string", context.getPackageName());
        if (resId == 0) {
            return false;
        }
        try {
            return Integer.parseInt(context.getString(resId).trim()) == tournamentId;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    protected ClubTournament(Parcel in) {
        tournamentId = in.readInt();
        teamId = in.readLong();
        tournamentName = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(tournamentId);
        dest.writeLong(teamId);
        dest.writeString(tournamentName);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ClubTournament> CREATOR = new Creator<ClubTournament>() {
        @Override
        public ClubTournament createFromParcel(Parcel in) {
            return new ClubTournament(in);
        }

        @Override
        public ClubTournament[] newArray(int size) {
            return new ClubTournament[size];
        }
    };
}
