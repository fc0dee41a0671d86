/*
 * Shows one competition's matches in a horizontal pager, with a detail fragment below for the
 * selected match and a toolbar of competition icons for switching competition. onViewCreated reads
 * the tournament and match ids from the arguments, builds the competition bar and listeners, then
 * calls loadData; its success callback fills the pager and picks the starting match. When a page
 * settles, from a swipe or the previous/next arrows, switchMatch replaces the detail fragment and
 * toolbar score, but only if the position actually changed. The detail fragment reports its
 * visible tab back through onPageChanged, which feeds screen tracking and the ad page id. A detail
 * switch requested while the fragment is not resumed waits until onResume.
 */
package com.galvimex.andduisburg.fragment;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.appbar.AppBarLayout;
import com.galvimex.andduisburg.R;
import com.galvimex.andduisburg.adapter.MatchesAdapter;
import com.galvimex.andduisburg.fragment.ad.AdToolbarFragment;
import com.galvimex.andduisburg.fragment.ad.BaseFCAAdFragment;
import com.galvimex.andduisburg.util.AppHelper;
import com.galvimex.andsportfive.bo.ClubTournament;
import com.galvimex.andsportfive.bo.match.Match;
import com.galvimex.andsportfive.util.FirebaseAnalyticsUtils;
import com.galvimex.andsportfive.util.PreferenceUtils;
import com.galvimex.andsportfive.view.ButtonBar;
import com.galvimex.rxmaster.SportfiveApi;
import com.galvimex.rxmaster.SportfiveRxApplication;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.observers.DisposableSingleObserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class MatchCenterContainerFragment extends BaseFCAAdFragment implements MatchCenterFragment.OnMatchCenterPageListener {
    /**
     * Argument keys shared by the newInstance factories and onViewCreated; a missing tournament id
     * falls back to the stored championship tournament and a missing match id to 0.
     */
    private static final String EXTRA_MATCH_ID = "extra_match_id";
    private static final String EXTRA_TOURNAMENT_ID = "extra_tournament_id";
    private static final String EXTRA_FROM_PUSH = "extra_from_push";
    /**
     * Compared in the competition bar listener: while competitionId equals it, a selection hides
     * the bar container instead of loading another competition.
     */
    public static final int friendlyIdMSV = 31;
    private ViewPager matchesViewPager;
    private int competitionId;
    /**
     * Passed to the first detail fragment that is created, then cleared by switchMatch, so matches
     * opened later by paging get false.
     */
    boolean isFromPush;
    /**
     * Last tab reported by the detail fragment through onPageChanged; while it is null,
     * getAdPageResourceId returns 0.
     */
    private MatchCenterFragment.Page currentPage;
    private View btnNext;
    private View btnPrev;
    /**
     * Match to open first; getMatchPosition looks it up by match_id, and 0 is used when the
     * arguments carry none.
     */
    private long mMatchId;
    /**
     * Tournaments shown in the competition bar, rebuilt by initMatchcenterToolbar with OTHER and
     * FRIENDLY types left out and sorted by type.
     */
    private List<ClubTournament> mClubTournaments = new ArrayList<>();
    private ButtonBar mButtonBar;
    private View buttonBarContainer;

    /**
     * Returns a string resource id chosen by currentPage: DFB_POKAL competitions use the pokal set
     * and all others the bundesliga set. Pages without their own case, such as LIVE_TICKER, get
     * the live ticker id. A pokal competition with no page yet breaks out to the shared null check
     * below and so also gets 0.
     */
    @Override
    public int getAdPageResourceId() {
        ClubTournament.Type type = ClubTournament.getType(getApplicationContext(), competitionId);
        switch (type) {
            case DFB_POKAL:
                if (currentPage == null)
                    break;
                switch (currentPage) {
                    case MATCH_DAY:
                        return R.string.ad_page_id_pokal_matchday;
                    case FIXTURES:
                        return R.string.ad_page_id_pokal_fixtures;
                    case RANKING:
                        return R.string.ad_page_id_pokal_table;
                    case GOAL_SCORER:
                        return R.string.ad_page_id_pokal_goal_scorer;
                    case SCORER:
                        return R.string.ad_page_id_pokal_scorer;
                    case LINEUP:
                        return R.string.ad_page_id_pokal_squad;
                    case STATISTICS:
                        return R.string.ad_page_id_pokal_statistics;
                    case FAIR_PLAY:
                        return R.string.ad_page_id_pokal_fairplay;
                    default:
                        return R.string.ad_page_id_pokal_live_ticker;
                }

            default:
                break;
        }

        if (currentPage == null)
            return 0;
        switch (currentPage) {
            case MATCH_DAY:
                return R.string.ad_page_id_bundesliga_matchday;
            case FIXTURES:
                return R.string.ad_page_id_bundesliga_fixtures;
            case RANKING:
                return R.string.ad_page_id_bundesliga_table;
            case GOAL_SCORER:
                return R.string.ad_page_id_bundesliga_goal_scorer;
            case SCORER:
                return R.string.ad_page_id_bundesliga_scorer;
            case LINEUP:
                return R.string.ad_page_id_bundesliga_squad;
            case STATISTICS:
                return R.string.ad_page_id_bundesliga_statistics;
            case FAIR_PLAY:
                return R.string.ad_page_id_bundesliga_fairplay;
            default:
                return R.string.ad_page_id_bundesliga_live_ticker;
        }
    }

    /**
     * Factory for a given match and tournament without the fromPush flag, which onViewCreated then
     * reads as false.
     */
    public static MatchCenterContainerFragment newInstance(long matchId, long tournamentId) {
        Bundle args = new Bundle();
        args.putLong(EXTRA_MATCH_ID, matchId);
        args.putLong(EXTRA_TOURNAMENT_ID, tournamentId);
        MatchCenterContainerFragment fragment = new MatchCenterContainerFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Same as the two-argument factory, but also stores the fromPush flag; the flag reaches only
     * the first detail fragment.
     */
    public static Fragment newInstance(long matchId, long tournamentId, boolean fromPush) {
        Bundle args = new Bundle();
        args.putLong(EXTRA_MATCH_ID, matchId);
        args.putLong(EXTRA_TOURNAMENT_ID, tournamentId);
        args.putBoolean(EXTRA_FROM_PUSH, fromPush);
        MatchCenterContainerFragment fragment = new MatchCenterContainerFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * A null match leaves the arguments empty, so onViewCreated opens the championship tournament
     * and uses match id 0, which getMatchPosition matches only against a match whose id is 0
     * before falling back.
     */
    public static MatchCenterContainerFragment newInstance(Match match) {
        Bundle args = new Bundle();
        if (match != null) {
            args.putLong(EXTRA_MATCH_ID, match.match_id);
            args.putLong(EXTRA_TOURNAMENT_ID, match.fk_tournament_id);
        }
        MatchCenterContainerFragment fragment = new MatchCenterContainerFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_container_match_center;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ClubTournament clubTournamentChampionship = PreferenceUtils.getClubTournament(ClubTournament.Type.CHAMPIONSHIP);
        matchDayName = view.findViewById(R.id.match_day_name);
        // The tournament id is stored as a long and narrowed to int here; without the argument,
        // the stored championship tournament's id is used.
        competitionId = (int) getArguments().getLong(EXTRA_TOURNAMENT_ID, clubTournamentChampionship.tournamentId);
        ClubTournament clubTournament = PreferenceUtils.getClubTournament(competitionId);
        mMatchId = getArguments().getLong(EXTRA_MATCH_ID, 0);
        btnNext = view.findViewById(R.id.btn_next);
        btnPrev = view.findViewById(R.id.btn_previous);
        buttonBarContainer = view.findViewById(R.id.buttonBarContainer);
        matchesViewPager = view.findViewById(R.id.matches_view_pager);
        // Must run before select, since it assigns mButtonBar and gives each icon the view id that
        // getCompetitionViewId returns for its tournament.
        initMatchcenterToolbar();
        mButtonBar.select(getCompetitionViewId(clubTournament));
        // No adapter has been set yet, so the pager reports item 0 and the previous arrow starts
        // hidden until onPageSelected updates it.
        if (matchesViewPager.getCurrentItem() == 0) {
            view.findViewById(R.id.btn_previous).setVisibility(View.INVISIBLE);
        }
        btnPrev.setOnClickListener(prevNextClickListener);
        btnNext.setOnClickListener(prevNextClickListener);
        // pageChangeListener stays registered for the view's lifetime and keeps the arrows and
        // match-day header in step; the listener that switches the detail fragment is attached
        // only between onResume and onPause.
        matchesViewPager.addOnPageChangeListener(pageChangeListener);

        isFromPush = getArguments().getBoolean(EXTRA_FROM_PUSH, false);

        // The ad toolbar child fragment is added only in layouts that contain this container.
        if (view.findViewById(R.id.toolbar_ad_container) != null) {
            getChildFragmentManager().beginTransaction()
                    .replace(R.id.toolbar_ad_container, AdToolbarFragment.newInstance(getResources().getInteger(R.integer.ad_toolbar_format_id)))
                    .commit();
        }

        showBannerAndToaster();
        toolbarHomeLogo = view.findViewById(R.id.toolbar_home_logo);
        toolbarAwayLogo = view.findViewById(R.id.toolbar_away_logo);
        toolbarScore = view.findViewById(R.id.match_score);
        scoreInToolBar = view.findViewById(R.id.score_in_toolbar);
        AppBarLayout appBar = view.findViewById(R.id.appbar);
        appBar.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            // Starts true and changes only when the app bar crosses the halfway point, so until
            // that first crossing the initial visibilities come from the layout.
            private boolean oldShowTitle = true;

            @Override
            public void onOffsetChanged(AppBarLayout layout, int verticalOffset) {
                // Show the competition bar while at least half of the app bar is expanded, the score otherwise
                boolean showTitle = (layout.getTotalScrollRange() / 2) + verticalOffset > 0;
                // Example: with a total scroll range of 200, an offset of -60 gives 100 - 60 = 40
                // > 0 and keeps the bar; -100 gives 0 and shows the score. Views are touched only
                // when the result flips.
                if (oldShowTitle != showTitle) {
                    if (showTitle) {
                        mButtonBar.setVisibility(View.VISIBLE);
                        scoreInToolBar.setVisibility(View.GONE);
                    } else {
                        scoreInToolBar.setVisibility(View.VISIBLE);
                        mButtonBar.setVisibility(View.GONE);
                    }
                    oldShowTitle = showTitle;
                }
            }
        });


        // Runs last, after every view and listener that its callback touches has been set.
        loadData(competitionId);
    }

    private boolean isScrolled = false;

    /**
     * Once a swipe or animated scroll comes to rest, switches the detail fragment to the pager's
     * current item; attached only while resumed.
     */
    private ViewPager.SimpleOnPageChangeListener mOnPageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageScrollStateChanged(int state) {
            if (state == ViewPager.SCROLL_STATE_IDLE) {
                switchMatch(matchesViewPager.getCurrentItem());
            }
        }
    };

    /**
     * Matches of the loaded competition in pager order, replaced on each successful load and read
     * by the header in onPageSelected.
     */
    List<Match> matches = new ArrayList<>();
    private Disposable disposable;

    /**
     * Any previous request goes to releaseDisposable before the new one starts, and the new
     * Disposable is kept so onDestroyView can release it too.
     */
    private void loadData(final int competitionId) {
        SportfiveRxApplication.releaseDisposable(disposable);
        disposable = SportfiveApi.getMediaCenterApiManager().getAllTeamMatches(competitionId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableSingleObserver<List<Match>>() {
                    @Override
                    public void onSuccess(List<Match> matches) {
                        // Returns without touching any view when the fragment is no longer
                        // attached to a host.
                        if (getHost() == null) {
                            return;
                        }
                        MatchCenterContainerFragment.this.matches = matches;
                        matchesViewPager.setAdapter(new MatchesAdapter(getChildFragmentManager(), matches));
                        final int positionToOpen = getMatchPosition(matches);
                        // Jumps without animation; the detail switch is then made explicitly below
                        // instead of being left to the scroll-state listener.
                        matchesViewPager.setCurrentItem(positionToOpen, false);
                        // Fragment transactions are deferred while not resumed. onResume replays
                        // the stored position; -1 means "nothing pending".
                        if (isResumed) {
                            switchMatch(positionToOpen);
                        } else {
                            mPendingPosition = positionToOpen;
                        }
                        mOnPageChangeListener.onPageSelected(positionToOpen);
                        // Invoked directly so the arrows and match-day header reflect the chosen
                        // position even when the pager does not report a selection for it.
                        pageChangeListener.onPageSelected(positionToOpen);
                    }

                    @Override
                    public void onError(Throwable e) {

                    }
                });
    }

    @Override
    public void onDestroyView() {
        // Ends the pending request before the views its callback would update are destroyed.
        SportfiveRxApplication.releaseDisposable(disposable);
        super.onDestroyView();
    }

    /**
     * True between onResume and onPause; loadData checks it to decide whether to switch now or
     * defer.
     */
    private boolean isResumed;
    private int mPendingPosition = -1;

    @Override
    public void onResume() {
        super.onResume();
        isResumed = true;
        // Replays a switch that loadData deferred while paused, then resets the marker so it runs
        // once.
        if (mPendingPosition != -1) {
            switchMatch(mPendingPosition);
            mPendingPosition = -1;
        }
        // Added on each resume and removed on each pause, so a page settling while paused does not
        // switch the detail fragment.
        matchesViewPager.addOnPageChangeListener(mOnPageChangeListener);
    }

    @Override
    public void onPause() {
        isResumed = false;
        matchesViewPager.removeOnPageChangeListener(mOnPageChangeListener);
        super.onPause();
    }

    @Override
    public void onPageChanged(MatchCenterFragment.Page page) {
        // Stored before the null check, so a null page also clears what getAdPageResourceId sees.
        this.currentPage = page;
        if (page == null) return;
        String pageName;
        switch (this.currentPage) {
            case MATCH_DAY:
                pageName = "spieltag";
                break;
            case FIXTURES:
                pageName = "spielplan";
                break;
            case RANKING:
                pageName = "tabelle";
                break;
            case GOAL_SCORER:
                pageName = "torjäger";
                break;
            case SCORER:
                pageName = "scorer";
                break;
            case LINEUP:
                pageName = "aufstellung Duisburg";
                break;
            case STATISTICS:
                pageName = "statistiken";
                break;
            case FAIR_PLAY:
                pageName = "fair play";
                break;
            case LIVE_TICKER:
                pageName = "live";
                break;
            default:
                pageName = "";
                break;
        }
        // The tracked path has the form /matchcenter/<tournament name>/<page name>; a page without
        // a case leaves the last segment empty.
        FirebaseAnalyticsUtils.INSTANCE.trackScreen(getActivity(), String.format("/matchcenter/%s/%s", PreferenceUtils.getClubTournament(competitionId).tournamentName, pageName));
        // Called after currentPage is updated, so anything it reads through getAdPageResourceId
        // sees the new page.
        showBannerAndToaster();
    }

    /**
     * Guarded by mPosition so repeated idle callbacks and the onResume replay do not recreate the
     * fragment for the match already shown; settling twice on position 3 replaces it once.
     */
    private void switchMatch(int curPosition) {
        if (mPosition != curPosition) {
            mPosition = curPosition;

            Match match = ((MatchesAdapter) matchesViewPager.getAdapter()).getMatch(curPosition);
            getChildFragmentManager()
                    .beginTransaction()
                    .replace(R.id.fragment_container, getMatchDetailFragment(match, isFromPush, PreferenceUtils.getClubTournament(competitionId)))
                    .commit();
            isFromPush = false;
            setToolbarData(match);
        }
    }

    /**
     * Position of the match in the detail area; it is -1 before the first switch and after
     * changeCompetition, so the next switch always runs, even to the same index.
     */
    private int mPosition = -1;


    /**
     * Replaces the match in the adapter, then refreshes the toolbar from the match at mPosition,
     * which need not be the match just updated.
     */
    public void updateMatch(Match match) {
        ((MatchesAdapter) matchesViewPager.getAdapter()).updateItem(match);

        if (matchesViewPager != null && matchesViewPager.getAdapter() != null && matchesViewPager.getAdapter().getCount() > 0) {
            setToolbarData(((MatchesAdapter) matchesViewPager.getAdapter()).getMatch(mPosition));
        }
    }

    /**
     * Null matches are ignored. With a score the text reads like "2 : 1"; without one, the
     * no_score_exist string fills both sides.
     */
    public void setToolbarData(Match match) {
        if (match != null) {
            AppHelper.loadLogo(toolbarHomeLogo, match.homeTeam);
            AppHelper.loadLogo(toolbarAwayLogo, match.awayTeam);
            if (toolbarScore != null) {
                if (match.hasScore())
                    toolbarScore.setText(String.format(Locale.ENGLISH, "%s : %s", match.homeTeam.score, match.awayTeam.score));
                else {
                    String noScoreText = getString(R.string.no_score_exist);
                    toolbarScore.setText(String.format(Locale.ENGLISH, "%s : %s", noScoreText, noScoreText));
                }

            }
        }
    }


    private Fragment getMatchDetailFragment(Match match, boolean fromPush, ClubTournament clubTournament) {
        return MatchCenterFragment.newInstance(match, fromPush, clubTournament);
    }

    /**
     * mPosition is reset so the new list's starting match is always shown. loadData takes the id
     * as a parameter, while switchMatch and onPageChanged read the field later from the callbacks.
     */
    private void changeCompetition(int competition) {
        mPosition = -1;
        loadData(competition);
        competitionId = competition;
    }

    /**
     * The entry whose match_id equals mMatchId wins; otherwise, if the last match is finished, the
     * list opens on it; otherwise getClosestMatch decides. Example: ids [10, 11, 12] with mMatchId
     * 11 give index 1.
     */
    private int getMatchPosition(List<Match> matches) {
        if (matches != null) {
            for (int i = 0; i < matches.size(); i++) {
                if (matches.get(i).match_id == mMatchId)
                    return i;
            }
            if (!matches.isEmpty() && matches.get(matches.size() - 1).isFinished()) {
                return matches.size() - 1;
            }
        }
        return getClosestMatch(matches);
    }

    /**
     * Picks, in list order, the first match that kicked off less than a day ago or lies in the
     * future. If none does, returns the last index when the last match is finished, else 0; a null
     * or empty list yields 0. Example: kickoffs 3 days ago, 2 days ago and 5 days ahead give index
     * 2.
     */
    private int getClosestMatch(List<Match> matches) {
        if (matches != null) {
            final long curTime = System.currentTimeMillis();
            // First match that started less than a day ago or is still to come
            for (int i = 0; i < matches.size(); i++) {
                // A match that kicked off 18 h ago still counts as current, and so does any
                // future match. The first such match in list order wins.
                if (curTime - matches.get(i).match_date.getTime() < DateUtils.DAY_IN_MILLIS) {
                    return i;
                }
            }

            if (!matches.isEmpty() && matches.get(matches.size() - 1).isFinished()) {
                return matches.size() - 1;
            }
        }
        return 0;
    }


    /**
     * The previous arrow moves back one page and any other view forward one, and moves past either
     * end are ignored. The animated scroll then settles and, while resumed, triggers switchMatch
     * through the idle listener.
     */
    private View.OnClickListener prevNextClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (matchesViewPager != null && matchesViewPager.getAdapter() != null) {
                int delta = (v.getId() == R.id.btn_previous) ? -1 : 1;
                int position = matchesViewPager.getCurrentItem() + delta;
                if (position >= 0 && position < matchesViewPager.getAdapter().getCount()) {
                    matchesViewPager.setCurrentItem(position, true);
                }
            }
        }
    };
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Arrows hide at the ends: with 5 matches, position 0 hides previous and position 4
            // hides next.
            btnPrev.setVisibility(position == 0 ? View.INVISIBLE : View.VISIBLE);
            btnNext.setVisibility(position == matchesViewPager.getAdapter().getCount() - 1 ? View.INVISIBLE : View.VISIBLE);
            // The header joins the tournament name and the match-day name with a comma, formatted
            // with the German locale.
            if (matches != null && !matches.isEmpty())
                matchDayName.setText(String.format(Locale.GERMAN, "%s, %s", matches.get(position).tournament_name, AppHelper.getMatchDayName(getContext(), matches.get(position))));
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    private TextView matchDayName;


    /**
     * Orders tournaments by the declaration order of their Type constants; tournaments of equal
     * type keep their stored order because Collections.sort is stable.
     */
    private Comparator<ClubTournament> mTournamentComparator = new Comparator<ClubTournament>() {
        @Override
        public int compare(ClubTournament o1, ClubTournament o2) {
            return o1.getType(getApplicationContext()).ordinal() - o2.getType(getApplicationContext()).ordinal();
        }
    };

    /**
     * Filters and sorts the tournaments, then rebuilds the competition bar with one tinted icon
     * each, but only when the layout has a toolbar. Icon view ids come from getCompetitionViewId,
     * so all types other than cup, UCL and league Europe share the championship id.
     */
    private void initMatchcenterToolbar() {
        List<ClubTournament> tournaments = PreferenceUtils.getClubTournaments();
        mClubTournaments.clear();
        for (ClubTournament tournament : tournaments) {
            if (ClubTournament.Type.OTHER.equals(tournament.getType(getApplicationContext())))
                continue;
            if (ClubTournament.Type.FRIENDLY.equals(tournament.getType(getApplicationContext())))
                continue;
            mClubTournaments.add(tournament);
        }
        Collections.sort(mClubTournaments, mTournamentComparator);
        if (findViewById(R.id.toolbar) != null) {
            mButtonBar = (ButtonBar) findViewById(R.id.button_bar);
            mButtonBar.removeAllViews();
            for (ClubTournament clubTournament : mClubTournaments) {
                ImageView image = (ImageView) LayoutInflater.from(getActivity())
                        .inflate(R.layout.item_toolbar_competition, mButtonBar, false);
                image.setId(getCompetitionViewId(clubTournament));
                Drawable drawable = getTintedDrawable(AppHelper.getTournamentLogoResId(getActivity(), clubTournament.tournamentId));
                image.setImageDrawable(drawable);
                mButtonBar.addView(image);
            }
            mButtonBar.setOnSelectedChangeListener(mOnSelectedChangeListener);
        }
    }

     private ButtonBar.OnSelectedChangeListener mOnSelectedChangeListener = new ButtonBar.OnSelectedChangeListener() {
        @Override
        public void onSelectedChange(View view, int selectedId) {
            // When the current competition is friendlyIdMSV, a selection hides the whole bar.
            // Otherwise the selected view id maps back to a Type, then to the stored tournament of
            // that type, whose id is loaded.
            if (competitionId == friendlyIdMSV)
                buttonBarContainer.setVisibility(View.GONE);
            else
                changeCompetition(PreferenceUtils.getClubTournament(getTournamentTypeById(selectedId)).tournamentId);
        }
    };

    /**
     * Maps a tournament's type to the view id of its bar icon; getTournamentTypeById reverses it,
     * and both fall back to the championship.
     */
    private int getCompetitionViewId(ClubTournament clubTournament) {
        switch (clubTournament.getType(getApplicationContext())) {
            case DFB_POKAL:
                return R.id.tournament_id_cup;
            case UCL:
                return R.id.tournament_id_ucl;
            case LEAGUE_EUROPE:
                return R.id.tournament_id_league_europe;
            default:
                return R.id.tournament_id_championship;
        }
    }

    /**
     * Any id without its own case, including unknown ones, maps to CHAMPIONSHIP.
     */
    private ClubTournament.Type getTournamentTypeById(int viewId) {
        switch (viewId) {
            case R.id.tournament_id_cup:
                return ClubTournament.Type.DFB_POKAL;
            case R.id.tournament_id_ucl:
                return ClubTournament.Type.UCL;
            case R.id.tournament_id_league_europe:
                return ClubTournament.Type.LEAGUE_EUROPE;
            default:
                return ClubTournament.Type.CHAMPIONSHIP;
        }
    }

    /**
     * A ColorStateList uses the first entry that matches, and the empty state set matches every
     * state, so the selected entry must come first: selected icons tint app_white, all others
     * app_blue_dark.
     */
    private Drawable getTintedDrawable(int resId) {
        Drawable drawable = DrawableCompat.wrap(ContextCompat.getDrawable(getActivity(), resId));
        ColorStateList colors = new ColorStateList(
                new int[][]{new int[]{android.R.attr.state_selected}, new int[]{}},
                new int[]{ContextCompat.getColor(getActivity(), R.color.app_white), ContextCompat.getColor(getActivity(), R.color.app_blue_dark)}
        );
        DrawableCompat.setTintList(drawable, colors);
        return drawable;
    }

    private ImageView toolbarHomeLogo;
    private ImageView toolbarAwayLogo;
    private TextView toolbarScore;
    /**
     * Shown in place of the competition bar once the app bar is at least half collapsed, and
     * filled with the score by setToolbarData.
     */
    private LinearLayout scoreInToolBar;
}
