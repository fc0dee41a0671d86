/*
 * Opens a player card: the player and position name travel as intent extras, and initViews shows a
 * PlayerCardFragment built from them inside the activity_card layout.
 */
package com.galvimex.andduisburg.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.galvimex.andduisburg.R;
import com.galvimex.andduisburg.fragment.PlayerCardFragment;
import com.galvimex.andsportfive.phone.NetcoDataActivity;
import com.galvimex.sportfive.model.squad.SquadModel;

public class PlayerCardActivity extends NetcoDataActivity {

    public static final String PARAM_PLAYER = "param_player";
    public static final String PARAM_POSITION = "param_position";

    public static Intent getLaunchIntent(final Context context, final SquadModel model, final String positionName) {
        return new Intent(context, PlayerCardActivity.class)
                .putExtra(PARAM_PLAYER, model)
                .putExtra(PARAM_POSITION, positionName);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        // The launch intent is handed to onNewIntent once at creation, so it goes through the same
        // callback the framework uses for intents that arrive later.
        onNewIntent(getIntent());
    }

    protected void initViews() {
        setContentView(R.layout.activity_card);
        // A recreated activity gets its card back from the fragment manager.
        if (getSupportFragmentManager().findFragmentByTag("PlayerCardFragment") != null) {
            return;
        }
        PlayerCardFragment.newInstance(
                (SquadModel) getIntent().getParcelableExtra(PARAM_PLAYER),
                getIntent().getStringExtra(PARAM_POSITION))
                .show(getSupportFragmentManager(), "PlayerCardFragment");
    }

    @Override
    public void onBackPressed() {
        // finish is called before the default Back handling, so Back ends the activity even while
        // the card is showing.
        finish();
        super.onBackPressed();
    }
}
