/*
 * Decides whether an ad plays before or during content and which source plays it.
 * displayAdIfAvailable first checks the ads configuration, then prefers the first advertisement
 * plugin that offers video ads, and otherwise falls back to the IMA player activity when a Google
 * ad provider is set. A plugin ad loads asynchronously through an Rx subscription. The placement
 * name then picks the preroll or midroll path, and a preroll hands control to the current player
 * in fullscreen once it ends.
 */
package com.calletro.plugin_manager.advertisement;

import android.content.Context;

import com.calletro.activities.IMAPlayerActivity;
import com.calletro.model.APAdProviderType;
import com.calletro.plugin_manager.Plugin;
import com.calletro.plugin_manager.PluginManager;
import com.calletro.plugin_manager.playersmanager.AdsConfiguration;
import com.calletro.plugin_manager.playersmanager.Playable;
import com.calletro.plugin_manager.playersmanager.PlayableConfiguration;
import com.calletro.plugin_manager.playersmanager.PlayerContract;
import com.calletro.plugin_manager.playersmanager.internal.PlayersManager;
import com.calletro.util.AppData;

import rx.functions.Action1;

public class AdManager {


    /**
     * Walks the advertisement plugins in the order PluginManager returns them and takes the first
     * one whose instance is an AdProviderContract listing VIDEO among its supported types. It
     * returns null when none match, which sends the caller to the Google fallback.
     */
    private static AdProviderContract getVideoAdPlugins(){

        for (PluginManager.InitiatedPlugin initiatedPlugin : PluginManager.getInstance().getInitiatedPlugins(Plugin.Type.ADVERTISEMENT)) {

            if(initiatedPlugin != null &&
                    initiatedPlugin.instance instanceof AdProviderContract &&
                    ((AdProviderContract) initiatedPlugin.instance).getSupportedAdTypes().contains(AdProviderContract.AdType.VIDEO))
            {
                return (AdProviderContract) initiatedPlugin.instance;
            }
        }

        return null;

    }

    /**
     * A null configuration or a null ads configuration both yield false, so the callers below may
     * dereference getAdsConfiguration() once this returns true.
     */
    private static boolean shouldDisplayAd(PlayableConfiguration playableConfiguration){

        AdsConfiguration adsConfiguration = playableConfiguration != null ? playableConfiguration.getAdsConfiguration() : null;

        return adsConfiguration != null && !adsConfiguration.isSkipAd();

    }

    /**
     * Returns true only when a plugin ad or the IMA activity was started; false means neither
     * source ran. eventType reaches only the default IMA path.
     */
    public static boolean displayAdIfAvailable(Context context, Playable playable, PlayableConfiguration playableConfiguration, int eventType){

        if(shouldDisplayAd(playableConfiguration)) {
            AdProviderContract pluginAds = getVideoAdPlugins();

            if(pluginAds != null){
                // Instead of display default ad we need to load the ad from a plugin
                playPluginAd(context,pluginAds,playable,playableConfiguration.getAdsConfiguration().getExtensionName());
                return true;
            }else{
                // Reached only when no video-capable plugin exists, so a plugin always wins over
                // the Google provider.
                if(AppData.getAdProvider(APAdProviderType.Google) != null){
                    playDefaultAd(playable,playableConfiguration,eventType, context);
                    return true;
                }
            }

        }

        return false;

    }

    /**
     * Copies the unit, category, call-player flag and extension name out of the ads configuration
     * into the IMA activity launch; it relies on shouldDisplayAd having confirmed that
     * configuration is non-null.
     */
    private static void playDefaultAd(Playable playable,PlayableConfiguration playableConfiguration, int eventType, Context context){

        IMAPlayerActivity.startIMAPlayerActivity(
                context,
                playable,
                playableConfiguration.getAdsConfiguration().getUnitId(),
                playableConfiguration.getAdsConfiguration().isCallPlayer(),
                playableConfiguration.getAdsConfiguration().getCategoryId(),
                playableConfiguration.getAdsConfiguration().getExtensionName(),
                eventType
        );

    }

    /**
     * placement is the ads configuration's extension name. The success handler casts whatever the
     * plugin loads for VIDEO to VideoAdContract.
     */
    private static void playPluginAd(final Context context, final AdProviderContract pluginAds, final Playable playable, final String placement){

        pluginAds.loadAd(AdProviderContract.AdType.VIDEO).subscribe(new Action1<AdContract>() {
            @Override
            public void call(AdContract adContract) {

                // Prefix match: "preroll_home" takes the preroll path, while "midroll" or any
                // other name takes the midroll path.
                if(placement.startsWith("preroll")){
                    playPluginPreroll(context,(VideoAdContract)adContract,playable);
                }else {
                    playPluginMidroll((VideoAdContract)adContract,playable);
                }

            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                // A preroll that fails to load continues to content, as a failed preroll ad does.
                if(placement.startsWith("preroll") && PlayersManager.getCurrentPlayer() != null){
                    PlayersManager.getCurrentPlayer().playInFullscreen(null,
                            PlayerContract.NO_REQUEST_CODE,
                            context);
                }
            }
        });

    }

    /**
     * Both COMPLETED and ERROR start the current player in fullscreen with no configuration and
     * NO_REQUEST_CODE, so content follows the preroll whether or not it played. Other states are
     * ignored, and nothing happens if no current player exists.
     */
    private static void playPluginPreroll(final Context context,final VideoAdContract adContract, final Playable playable){

        adContract.setPlayable(playable);

        adContract.showAd(null,
                new AdContract.AdStateCallback() {
                    @Override
                    public void onStateChanged(AdContract.AdState adStatus) {
                        switch (adStatus){
                            case COMPLETED:
                            case ERROR:
                                if(PlayersManager.getCurrentPlayer() != null) {
                                    PlayersManager.getCurrentPlayer().playInFullscreen(null,
                                            PlayerContract.NO_REQUEST_CODE,
                                            context);
                                }
                                break;
                        }
                    }
                });

    }

    /**
     * Shown with no state callback, so this path never starts or resumes playback itself.
     */
    private static void playPluginMidroll(VideoAdContract adContract,Playable playable){

        adContract.setPlayable(playable);

        adContract.showAd(null,null);

    }
}
