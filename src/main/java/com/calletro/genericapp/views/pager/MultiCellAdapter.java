package com.calletro.genericapp.views.pager;

import android.content.Context;
import android.view.ViewGroup;

import com.calletro.genericapp.components.model.ComponentMetaData;
import com.calletro.loader.image.ImageLoader;
import com.calletro.util.OSUtil;

import java.util.ArrayList;

public class MultiCellAdapter extends CarouselAdapter {

    // dedicated view pager adapter to handle multiple cell carousel

    public int screenWidth;
    public int edgeWidthPx;

    public float paddingScreenRatio;
    public float cellUnitWidth;

    public float carouselPageCellNumber;

    public MultiCellAdapter(Context context, ArrayList<ImageLoader.ImageHolder> images, ComponentMetaData metaData,
            boolean infinite, boolean isRTL) {
        super(context, images, metaData, infinite, isRTL);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        // An unlaid-out container reports width 0, so the screen width is used instead.
        if(container.getWidth() > 0)
            screenWidth = container.getWidth();
        else
            screenWidth = OSUtil.getScreenWidth(context);

        return super.instantiateItem(container, position);
    }

    @Override
    public float getPageWidth(int position) {
        // size of each 'page' - aka cells in the cycling row - as a fraction of the pager width

        float pageWidth = 1;

        // Example: 3 cells, 20 px edge, 1080 px width. Ratio is 0.0185, so each page is (1 −
        // 0.0556) / 3 ≈ 0.315 of the pager. At one cell or fewer, each page fills the pager.
        if(carouselPageCellNumber > 1){

            // portion of page to cell
            paddingScreenRatio = edgeWidthPx / (float) screenWidth;

            // cell width with padding of edgeWidthPx as fraction of page
            cellUnitWidth = (1 - (carouselPageCellNumber * paddingScreenRatio)) / carouselPageCellNumber;

            pageWidth = cellUnitWidth;
        }

        return pageWidth;
    }
}
