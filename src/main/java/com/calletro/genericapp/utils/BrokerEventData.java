package com.calletro.genericapp.utils;

import java.io.Serializable;

/**
 * Data sent with the APMessageBroker events fired when the user plays, opens or shares an item:
 * the channel, the show and the item title.
 */
public class BrokerEventData implements Serializable {

    private String channelName;
    private String showTitle;
    private String vodTitle;
    private String showActivityTitle;

    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }

    public void setShowTitle(String showTitle) {
        this.showTitle = showTitle;
    }

    public void setVodTitle(String vodTitle) {
        this.vodTitle = vodTitle;
    }

    public void setShowActivityTitle(String showActivityTitle) {
        this.showActivityTitle = showActivityTitle;
    }

    @Override
    public String toString() {
        return "channel=" + channelName + ", show=" + showTitle + ", vod=" + vodTitle
                + ", showActivity=" + showActivityTitle;
    }
}
