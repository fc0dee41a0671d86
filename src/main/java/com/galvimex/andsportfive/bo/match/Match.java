package com.galvimex.andsportfive.bo.match;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.galvimex.andsportfive.bo.ClubTournament;
import com.galvimex.andsportfive.bo.IsoDateAdapter;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;

import java.util.Calendar;
import java.util.Date;

/**
 * A match of the club. Two matches are equal when their match_id is.
 * <p>
 * match_date is an ISO-8601 string in JSON (see {@link IsoDateAdapter}). match_status is one of
 * "scheduled", "live", "finished", "postponed"; time_status is "definite" (kick-off fixed),
 * "assumed" (day known, time not yet) or "open". A negative team score means no score.
 */
public class Match implements Parcelable {

    public static final String STATUS_SCHEDULED = "scheduled";
    public static final String STATUS_LIVE = "live";
    public static final String STATUS_FINISHED = "finished";
    public static final String STATUS_POSTPONED = "postponed";
    public static final String TIME_DEFINITE = "definite";
    public static final String TIME_ASSUMED = "assumed";

    public long match_id;
    public int fk_tournament_id;
    public int match_round_id;
    @JsonAdapter(IsoDateAdapter.class)
    public Date match_date;
    public String tournament_name;
    @SerializedName("round_name")
    public String roundName;
    public Division division;
    @SerializedName("home_team")
    public TeamMatch homeTeam;
    @SerializedName("away_team")
    public TeamMatch awayTeam;
    public String match_status = STATUS_SCHEDULED;
    public String time_status = TIME_DEFINITE;
    public boolean has_lineup;
    public boolean has_comments;

    public Match() {
    }

    public Date getDate() {
        return match_date;
    }

    public boolean isLive() {
        return STATUS_LIVE.equals(match_status);
    }

    public boolean isFinished() {
        return STATUS_FINISHED.equals(match_status);
    }

    public boolean isPostponed() {
        return STATUS_POSTPONED.equals(match_status);
    }

    /**
     * Scheduled and not yet kicked off (a postponed match is not counted).
     */
    public boolean isNotStarted() {
        return match_status == null || STATUS_SCHEDULED.equals(match_status);
    }

    public boolean isTimeDefinite() {
        return TIME_DEFINITE.equals(time_status);
    }

    public boolean isTimeAssumed() {
        return TIME_ASSUMED.equals(time_status);
    }

    /**
     * True between the publication of the line-ups and the kick-off.
     */
    public boolean isTimeAfterFormation() {
        return isNotStarted() && has_lineup;
    }

    public boolean hasLineupOrComments() {
        return has_lineup || has_comments;
    }

    /**
     * Both teams have a score of 0 or more.
     */
    public boolean hasScore() {
        return homeTeam != null && awayTeam != null && homeTeam.score >= 0 && awayTeam.score >= 0;
    }

    /**
     * The match date falls on the current calendar day (device time zone).
     */
    public boolean isToday() {
        if (match_date == null) {
            return false;
        }
        Calendar today = Calendar.getInstance();
        Calendar day = Calendar.getInstance();
        day.setTime(match_date);
        return today.get(Calendar.YEAR) == day.get(Calendar.YEAR)
                && today.get(Calendar.DAY_OF_YEAR) == day.get(Calendar.DAY_OF_YEAR);
    }

    public boolean isPokal(Context context) {
        return ClubTournament.getType(context, fk_tournament_id) == ClubTournament.Type.DFB_POKAL;
    }

    /**
     * A league match (championship with a table and match days).
     */
    public boolean isBundesLiga(Context context) {
        return ClubTournament.getType(context, fk_tournament_id) == ClubTournament.Type.CHAMPIONSHIP;
    }

    public boolean isEuropaLeague(Context context) {
        return ClubTournament.getType(context, fk_tournament_id) == ClubTournament.Type.LEAGUE_EUROPE;
    }

    /**
     * A match of the tournament in string resource comp_id_liga_3.
     */
    public boolean isLiga3(Context context) {
        return ClubTournament.isTournament(context, fk_tournament_id, "comp_id_liga_3");
    }

    @Override
    public boolean equals(Object o) {
        return this == o || (o instanceof Match && ((Match) o).match_id == match_id);
    }

    @Override
    public int hashCode() {
        return (int) (match_id ^ (match_id >>> 32));
    }

    protected Match(Parcel in) {
        match_id = in.readLong();
        fk_tournament_id = in.readInt();
        match_round_id = in.readInt();
        match_date = IsoDateAdapter.fromMillis(in.readLong());
        tournament_name = in.readString();
        roundName = in.readString();
        division = in.readParcelable(Division.class.getClassLoader());
        homeTeam = in.readParcelable(TeamMatch.class.getClassLoader());
        awayTeam = in.readParcelable(TeamMatch.class.getClassLoader());
        match_status = in.readString();
        time_status = in.readString();
        has_lineup = in.readByte() != 0;
        has_comments = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(match_id);
        dest.writeInt(fk_tournament_id);
        dest.writeInt(match_round_id);
        dest.writeLong(IsoDateAdapter.toMillis(match_date));
        dest.writeString(tournament_name);
        dest.writeString(roundName);
        dest.writeParcelable(division, flags);
        dest.writeParcelable(homeTeam, flags);
        dest.writeParcelable(awayTeam, flags);
        dest.writeString(match_status);
        dest.writeString(time_status);
        dest.writeByte((byte) (has_lineup ? 1 : 0));
        dest.writeByte((byte) (has_comments ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Match> CREATOR = new Creator<Match>() {
        @Override
        public Match createFromParcel(Parcel in) {
            return new Match(in);
        }

        @Override
        public Match[] newArray(int size) {
            return new Match[size];
        }
    };
}
