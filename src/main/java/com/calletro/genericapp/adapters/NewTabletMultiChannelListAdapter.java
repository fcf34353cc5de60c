/*
 * Adapter for the tablet channel strip. Each cell shows a channel logo and an indicator that is
 * visible only at the selected index. The index starts at 0 and changes through setSelectedIndex,
 * which redraws the list.
 */
package com.calletro.genericapp.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.calletro.genericapp.R;
import com.calletro.genericapp.loaders.CustomImageLoader;
import com.calletro.genericapp.viewholders.ChannelHolder;
import com.calletro.loader.image.ImageLoader;
import com.calletro.model.APChannel;

import java.util.List;

public class NewTabletMultiChannelListAdapter extends BaseAdapter {

    List<ChannelHolder> list;
    private LayoutInflater layoutInflater;
    private int selectedIndex;
    private Context context;

    public NewTabletMultiChannelListAdapter(Context context, List<ChannelHolder> list) {
        this.context = context;
        this.list = list;
        layoutInflater = LayoutInflater.from(context);

        selectedIndex = 0;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    public void setSelectedIndex(int index) {
        // There is no bounds check. An index outside the list simply leaves every indicator
        // hidden.
        selectedIndex = index;
        notifyDataSetChanged();
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    @Override
    public ChannelHolder getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids can't tell the rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // convertView is ignored and a new cell is inflated on every bind. Recycled cells never
        // carry state over, at the cost of one inflation per bind.
        convertView = layoutInflater.inflate(R.layout.new_epg_channel_cell, parent, false);
        ImageView imageView = (ImageView)convertView.findViewById(R.id.channel_image);
        LinearLayout selectedIndicator = (LinearLayout)convertView.findViewById(R.id.selected_indicator);

        APChannel item = list.get(position).getChannel();
        ImageLoader.ImageHolder imageHolderChannel = new ImageLoader.ImageHolder("");
        imageHolderChannel.setUrl(item.getImage_json("channel_tablet_epg"));


        CustomImageLoader mImageLoader = new CustomImageLoader(imageView, imageHolderChannel);
        mImageLoader.loadImage();

        // Cells are rebuilt on each bind, so the indicator must be set explicitly in both
        // branches.
        if(position == selectedIndex) {
            selectedIndicator.setVisibility(View.VISIBLE);
        } else {
            selectedIndicator.setVisibility(View.GONE);
        }

        return convertView;
    }

}
