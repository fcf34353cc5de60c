/*
 * Chooses and initializes the player for playable content, preferring a PLAYER plugin from the
 * plugin manager and falling back to a built-in wrapper. init must run before getInstance returns
 * anything but null. Every lookup helper writes the static currentPlayer as a side effect, so
 * after a create call getCurrentPlayer returns the player that call produced. A plugin is picked
 * by scanning initiated plugins for the first whose getPlayerType matches. The fallback order is a
 * content-type plugin, then a Default plugin, then an Undefined plugin, then a built-in player.
 */
package com.calletro.plugin_manager.playersmanager.internal;

import android.content.Context;

import com.calletro.player.defaultplayer.BasePlayer;
import com.calletro.player.defaultplayer.DefaultPlayerWrapper;
import com.calletro.plugin_manager.Plugin;
import com.calletro.plugin_manager.PluginManager;
import com.calletro.plugin_manager.playersmanager.Playable;
import com.calletro.plugin_manager.playersmanager.PlayerContract;
import com.calletro.util.APLogger;
import com.calletro.util.OSUtil;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.util.List;

public class PlayersManager {

    private static PlayersManager instance;
    private PluginManager pluginManager;
    /**
     * Static so that getCurrentPlayer works without an instance; each lookup helper below
     * overwrites it.
     */
    private static PlayerContract currentPlayer;

    private static final String TAG = PlayersManager.class.getSimpleName();

    private PlayersManager(PluginManager pluginManager) {
        this.pluginManager = pluginManager;
    }

    public static void init(PluginManager pluginManager) {
        instance = new PlayersManager(pluginManager);
    }

    public static PlayersManager getInstance() {
        return instance;
    }

    public PlayerContract createPlayer(Playable playable, Context context) {
        currentPlayer = null;
        // Example: a Youtube playable tries a YouTube plugin, then Default, then Undefined, then
        // the built-in player; a Default playable gets null here, because the switch has no case
        // for it, and goes straight to the generic steps.
        currentPlayer = getPlayerPluginByPlayableType(playable.getPlayableType());

        if (currentPlayer == null) {
            currentPlayer = getPlayerPlugin(PlayerContract.PlayerType.Default);
        }

        if (currentPlayer == null) {
            currentPlayer = getPlayerPlugin(PlayerContract.PlayerType.Undefined);
        }

        if (currentPlayer == null) {
            currentPlayer = getDefaultPlayer(playable, context);
        }

        currentPlayer.init(playable, context);
        return currentPlayer;
    }

    /**
     * Only Youtube and Video_360 map to a plugin type; Default leaves the result null so the
     * caller moves on to its generic fallbacks.
     */
    private PlayerContract getPlayerPluginByPlayableType(PlayableType playableType) {
        currentPlayer = null;
        switch (playableType) {
            case Youtube:
                currentPlayer = getPlayerPlugin(PlayerContract.PlayerType.YouTube);
                break;
            case Video_360:
                currentPlayer = getPlayerPlugin(PlayerContract.PlayerType.Video360);
                break;
        }
        return currentPlayer;
    }

    /**
     * Uses exactly the requested plugin type with no Default or Undefined step; a miss goes
     * straight to the built-in player for the device kind.
     */
    public PlayerContract createPlayerByType(Playable playable, Context context,
                                             PlayerContract.PlayerType playerType) {
        PlayerContract playerContract = getPlayerPlugin(playerType);
        if (playerContract == null) {
            playerContract = getDefaultPlayer(playable, context);
        }
        playerContract.init(playable, context);
        currentPlayer = playerContract;
        return playerContract;
    }

    /**
     * Same chain as the single-item version minus the content-type step; it ends in a plain
     * DefaultPlayerWrapper even on TV, and init receives the whole list.
     */
    public PlayerContract createPlayer(List<Playable> playables, Context context) {

        // currentPlayer is cleared first, so a player left by an earlier call is not reused.
        currentPlayer = null;
        if (currentPlayer == null) {
            currentPlayer = getPlayerPlugin(PlayerContract.PlayerType.Default);
        }

        if (currentPlayer == null) {
            currentPlayer = getPlayerPlugin(PlayerContract.PlayerType.Undefined);
        }

        if (currentPlayer == null) {
            currentPlayer = getDefaultPlayerList(playables, context);
        }

        currentPlayer.init(playables, context);
        return currentPlayer;
    }

    /**
     * Returns the first PLAYER plugin whose type matches, after handing it that plugin's
     * configuration. A cast or configuration exception stops the scan and is logged, and the
     * method returns whatever currentPlayer held at that moment.
     */
    private PlayerContract getPlayerPlugin(PlayerContract.PlayerType type) {

        try {
            currentPlayer = null;
            for (PluginManager.InitiatedPlugin initiatedPlugin : pluginManager.getInitiatedPlugins(Plugin.Type.PLAYER)) {
                if (((PlayerContract) initiatedPlugin.instance).getPlayerType() == type) {
                    currentPlayer = ((PlayerContract) initiatedPlugin.instance);
                    currentPlayer.setPluginConfigurationParams(initiatedPlugin.configuration);
                    break;
                }
            }
        } catch (Exception e) {
            APLogger.error(TAG, "player plugin initialization failure", e);
        }
        return currentPlayer;
    }

    /**
     * Runs the context-only init and then applies configuration on each PLAYER plugin in turn; one
     * exception is logged and skips every plugin after it.
     */
    public void initializePlayersIfNeeded(Context context) {
        try {
            for (PluginManager.InitiatedPlugin initiatedPlugin : pluginManager.getInitiatedPlugins(Plugin.Type.PLAYER)) {

                ((PlayerContract) initiatedPlugin.instance).init(context);
                ((PlayerContract) initiatedPlugin.instance).setPluginConfigurationParams(initiatedPlugin.configuration);
            }
        } catch (Exception e) {
            APLogger.error(TAG, "player plugin initialization failure", e);
        }
    }

    private PlayerContract getDefaultPlayer(Playable playable, Context context) {
        // OSUtil.isTv selects the reflectively loaded TV wrapper; otherwise a fresh
        // DefaultPlayerWrapper is created.
        currentPlayer = OSUtil.isTv() ? getTvDefaultPlayer() : new DefaultPlayerWrapper();
        return currentPlayer;
    }

    // Loaded by reflection; null when the class cannot be instantiated.
    private BasePlayer getTvDefaultPlayer() {
        BasePlayer tvDefaultPlayerWrapper = null;
        try {
            Class class4TvDefaultPlayerWrapper = Class.forName("com.calletro.genericapp.androidTv.media.TvDefaultPlayerWrapper");
            tvDefaultPlayerWrapper = (BasePlayer) class4TvDefaultPlayerWrapper.newInstance();
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        currentPlayer = tvDefaultPlayerWrapper;
        return tvDefaultPlayerWrapper;
    }

    private PlayerContract getDefaultPlayerList(List<Playable> mediaItems, Context context) {
        // Always a new DefaultPlayerWrapper, whatever the device kind.
        currentPlayer = new DefaultPlayerWrapper();
        return currentPlayer;
    }

    /**
     * Player from the most recent create call or lookup; null before any has run.
     */
    public static PlayerContract getCurrentPlayer() {
        return currentPlayer;
    }
}
