package com.calletro.player;

import android.app.Activity;
import android.content.Context;

import com.calletro.model.APModel;
import com.calletro.plugin_manager.playersmanager.AdsConfiguration;
import com.calletro.plugin_manager.playersmanager.Playable;
import com.calletro.plugin_manager.playersmanager.PlayableConfiguration;
import com.calletro.plugin_manager.playersmanager.PlayerContract;
import com.calletro.plugin_manager.playersmanager.internal.PlayersManager;
import com.calletro.storefront.StoreFrontUtil;
import com.calletro.storefront.calledviewhandlers.StoreFrontPlayerHandler;
import com.calletro.storefront.model.PurchasableFactory;

/**
 * Starts full-screen video: with its ads (through the players manager, whose player shows the
 * preroll first), as a segment, or directly in the player screen.
 */
public class VideoAdsUtil {

    /**
     * The account extension that holds the preroll ad tag URL.
     */
    private static final String PREROLL_EXTENSION = "video_preroll_ad_url";

    private VideoAdsUtil() {
    }

    public static String getPrerollExtension() {
        return PREROLL_EXTENSION;
    }

    /**
     * Plays the playable full screen with the given ads configuration. A locked item (a model
     * for sale) opens the storefront instead, which plays it once it is bought.
     */
    public static void playAdVideo(Context context, Playable playable, int requestCode, AdsConfiguration adsConfiguration) {
        if (playable instanceof APModel && PurchasableFactory.getPurchaseableItem(playable).shouldOpenStoreFront()) {
            StoreFrontUtil.openStoreFrontWithPlayable(new StoreFrontPlayerHandler(context), playable);
            return;
        }
        PlayableConfiguration configuration = new PlayableConfiguration.Builder()
                .setAdsConfiguration(adsConfiguration)
                .build();
        PlayersManager.getInstance().createPlayer(playable, context).playInFullscreen(configuration, requestCode, context);
    }

    /**
     * Plays the part of the playable between the two positions (ms; an end of 0 plays to the end).
     */
    public static void startPlayerSegment(Activity activity, Playable playable, int requestCode, int startPosition, int endPosition) {
        Player.startPlayerActivity(activity, playable, requestCode, startPosition, endPosition);
    }

    /**
     * Plays the playable full screen through the players manager, without ads.
     */
    public static void launchPlayerActivity(Context context, Playable playable) {
        PlayersManager.getInstance().createPlayer(playable, context).playInFullscreen(null, PlayerContract.NO_REQUEST_CODE, context);
    }
}
