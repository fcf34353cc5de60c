package com.calletro.genericapp.activities;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.calletro.genericapp.R;
import com.calletro.genericapp.activities.base.GenericBaseFragmentActivity;
import com.calletro.genericapp.components.utils.CellClickListener;
import com.calletro.genericapp.configuration.GenericAppConfigurationUtil;
import com.calletro.genericapp.loaders.CustomImageLoader;
import com.calletro.genericapp.loaders.livedrawer.LiveDrawerLoader;
import com.calletro.genericapp.loaders.livedrawer.LiveDrawerMultiChannelsDateOrderLoader;
import com.calletro.genericapp.utils.AdaptersUtil;
import com.calletro.loader.image.ImageLoader;
import com.calletro.util.ui.APUIUtils;

import java.util.List;

/**
 * The live drawer: the programs on air now and the ones coming next, one row per program with its
 * channel logo. Tapping a row opens the program; future programs get a reminder button that
 * updates its own image.
 * Live drawer flavor 2 orders the programs by start time, any other flavor by channel.
 */
public class LiveDrawerActivity extends GenericBaseFragmentActivity {

    private ViewGroup nowContainer;
    private ViewGroup nextContainer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        APUIUtils.setOrientation(this);

        nowContainer = (ViewGroup) findViewById(R.id.live_drawer_now_list);
        nextContainer = (ViewGroup) findViewById(R.id.live_drawer_next_list);

        LiveDrawerLoader loader = GenericAppConfigurationUtil.getLiveDrawerFlavor() == 2
                ? new LiveDrawerMultiChannelsDateOrderLoader() : new LiveDrawerLoader();
        loader.loadChannelsData(this);
    }

    @Override
    protected int getContentViewResourceId() {
        return R.layout.live_drawer_layout;
    }

    @Override
    public int getFragmentContainerID() {
        // The drawer shows its rows directly, with no fragment container.
        return -1;
    }

    /**
     * Called by the loader with the programs on air and the upcoming ones.
     */
    public void onChannelDataLoaded(List<ImageLoader.ImageHolder> nowHolders, List<ImageLoader.ImageHolder> nextHolders) {
        fillRows(nowContainer, nowHolders, true);
        boolean showNext = !GenericAppConfigurationUtil.dontDisplayLiveDrawerFutureProgramsButton();
        fillRows(nextContainer, showNext ? nextHolders : null, false);
        findViewById(R.id.live_drawer_next_title).setVisibility(showNext ? View.VISIBLE : View.GONE);
        findViewById(R.id.live_drawer_empty).setVisibility(nowHolders.isEmpty() && (!showNext || nextHolders.isEmpty()) ? View.VISIBLE : View.GONE);
    }

    private void fillRows(ViewGroup container, List<ImageLoader.ImageHolder> holders, boolean isLive) {
        container.removeAllViews();
        if (holders == null) {
            return;
        }
        LayoutInflater inflater = LayoutInflater.from(this);
        for (ImageLoader.ImageHolder holder : holders) {
            View row = inflater.inflate(R.layout.live_drawer_row, container, false);
            new CustomImageLoader((ImageView) row.findViewById(R.id.live_drawer_row_image), holder).loadImage();
            ((TextView) row.findViewById(R.id.live_drawer_row_title)).setText(holder.getTitle());
            AdaptersUtil.handleActionButtonInLiveDrawer(this, (ImageView) row.findViewById(R.id.live_drawer_row_action),
                    holder, null, isLive);
            row.setOnClickListener(new CellClickListener(this, row, holder, null));
            container.addView(row);
        }
    }
}
