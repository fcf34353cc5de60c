package com.calletro.genericapp.interfaces;

import com.calletro.genericapp.viewholders.ChannelHolder;

import java.util.List;

/**
 * Told when ChannelListLoader built the ordered channel list.
 */
public interface OnChannelListLoader {

    /**
     * @param channelHolders one holder per channel, in the configured order.
     */
    void channelListLoaded(List<ChannelHolder> channelHolders);
}
