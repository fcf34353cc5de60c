package com.calletro.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.calletro.player.Player;
import com.calletro.player.defaultplayer.gmf.ImaAdPlayer;
import com.calletro.plugin_manager.playersmanager.Playable;
import com.calletro.util.APLogger;
import com.calletro.util.AppData;
import com.calletro.util.StringUtil;

/**
 * Plays the default (Google IMA) video ad of an ads configuration full screen: the ad tag is the
 * account extension that the configuration names, else the playable's preroll URL, and the ad
 * unit and category go with the request. When the ad is over (or fails, or there is none) the
 * content player starts for the playable if the configuration asks for it.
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

    private ImaAdPlayer adPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Intent intent = getIntent();
        FrameLayout container = new FrameLayout(this);
        container.setBackgroundColor(Color.BLACK);
        setContentView(container);
        ImaAdPlayer.AdEndListener adEnd = new ImaAdPlayer.AdEndListener() {
            @Override
            public void onAdEnded() {
                onAdFinished(intent.getBooleanExtra(CALL_PLAYER_KEY, false), intent.getIntExtra(EVENT_TYPE_KEY, -1));
            }
        };
        String adTagUrl = getAdTagUrl(intent);
        if (StringUtil.isEmpty(adTagUrl)) {
            APLogger.info(TAG, "no video ad for " + intent.getStringExtra(EXTENSION_NAME_KEY));
            adEnd.onAdEnded();
        } else {
            adPlayer = new ImaAdPlayer(this, container, adTagUrl, adEnd);
        }
    }

    @Override
    protected void onDestroy() {
        if (adPlayer != null) {
            adPlayer.release();
        }
        super.onDestroy();
    }

    /**
     * The ad tag of the configuration with its ad unit (iu) and category; null when there is none.
     */
    private String getAdTagUrl(Intent intent) {
        Object extension = AppData.getAPAccount() != null && intent.getStringExtra(EXTENSION_NAME_KEY) != null
                ? AppData.getAPAccount().getExtension(intent.getStringExtra(EXTENSION_NAME_KEY)) : null;
        String adTagUrl = extension != null ? String.valueOf(extension)
                : pendingPlayable != null ? pendingPlayable.getPrerollVideoURL() : null;
        if (StringUtil.isEmpty(adTagUrl)) {
            return null;
        }
        Uri.Builder builder = Uri.parse(adTagUrl).buildUpon();
        if (StringUtil.isNotEmpty(intent.getStringExtra(AD_UNIT_ID_KEY))) {
            builder.appendQueryParameter("iu", intent.getStringExtra(AD_UNIT_ID_KEY));
        }
        if (StringUtil.isNotEmpty(intent.getStringExtra(CATEGORY_ID_KEY))) {
            builder.appendQueryParameter("cust_params", "category=" + intent.getStringExtra(CATEGORY_ID_KEY));
        }
        return builder.build().toString();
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
