package com.galvimex.andsportfive.bo;

import com.google.gson.annotations.SerializedName;

/**
 * Live ticker configuration of the club. Each flag picks, for one kind of action, whether the
 * editorial comment event ("..._comment_event") is listed instead of the plain data event.
 */
public class Configuration {

    @SerializedName("timetable_comments")
    public boolean isTimetableComments;
    @SerializedName("substitution_comments")
    public boolean isSubstitutionComments;
    @SerializedName("card_comments")
    public boolean isCardComments;
    @SerializedName("goal_comments")
    public boolean isGoalComments;
}
