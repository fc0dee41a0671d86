package com.galvimex.andsportfive.share;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Hands a {@link ShareData} to the system share sheet (an ACTION_SEND chooser) and removes itself.
 * The text is the title, the body, for photos the image URLs, then the store link, one per line.
 */
public class ShareDialogFragment extends DialogFragment {

    private static final String ARG_SHARE_DATA = "share_data";
    private static final String MARKET_URL = "https://play.google.com/store/apps/details?id=";

    public static ShareDialogFragment newInstance(ShareData shareData) {
        final Bundle args = new Bundle();
        args.putSerializable(ARG_SHARE_DATA, shareData);
        final ShareDialogFragment fragment = new ShareDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The chooser is the visible part; this fragment shows no dialog of its own.
        setShowsDialog(false);
    }

    @Override
    public void onStart() {
        super.onStart();
        final ShareData data = (ShareData) requireArguments().getSerializable(ARG_SHARE_DATA);
        startActivity(Intent.createChooser(buildIntent(data), data.getTitle()));
        dismissAllowingStateLoss();
    }

    private Intent buildIntent(ShareData data) {
        final List<String> parts = new ArrayList<>();
        addPart(parts, data.getTitle());
        addPart(parts, data.getBody());
        if (data.getTypeSharing() == TypeSharing.PHOTO) {
            for (String url : data.getImageUrls()) {
                addPart(parts, url);
            }
        }
        if (data.hasDefaultLinkMarket()) {
            addPart(parts, MARKET_URL + requireContext().getPackageName());
        } else {
            addPart(parts, data.getLinkMarket());
        }
        return new Intent(Intent.ACTION_SEND)
                .setType("text/plain")
                .putExtra(Intent.EXTRA_SUBJECT, data.getTitle())
                .putExtra(Intent.EXTRA_TEXT, TextUtils.join("\n", parts));
    }

    private static void addPart(List<String> parts, String part) {
        if (!TextUtils.isEmpty(part)) {
            parts.add(part);
        }
    }
}
