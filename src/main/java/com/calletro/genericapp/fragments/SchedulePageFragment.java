/*
 * Shows one channel's program guide for a single date in a list, loading it asynchronously on
 * first view and reusing the loaded programs when the view is recreated. Once programs are bound,
 * the list scrolls to the program on air now, or to the hour last passed to setListStartHours. A
 * repeating elapsed-time alarm broadcasts to AlarmReceiver every minute, and the receiver
 * refreshes the adapter of the instance held in the static weak reference. While scrolling, the
 * ItemVisibibleListener is told whether the current time falls inside the visible programs' start
 * times. setFragmentData must run before the view is created, because the loader and the same-day
 * filter both read the date.
 */
package com.calletro.genericapp.fragments;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.calletro.analytics.AnalyticsAgentUtil;
import com.calletro.app.CustomApplication;
import com.calletro.genericapp.R;
import com.calletro.genericapp.adapters.SchedulePageListAdapter;
import com.calletro.genericapp.configuration.GenericAppConfigurationUtil;
import com.calletro.genericapp.contstants.GenericAppConstants;
import com.calletro.genericapp.interfaces.OnReminderSetListener;
import com.calletro.genericapp.utils.AdaptersUtil;
import com.calletro.genericapp.utils.GenericAppUIUtil;
import com.calletro.genericapp.utils.ImageHoldersUtil;
import com.calletro.loader.image.ImageLoader;
import com.calletro.loader.json.APProgramsGuideLoader;
import com.calletro.model.APProgram;
import com.calletro.model.APProgramsGuide;
import com.calletro.util.AppData;
import com.calletro.util.DateUtil;
import com.calletro.util.asynctask.AsyncTaskListener;
import com.calletro.util.ui.APUIUtils;

import java.lang.ref.WeakReference;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SchedulePageFragment extends Fragment {

    private static String TAG = SchedulePageFragment.class.getSimpleName();
    private ListView list;
    private String channelId;
    private List<APProgram> programs;
    private Date date;
    /**
     * Told on scroll whether now lies within the visible rows; while it is null the scroll check
     * is skipped.
     */
    private ScheduleFragment.ItemVisibibleListener itemVisibibleListener;
    private AlarmManager alarmManager;
    private PendingIntent alarmIntent;

    Handler handler = new Handler();
    
    /**
     * Holds only the most recently created instance, so AlarmReceiver refreshes that fragment's
     * adapter. Cleared in onDestroy of the instance it holds.
     */
    public static WeakReference<SchedulePageFragment> fragment;
    /**
     * Null until programs are bound, which is why the click handler, onResume and the receiver
     * check it.
     */
    private SchedulePageListAdapter adapter;
    /**
     * Hour of day stored by setListStartHours; -1 means none was requested, so a fresh load
     * scrolls to the current program instead.
     */
    private long listStartTime = -1;

    /**
     * One minute in milliseconds, used as both the alarm's trigger time and its repeat interval.
     */
    private int REFRESH_PROGRAM_LABEL_ON_TIME = 1 * 60 * 1000;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments must carry channel_id; it selects which channel's guide the loader
        // fetches.
        channelId = getArguments().getString("channel_id");

        alarmManager = (AlarmManager)getActivity().getSystemService(Context.ALARM_SERVICE);
        
        // Every new instance replaces the static reference, so the receiver only refreshes the
        // most recently created page.
        fragment = new WeakReference<SchedulePageFragment>(SchedulePageFragment.this);
        
        setAlarmReceiver();
    }
    
    /**
     * Request code 0 and no flags mean every instance gets a matching PendingIntent. Only the
     * instance held in the static reference cancels it in onDestroy, which stops it for all of them.
     */
    private void setAlarmReceiver() {
		Intent intent = new Intent(getActivity(), AlarmReceiver.class);
		intent.putExtra("intent_extra_change_program", true);
		alarmIntent = PendingIntent.getBroadcast(getActivity(), 0, intent, 0);

		// With ELAPSED_REALTIME the trigger is an absolute time since boot, so 60000 is already
		// past and the first broadcast comes at once, then every minute; this alarm type does not
		// wake a sleeping device.
		alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME, REFRESH_PROGRAM_LABEL_ON_TIME, REFRESH_PROGRAM_LABEL_ON_TIME,
				alarmIntent);
	}

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View result = inflater.inflate(R.layout.schedule_page_layout, container, false);
        list = (ListView) result.findViewById(R.id.lvEpgList);

        // The divider is restyled only for a single-channel app or when tablet behavior is off;
        // otherwise the layout's own divider stays.
        if (!GenericAppConfigurationUtil.isMultiChannel() || !APUIUtils.shouldUseTabletBehavior()){
            Resources resources = CustomApplication.getAppContext().getResources();
            list.setDivider(new ColorDrawable(resources.getColor(R.color.epg_cell_divider_color)));

            // divider dimension scaled down by the screen density
            list.setDividerHeight( (int) (resources.getDimension(R.dimen.schedule_row_list_divider_height) / resources.getDisplayMetrics().density));
        }

        // Programs are null only before the first load; a recreated view binds the cached list
        // without fetching again.
        if(programs == null) {
            APProgramsGuideLoader guideLoader = new APProgramsGuideLoader(new AsyncTaskListener<APProgramsGuide>() {

                @Override
                public void handleException(Exception e) {
                    Log.e(TAG, "Failed to load program guide", e);
                }

                @Override
                public void onTaskStart() {

                }

                @Override
                public void onTaskComplete(final APProgramsGuide apProgramsGuide) {

                    // Programs are stored in the callback, before the UI work is posted, so the
                    // scroll listener can use them right away.
                    programs = apProgramsGuide.getPrograms();
                    if(programs != null && programs.size() > 0){
                        // Removes the first program when it started on another day of the month
                        // than date, e.g. a show starting at 23:30 the previous evening.
                        programs = filterProgramsStartedYesterday(programs);
                    }
                    // The handler was created along with the fragment, so the adapter and list are
                    // touched on that thread's looper.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            FragmentActivity activity = getActivity();
                            // The fragment may have been detached while the guide loaded; then
                            // nothing is bound.
                            if (activity != null) {
                                adapter = new SchedulePageListAdapter(activity, apProgramsGuide.getPrograms());
                                list.setAdapter(adapter);
                                // With no requested hour, scroll to the program on air; otherwise
                                // restore the hour given earlier to setListStartHours.
                                if(listStartTime == -1) {
                                    setListStartTime();
                                } else {
                                    setListStartHours(listStartTime);
                                }
                            }
                        }
                    });
                }
            }, channelId, AppData.getProperty("accountId"), date);
            guideLoader.loadBean();
        } else {

            // Cached programs always scroll to the current program here, whatever listStartTime
            // holds.
            adapter = new SchedulePageListAdapter(getActivity(), programs);
            list.setAdapter(adapter);
            setListStartTime();
        }


        list.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                if(programs!=null) {
	                // Nothing is reported while the first row is at the top or no listener is set.
	                if(firstVisibleItem != 0 && itemVisibibleListener != null){
	
	                    long startDatePlusSecondItem = DateUtil.getOrderDate(programs.get(firstVisibleItem).getStarts_at()).getTime();
	
	                    APProgram apProgram;
	                    // Takes the program just below the visible rows; when that index is past
	                    // the end, get throws and the last visible program is used instead.
	                    try {
	                        apProgram = programs.get(firstVisibleItem + visibleItemCount);
	                    }catch (Exception e){
	                        apProgram = programs.get(firstVisibleItem + visibleItemCount - 1);
	                    }
	                    long lastVisibleItem = DateUtil.getOrderDate(apProgram.getStarts_at()).getTime();
	                    long compareToDate = System.currentTimeMillis();
	
	                    // True when now is after the first visible program's start and before the
	                    // next one's start, e.g. rows starting at 20:00 and 22:00 with now 21:15
	                    // give true.
	                    boolean b = lastVisibleItem > compareToDate && compareToDate > startDatePlusSecondItem;
	
	                    if (b) {
	                        itemVisibibleListener.onItemVisebleListener(true);
	                    } else {
	                        itemVisibibleListener.onItemVisebleListener(false);
	                    }
	                }
                }
            }
        });

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {

                // Clicks before the guide is bound are ignored.
                if(adapter == null) return;
                final APProgram program = adapter.getItem(position);
                if (program != null) {
                    Map<String, String> EPGRoutesDimensions = new HashMap<>();
                    final ImageLoader.ImageHolder imageHolder = ImageHoldersUtil.createImageHolder(program, null, "");

                    // The reminder dialog opens only when intermediate screens or the UI builder
                    // are enabled; the analytics below run either way.
                    if (GenericAppConfigurationUtil.isIntermediateSupported() || GenericAppConfigurationUtil.isUIBuilder()){
                        GenericAppUIUtil.showNewIntermediateDialog(getActivity(), view, null, imageHolder, new OnReminderSetListener() {
                            @Override
                            public void onClicked(boolean isRefreshList) {
                                // update adapter if reminder was created / removed
                                adapter.updatePosition(position);
                            }
                        }, GenericAppConstants.ReminderScreenType.EPG);
                    }

                    EPGRoutesDimensions.put("Channel Name", AdaptersUtil.getChannelName(imageHolder.getExtension("cell program channel id")));
                    EPGRoutesDimensions.put("Program Name", imageHolder.getTitle());

                    boolean shouldUseTabletBehavior = APUIUtils.shouldUseTabletBehavior();

                    // The click event is logged only when tablet behavior is off.
                    if(!shouldUseTabletBehavior){
                        AnalyticsAgentUtil.logEvent("Channel List: Program Clicked", EPGRoutesDimensions);
                    }
                }
            }
        });
        return result;

    }

    @Override
    public void onResume() {

    	// Redraws existing rows when the page returns; before the guide loads there is no adapter
    	// to refresh.
    	if(adapter != null){
    		adapter.notifyDataSetChanged();
    	}
    	
        super.onResume();
    }

    @Override
    public void onDestroy() {

    	// Only the instance still held statically clears the reference and cancels the shared
    	// alarm; destroying an older instance leaves both in place.
    	if(fragment != null && fragment.get() == this) {
    		fragment.clear();
    		fragment = null;
    		
    		if(alarmManager != null && alarmIntent != null) {
    			alarmManager.cancel(alarmIntent);
    		}
    	}
    	
    	super.onDestroy();
    }

    /**
     * Must be called before onCreateView: the date is passed to the loader and compared in
     * filterProgramsStartedYesterday.
     */
    public void setFragmentData(Date date) {
        this.date = date;

    }

    public void setListStartTime() {
        // Needs the list from onCreateView; selects the index computed from the current time.
        list.setSelection(getIndexFromStartTime());
    }

    /**
     * Hour of day (0-23) of the program at index, from Date.getHours in the default time zone, or
     * 0 when there are no programs.
     */
    private long getStartHourFromListIndex(int index){

        long starts_at = 0;
        if (programs != null && !programs.isEmpty()) {

            starts_at = DateUtil.getOrderDate(programs.get(index).getStarts_at()).getHours();
        }
        return starts_at;
    }

    public long getListStartHour(){

        int index = list.getFirstVisiblePosition();
        return getStartHourFromListIndex(index);
    }

    /**
     * Returns the index before the first program that starts after now. Returns the last index if
     * no program starts after now (the last program may be on air), and 0 if there are no programs.
     */
    private int getIndexFromStartTime(){
        int index = 0;

        if(programs != null){
            for (int i = 0; i < programs.size(); i++){
                if(DateUtil.getOrderDate(programs.get(i).getStarts_at()).getTime()>System.currentTimeMillis()){
                    // i-1 is the program that started before the first future one, i.e. the one on
                    // air; when the first program is already in the future this is -1.
                    int temp = i-1;
                    return temp;
                }
            }
        }
        else {
            return index;
        }
         // Reached only when no program starts after now, so the last program is selected.
         return programs.size() - 1;
    }

    public void setListStartHours(long hours) {

        // Stored even before programs exist, so the load callback can restore this hour later.
        listStartTime = hours;

        if(programs != null)
        {
            for (int i = 0; i < programs.size(); i++) {
                // Selects the row before the first program whose start hour exceeds hours, e.g.
                // hours 20 with starts 19:00, 20:30, 21:00 selects the 20:30 row; if none exceeds
                // it, the list does not move.
                if (DateUtil.getOrderDate(programs.get(i).getStarts_at()).getHours() > hours ) {
                    list.setSelection(i-1);
                    break;
                }
            }
        }


    }

    public void setItemVisibilityListener(ScheduleFragment.ItemVisibibleListener listener){
        itemVisibibleListener = listener;
    }

    /**
     * Edits the passed list in place, since list is the same reference; getDate compares only the
     * day of the month, and date must already be set.
     */
    protected List<APProgram> filterProgramsStartedYesterday(List<APProgram>programs) {
        if (programs != null && programs.size() > 0) {
            List<APProgram> list = programs;
            if (DateUtil.getOrderDate(list.get(0).getStarts_at()).getDate() != date.getDate()) {
                list.remove(0);
            }
            return list;
        }
        
        return programs;
    }
    
	/**
	 * Static so it can be instantiated without a fragment; it reaches the page only through the
	 * static weak reference.
	 */
	public static class AlarmReceiver extends BroadcastReceiver
	{

		@Override
		public void onReceive(Context context, Intent intent) 
		{
			if(intent != null && intent.getExtras() != null && intent.getExtras().getBoolean("intent_extra_change_program") && fragment != null){
				
				SchedulePageFragment scheduleFragment = fragment.get();
				SchedulePageListAdapter adapter = scheduleFragment.adapter;
				if(adapter != null) {
					// Only intents carrying the change-program extra reach this, and
					// updatePosition(0) makes the adapter refresh its rows.
					adapter.updatePosition(0);
					Log.d(TAG, "Update schedule adapter");
				}
			}
		}
		
	}
}
