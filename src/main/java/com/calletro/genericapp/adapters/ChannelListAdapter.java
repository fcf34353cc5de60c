/*
 * Phone list adapter showing one channel per row, with its logo and the program that is on now or
 * coming next. A row is first drawn from the next program already cached on the channel. If the
 * holder is not marked updated, the adapter also starts an async channel load. The result writes
 * the next program back into the holder's channel and redraws the row, but only if the row still
 * shows that channel. The holder is then marked updated, so later binds skip the request.
 */
package com.calletro.genericapp.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calletro.genericapp.R;
import com.calletro.genericapp.loaders.CustomImageLoader;
import com.calletro.genericapp.viewholders.ChannelHolder;
import com.calletro.loader.image.ImageLoader;
import com.calletro.loader.json.APChannelLoader;
import com.calletro.model.APChannel;
import com.calletro.model.APProgram;
import com.calletro.util.AppData;
import com.calletro.util.DateUtil;
import com.calletro.util.StringUtil;
import com.calletro.util.asynctask.AsyncTaskListener;
import com.calletro.util.ui.CustomTextView;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ChannelListAdapter extends BaseAdapter {

    private Context context;
    private List<ChannelHolder> apProgramsHolders;
    /**
     * Row height in pixels. It is truncated to an int each time it is applied to a row.
     */
    private double mCellHeight ;

    public ChannelListAdapter(Context context, List<ChannelHolder> channelHolders, double cellHeight) {
        this.context = context;
        this.apProgramsHolders = channelHolders;
        mCellHeight = cellHeight;
    }

    @Override
    public int getCount() {
        return apProgramsHolders.size();
    }

    @Override
    public ChannelHolder getItem(int position) {
        return (apProgramsHolders.get(position));
    }

    @Override
    public long getItemId(int position) {
        ChannelHolder channelHolder = apProgramsHolders.get(position);
        return Long.valueOf(channelHolder.getChannel().getId());
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            int resourceId = R.layout.channel_list_smartphone_row;
            // The layout is picked only when a row is inflated. Boolean.parseBoolean returns true
            // only for "true" in any case, so a missing or other isRtl value gives the
            // left-to-right row.
            if (Boolean.parseBoolean(AppData.getProperty("isRtl"))) {
                resourceId = R.layout.channel_list_smartphone_row_rtl;
            }
            convertView = inflater.inflate(resourceId, parent,
                    false);
        }

        ImageView imageChannel = (ImageView) convertView.findViewById(R.id.ivChannelRowImage);
        // Recycled rows are cleared first, so the previous channel's logo and text don't show
        // while the new data loads.
        imageChannel.setImageDrawable(null);
        final TextView tvChannelName = (TextView) convertView.findViewById(R.id.tvChannelRowTitle);
        final TextView tvStatus = (TextView) convertView.findViewById(R.id.tvChannelRowStatus);
        tvStatus.setText("");
        tvChannelName.setText("");

        ChannelHolder channelHolder = getItem(position);

        final APChannel apChannel = channelHolder.getChannel();
        // The tag marks which channel this row is currently bound to. The async callback compares
        // it to detect that the view has since been reused.
        tvChannelName.setTag(apChannel);
        ImageLoader.ImageHolder imageHolderChannel = new ImageLoader.ImageHolder("");
        imageHolderChannel.setUrl(apChannel.getImage_json("channel_smartphone_epg"));

        CustomImageLoader mImageLoader = new CustomImageLoader(imageChannel, imageHolderChannel);
        mImageLoader.loadImage();

        // Until a load completes, each bind of this position starts another request.
        if (!getItem(position).isUpdated()){

            APChannelLoader apChannelLoader = new APChannelLoader(new AsyncTaskListener<APChannel>() {
                @Override
                public void onTaskStart() {

                }
                @Override
                public void onTaskComplete(APChannel item) {

                    // The new next program is stored on the holder's channel, so later binds draw
                    // it from the cache.
                    apProgramsHolders.get(position).getChannel().setNext_program(item.getNext_program());
                    APProgram nextProgramm = item.getNext_program();
                    // This is a reference comparison. If the view was recycled for another channel
                    // in the meantime, the stale result is not drawn, but the holder is still
                    // updated.
                    if (tvChannelName.getTag() == apChannel) {
                        checkNowProgramm(nextProgramm, tvChannelName, tvStatus);
                    }
                    getItem(position).setUpdated(true);
                }

                @Override
                public void handleException(Exception exception) {

                }

            }, apChannel.getId(), AppData.getProperty("accountId"));

            apChannelLoader.loadBean();
        }

        // The row is drawn at once from cached data. If there is no program, the row stays blank.
        APProgram nowProgramm = apChannel.getNext_program();
        checkNowProgramm(nowProgramm, tvChannelName, tvStatus);

        // The row was inflated with its parent, so it has layout params whose height can be set
        // directly.
        convertView.getLayoutParams().height = (int)mCellHeight;

        return convertView;
    }

    /**
     * Fills the two row texts from the program's state. ENDED clears them. ON_AIR shows the
     * "now_on" text and the name. FUTURE shows "next_at" with the start time only when the start
     * falls within the next 7 days. A null program or any other state leaves the texts unchanged.
     * The status view must be a CustomTextView for the ON_AIR cast.
     */
    public void checkNowProgramm(APProgram nowProgramm, TextView tvChannelName, TextView tvStatus) {

        if (nowProgramm != null) {

            DateUtil.ProgramState state = DateUtil.getProgramState(nowProgramm);

            switch (state) {
                case ENDED:
                    tvStatus.setText("");
                    tvChannelName.setText("");
                    break;
                case ON_AIR:
                    ((CustomTextView)tvStatus).setTextFromKey("now_on");
                    tvChannelName.setText(nowProgramm.getName());
                    break;
                case FUTURE:
                    String startTime = nowProgramm.getStarts_at();

                    Date date = null;

                    try {
                        // If parsing fails, the stack trace is printed, date stays null and the
                        // texts are not changed.
                        date = DateUtil.parseServerDate(startTime);
                    } catch (ParseException e) {
                        ThrowableExtension.printStackTrace(e);
                    }

                    if (date != null) {
                        Calendar c = Calendar.getInstance();
                        long today = c.getTimeInMillis();
                        c.add(Calendar.DAY_OF_YEAR, 7);

                        long weekDate = c.getTimeInMillis();

                        // For example, at Monday 10:00 a program starting Monday 21:30 shows
                        // "next_at 21:30". One starting 8 days later sets nothing. Only the hour
                        // and minute are shown, even for later days.
                        if (today <= date.getTime() && date.getTime() <= weekDate) {

                            SimpleDateFormat hhmmFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
                            String startsIn = hhmmFormat.format(date);

                            tvStatus.setText(StringUtil.getTextFromKey("next_at") +" "+ startsIn);
                            tvChannelName.setText(nowProgramm.getName());
                        }
                    }
                    break;
                default:
                    // We don't know so don't show it
                    break;
            }
        }
    }

}
