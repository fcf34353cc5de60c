package com.calletro.util.ui;

import com.calletro.loader.image.ImageLoader;
import com.calletro.model.APProgram;
import com.calletro.util.AppData;
import com.calletro.stars.commons.model.APFeed;
import com.calletro.util.serialization.SerializationUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns models into the image holders that the lists and grids show.
 */
public class ImageHolderBuilder {

    /**
     * Which reminder handler a program holder is made for; NONE adds no handler data.
     */
    public enum ReminderHandlerType {
        NONE
    }

    /**
     * The holder a program reminder stores: the program's name and id, its start and end, and the
     * extensions that AlarmManagerUtil.createNewNotification reads back (channel id, and whether
     * the reminder plays the channel).
     */
    public static ImageLoader.ImageHolder getProgramItemImageHolder(APProgram program, ReminderHandlerType type) {
        ImageLoader.ImageHolder holder = new ImageLoader.ImageHolder(program.getName(), program.getId(), null);
        holder.setExtension("cell program start", program.getStarts_at());
        holder.setExtension("cell program end", program.getEnds_at());
        holder.setExtension("program_item_channel_id", program.getChannel_id());
        holder.setExtension("program_item_should_play", AppData.getProperty("alarmManegerNotificationToPlayChannel"));
        return holder;
    }

    /**
     * One holder per feed: the feed's image, id and name, with the extensions that
     * FeedUtil.createFeedFromHolder reads back. A feed from the server carries no message time yet,
     * so "last_message_recieved" starts at 0 until FeedUtil.sortData fills it from the database.
     */
    public static ArrayList<ImageLoader.ImageHolder> getFeedsHolders(List<APFeed> feeds) {
        ArrayList<ImageLoader.ImageHolder> holders = new ArrayList<>();
        if (feeds == null) {
            return holders;
        }
        for (APFeed feed : feeds) {
            String imageUrl = feed.getImage() != null ? feed.getImage().getDefault_image() : null;
            ImageLoader.ImageHolder holder = new ImageLoader.ImageHolder(feed.getName(), feed.getId(), imageUrl);
            holder.setExtension("last_message_recieved", String.valueOf(0L));
            holder.setExtension("description", feed.getDescription());
            holder.setExtension("is_public", String.valueOf(feed.isPublic()));
            holder.setExtension("welcome_text", feed.getWelcome_text());
            holder.setExtension("feed_tag", feed.getTag());
            holder.setExtension("feed_image", SerializationUtils.toJson(feed.getImage()));
            holders.add(holder);
        }
        return holders;
    }
}
