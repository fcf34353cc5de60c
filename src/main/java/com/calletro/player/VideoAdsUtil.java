package com.calletro.player;

import android.app.Activity;
import android.content.Context;

import com.calletro.loader.json.APVodItemLoader;
import com.calletro.model.APModel;
import com.calletro.model.APVodItem;
import com.calletro.plugin_manager.advertisement.AdManager;
import com.calletro.plugin_manager.playersmanager.AdsConfiguration;
import com.calletro.plugin_manager.playersmanager.Playable;
import com.calletro.plugin_manager.playersmanager.PlayableConfiguration;
import com.calletro.plugin_manager.playersmanager.PlayerContract;
import com.calletro.plugin_manager.playersmanager.internal.PlayersManager;
import com.calletro.storefront.StoreFrontUtil;
import com.calletro.storefront.calledviewhandlers.StoreFrontPlayerHandler;
import com.calletro.storefront.model.PurchasableFactory;
import com.calletro.util.AppData;
import com.calletro.util.StringUtil;
import com.calletro.util.asynctask.AsyncTaskListener;

import java.util.Locale;

/**
 * Starts full-screen video: with its ads (through the players manager, whose player shows the
 * preroll first), as a segment, or directly in the player screen.
 */
public class VideoAdsUtil {

    /**
     * The account extension that holds the preroll ad tag URL. An ad plug-in gets the extension
     * name as its placement, and AdManager resumes the content only after a "preroll..." one.
     */
    private static final String PREROLL_EXTENSION = "preroll_ad_url";

    /**
     * The account extensions of the midroll ad tag URL and of the midroll interval (seconds).
     */
    private static final String MIDROLL_EXTENSION = "midroll_ad_url";
    private static final String MIDROLL_INTERVAL_EXTENSION = "midroll_interval";

    private VideoAdsUtil() {
    }

    public static String getPrerollExtension() {
        return PREROLL_EXTENSION;
    }

    public static String getMidrollExtension() {
        return MIDROLL_EXTENSION;
    }

    /**
     * The midroll ad tag URL of the account, or null.
     */
    public static String getAccountMidroll() {
        return getAccountExtension(MIDROLL_EXTENSION);
    }

    /**
     * The interval (ms) between midrolls set on the account; 0 when none is set.
     */
    public static int getAccountMidrolIntervall() {
        String seconds = getAccountExtension(MIDROLL_INTERVAL_EXTENSION);
        return StringUtil.isEmpty(seconds) ? 0 : Integer.parseInt(seconds.trim()) * 1000;
    }

    private static String getAccountExtension(String name) {
        Object value = AppData.getAPAccount() != null ? AppData.getAPAccount().getExtension(name) : null;
        return value != null ? String.valueOf(value) : null;
    }

    /**
     * A time (ms) as h:mm:ss, e.g. 3725000 gives 1:02:05.
     */
    public static String timeInFormat(long millis) {
        long seconds = millis / 1000;
        return String.format(Locale.US, "%d:%02d:%02d", seconds / 3600, (seconds / 60) % 60, seconds % 60);
    }

    /**
     * Plays the playable full screen with the given ads configuration. A VOD item not known to be
     * free or not is loaded first. A locked item (a model for sale) opens the storefront instead,
     * which plays it once it is bought. When the configuration does not call the player (a
     * midroll), only the ad plays; the open player goes on after it.
     */
    public static void playAdVideo(final Context context, final Playable playable, final int requestCode, final AdsConfiguration adsConfiguration) {
        if (playable instanceof APVodItem && ((APVodItem) playable).getFree() == null) {
            // an item known by its id alone (a link) is loaded to know whether it is free; one that
            // can't be loaded goes on as it is
            new APVodItemLoader(new AsyncTaskListener<APVodItem>() {
                @Override
                public void onTaskStart() {
                }

                @Override
                public void onTaskComplete(APVodItem item) {
                    playLoadedAdVideo(context, item != null ? item : playable, requestCode, adsConfiguration);
                }

                @Override
                public void handleException(Exception e) {
                    playLoadedAdVideo(context, playable, requestCode, adsConfiguration);
                }
            }, ((APVodItem) playable).getId(), AppData.getProperty("accountId"), AppData.getProperty("broadcasterId")).loadBean();
            return;
        }
        playLoadedAdVideo(context, playable, requestCode, adsConfiguration);
    }

    private static void playLoadedAdVideo(Context context, Playable playable, int requestCode, AdsConfiguration adsConfiguration) {
        if (playable instanceof APModel && PurchasableFactory.getPurchaseableItem(playable).shouldOpenStoreFront()) {
            StoreFrontUtil.openStoreFrontWithPlayable(new StoreFrontPlayerHandler(context), playable);
            return;
        }
        PlayableConfiguration configuration = new PlayableConfiguration.Builder()
                .setAdsConfiguration(adsConfiguration)
                .build();
        if (adsConfiguration != null && !adsConfiguration.isCallPlayer()) {
            AdManager.displayAdIfAvailable(context, playable, configuration, requestCode);
        } else {
            PlayersManager.getInstance().createPlayer(playable, context).playInFullscreen(configuration, requestCode, context);
        }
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
