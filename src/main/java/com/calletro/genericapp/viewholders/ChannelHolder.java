package com.calletro.genericapp.viewholders;

import com.calletro.model.APChannel;

/**
 * One row of a channel list: the channel, or null when the channel was not found.
 */
public class ChannelHolder {

    private final APChannel channel;
    private boolean updated;

    public ChannelHolder(APChannel channel) {
        this.channel = channel;
    }

    public APChannel getChannel() {
        return channel;
    }

    /**
     * True once the channel's next program has been loaded.
     */
    public boolean isUpdated() {
        return updated;
    }

    public void setUpdated(boolean updated) {
        this.updated = updated;
    }
}
