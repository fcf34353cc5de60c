/*
 * Builds an ordered list of channel holders for the current account. A category, named by an
 * account extension, lists child categories whose ui tag is a channel id, and each tag is looked
 * up in the account's channel list. The resulting holders go to the OnChannelListLoader callback
 * passed to the constructor. The account id, broadcaster id and channel list are read from AppData
 * once, at construction.
 */
package com.calletro.genericapp.loaders;

import com.calletro.genericapp.interfaces.OnChannelListLoader;
import com.calletro.genericapp.viewholders.ChannelHolder;
import com.calletro.loader.json.APCategoryLoader;
import com.calletro.model.APCategory;
import com.calletro.model.APChannel;
import com.calletro.util.AppData;
import com.calletro.util.StringUtil;
import com.calletro.util.asynctask.AsyncTaskListener;

import java.util.ArrayList;
import java.util.List;

public class ChannelListLoader {

    /**
     * Lookup list for ui tags, taken from the account when the loader is constructed.
     */
    private List<APChannel> channels;
    private OnChannelListLoader channelListLoader;
    private String accountId;
    private String broadcasterId;

    public ChannelListLoader(OnChannelListLoader channelListLoader) {
        this.channelListLoader = channelListLoader;
        accountId = AppData.getProperty("accountId");
        broadcasterId = AppData.getProperty("broadcasterId");
        channels = AppData.getAPAccount().getChannels();
    }

    public void loadChannelList() {
        // The category named by the account's channels_order_category_id extension sets the
        // channel order. On failure the callback reports an empty list.
        APCategoryLoader categoryLoader = new APCategoryLoader(new AsyncTaskListener<APCategory>() {
            @Override
            public void onTaskStart() {

            }

            @Override
            public void onTaskComplete(APCategory result) {
                loadChannels(result);
            }

            @Override
            public void handleException(Exception e) {
                loadChannels(null);
            }
        }, (String) AppData.getAPAccount().getExtension("channels_order_category_id"), accountId, broadcasterId);
        categoryLoader.loadBean();
    }

    /**
     * A null result yields an empty list. Holders keep the order of the category's children, and
     * null children or children with an empty ui tag are skipped. For example, children tagged
     * "c2", "" and "c1" give holders for channel c2 and then channel c1.
     */
    private void loadChannels(APCategory result) {
        List<ChannelHolder> channelsHolders = new ArrayList<>();
        if (null != result) {
            List<APCategory> children = result.getChildren();
            for (int i = 0; children != null && i < children.size(); i++) {
                APCategory category = children.get(i);
                if (category != null && !StringUtil.isEmpty(category.getUi_tag())) {
                    APChannel channel = getChannelById(category.getUi_tag());
                    ChannelHolder holder = new ChannelHolder(channel);
                    channelsHolders.add(holder);
                }
            }
        }
        channelListLoader.channelListLoaded(channelsHolders);
    }


    /**
     * Linear scan by exact id; it returns the first matching channel, or null when none matches.
     */
    private APChannel getChannelById(String ui_tag) {
        for (int i = 0; i < channels.size(); i++) {
            APChannel channel = channels.get(i);
            if (channel.getId().equals(ui_tag)) {
                return channel;
            }
        }
        return null;
    }

}
