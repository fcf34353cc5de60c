package com.calletro.player.defaultplayer.gmf.model;

/**
 * The video an inline player plays: its URL, id, name, whether it is live, whether it starts by
 * itself and whether it starts with sound.
 */
public class VideoInfo {

    private final String url;
    private final String id;
    private final boolean live;
    private final boolean autoPlay;
    private final String name;
    private boolean startWithAudio;

    public VideoInfo(String url, String id, boolean live, boolean autoPlay, String name) {
        this.url = url;
        this.id = id;
        this.live = live;
        this.autoPlay = autoPlay;
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public String getId() {
        return id;
    }

    public boolean isLive() {
        return live;
    }

    public boolean isAutoPlay() {
        return autoPlay;
    }

    public String getName() {
        return name;
    }

    public boolean isStartWithAudio() {
        return startWithAudio;
    }

    public void setStartWithAudio(boolean startWithAudio) {
        this.startWithAudio = startWithAudio;
    }
}
