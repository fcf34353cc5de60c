/*
 * Exposes a native video container to React Native as "APReactVideoView" and manages at most one
 * inline player per container. The player's PlayerContract is kept on the view itself as a keyed
 * tag, read and written only through getCurrentPlayerContract and setCurrentPlayerContract, so
 * each operation finds the current player from the view alone. Setting the "src" prop either
 * restarts the existing contract when it already holds the same playable, or tears it down and
 * attaches a new one. Dropping the view removes the player, and the container stays GONE whenever
 * no player is attached.
 */
package com.calletro.reactnative.view_managers;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.calletro.model.APVodItem;
import com.calletro.plugin_manager.playersmanager.Playable;
import com.calletro.plugin_manager.playersmanager.PlayableConfiguration;
import com.calletro.plugin_manager.playersmanager.PlayerContract;
import com.calletro.plugin_manager.playersmanager.internal.PlayersManager;
import com.calletro.reactnative.views.VMBaseRelativeLayout;
import com.calletro.util.AppData;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;
import com.google.gson.Gson;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class PlayerViewManager extends SimpleViewManager {

    public static final String REACT_CLASS = "APReactVideoView";
    public static final int PLAYER_CONTRACT_TAG = 43521223; // view tag key under which the attached player contract is stored



    public PlayerViewManager(Context context) {
    }


    @Override
    public String getName() {
        return REACT_CLASS;
    }

    @Override
    protected ReactVideoView createViewInstance(ThemedReactContext reactContext) {
        // Uses the current Activity as the view's context when there is one and falls back to the
        // themed React context otherwise.
        final Context context = (reactContext.getCurrentActivity() != null) ? reactContext.getCurrentActivity() : reactContext;
        ReactVideoView container = new ReactVideoView(context);

        container.setBackgroundColor(Color.TRANSPARENT);
        // Starts hidden; only attachInlinePlayer makes it visible.
        container.setVisibility(View.GONE);
        return container;
    }

    @Override
    public void onDropViewInstance(View view) {
        super.onDropViewInstance(view);
        // Teardown reads no props, hence the null. The player is stopped and detached, and its tag
        // is cleared.
        removeInlinePlayer((ReactVideoView) view, null);
    }

    @Override
    public Map getExportedCustomDirectEventTypeConstants() {
        MapBuilder.Builder builder = MapBuilder.builder();

        // With this list empty, no direct events are exported and the map is empty; each name
        // added here would register with a registrationName equal to itself.
        List<String> intentsList = Collections.emptyList();

        for (String intentName : intentsList) {
            builder.put(intentName, MapBuilder.of("registrationName", intentName));
        }

        return builder.build();
    }

    @Override
    public Map getExportedViewConstants() {
        return super.getExportedViewConstants();
    }

    @ReactProp(name = "src")
    public void updateInlinePlayer(ReactVideoView playerViewManager, ReadableMap propsData) {
        boolean playerAdapterReusable = false;
        PlayerContract existingPlayerContract = getCurrentPlayerContract(playerViewManager);
        Playable playable = getPlayableFromMap(propsData);

        if (existingPlayerContract != null) {

            Playable existingPlayable = existingPlayerContract.getFirstPlayable();
            //check if playable exists in same container
            if (existingPlayable.isEqualToPlayable(playable)) {
                playerAdapterReusable = true;
            }
        }

        if (playerAdapterReusable) {
            PlayableConfiguration configuration = getPlayableConfiguration(propsData);
            existingPlayerContract.playInline(configuration);
        } else {
            removeInlinePlayer(playerViewManager, propsData);
            attachInlinePlayer(playerViewManager, propsData);
        }

    }

    private void removeInlinePlayer(ReactVideoView playerViewManager, ReadableMap propsData) {
        PlayerContract existingPlayerContainer = getCurrentPlayerContract(playerViewManager);
        if (existingPlayerContainer != null) {
            // Playback is stopped before the player is detached from this container.
            existingPlayerContainer.stopInline();
            existingPlayerContainer.removeInline(playerViewManager);
        }
        // Clearing the tag makes later pause, resume and stop calls on this view do nothing until
        // a new player is attached.
        setCurrentPlayerContract(playerViewManager, null);
        playerViewManager.setVisibility(View.GONE);
     }

    /**
     * Pause, resume and stop act on the contract tagged on the view and do nothing when there is
     * none; propsData is not read.
     */
    public void pauseInlinePlayer(ReactVideoView playerViewManager, ReadableMap propsData) {
        PlayerContract existingPlayerContainer = getCurrentPlayerContract(playerViewManager);
        if (existingPlayerContainer != null) {
            existingPlayerContainer.pauseInline();
        }
    }

    public void resumeInlinePlayer(ReactVideoView playerViewManager, ReadableMap propsData) {
        PlayerContract existingPlayerContainer = getCurrentPlayerContract(playerViewManager);
        if (existingPlayerContainer != null) {
            existingPlayerContainer.resumeInline();
        }
    }

    public void stopInlinePlayer(ReactVideoView playerViewManager, ReadableMap propsData) {
        PlayerContract existingPlayerContainer = getCurrentPlayerContract(playerViewManager);
        if (existingPlayerContainer != null) {
            existingPlayerContainer.stopInline();
        }
    }


    private Playable getPlayableFromMap(ReadableMap propsData) {
        Playable playable = null;
        String type = propsData.getString("type");
        // type is matched case-insensitively. A channel is looked up in the account by its numeric
        // id as a string (id 7 becomes "7"), a vod is parsed with Gson from the JSON string under
        // "object", and any other type yields null.
        if ("channel".equalsIgnoreCase(type)) {
            String id = String.valueOf(propsData.getInt("id"));
            playable = AppData.getAPAccount().getChannel(id);
        } else if ("vod".equalsIgnoreCase(type)) {
            String jsonString = propsData.getString("object");
            Gson gson = new Gson();
            playable = gson.fromJson(jsonString, APVodItem.class);
        }
        Log.d("playing", String.valueOf(playable));
        return playable;
    }

    private PlayableConfiguration getPlayableConfiguration(ReadableMap propsData) {
        PlayableConfiguration playableConfiguration = null;
        // startTime is a string of whole seconds, so "90" gives 90000 ms. Zero, negative or absent
        // values return null, and a non-numeric string makes parseInt throw NumberFormatException.
        if (propsData != null && propsData.hasKey("startTime")) {
            int timeInSec = Integer.parseInt(propsData.getString("startTime"));
            if (timeInSec > 0) {
                playableConfiguration = new PlayableConfiguration();
                // The millisecond value is cast to int, so anything above 2147483 seconds wraps.
                playableConfiguration.setStartTime((int)TimeUnit.SECONDS.toMillis(timeInSec));
            }
        }
        return playableConfiguration;
    }

    private int getPlayerAdapterTag() {
        return PLAYER_CONTRACT_TAG;
    }

    private PlayerContract getCurrentPlayerContract(ReactVideoView playerContainer) {
        PlayerContract playerContract = null;
        int tag = getPlayerAdapterTag();
        // The tag key is only used when positive; getPlayerAdapterTag returns the fixed
        // PLAYER_CONTRACT_TAG.
        if (tag > 0) {
            playerContract = (PlayerContract) playerContainer.getTag(tag);
        }
        return playerContract;
    }

    private void setCurrentPlayerContract(ReactVideoView playerContainer, PlayerContract playerContract) {
        int tag = getPlayerAdapterTag();
        if (tag > 0) {
            playerContainer.setTag(tag, playerContract);
        }
    }


    /**
     * With no playable, or when createPlayer returns null, the view stays hidden and no contract is
     * stored. Otherwise the contract is attached and tagged before playback starts.
     */
    private void attachInlinePlayer(ReactVideoView playerViewManager, ReadableMap propsData) {
        Playable playable = getPlayableFromMap(propsData);
        // createPlayer is skipped for a null playable and receives the view's context, which
        // createViewInstance set to the Activity when one was available.
        PlayerContract playerContract = playable != null ? PlayersManager.getInstance().createPlayer(playable,playerViewManager.getContext()) : null;
        if (playerContract != null) {
            Log.d("attaching player","attaching player");
            playerViewManager.setVisibility(View.VISIBLE);
            playerContract.attachInline(playerViewManager);
            setCurrentPlayerContract(playerViewManager, playerContract);

            PlayableConfiguration configuration = getPlayableConfiguration(propsData);
            playerContract.playInline(configuration);

        } else {
            Log.d("attaching player","player contract is null");
        }
    }


    /**
     * The container that holds the inline player; its three constructors pass straight through to
     * VMBaseRelativeLayout.
     */
    public static class ReactVideoView extends VMBaseRelativeLayout {

        public ReactVideoView(Context context) {
            super(context);
        }

        public ReactVideoView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public ReactVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
        }

    }
}
