package com.calletro.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.calletro.player.Player;
import com.calletro.plugin_manager.playersmanager.Playable;
import com.calletro.util.APLogger;

/**
 * Host of the default (Google IMA) video ad before a playable. The IMA player itself is not part
 * of the app, so this plain host ends the ad at once and, when asked to, starts the content
 * player for the playable.
 */
public class IMAPlayerActivity extends Activity {
    private static final String TAG = IMAPlayerActivity.class.getSimpleName();

    private static final String AD_UNIT_ID_KEY = "ad_unit_id";
    private static final String CALL_PLAYER_KEY = "call_player";
    private static final String CATEGORY_ID_KEY = "category_id";
    private static final String EXTENSION_NAME_KEY = "extension_name";
    private static final String EVENT_TYPE_KEY = "event_type";

    /**
     * The playable waiting for its ad. A playable need not be parcelable, so it is kept here
     * rather than in the intent.
     */
    private static Playable pendingPlayable;

    /**
     * Shows the ad of adUnitId before the playable. With callPlayer the content player starts
     * after the ad, with eventType as its request code.
     */
    public static void startIMAPlayerActivity(Context context, Playable playable, String adUnitId, boolean callPlayer,
                                              String categoryId, String extensionName, int eventType) {
        pendingPlayable = playable;
        Intent intent = new Intent(context, IMAPlayerActivity.class);
        intent.putExtra(AD_UNIT_ID_KEY, adUnitId);
        intent.putExtra(CALL_PLAYER_KEY, callPlayer);
        intent.putExtra(CATEGORY_ID_KEY, categoryId);
        intent.putExtra(EXTENSION_NAME_KEY, extensionName);
        intent.putExtra(EVENT_TYPE_KEY, eventType);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        APLogger.info(TAG, "video ad " + intent.getStringExtra(AD_UNIT_ID_KEY) + " (" + intent.getStringExtra(EXTENSION_NAME_KEY)
                + ", category " + intent.getStringExtra(CATEGORY_ID_KEY) + ") ended: no IMA player in this build");
        onAdFinished(intent.getBooleanExtra(CALL_PLAYER_KEY, false), intent.getIntExtra(EVENT_TYPE_KEY, -1));
    }

    private void onAdFinished(boolean callPlayer, int eventType) {
        Playable playable = pendingPlayable;
        pendingPlayable = null;
        if (callPlayer && playable != null) {
            Player.startPlayerActivity(this, playable, eventType);
        }
        finish();
    }
}
