package com.calletro.app;

import com.calletro.genericapp.configuration.ProgramReminderDialogConfiguration;
import com.calletro.player.PlayerConfiguration;
import com.calletro.util.UrlScheme.DefaultUrlSchemePolicy;
import com.calletro.util.epg.ProgramReminderHandlerI;
import com.calletro.util.push.DefaultPushEventsHandler;
import com.calletro.util.push.PushEventsHandlerI;

/**
 * The parts of the app's behaviour that the app sets when it starts: banners, program reminders,
 * push events, the url scheme policy and the open player.
 */
public class APDynamicConfiguration {

    private static final String TAG = APDynamicConfiguration.class.getSimpleName();

    private static BannersConfigurationI bannerConfiguration = new DefaultBannerConfiguration();
    private static ProgramReminderHandlerI programReminderHandler;
    private static ProgramReminderDialogConfiguration programReminderDialogConfiguration;
    private static DefaultUrlSchemePolicy urlSchemePolicy;
    private static PushEventsHandlerI pushEventsHandler = new DefaultPushEventsHandler();
    private static final PlayerConfiguration playerConfiguration = new PlayerConfiguration();

    /**
     * The banner configuration; without one set, banners are hidden.
     */
    public static BannersConfigurationI getBannerConfiguration() {
        return bannerConfiguration;
    }

    /**
     * Sets the banner configuration.
     */
    public static void setBannerConfiguration(BannersConfigurationI configuration) {
        bannerConfiguration = configuration;
    }

    /**
     * The program reminder handler.
     */
    public static ProgramReminderHandlerI getProgramRemainderHandler() {
        return programReminderHandler;
    }

    /**
     * Sets the program reminder handler.
     */
    public static void setEpgRemainderIntentHandler(ProgramReminderHandlerI handler) {
        programReminderHandler = handler;
    }

    /**
     * Sets the configuration of the program reminder dialog.
     */
    public static void setProgramReminderDialogConfiguration(ProgramReminderDialogConfiguration configuration) {
        programReminderDialogConfiguration = configuration;
    }

    /**
     * The handler of push events; by default it registers the device on the push server.
     */
    public static PushEventsHandlerI getPushEventsHandler() {
        return pushEventsHandler;
    }

    /**
     * The url scheme policy.
     */
    public static DefaultUrlSchemePolicy getUrlSchemePolicy() {
        return urlSchemePolicy;
    }

    /**
     * Sets the url scheme policy.
     */
    public static void setUrlSchemePolicy(DefaultUrlSchemePolicy policy) {
        urlSchemePolicy = policy;
    }

    /**
     * The open full-screen player and its resume listener.
     */
    public static PlayerConfiguration getPlayerConfiguration() {
        return playerConfiguration;
    }
}
