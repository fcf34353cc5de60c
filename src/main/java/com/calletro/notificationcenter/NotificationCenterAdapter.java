/*
 * Backs the notification center list with ImageHolder items of two kinds: section headers, marked
 * by an is_header extension, and timeline rows. getItemViewType picks the kind, and getView
 * inflates and fills the matching layout, reusing timeline rows through a ViewHolder2 kept in a
 * view tag. Each timeline row shows its title and a bubble that holds either a join prompt or the
 * new-event count, both taken from the item's extensions.
 */
package com.calletro.notificationcenter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calletro.loader.image.ImageLoader.ImageHolder;
import com.calletro.stars.commons.utils.FeedPersistentUtil;
import com.calletro.util.OSUtil;
import com.calletro.util.StringUtil;

import java.util.List;

public class NotificationCenterAdapter extends BaseAdapter {

    protected Context context;

    protected List<ImageHolder> items;

    public NotificationCenterAdapter(Context context, List<ImageHolder> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public Object getItem(int position) {
        return getItemAt(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Any non-null is_header value, even "false", makes the row a header (type 0); only a
        // missing extension gives a timeline row (type 1).
        return items.get(position).getExtension("is_header") != null ? 0 : 1;
    }

    @Override
    public int getViewTypeCount() {
        // Must cover every value getItemViewType returns, here 0 and 1.
        return 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (getItemViewType(position) == 0) { // This is section / header
            if (convertView == null)
                convertView = LayoutInflater.from(context).inflate(OSUtil.getLayoutResourceIdentifier("notification_center_section_row"), parent, false);

            TextView sectionTextView = (TextView) convertView.findViewById(OSUtil.getResourceId("section_text_view"));
            sectionTextView.setText(items.get(position).getTitle());
        } else {
            if (convertView == null)
                convertView = LayoutInflater.from(context).inflate(OSUtil.getLayoutResourceIdentifier("notification_center_row"), parent, false);

            // The holder is stored under the view_holder_tag resource id, so a recycled timeline
            // row skips the findViewById lookups.
            ViewHolder2 holder = (ViewHolder2) convertView.getTag(OSUtil.getStringResourceIdentifier("view_holder_tag"));
            if (holder == null) {
                holder = new ViewHolder2();

                holder.timelineText = (TextView) convertView.findViewById(OSUtil.getResourceId("timeline_text_view"));
                holder.eventsNumText = (TextView) convertView.findViewById(OSUtil.getResourceId("events_num_textview"));

                convertView.setTag(OSUtil.getStringResourceIdentifier("view_holder_tag"), holder);
            }

            holder.timelineText.setText(items.get(position).getTitle());

            // Display number of events per timeline in 'bubble'
            String countStr = items.get(position).getExtension("timeline_2_num_of_events");
            // Each branch sets the bubble's visibility and background itself, because a recycled
            // view still carries whatever the previous row left on it.
            if (FeedPersistentUtil.getSelectedFeedId(items.get(position).getExtension("timeline_id")) == null) {    // if crossmates is not 'selected' - user is not registered
                holder.eventsNumText.setVisibility(View.VISIBLE);
                holder.eventsNumText.setText(StringUtil.getTextFromKey("notification_center_join_timeline"));
                holder.eventsNumText.setBackgroundDrawable(null);

            } else {
                // Only the exact string "0" hides the bubble; "3", for example, shows 3 on the
                // new-events drawable.
                if (countStr.equals("0")) {
                    holder.eventsNumText.setVisibility(View.GONE);
                } else {
                    holder.eventsNumText.setVisibility(View.VISIBLE);
                    holder.eventsNumText.setText(countStr);
                    holder.eventsNumText.setBackgroundDrawable(context.getResources().getDrawable(OSUtil.getDrawableResourceIdentifier("notification_center_new_events")));
                }
            }
        }

        return convertView;
    }

    public ImageHolder getItemAt(int location) {
        return items.get(location);
    }

    public void setItems(List<ImageHolder> items){
        // Replaces the list without notifying; callers call notifyDataSetChanged for the list to
        // redraw.
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    public static class ViewHolder2 {
        public TextView timelineText;
        public TextView eventsNumText;
    }
}
