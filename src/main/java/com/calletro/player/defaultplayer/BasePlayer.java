/*
 * Holds the state common to the built-in players: the context, a private copy of the playable list
 * and the plugin configuration map. All three init forms set the context. The single-playable form
 * wraps its item in a one-element list and hands it to the list form.
 */
package com.calletro.player.defaultplayer;

import android.content.Context;

import com.calletro.plugin_manager.playersmanager.Playable;
import com.calletro.plugin_manager.playersmanager.PlayerContract;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Base of the built-in players: it keeps the context, the playables and the plugin
 * configuration that PlayersManager hands in.
 */
public abstract class BasePlayer implements PlayerContract {

    private Context context;
    private List<Playable> playableList = new ArrayList<>();
    private Map pluginConfigurationParams;

    @Override
    public void init(Context context) {
        // Changes only the context and leaves the playable list as it was.
        this.context = context;
    }

    @Override
    public void init(Playable playable, Context context) {
        init(Collections.singletonList(playable), context);
    }

    @Override
    public void init(List<Playable> playables, Context context) {
        this.context = context;
        // The copy keeps later changes to the caller's list out of the stored one. A null list
        // becomes an empty list, so getFirstPlayable returns null instead of throwing.
        this.playableList = playables != null ? new ArrayList<>(playables) : new ArrayList<Playable>();
    }

    /**
     * Null when there are no playables.
     */
    @Override
    public Playable getFirstPlayable() {
        return playableList.isEmpty() ? null : playableList.get(0);
    }

    @Override
    public List<Playable> getPlayableList() {
        return playableList;
    }

    protected Context getContext() {
        return context;
    }

    @Override
    public void setPluginConfigurationParams(Map params) {
        pluginConfigurationParams = params;
    }

    @Override
    public Map getPluginConfigurationParams() {
        return pluginConfigurationParams;
    }
}
