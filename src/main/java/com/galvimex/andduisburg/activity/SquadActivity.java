/*
 * Shows a club's squad split into four position tabs, along with the club logo. Both come from the
 * same squad request, for the championship tournament and team stored in preferences. initViews
 * builds the pager and tabs first, then starts two subscriptions: one groups players by position
 * into a map handed to SquadPagerAdapter, the other loads the logo and makes it open
 * PicTeamFragment. Both disposables are kept in fields and released in onDestroy. PicTeamFragment
 * shows the logo full screen, lets the device rotate while it is open and restores the earlier
 * orientation when closed.
 */
package com.galvimex.andduisburg.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ViewSwitcher;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.android.material.tabs.TabLayout;
import com.galvimex.andduisburg.R;
import com.galvimex.andduisburg.fragment.PlayerListFragment;
import com.galvimex.andduisburg.util.AppHelper;
import com.galvimex.andsportfive.bo.ClubTournament;
import com.galvimex.andsportfive.fragment.FullScreenDialogFragment;
import com.galvimex.andsportfive.share.ShareData;
import com.galvimex.andsportfive.share.ShareDialogFragment;
import com.galvimex.andsportfive.share.TypeSharing;
import com.galvimex.andsportfive.util.PreferenceUtils;
import com.galvimex.rxmaster.SportfiveApi;
import com.galvimex.rxmaster.SportfiveRxApplication;
import com.galvimex.sportfive.model.squad.SquadContainer;
import com.galvimex.sportfive.model.squad.SquadModel;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.BiConsumer;
import io.reactivex.functions.Function;
import io.reactivex.observers.DisposableSingleObserver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import uk.co.senab.photoview.PhotoViewAttacher;

public class SquadActivity extends BaseDuisburgActivity {

    private ViewSwitcher mViewSwitcher;
    private ImageView mClubLogoView;
    private ViewPager mViewPager;
    /**
     * Holds the request that groups players by position; it is passed to releaseDisposable before
     * being reassigned and again in onDestroy.
     */
    private Disposable teamSubscription;
    /**
     * Holds the separate logo request, released the same way as teamSubscription.
     */
    private Disposable logoSubscription;
    private SquadPagerAdapter adapter;

    public static Intent getLaunchIntent(final Context context) {
        return new Intent(context, SquadActivity.class);
    }

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_squad);

        mViewSwitcher = findViewById(R.id.view_switcher);
        mClubLogoView = findViewById(R.id.image_club);
        mViewPager = findViewById(R.id.view_pager);

        // The adapter keeps only the application context, used to read page titles. It is created
        // before the request starts so onSuccess can hand it the grouped map.
        adapter = new SquadPagerAdapter(this, getSupportFragmentManager());
        mViewPager.setAdapter(adapter);
        // Each selected page triggers showBannerAndToaster; ViewPager does not report the
        // initially shown page to this listener, so the first page does not trigger it.
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                showBannerAndToaster();
            }
        });
        final TabLayout tabLayout = findViewById(R.id.players_tab_layout);
        tabLayout.setupWithViewPager(mViewPager);
        AppHelper.setCustomTabs(this, tabLayout, true);
        // Posted so it runs after the pager is laid out. Because the first page is never reported
        // as selected, tab 0's custom view is marked selected by hand, guarded in case the tab or
        // its custom view is absent.
        mViewPager.post(new Runnable() {
            @Override
            public void run() {
                if (tabLayout.getTabAt(0) != null && tabLayout.getTabAt(0).getCustomView() != null) {
                    tabLayout.getTabAt(0).getCustomView().setSelected(true);
                }
            }
        });

        // Any earlier grouping subscription is passed to releaseDisposable before the field is
        // overwritten.
        SportfiveRxApplication.releaseDisposable(teamSubscription);
        // Tournament and team ids come from the stored championship entry and are shared by both
        // requests below.
        ClubTournament clubTournament = PreferenceUtils.getClubTournament(ClubTournament.Type.CHAMPIONSHIP);
        final int tournamentId = clubTournament.tournamentId;
        final long teamId = clubTournament.teamId;
        // The single squad response is turned into an observable so its list can be flattened into
        // individual players and regrouped with collect, which yields a single map again.
        // observeOn comes first, so mapping, grouping and both callbacks run on the main thread,
        // where the views are touched.
        teamSubscription = SportfiveApi.getMediaCenterApiManager().getSquad(tournamentId, teamId).toObservable()
                .observeOn(AndroidSchedulers.mainThread())
                .map(new Function<SquadContainer, List<SquadModel>>() {
                    @Override
                    public List<SquadModel> apply(@NonNull final SquadContainer squadContainer) throws Exception {
                        return squadContainer.getSquadList();
                    }
                })
                .flatMap(new Function<List<SquadModel>, ObservableSource<SquadModel>>() {
                    @Override
                    public ObservableSource<SquadModel> apply(@NonNull final List<SquadModel> squadModels) throws Exception {
                        return Observable.fromIterable(squadModels);
                    }
                })
                .collect(new Callable<Map<String, List<SquadModel>>>() {
                    @Override
                    public Map<String, List<SquadModel>> call() throws Exception {
                        return new LinkedHashMap<>();
                    }
                }, new BiConsumer<Map<String, List<SquadModel>>, SquadModel>() {
                    @Override
                    public void accept(@NonNull final Map<String, List<SquadModel>> playersByPosition, @NonNull final SquadModel squadModel) throws Exception {
                        // Appends to the existing list for the position or creates it. Example:
                        // players with positions goalie, forward, goalie give goalie the first and
                        // third player and forward the second. A player with a null position lands
                        // under a null key, which the pager never reads.
                        List<SquadModel> models = playersByPosition.get(squadModel.getPosition());
                        if (models == null) {
                            models = new ArrayList<>();
                            playersByPosition.put(squadModel.getPosition(), models);
                        }
                        models.add(squadModel);
                    }
                })
                .subscribeWith(new DisposableSingleObserver<Map<String, List<SquadModel>>>() {
                    @Override
                    public void onSuccess(@NonNull final Map<String, List<SquadModel>> playersByPosition) {
                        if (adapter != null) {
                            adapter.setData(playersByPosition);
                        }
                        mViewSwitcher.setDisplayedChild(1);
                    }

                    @Override
                    public void onError(@NonNull final Throwable e) {
                        Log.d("ttt", "onError() called with: e = [" + e + "]");
                        // A failure is only logged. The second child is still shown, and the pager
                        // keeps its earlier map, which is empty unless data arrived before.
                        mViewSwitcher.setDisplayedChild(1);
                    }
                });

        SportfiveRxApplication.releaseDisposable(logoSubscription);
        // A second, independent call to the same squad endpoint, used only for the club image; it
        // stays a Single and needs no regrouping.
        logoSubscription = SportfiveApi.getMediaCenterApiManager().getSquad(tournamentId, teamId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableSingleObserver<SquadContainer>() {
                    @Override
                    public void onSuccess(@NonNull final SquadContainer squadContainer) {
                        Log.d("zzz", "onNext:" + squadContainer);
                        if (squadContainer != null) {
                            final String logo = squadContainer.getImage().getOriginalImage();
                            // A null address, or one containing the text missing, shows the local
                            // placeholder without a Glide request. Otherwise Glide loads it with
                            // the same placeholder and no animation.
                            if (logo == null || logo.contains("missing")) {
                                mClubLogoView.setImageResource(R.drawable.msv_placeholder);
                            } else {
                                Glide.with(getApplicationContext()).load(logo)
                                        .placeholder(R.drawable.msv_placeholder)
                                        .dontAnimate()
                                        .into(mClubLogoView);
                            }
                            // The click listener is set in every success case and passes the same
                            // logo value, so it opens the full-screen viewer even when the
                            // placeholder is showing.
                            mClubLogoView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    PicTeamFragment
                                            .newInstance(logo)
                                            .show(getSupportFragmentManager(), PicTeamFragment.TAG_FG);
                                }
                            });
                        }
                    }

                    @Override
                    public void onError(@NonNull final Throwable e) {
                        Log.d("zzz", "onError:" + e);
                    }
                });
    }

    @Override
    protected void onDestroy() {
        // Both request disposables go to releaseDisposable before the superclass teardown.
        SportfiveRxApplication.releaseDisposable(teamSubscription);
        SportfiveRxApplication.releaseDisposable(logoSubscription);
        super.onDestroy();
    }

    @Override
    protected int getAdPageResourceId() {
        return R.string.ad_page_id_squad;
    }

    /**
     * Serves exactly four pages, for goalkeepers, defenders, midfielders and forwards, each built
     * from the list stored under a fixed position key.
     */
    private class SquadPagerAdapter extends FragmentStatePagerAdapter {

        private Context appContext;
        /**
         * Starts empty rather than null, so pages built before data arrives receive a null player
         * list from the lookup.
         */
        private Map<String, List<SquadModel>> mData = new HashMap<>();

        public SquadPagerAdapter(final Context context, final FragmentManager fm) {
            super(fm);
            appContext = context.getApplicationContext();
        }

        /**
         * Keeps the given map by reference. notifyDataSetChanged, together with getItemPosition
         * returning POSITION_NONE, makes the pager rebuild every page with the new lists.
         */
        public void setData(final Map<String, List<SquadModel>> data) {
            mData = data;
            notifyDataSetChanged();
        }

        @Override
        public Fragment getItem(final int position) {
            ArrayList<SquadModel> list = new ArrayList<>();
            if (mData != null) {
                // The page index maps to the key produced by getPosition during grouping; an index
                // outside 0 to 3 keeps the empty key.
                String key = "";
                switch (position) {
                    case 0:
                        key = "goalie";
                        break;
                    case 1:
                        key = "defenseman";
                        break;
                    case 2:
                        key = "mid-fielder";
                        break;
                    case 3:
                        key = "forward";
                        break;
                }
                // The cast holds for maps built by collect, whose lists are ArrayLists; a position
                // with no players returns null, which is passed on as is.
                list = (ArrayList<SquadModel>) mData.get(key);
            }
            return PlayerListFragment.newInstance("" + getPageTitle(position), list);
        }

        @Override
        public CharSequence getPageTitle(final int position) {
            switch (position) {
                case 0:
                    return appContext.getString(R.string.position_goalkeeper);
                case 1:
                    return appContext.getString(R.string.position_defender);
                case 2:
                    return appContext.getString(R.string.position_midfielder);
                case 3:
                    return appContext.getString(R.string.position_forward);
                default:
                    return super.getPageTitle(position);
            }
        }

        @Override
        public int getCount() {
            // Must match the four cases in getItem and getPageTitle.
            return 4;
        }

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }
    }

    /**
     * Full-screen dialog showing the club image with zoom, a dismiss button and a share button. It
     * unlocks rotation while open and puts back the activity's earlier requested orientation on
     * cancel or on the dismiss button.
     */
    public static class PicTeamFragment extends FullScreenDialogFragment implements View.OnClickListener {

        public static final String TAG_FG = "PicTeamFragment";
        private static final String TAG_ORIENTATION = "orientation";
        private static final String TAG_URL = "url";

        /**
         * Zoom handler attached to ivTeam; it must be refreshed whenever the image drawable
         * changes.
         */
        PhotoViewAttacher mAttacher;

        private ImageView ivTeam;

        private String mUrl;
        /**
         * The activity's requested orientation from before the dialog opened, kept across
         * recreation through onSaveInstanceState.
         */
        private int mOldOrientation;

        /**
         * The image address travels in the arguments so it is available again after the fragment
         * is recreated.
         */
        public static PicTeamFragment newInstance(String imageUrl) {
            final Bundle args = new Bundle();
            args.putString(TAG_URL, imageUrl);
            final PicTeamFragment fragment = new PicTeamFragment();
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public void onCreate(@Nullable final Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            mUrl = getArguments().getString(TAG_URL);
        }

        @Override
        protected int getColorBackgroundRes() {
            return R.color.app_black_64;
        }

        @Override
        protected int getLayoutId() {
            return R.layout.fragmetn_dialog_pic_team;
        }

        @Override
        public void onViewCreated(final View view, @Nullable final Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            view.findViewById(R.id.ib_dismiss).setOnClickListener(this);
            view.findViewById(R.id.ib_share).setOnClickListener(this);
            ivTeam = view.findViewById(R.id.iv_team);
        }

        @Override
        public void onActivityCreated(final Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            if (getActivity() != null) {
                // On first creation the current requested orientation is recorded. After
                // recreation the saved value is used instead, since by then the activity's request
                // is already SCREEN_ORIENTATION_SENSOR and would overwrite the real original.
                mOldOrientation = savedInstanceState == null
                        ? getActivity().getRequestedOrientation()
                        : savedInstanceState.getInt(TAG_ORIENTATION);
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);

                // Created before the load starts so onResourceReady can update it.
                mAttacher = new PhotoViewAttacher(ivTeam);

                Glide
                        .with(getActivity())
                        .asDrawable()
                        .load(mUrl)
                        .listener(new RequestListener<Drawable>() {
                            @Override
                            public boolean onLoadFailed(@Nullable final GlideException e, final Object model, final Target<Drawable> target, final boolean isFirstResource) {
                                // Returning false leaves failure handling to Glide's default.
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(final Drawable resource, final Object model, final Target<Drawable> target, final DataSource dataSource, final boolean isFirstResource) {
                                ivTeam.setImageDrawable(resource);
                                mAttacher.update();
                                return true;
                            }
                        })
                        .into(ivTeam);
            }
        }

        @Override
        public void onCancel(final DialogInterface dialog) {
            // A cancel, such as the back key, restores the orientation the same way as the dismiss
            // button.
            super.onCancel(dialog);
            if (getActivity() != null) {
                getActivity().setRequestedOrientation(mOldOrientation);
            }
        }

        @Override
        public void onSaveInstanceState(final Bundle outState) {
            super.onSaveInstanceState(outState);
            outState.putInt(TAG_ORIENTATION, mOldOrientation);
        }

        @Override
        public void onClick(final View v) {
            switch (v.getId()) {
                case R.id.ib_dismiss:
                    if (getActivity() != null) {
                        getActivity().setRequestedOrientation(mOldOrientation);
                    }
                    dismiss();
                    break;
                case R.id.ib_share:
                    // Shares the same image address as a photo, titled with the app name and with
                    // addLinkMarket applied.
                    ShareDialogFragment.newInstance(
                            new ShareData.Builder()
                                    .setTypeSharing(TypeSharing.PHOTO)
                                    .setImageUrls(mUrl)
                                    .setTitle(getString(R.string.app_name))
                                    .addLinkMarket()
                                    .build()
                    ).show(getFragmentManager(), "ShareDialogFragment");
                    break;
            }
        }
    }
}
