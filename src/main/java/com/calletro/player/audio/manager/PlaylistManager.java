/*
 * Ties the playlist-core playlist manager to this app: it gives the base class the application
 * object, taken from the app's stored context, and names MediaService as the service that plays
 * the MediaItem queue.
 */
package com.calletro.player.audio.manager;

import android.app.Application;
import android.app.Service;

import com.calletro.app.CustomApplication;
import com.calletro.player.audio.data.MediaItem;
import com.calletro.services.MediaService;
import com.devbrackets.android.playlistcore.manager.BasePlaylistManager;

/**
 * The audio playlist of the app, played by MediaService.
 */
public class PlaylistManager extends BasePlaylistManager<MediaItem> {

    @Override
    protected Application getApplication() {
        return (Application) CustomApplication.getAppContext().getApplicationContext();
    }

    @Override
    protected Class<? extends Service> getMediaServiceClass() {
        return MediaService.class;
    }
}
