/*
 * Prepares a playable item for playback and hands it to a PlayerLoaderI listener. loadItem either
 * reports an item that already has a content URL, or starts a JSON loader for a channel or VOD
 * item. The loader calls back onTaskComplete, which swaps in the loaded bean and continues to
 * loadPreroll. That step may fetch a preroll URL through the inner listener before
 * prepareStreamUrl, which may parse a channel stream or follow a VOD redirect before calling
 * onItemLoaded. The playable and loader fields carry state between these callbacks, so loadItem
 * must run first.
 */
package com.calletro.controller;

import android.net.Uri;

import com.calletro.loader.json.APChannelLoader;
import com.calletro.loader.json.APVodItemLoader;
import com.calletro.loader.string.APPrerollUrlLoader;
import com.calletro.model.APChannel;
import com.calletro.model.APVodItem;
import com.calletro.player.PlayerLoaderI;
import com.calletro.player.StreamUrlParser;
import com.calletro.plugin_manager.playersmanager.Playable;
import com.calletro.util.AppData;
import com.calletro.util.StringUtil;
import com.calletro.util.asynctask.AsyncTaskListener;
import com.calletro.util.server.RedirectTrackerTask;

public class PlayerLoader implements AsyncTaskListener {

	PlayerLoaderI playerListener;
	/**
	 * The item being prepared. onTaskComplete replaces it with the loaded bean, and the later
	 * steps and inner listeners read it.
	 */
	Playable playable;
	APChannelLoader channelLoader;
    APVodItemLoader vodItemLoader;
	String broadcasterId;
	String accountId;

    public PlayerLoader(PlayerLoaderI playerListener) {
		this(playerListener, null);
	}

	public PlayerLoader(PlayerLoaderI playerListener, String broadcasterId) {
		super();
		this.playerListener = playerListener;
        this.accountId = AppData.getProperty("accountId");
        // A null or empty broadcasterId argument falls back to the configured value, while
        // accountId always comes from configuration.
        this.broadcasterId = (StringUtil.isEmpty(broadcasterId)) ? AppData
                .getProperty("broadcasterId") : broadcasterId;
	}

    public void loadItem() {
        String entryId = this.playerListener.getItemId();
        playable = this.playerListener.getPlayable();
        // An item that already has a content video URL skips loading, preroll and stream
        // preparation. A null item, or one that is neither a channel nor a VOD item, starts no
        // loader and the listener is not called.
        if (playable != null && StringUtil.isNotEmpty(playable.getContentVideoURL())) {
            playerListener.onItemLoaded(playable);
        } else if (playable instanceof APChannel) {
            // This instance is the loader's listener, so the loaded channel arrives through
            // onTaskComplete.
            channelLoader = new APChannelLoader(this,
                    entryId, accountId, broadcasterId);
            channelLoader.loadBean();
        } else if (playable instanceof APVodItem) {
            vodItemLoader = new APVodItemLoader(this,
                    entryId, accountId , broadcasterId);
            vodItemLoader.loadBean();
        }
    }

	@Override
    public void handleException(Exception e) {
        // Also reached from the stream parser's failures. The dialog is skipped when there is no
        // listener or its screen is already finishing.
        if (playerListener != null && !playerListener.isFinishing()) {
            playerListener.showMediaErroDialog();
        }
    }

	private void loadPreroll(final Playable playable) {
		String prerollVideoURL = playable.getPrerollVideoURL();
		// The preroll is fetched only when a preroll URL exists and the useRedirectForVideoPreroll
		// flag is on. Otherwise stream preparation runs at once.
		if (StringUtil.isEmpty(prerollVideoURL) || !AppData
				.getBooleanProperty("useRedirectForVideoPreroll")) {
			prepareStreamUrl();
		} else {
			APPrerollUrlLoader prerollUrlLoader = new APPrerollUrlLoader(new PrerollUrlListener(),
                    prerollVideoURL);
			prerollUrlLoader.loadUrls();
		}
	}

	@Override
    public void onTaskComplete(Object result) {
        // The result argument is ignored. The bean is read back from the loader that loadItem
        // created for this type.
        if (playable instanceof APChannel) {
            playable = channelLoader.getBean();
        } else if (playable instanceof APVodItem) {
            playable = vodItemLoader.getBean();
        }
        loadPreroll(playable);
    }

	protected void prepareStreamUrl() {
		String prerollVideoURL = playable.getPrerollVideoURL();

		// Channels whose preroll URL contains ap_parse=true go through StreamUrlParser, and the
		// listener hears of the item only when parsing completes.
		if (playable instanceof APChannel
				&& !StringUtil.isEmpty(prerollVideoURL)
				&& prerollVideoURL.contains("ap_parse=true")) {
			APChannel channel = (APChannel) playable;
			StreamUrlParser streamUrlParser = new StreamUrlParser(channel, new AsyncTaskListener() {

                public void onStreamUrlParsed(Boolean result) {
                    playerListener.onItemLoaded(playable);
                }

                @Override
                public void onTaskComplete(Object result) {
                    onStreamUrlParsed((Boolean) result);
                }

                @Override
                public void onTaskStart() {

                }

                @Override
                public void handleException(Exception e) {
                    PlayerLoader.this.handleException(e);
                }
            });
			Uri uri = Uri.parse(prerollVideoURL);
			// Uri.getQueryParameter returns null when the URL has no ap_parse_param, so the parser
			// may get a null second argument.
			String ap_parse_param = uri.getQueryParameter("ap_parse_param");
			streamUrlParser.execute(new String[] { prerollVideoURL, ap_parse_param });
        } else if (playable instanceof APVodItem) {
			if (AppData.getBooleanProperty("usePlayerFollowRedirect")) {
				final APVodItem vodItem = (APVodItem) playable;
				RedirectTrackerTask redirectTask = new RedirectTrackerTask(new AsyncTaskListener() {

                    public void onRedirectUrlResolved(String result) {
                        // Only a non-empty resolved URL replaces the stream URL and reports the
                        // item.
                        if (!StringUtil.isEmpty(result)) {
                            vodItem.setStream_url(result);
                            playerListener.onItemLoaded(vodItem);
                        }
                    }

                    @Override
                    public void onTaskComplete(Object result) {
                        onRedirectUrlResolved((String) result);
                    }

                    @Override
                    public void onTaskStart() {
                    }

                    @Override
                    public void handleException(Exception e) {
                        // A failed redirect lookup still reports the item, with its unresolved
                        // stream URL.
                        playerListener.onItemLoaded(vodItem);
                    }
                });
				redirectTask.execute(vodItem.getStream_url());
			} else {
                playerListener.onItemLoaded(playable);
			}
		}
	}

    @Override
    public void onTaskStart() {

    }

    /**
     * Success and failure of the preroll fetch both end in prepareStreamUrl, so preparation
     * continues either way.
     */
    private class PrerollUrlListener implements AsyncTaskListener {

        @Override
        public void onTaskComplete(Object result) {
            onPrerollUrlLoaded((String) result);
        }

        @Override
        public void handleException(Exception e) {
            // On failure a VOD item's preroll URL is cleared, while a channel's is left as it was.
            if (playable instanceof APVodItem) {
                ((APVodItem) playable).setPreroll_url(null);
            }
            prepareStreamUrl();
        }

        public void onPrerollUrlLoaded(String result) {
            if (playable instanceof APVodItem) {
                ((APVodItem) playable).setPreroll_url(result);
            }
            prepareStreamUrl();
        }

        @Override
        public void onTaskStart() {
        }
    }

}
