package com.calletro.genericapp.viewholders;

import android.widget.ImageView;
import android.widget.ProgressBar;

import com.calletro.genericapp.views.ScheduleListItem;

/**
 * Views of one channel row of the tablet EPG, and the position the row shows.
 */
public class EpgTabletViewHolder {
    public ScheduleListItem hsvListItem;
    public ImageView ivChannelImage;
    public ProgressBar progressBar;
    public int itemPosition;
}
