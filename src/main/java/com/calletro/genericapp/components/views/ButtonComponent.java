/*
 * Each call of onHoldersDataLoaded, and of refreshAdapter, which only repeats it, rebuilds the
 * button from the inherited holders field. It hides the progress bar and empties the container,
 * then either hides the container or inflates one cell of the style's cell layout, fills it
 * through ComponentsUtil and loads its image.
 */
package com.calletro.genericapp.components.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.calletro.genericapp.R;
import com.calletro.genericapp.components.utils.ComponentsUtil;
import com.calletro.loader.image.ImageLoader.ImageHolder;
import com.calletro.util.OSUtil;

import java.util.ArrayList;

/**
 * Shows the first item of its data source as one button: a cell of the component's cell layout
 * that opens the item like any other cell. With no item the button is hidden.
 */
public class ButtonComponent extends StandAloneComponentLayout {

    public ButtonComponent(Context context) {
        super(context);
    }

    public ButtonComponent(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onHoldersDataLoaded() {
        ProgressBar progressBar = (ProgressBar) findViewById(R.id.loading_image);
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }

        ViewGroup container = (ViewGroup) findViewById(OSUtil.getResourceId("button_container"));
        // Clearing first keeps a refresh from stacking a second cell beside the old one.
        container.removeAllViews();
        if (holders == null || holders.isEmpty()) {
            container.setVisibility(View.GONE);
            return;
        }
        container.setVisibility(View.VISIBLE);

        // Only the first holder is shown; the rest are ignored.
        ImageHolder holder = holders.get(0);
        // With attachToRoot false the inflated cell is returned unattached and then added by hand.
        View cellView = LayoutInflater.from(getContext()).inflate(getMetaData().getComponentStyle().getCellLayoutId(), container, false);
        container.addView(cellView);
        ComponentsUtil.populateCellData(holder, null, cellView, false, getMetaData(), getMetaData().getTargetScreen());
        ImageView imageView = (ImageView) cellView.findViewById(ComponentsUtil.getImageViewId(holder));
        // Cell layouts without an image view for this holder's id skip image loading.
        if (imageView != null) {
            ComponentsUtil.loadScaledImage(getContext(), imageView, holder, getMetaData().getCellPlaceholder());
        }
    }

    @Override
    protected void refreshAdapter(ArrayList<ImageHolder> holders) {
        onHoldersDataLoaded();
    }
}
