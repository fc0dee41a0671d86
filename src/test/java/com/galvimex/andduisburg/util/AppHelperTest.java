/*
 * Robolectric tests that call static helpers of AppHelper and AppUtils directly with hand-built
 * model objects, and check their German texts, event and match filtering, id parsing and time
 * results. Small factories build MatchEvent and Match instances with just the fields each test
 * sets. The application context comes from Robolectric, so string resources resolve as in the app.
 */
package com.galvimex.andduisburg.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.galvimex.andsportfive.bo.Configuration;
import com.galvimex.andsportfive.bo.match.Division;
import com.galvimex.andsportfive.bo.match.Match;
import com.galvimex.andsportfive.bo.match.MatchEvent;
import com.galvimex.sportfive.AppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/** The rules in util/AppHelper and AppUtils that the screens rest on. */
@RunWith(RobolectricTestRunner.class)
public class AppHelperTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void timeAgoTextPicksUnitAndSingular() {
        // Cases sit at unit boundaries. 59,999 ms is under a minute and shows 59 seconds
        // (truncated), 119,999 ms shows the singular "1 Minute", and exactly 86,400,000 ms is one
        // day.
        assertEquals("vor 59 Sekunden", AppHelper.getTimeAgoText(context, 59_999));
        assertEquals("vor 1 Minute", AppHelper.getTimeAgoText(context, 119_999));
        assertEquals("vor 2 Stunden", AppHelper.getTimeAgoText(context, 2 * 3_600_000L));
        assertEquals("vor 1 Tag", AppHelper.getTimeAgoText(context, 86_400_000L));
        // Sixty days is shown in months and in the plural, as 2 months.
        assertEquals("vor 2 Monaten", AppHelper.getTimeAgoText(context, 60 * 86_400_000L));
    }

    private static MatchEvent event(String type, int commentingClubId) {
        MatchEvent event = new MatchEvent();
        event.event_type = type;
        event.commentingClubId = commentingClubId;
        return event;
    }

    @Test
    public void filterEventsKeepsOneVariantPerActionForTheClub() {
        Configuration configuration = new Configuration();
        configuration.isGoalComments = true;
        MatchEvent goalComment = event(MatchEvent.GOAL_COMMENT, 0);
        MatchEvent card = event(MatchEvent.CARD, 0);
        MatchEvent other = event("lineup_event", 0);
        // Only goalComment, card and other remain. GOAL, CARD_COMMENT, CORNER, the null type and
        // the goal comment for another club id are all dropped, and survivors keep their input
        // order.
        List<MatchEvent> events = new ArrayList<>(Arrays.asList(goalComment, event(MatchEvent.GOAL, 0), card,
                event(MatchEvent.CARD_COMMENT, 0), event(MatchEvent.CORNER, 0), event(null, 0),
                event(MatchEvent.GOAL_COMMENT, AppHelper.getCurrentClubIdInt() + 1), other));
        assertEquals(Arrays.asList(goalComment, card, other), AppHelper.filterEvents(context, configuration, new Match(), events));
        // The input list still holds all 8 events, so filterEvents returns a new list rather than
        // removing from its argument.
        assertEquals(8, events.size());
        // A null event list gives an empty result, not null.
        assertTrue(AppHelper.filterEvents(context, configuration, new Match(), null).isEmpty());
    }

    @Test
    public void youtubeIdFromQueryOrPath() {
        // Surrounding spaces are tolerated, and the id is the v query value, ending before &t=3.
        assertEquals("abc", AppHelper.getYoutubeId(" https://www.youtube.com/watch?v=abc&t=3 "));
        // Without a v parameter, the id is taken from the path's last segment.
        assertEquals("xyz", AppHelper.getYoutubeId("https://www.youtube.com/embed/xyz"));
        assertNull(AppHelper.getYoutubeId(null));
    }

    private Match match(String competition, int round, String divisionName) {
        Match match = new Match();
        // The tournament id comes from the comp_id_pokal or comp_id_liga_3 resource, so these
        // cases follow whatever ids the resources define.
        match.fk_tournament_id = Integer.parseInt(context.getString(competition.equals("pokal") ? com.galvimex.andduisburg.R.string.comp_id_pokal
                : com.galvimex.andduisburg.R.string.comp_id_liga_3));
        match.match_round_id = round;
        match.division = new Division();
        match.division.name = divisionName;
        return match;
    }

    @Test
    public void matchDayNameByCompetition() {
        // League matches show the round number. Cup matches show the division name, or "N. Runde"
        // when the name is empty. Tournament id 31 gives an empty string.
        assertEquals("6. Spieltag", AppHelper.getMatchDayName(context, match("liga", 6, null)));
        assertEquals("Achtelfinale", AppHelper.getMatchDayName(context, match("pokal", 3, "Achtelfinale")));
        assertEquals("2. Runde", AppHelper.getMatchDayName(context, match("pokal", 2, "")));
        Match friendly = match("liga", 1, null);
        friendly.fk_tournament_id = 31;
        assertEquals("", AppHelper.getMatchDayName(context, friendly));
    }

    @Test
    public void next1902IsWithinADayAt1902() {
        // The result must be 19:02 local time and lie from now up to one day ahead.
        long next = AppHelper.get1902();
        // Subtracting 1 ms also accepts a result equal to the instant the clock was first read.
        assertTrue(next > System.currentTimeMillis() - 1 && next <= System.currentTimeMillis() + 86_400_000L);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(next);
        assertEquals(19, calendar.get(Calendar.HOUR_OF_DAY));
        assertEquals(2, calendar.get(Calendar.MINUTE));
    }

    private static Match match(String status, String time) {
        Match match = new Match();
        // match_id is the hash of status plus time, so matches built from different pairs normally
        // get different ids.
        match.match_id = (status + time).hashCode();
        match.match_status = status;
        match.time_status = time;
        return match;
    }

    @Test
    public void postponedMatchesWithoutDefiniteTimeAreDroppedThenLimited() {
        Match postponedOpen = match(Match.STATUS_POSTPONED, Match.TIME_ASSUMED);
        Match postponedDefinite = match(Match.STATUS_POSTPONED, Match.TIME_DEFINITE);
        Match scheduled = match(Match.STATUS_SCHEDULED, Match.TIME_ASSUMED);
        Match finished = match(Match.STATUS_FINISHED, Match.TIME_DEFINITE);
        // After postponedOpen is dropped for its assumed time, three matches remain, and the limit
        // of 2 keeps the first two in input order; that is why finished is missing too.
        assertEquals(Arrays.asList(postponedDefinite, scheduled),
                AppUtils.filterPostPonedMatches(Arrays.asList(postponedOpen, postponedDefinite, scheduled, finished), 2));
    }
}
