/*
 * Tablet EPG adapter. Each row pairs a channel logo with a ScheduleListItem that lays out that
 * channel's programs for the day held in mCurrentDate. Every newly inflated row registers its
 * schedule view with the SlidingObservable singleton, and validate sends the current date to all
 * registered views. setCurrentItem switches the day and rebinds the rows. The adapter also gives a
 * seven-day pager its titles and maps positions to dates, with position 0 as the current day.
 */
package com.calletro.genericapp.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.calletro.app.CustomApplication;
import com.calletro.genericapp.R;
import com.calletro.genericapp.helpers.SlidingObservable;
import com.calletro.genericapp.loaders.CustomImageLoader;
import com.calletro.genericapp.utils.APProgramDateUtils;
import com.calletro.genericapp.utils.GenericDateUtil;
import com.calletro.genericapp.viewholders.ChannelHolder;
import com.calletro.genericapp.viewholders.EpgTabletViewHolder;
import com.calletro.genericapp.views.ScheduleListItem;
import com.calletro.loader.image.ImageLoader;
import com.calletro.model.APChannel;
import com.calletro.util.OSUtil;
import com.calletro.util.StringUtil;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class ChannelListTabletAdapter extends BaseAdapter {

    private Context context;
    private List<ChannelHolder> apProgramsHolders;


    private int initDayNum;

    /**
     * Milliseconds in a day: 86,400,000. This fits in an int before it is widened to long.
     */
    private static final long DAY = 1000 * 60 * 60 * 24;

    private Calendar mInitDate;
    /**
     * The day whose programs every row shows. It starts at APProgramDateUtils.getCurrentDate and
     * is changed by setCurrentItem.
     */
    private Date mCurrentDate;

    /**
     * Static, so it is shared by all instances and refilled by each constructor. Index 0 is
     * Sunday, matching DAY_OF_WEEK minus 1.
     */
    private static String[] days = new String[7];

    public ChannelListTabletAdapter(Context context, List<ChannelHolder> apProgramsHolders) {
        this.context = context;
        this.apProgramsHolders = apProgramsHolders;

        initDaysOfWeek();
    }

    public void validate() {
        // Sends mCurrentDate to every schedule view registered in getView.
        SlidingObservable.getInstance().notifyPageChange(mCurrentDate);
    }

    /**
     * Replaces the list reference rather than copying it, then rebinds all rows.
     */
    public void update(List<ChannelHolder> apProgramsHolders) {
        this.apProgramsHolders = apProgramsHolders;
        this.notifyDataSetChanged();
    }

    private void initDaysOfWeek(){
        mInitDate = Calendar.getInstance(CustomApplication.getApplicationLocale());
        initDayNum = mInitDate.get(Calendar.DAY_OF_WEEK);

        days[0] = CustomApplication.getAppContext().getString(OSUtil.getStringResourceIdentifier("epg_sunday"));
        days[1] = CustomApplication.getAppContext().getString(OSUtil.getStringResourceIdentifier("epg_monday"));
        days[2] = CustomApplication.getAppContext().getString(OSUtil.getStringResourceIdentifier("epg_tuesday"));
        days[3] = CustomApplication.getAppContext().getString(OSUtil.getStringResourceIdentifier("epg_wednesday"));
        days[4] = CustomApplication.getAppContext().getString(OSUtil.getStringResourceIdentifier("epg_thursday"));
        days[5] = CustomApplication.getAppContext().getString(OSUtil.getStringResourceIdentifier("epg_friday"));
        days[6] = CustomApplication.getAppContext().getString(OSUtil.getStringResourceIdentifier("epg_saturday"));
        mCurrentDate = APProgramDateUtils.getCurrentDate();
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

        EpgTabletViewHolder epgTabletViewHolder;

        if (convertView == null) {
            epgTabletViewHolder = new EpgTabletViewHolder();

            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(R.layout.multi_channel_tablet_epg_row, parent, false);

            epgTabletViewHolder.hsvListItem = (ScheduleListItem) convertView.findViewById(R.id.hsvListItem);

            // Registration happens only when a row is inflated, so a recycled row is not
            // registered again.
            SlidingObservable.getInstance().register(epgTabletViewHolder.hsvListItem.getObserverInstance());

            epgTabletViewHolder.ivChannelImage = (ImageView) convertView.findViewById(R.id.ivChannelRowImage);
            epgTabletViewHolder.progressBar = (ProgressBar)convertView.findViewById(R.id.progressBar);

            convertView.setTag(epgTabletViewHolder);
        } else {
            epgTabletViewHolder = (EpgTabletViewHolder) convertView.getTag();
            // A recycled row shows the placeholder until the new logo loads, so the previous
            // channel's logo does not linger.
            epgTabletViewHolder.ivChannelImage.setImageDrawable(CustomApplication.getAppContext().getResources().getDrawable(R.drawable.multi_channel_epg_placeholder));
        }

        // The bind position is stored on the holder, which is also passed to loadItems below.
        epgTabletViewHolder.itemPosition = position;
        final APChannel apChannel = getItem(position).getChannel();

        ImageLoader.ImageHolder imageHolderChannel = new ImageLoader.ImageHolder("");
        imageHolderChannel.setUrl(apChannel.getImage_json("channel_logo_thumbnail"));

        CustomImageLoader mImageLoader = new CustomImageLoader(epgTabletViewHolder.ivChannelImage, imageHolderChannel);
        mImageLoader.loadImage();

        epgTabletViewHolder.hsvListItem.setPosition(position);
        epgTabletViewHolder.hsvListItem.setSmoothScrollingEnabled(false);
        // The schedule view gets the holder for this position, the day to show, the position and
        // the row's view holder.
        epgTabletViewHolder.hsvListItem.loadItems(apProgramsHolders.get(position), mCurrentDate, position, epgTabletViewHolder);

        return convertView;
    }

    public void setCurrentItem( long item ) {
        // Maps a pager index to a date through APProgramDateUtils. notifyDataSetChanged then runs
        // getView again, so each row reloads its programs for that day.
        mCurrentDate = APProgramDateUtils.getDayDataText((int) item);
        notifyDataSetChanged();
    }

    public int getDayCount() {
        // Fixed at seven days. The getNowPosition loop uses the same count.
        return 7;
    }

    public String getPageTitle(int position) {
        CharSequence pageTitle = "";

        // Position 0 is always labelled "today". The other positions show a weekday and a date.
        if (position == 0) {
            pageTitle = StringUtil.getTextFromKey("today");
        } else{
            pageTitle = setTabTitleText(position);
        }
        return pageTitle.toString();
    }

    private StringBuffer setTabTitleText(int position){
        Calendar targetCal = Calendar.getInstance();
        targetCal.add(Calendar.DATE, position);


        // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so subtracting 1 indexes days[]. The
        // weekday is read from the same day as the date below, so both always match.
        StringBuffer str = new StringBuffer(days[targetCal.get(Calendar.DAY_OF_WEEK) - 1]);
        String date = GenericDateUtil.parseEpgDate(targetCal.getTime());
        // Large and extra-large screens put the weekday and the date on one line separated by a
        // space; other screens use a line break.
        str.append((OSUtil.isLargeScreen(context) || OSUtil.isXLargeScreen(context))? " ": "\n").append(date);
        return str;
    }

    public Date getDateByPos(long position){
        // Adds whole 24-hour steps to the current date. For example, position 2 is 172,800,000 ms
        // after it.
        Date d = new Date(APProgramDateUtils.getCurrentDate().getTime() + DAY * position);
        return d;
    }

    /**
     * Returns the first position whose date has the same year, month and day of month as now, read
     * through the Date getters in the default time zone. It returns 0 if none matches.
     */
    public int getNowPosition(){
        int pos = 0;
        int posCount = getDayCount();

        Date now = new Date();

        for(int i = 0 ; i < posCount ; i++){
            Date d = getDateByPos(i);
            if(d.getYear() == now.getYear() && d.getMonth() == now.getMonth() && d.getDate() == now.getDate()){
                pos = i;
                break;
            }
        }
        return pos;
    }
}
