/*
 * Shows a player's card as two full-screen zoomable images, front and back, that flip between each
 * other through paired 3D animations. A single tap on the visible face, or the flip button, starts
 * two animator sets at once: one on the front image and one on the back image. Listeners on these
 * sets switch visibility at the start or end of each animation and drop the hardware layers used
 * while it runs. A flip is refused while the card is zoomed or any flip is still running. Sharing
 * sends both card images, and dismissing the dialog also finishes the host activity.
 */
package com.galvimex.andduisburg.fragment;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.galvimex.andduisburg.R;
import com.galvimex.andduisburg.util.SwipeAndTapListener;
import com.galvimex.andsportfive.fragment.FullScreenDialogFragment;
import com.galvimex.andsportfive.share.ShareData;
import com.galvimex.andsportfive.share.ShareDialogFragment;
import com.galvimex.andsportfive.share.TypeSharing;
import com.galvimex.andsportfive.util.FirebaseAnalyticsUtils;
import com.galvimex.andsportfive.util.GlideUtils;
import com.galvimex.andsportfive.view.TouchImageView;
import com.galvimex.sportfive.model.squad.SquadModel;

import java.math.BigDecimal;

public class PlayerCardFragment extends FullScreenDialogFragment implements View.OnClickListener {

    public static final String TAG_FG = "PlayerCardFragment";
    /**
     * This is both the starting zoom and the lowest allowed zoom, so a face at this zoom counts as
     * not zoomed in when deciding whether a tap may flip the card.
     */
    private static final float MIN_ZOOM = 0.92F;
    private static final float MAX_ZOOM = 2F;
    private static final String TAG_PLAYER = "player";
    private static final String TAG_POSITION = "position";

    /**
     * The sets are run in pairs. A tap on the front runs mFlipFrontRight on ivFront with
     * mFlipBackLeft on ivBack; a tap on the back runs mFlipBackRight on ivFront with
     * mFlipFrontLeft on ivBack.
     */
    private AnimatorSet mFlipFrontRight, mFlipBackLeft;
    private AnimatorSet mFlipFrontLeft, mFlipBackRight;

    private SquadModel mPlayer;
    private String mPosition;
    private TouchImageView ivFront, ivBack;

    public static PlayerCardFragment newInstance(SquadModel player, String position) {
        Bundle args = new Bundle();
        args.putParcelable(TAG_PLAYER, player);
        args.putString(TAG_POSITION, position);

        PlayerCardFragment f = new PlayerCardFragment();
        f.setArguments(args);
        return f;
    }

    /**
     * The target is reassigned on every start, so the inflated animator set applies to whichever
     * view is passed.
     */
    private void startAnim(AnimatorSet set, View target) {
        set.setTarget(target);
        set.start();
    }

    /**
     * This is true while any of the four sets runs, so a tap during a flip cannot start a second
     * overlapping one.
     */
    private boolean isRunningAnyAnim() {
        return mFlipFrontRight.isRunning()
                || mFlipBackLeft.isRunning()
                || mFlipBackRight.isRunning()
                || mFlipFrontLeft.isRunning();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPlayer = getArguments().getParcelable(TAG_PLAYER);
        mPosition = getArguments().getString(TAG_POSITION);

        // Screen tracking uses the default-locale format of position and name, and is skipped when
        // no player was passed.
        if (mPlayer != null) {
            FirebaseAnalyticsUtils.INSTANCE.trackScreen(
                    getActivity(), String.format("/mehr/kader/%s/%s", mPlayer.getPosition(), mPlayer.getName()));
        }
    }

    /**
     * Truncates to two decimals so float zoom values can be compared exactly. For example, new
     * BigDecimal(0.92F) is about 0.92000001, which truncates to 0.92 and equals MIN_ZOOM again. A
     * zoom of 1.457 becomes 1.45.
     */
    private float round(float value) {
        BigDecimal bigDecimal = new BigDecimal(value);
        bigDecimal = bigDecimal.setScale(2, BigDecimal.ROUND_DOWN);
        return bigDecimal.floatValue();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        view.findViewById(R.id.ib_dismiss).setOnClickListener(this);
        view.findViewById(R.id.ib_share).setOnClickListener(this);
        view.findViewById(R.id.ib_flip).setOnClickListener(this);

        ivFront = view.findViewById(R.id.iv_front);
        ivFront.setOnTouchListener(mTapListenerFront);
        // Both faces start at, and cannot go below, MIN_ZOOM, which matches the rounded comparison
        // in the tap listeners.
        ivFront.setZoom(MIN_ZOOM);
        ivFront.setMinZoom(MIN_ZOOM);
        ivFront.setMaxZoom(MAX_ZOOM);

        ivBack = view.findViewById(R.id.iv_back);
        ivBack.setOnTouchListener(mTapListenerBack);
        ivBack.setZoom(MIN_ZOOM);
        ivBack.setMinZoom(MIN_ZOOM);
        ivBack.setMaxZoom(MAX_ZOOM);

        // mFlipFrontLeft runs on ivBack when the back is tapped; it hides the back face at the end
        // and drops its hardware layer.
        mFlipFrontLeft = (AnimatorSet) AnimatorInflater.loadAnimator(getActivity(), R.animator.flip_front_left);
        mFlipFrontLeft.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                ivBack.setVisibility(View.GONE);
                ivBack.setLayerType(View.LAYER_TYPE_NONE, null);
            }
        });

        // mFlipFrontRight runs on ivFront when the front is tapped; it hides the front face when
        // the flip ends.
        mFlipFrontRight = (AnimatorSet) AnimatorInflater.loadAnimator(getActivity(), R.animator.flip_front_right);
        mFlipFrontRight.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                ivFront.setVisibility(View.GONE);
                ivFront.setLayerType(View.LAYER_TYPE_NONE, null);
            }
        });

        mFlipBackLeft = (AnimatorSet) AnimatorInflater.loadAnimator(getActivity(), R.animator.flip_back_left);
        mFlipBackLeft.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // The back face must be visible as soon as its flip-in starts, or it would stay
                // hidden during the animation.
                ivBack.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                ivBack.setLayerType(View.LAYER_TYPE_NONE, null);
            }
        });

        mFlipBackRight = (AnimatorSet) AnimatorInflater.loadAnimator(getActivity(), R.animator.flip_back_right);
        mFlipBackRight.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Makes the front face visible at the start of its flip back in.
                ivFront.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                ivFront.setLayerType(View.LAYER_TYPE_NONE, null);
            }
        });
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The images are loaded here because onViewCreated has already assigned ivFront and ivBack
        // by this point.
        loadImage(mPlayer.getUrlCardFront(), ivFront);
        loadImage(mPlayer.getUrlCardBack(), ivBack);
    }

    private void loadImage(String url, ImageView iv) {
        GlideUtils.load(iv, url, R.drawable.logo, true);
    }

    @Override
    protected int getColorBackgroundRes() {
        return R.color.app_black_64;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragmetn_dialog_player_card;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_dismiss:
                dismiss();
                break;

            case R.id.ib_flip:
                // The button delegates to the visible face's tap handler, so the same zoom and
                // running-animation checks apply; the front is checked first.
                if (ivFront.getVisibility() == View.VISIBLE) {
                    mTapListenerFront.singleTap();
                } else if (ivBack.getVisibility() == View.VISIBLE) {
                    mTapListenerBack.singleTap();
                }
                break;

            case R.id.ib_share:
                ShareDialogFragment.newInstance(new ShareData.Builder()
                        .setTypeSharing(TypeSharing.PHOTO)
                        .setTitle(getString(R.string.app_name) + ": " + mPlayer.getName())
                        .setImageUrls(mPlayer.getUrlCardFront(), mPlayer.getUrlCardBack())
                        .addLinkMarket()
                        .build()).show(getFragmentManager(), "ShareDialogFragment");
                break;
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Closing the card also finishes the host activity. The null check covers a dialog that is
        // no longer attached.
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    private SwipeAndTapListener mTapListenerFront = new SwipeAndTapListener(getActivity()) {
        @Override
        public void singleTap() {
            // flip only when the card is not zoomed and no flip is in progress
            if (round(ivFront.getCurrentZoom()) == MIN_ZOOM && !isRunningAnyAnim()) {
                Log.i(TAG_FG, "tap iv front");
                // Both faces get hardware layers for the duration of the flip; each set's end
                // listener drops its layer again.
                ivFront.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                ivBack.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                // The front rotates out and is hidden when its set ends, while the back is made
                // visible as its set starts.
                startAnim(mFlipFrontRight, ivFront);
                startAnim(mFlipBackLeft, ivBack);
            }
        }
    };

    private SwipeAndTapListener mTapListenerBack = new SwipeAndTapListener(getActivity()) {
        @Override
        public void singleTap() {
            if (round(ivBack.getCurrentZoom()) == MIN_ZOOM && !isRunningAnyAnim()) {
                Log.i(TAG_FG, "tap iv back");
                ivFront.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                ivBack.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                // The reverse flip makes the front visible at its start and hides the back when
                // mFlipFrontLeft ends.
                startAnim(mFlipBackRight, ivFront);
                startAnim(mFlipFrontLeft, ivBack);
            }
        }
    };
}
