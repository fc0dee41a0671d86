package com.galvimex.andsportfive.bo.match;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * An event of the live ticker.
 * <p>
 * event_type is one of goal_event, goal_comment_event, substitution_event,
 * substitution_comment_event, card_event, card_comment_event, corner_event, corner_comment_event,
 * timetable_action_event, timetable_action_comment_event, attendance_figure_event,
 * attendance_figure_comment_event, injury_time_announcement_event,
 * injury_time_announcement_comment_event, lineup_event, comment_event.
 * card_type is "yellow", "yellow-red" or "red" on cards and "own-goal" on own goals.
 * action_type is "period_start" or "period_end" on timetable actions. time is
 * "yyyy-MM-dd'T'HH:mm:ss" local time.
 */
public class MatchEvent {

    public static final String GOAL = "goal_event";
    public static final String GOAL_COMMENT = "goal_comment_event";
    public static final String SUBSTITUTION = "substitution_event";
    public static final String SUBSTITUTION_COMMENT = "substitution_comment_event";
    public static final String CARD = "card_event";
    public static final String CARD_COMMENT = "card_comment_event";
    public static final String CORNER = "corner_event";
    public static final String CORNER_COMMENT = "corner_comment_event";
    public static final String TIMETABLE = "timetable_action_event";
    public static final String TIMETABLE_COMMENT = "timetable_action_comment_event";
    public static final String ATTENDANCE = "attendance_figure_event";
    public static final String ATTENDANCE_COMMENT = "attendance_figure_comment_event";
    public static final String INJURY_TIME = "injury_time_announcement_event";
    public static final String INJURY_TIME_COMMENT = "injury_time_announcement_comment_event";
    public static final String LINEUP = "lineup_event";
    public static final String COMMENT = "comment_event";

    public String event_type;
    public String card_type;
    public String action_type;
    /**
     * 1 first half, 2 second half, 3 and 4 extra time.
     */
    public int event_period;
    /**
     * Minute of play.
     */
    public int event_elapsed;
    public String event_title;
    public String event_comment;
    public String time;
    public long fk_club_id;
    public long fk_team_id;
    public long goal_player_id;
    @SerializedName("recipient_id")
    public long recipientId;
    /**
     * Club whose editors wrote the event; 0 or less applies to every club.
     */
    @SerializedName("commenting_club_id")
    public int commentingClubId;
    /**
     * Score after a goal, seen from the event's club.
     */
    public int final_score;
    public int opponent_final_score;
    @SerializedName("substitution_in_player")
    public Player substitutionInPlayer;
    @SerializedName("substitution_out_player")
    public Player substitutionOutPlayer;
    /**
     * Line-up events: home team first, then away.
     */
    public List<EventTeam> event_teams;

    private boolean isType(String type) {
        return type.equals(event_type);
    }

    public boolean isGoal() {
        return isType(GOAL);
    }

    public boolean isGoalComment() {
        return isType(GOAL_COMMENT);
    }

    public boolean isSubstitution() {
        return isType(SUBSTITUTION);
    }

    public boolean isSubstitutionComment() {
        return isType(SUBSTITUTION_COMMENT);
    }

    public boolean isCard() {
        return isType(CARD);
    }

    public boolean isCardComment() {
        return isType(CARD_COMMENT);
    }

    public boolean isYellowCard() {
        return "yellow".equals(card_type);
    }

    public boolean isYellowRedCard() {
        return "yellow-red".equals(card_type);
    }

    public boolean isRedCard() {
        return "red".equals(card_type);
    }

    public boolean isCornerEvent() {
        return isType(CORNER);
    }

    public boolean isCornerEventComment() {
        return isType(CORNER_COMMENT);
    }

    public boolean isTimeTableEvent() {
        return isType(TIMETABLE);
    }

    public boolean isTimeTableCommentEvent() {
        return isType(TIMETABLE_COMMENT);
    }

    /**
     * A timetable action (plain or comment) that ends a period.
     */
    public boolean isPeriodEnd() {
        return (isTimeTableEvent() || isTimeTableCommentEvent()) && "period_end".equals(action_type);
    }

    public boolean isAttendanceFigureEvent() {
        return isType(ATTENDANCE);
    }

    public boolean isAttendanceFigureCommentEvent() {
        return isType(ATTENDANCE_COMMENT);
    }

    public boolean isInjuryTimeEvent() {
        return isType(INJURY_TIME);
    }

    public boolean isInjuryTimeCommentEvent() {
        return isType(INJURY_TIME_COMMENT);
    }

    public boolean isLineUp() {
        return isType(LINEUP);
    }

    public boolean isCommentEvent() {
        return isType(COMMENT);
    }

    /**
     * The minute as "23'", or an empty text before the kick-off.
     */
    public String getTimeToDisplay() {
        return event_elapsed > 0 ? event_elapsed + "'" : "";
    }
}
