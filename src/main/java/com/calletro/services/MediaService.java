/*
 * Foreground playlist service built on the playlistcore base service; it plays items through an
 * ExoMedia-backed AudioApi and shows a media notification. The playlist comes from the static
 * playlistManager field, which other code assigns. Thumbnail and artwork images are fetched with
 * Picasso into two Target objects that store the bitmaps and tell the base service to redraw.
 * updateNotification assembles the title, images and button states, and handleRemoteAction adds
 * 30-second rewind and fast-forward on top of the base actions.
 */
package com.calletro.services;

import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.calletro.player.audio.data.MediaItem;
import com.calletro.player.audio.manager.PlaylistManager;
import com.calletro.player.audio.manager.TrackManager;
import com.calletro.player.audio.notification.APNotificationHelper;
import com.calletro.player.audio.notification.APNotificationMediaState;
import com.calletro.player.audio.playlist.AudioApi;
import com.calletro.player.audio.playlist.VideoApi;
import com.calletro.util.AppData;
import com.calletro.util.OSUtil;
import com.devbrackets.android.exomedia.AudioPlayer;
import com.devbrackets.android.playlistcore.api.AudioPlayerApi;
import com.devbrackets.android.playlistcore.helper.MediaControlsHelper;
import com.devbrackets.android.playlistcore.manager.BasePlaylistManager;
import com.devbrackets.android.playlistcore.manager.IPlaylistItem;
import com.devbrackets.android.playlistcore.service.BasePlaylistService;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

public class MediaService extends BasePlaylistService{
	
	private Bitmap placeholderBitmap;
	private Bitmap thumbnailBitmap;
	private Bitmap artworkBitmap;
    /**
     * Public and static so other code can hand the service its manager; inside the service it is
     * read only through getPlaylistManager.
     */
    public static PlaylistManager playlistManager = null;

    private Picasso picasso;
	
    /*
	 * Loads the artwork image for the given playlist item.
	 */
	@Override
    protected void updateRemoteViewArtwork(IPlaylistItem item) {
        loadArtwork((MediaItem)item);
    }
	
	/*
	 * Loads the thumbnail image for the given playlist item.
	 */
	@Override
    protected void updateLargeNotificationImage(int id, IPlaylistItem item) {
        loadThumbnail(id, (MediaItem)item);
    }
	
	/*
	 * Retrieves the playlist manager so the service can access playlist items.
	 */
    protected BasePlaylistManager p() {
        return getPlaylistManager();
    }

    /**
     * Called by the Android system when the Service is first created.  Do not call this method directly.
     */
    @Override
    public void onCreate() {
        super.onCreate();

        // Both loadThumbnail and loadArtwork load through this instance, so it must exist before
        // any image request.
        picasso = Picasso.with(getApplicationContext());
    }

	/*
	 * Initializes the helpers used in managing the service.
	 */
	@Override
    protected void onServiceCreate() {
        super.onServiceCreate();

        notificationHelper = new APNotificationHelper(getApplicationContext());
        // super runs first, so the app's own notification helper replaces whatever the base
        // creates.
        mediaControlsHelper = new MediaControlsHelper(getApplicationContext(), getClass());
    }
	
	/*
	 * Releases the resources being held by the service.
	 */
	@Override
    public void onDestroy() {
		// Base cleanup runs only when a playlist manager is set; with none, onDestroy does
		// nothing.
		if(getPlaylistManager() != null){
			super.onDestroy();
		}
    }
	
	@Override
    protected void stopForeground() {
        removeForeground();
        pausedForSeek = false;
    }
	
	/*
	 * Creates the audio player implementation.
	 */
	@Override
    protected AudioPlayerApi getNewAudioPlayer() {
    	AudioPlayer videoPlayer = new AudioPlayer(getApplicationContext());
        return new AudioApi(videoPlayer);
    }
	
	/*
	 * Retrieves the notification id.
	 */
	@Override
    protected int getNotificationId() {
        // Fixed id, so each update replaces the same notification rather than adding a new one.
        return 1564;
    }
	
	@Override
	protected float getAudioDuckVolume() {
		// Volume level reported to the base service for ducking, one tenth of full volume.
		return 0.1f;
	}
	
	/*
	 * Retrieves the {@link PlaylistManager} implementation.
	 */
	protected PlaylistManager getPlaylistManager(){
		return playlistManager;
	}
	
	/*
	 * Retrieves the intent to launch when the notification is clicked.
	 */
	@Override
    protected PendingIntent getNotificationClickPendingIntent() {
        // Opens the app's launch activity with the url scheme link of the current item
    	
    	Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
    	// A current item must exist. Its url-scheme link, built with the url_scheme_prefix
    	// property, becomes the launch intent's data.
    	MediaItem mediaItem = TrackManager.getSharedInstance().getCurrentMediaItem();
    	intent.setData(Uri.parse(mediaItem.getUrlSchemeLink(AppData.getProperty("url_scheme_prefix"))));
    	// FLAG_UPDATE_CURRENT makes a matching existing PendingIntent take this intent's extras
    	// rather than keep stale ones.
    	return PendingIntent.getActivity(getApplicationContext(), 332, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }
	
	/*
	 * Retrieves the image to display on the notification.
	 */
	@Override
    protected Bitmap getDefaultLargeNotificationImage() {    	
    	if(placeholderBitmap == null){

    	}
    	return placeholderBitmap;
    }
	
	@Override
	protected Bitmap getDefaultLargeNotificationSecondaryImage() {
		
		return null;
	}
	
	/*
	 * Retrieves the small icon to use for the notification.
	 */
	@Override
    protected int getNotificationIconRes() {
        // Looks up the drawable named notification_icon through OSUtil; the remote view icon below
        // uses the same name.
        return OSUtil.getDrawableResourceIdentifier("notification_icon");
    }
	
	@Override
	protected int getRemoteViewIconRes() {
		return OSUtil.getDrawableResourceIdentifier("notification_icon");
	}
	
	/*
	 * Called when the thumbnail needs to be loaded for the specified id.
	 */
	protected void loadThumbnail(int id, MediaItem item){
        String thumbnailUrl = item.getThumbnailUrl();

        // A null or empty URL skips loading and leaves the previous thumbnail bitmap in place;
        // loadArtwork follows the same rule.
        if (!TextUtils.isEmpty(thumbnailUrl)){
            picasso.load(thumbnailUrl).into(thumbnailTarget);
        }
	}
	
	/*
	 * Called when the large album artwork needs to be loaded for the specified item.
	 */
	protected void loadArtwork(MediaItem item){
        String artworkUrl = item.getArtworkUrl();

        if (!TextUtils.isEmpty(artworkUrl)) {
            picasso.load(artworkUrl).into(artworkTarget);
        }
	}
	

	/*
	 * Handles the rewind and fast forward remote actions.
	 */
	@Override
	protected boolean handleRemoteAction(String action, Bundle bundle) {
		// Base actions come first. Only actions the base leaves unprocessed are matched against
		// the two custom names, and null, empty or unknown actions return false.
		boolean processed = super.handleRemoteAction(action, bundle);
		if (!processed) {
			processed = true;
			
			if (action != null && !action.isEmpty()) {
				switch(action) {
					case "APRemoteActions_rewind":
						seekBy(true);
						break;
					case "APRemoteActions_fastforward":
						seekBy(false);
						break;
					default:
						processed = false;
						break;
				}
			}
			else {
				processed = false;
			}
		}
		
		return processed;
	}
	
	// Seeks 30 seconds back when the flag is set, otherwise 30 seconds ahead
	protected void seekBy(boolean isForwardSeek) {
		// Without a player nothing happens. With the flag set, a position of 45000 ms seeks to
		// 15000 and a position of 20000 ms seeks to 0. Without the flag, on a 100000 ms track, a
		// position of 50000 ms leaves 50000 ms remaining, which exceeds 35000, so it seeks to
		// 80000. A position of 70000 ms jumps to the end at 100000.
		if (audioPlayer != null) {
			int currentPosition = (int)audioPlayer.getCurrentPosition();
			
			performSeekStarted();
			int desiredPosition = 0;
			
			if (isForwardSeek) {
				desiredPosition = 0;
				
				if (currentPosition > 30000) {
					desiredPosition = currentPosition - 30000;
				}
			}
			else {
				desiredPosition = (int)audioPlayer.getDuration();
				
				if (desiredPosition - currentPosition > 35000) {
					desiredPosition = currentPosition + 30000;
				}
			}
			
			performSeek((long)desiredPosition);
		}
	}
	
	@Override
	protected Bitmap getRemoteViewArtwork() {
		return artworkBitmap;
	}
	
	@Override
	protected Bitmap getLargeNotificationImage() {
		return thumbnailBitmap;
	}
	
	@Override
	protected boolean playVideoItem() {
		if (super.playVideoItem()) {
			checkVideoPlayer();
			
			return true;
		}
		else {
			return false;
		}
	}
	
	private void checkVideoPlayer() {
		VideoApi vp = (VideoApi)getPlaylistManager().getVideoPlayer();
		
		if (vp == null) {
		}
	}
	
	@Override
	protected void updateNotification() {
		// Does nothing until an item is current, foreground setup is done and a helper exists.
		if (currentPlaylistItem != null && foregroundSetup && notificationHelper != null) {
			APNotificationMediaState mediaState = new APNotificationMediaState();
			mediaState.setNextEnabled(getPlaylistManager().isNextAvailable());
			mediaState.setPreviousEnabled(getPlaylistManager().isPreviousAvailable());
			mediaState.setPlaying(isPlaying());
			boolean isLive = ((MediaItem)currentPlaylistItem).isLive();
			// Live items cannot be rewound or fast-forwarded, so both buttons are disabled for
			// them.
			mediaState.setRewindEnabled(!isLive);
			mediaState.setFastForwardEnabled(!isLive);
			
			Bitmap bitmap = getLargeNotificationImage();
			// Falls back to the default images when Picasso has not delivered one; the secondary
			// default in this class is null.
			Bitmap artwork = bitmap != null ? bitmap : getDefaultLargeNotificationImage();
			bitmap = getLargeNotificationSecondaryImage();
			Bitmap thumb =  bitmap != null ? bitmap : getDefaultLargeNotificationSecondaryImage();
			
			String title = ((MediaItem)currentPlaylistItem).getTitle();
			String album = ((MediaItem)currentPlaylistItem).getAlbum();
			String artist = ((MediaItem)currentPlaylistItem).getArtist();
			// The click intent is rebuilt on every update, so it links to the current item.
			notificationHelper.setClickPendingIntent(getNotificationClickPendingIntent());
			notificationHelper.updateNotificationInformation(title, album, artist, artwork, thumb, mediaState);
		}
	}
	
	/**
	 * Stores the loaded thumbnail and asks the base service to refresh. On failure the bitmap is
	 * cleared, so updateNotification falls back to the default image.
	 */
	private class ThumbnailTarget implements Target {
		@Override
		public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
			thumbnailBitmap = bitmap;
			onLargeNotificationImageUpdated();
		}
		
		@Override
		public void onBitmapFailed(Drawable errorDrawable) {
			thumbnailBitmap = null;
		}
		
		@Override
		public void onPrepareLoad(Drawable placeHolderDrawable) {
			
		}
	}
	
	private class ArtworkTarget implements Target {
		@Override
		public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
			artworkBitmap = bitmap;
			onRemoteViewArtworkUpdated();
		}
		
		@Override
		public void onBitmapFailed(Drawable errorDrawable) {
			artworkBitmap = null;
		}
		
		@Override
		public void onPrepareLoad(Drawable placeHolderDrawable) {
			
		}
	}
	
	/**
	 * Picasso holds targets weakly, so these fields keep both alive while loads are pending. They
	 * are initialised when the service object is constructed, before onCreate.
	 */
	private ArtworkTarget artworkTarget = new ArtworkTarget();
	private ThumbnailTarget thumbnailTarget = new ThumbnailTarget();
	
}
