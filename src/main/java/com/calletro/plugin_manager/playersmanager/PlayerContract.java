/*
 * Contract every player plugin implements. It covers initialising with one or several playables,
 * attaching and controlling inline playback inside a container, launching fullscreen playback with
 * a request code, and queries for state, player type, hold status and whether content or an ad is
 * playing.
 */
package com.calletro.plugin_manager.playersmanager;

import android.content.Context;
import android.view.ViewGroup;

import com.calletro.plugin_manager.PluginI;

import java.util.List;
import java.util.Map;

public interface PlayerContract extends PluginI {

    enum State {
        DetachedFromCell,
        AttachedToCell,
        LoadingPlayable,
        Playing,
        Stop,
        Paused
    }

    enum PlayerType {
        Undefined,
        Default,
        Video360,
        ThinPlayer,
        YouTube
    }

    /**
     * AdManager passes this to playInFullscreen when it starts content after a preroll.
     */
    int NO_REQUEST_CODE = -777;

    void setIsLazyLoadedPlayer(boolean isLazyLoaded);

    boolean isLazyLoadedPlayer();

    void init(Context context);

    void init(Playable playable, Context context);

    void init(List<Playable> playable, Context context);

    Playable getFirstPlayable();

    void setPlayerState(State playerState);

    void attachInline(ViewGroup container);

    void removeInline(ViewGroup container);

    void playInline(PlayableConfiguration playableConfiguration);

    void playInFullscreen(PlayableConfiguration playableConfiguration, int requestCode,Context context);

    void stopInline();

    void pauseInline();

    void resumeInline();

    List<Playable> getPlayableList();

    PlayerType getPlayerType();

    Map getPluginConfigurationParams();

    void setPlayerOnHold(boolean onHold);

    boolean isPlayerOnHold();

    boolean isPlayerPlaying();

    boolean isAdPlaying();
}
