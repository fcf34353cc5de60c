/*
 * Turns each image holder into one page: a cell view inflated from the component style's cell
 * layout, wired to open the component's target screen on click, and filled through ComponentsUtil.
 * The repository field is filled during construction and is read only when the layout family is
 * integrated. In that case the icon setter is fetched synchronously, so a page is built in a
 * single call.
 */
package com.calletro.genericapp.views.pager;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.calletro.genericapp.application.GenericApplication;
import com.calletro.genericapp.components.model.ComponentMetaData;
import com.calletro.genericapp.components.utils.CellClickListener;
import com.calletro.genericapp.components.utils.ComponentsUtil;
import com.calletro.genericapp.contstants.GenericAppConstants;
import com.calletro.genericapp.zapp.components.cell.icon.IconSetter;
import com.calletro.genericapp.zapp.uibuilder.ComponentRepository;
import com.calletro.genericapp.zapp.uibuilder.FamilyIntegration;
import com.calletro.loader.image.ImageLoader;
import com.calletro.loader.image.ImagePagerAdapter;

import java.util.ArrayList;

import javax.inject.Inject;

/**
 * The pages of a carousel: one cell of the component's cell layout per item, filled and made
 * clickable like the cells of a list.
 */
public class CarouselAdapter extends ImagePagerAdapter {

    @Inject
    ComponentRepository componentRepository;

    protected final ComponentMetaData metaData;
    private final boolean isRTL;

    /**
     * @param infinite whether the pages cycle
     * @param isRTL    whether the items are in right-to-left order, so the carousel starts at the
     *                 last one
     */
    public CarouselAdapter(Context context, ArrayList<ImageLoader.ImageHolder> images, ComponentMetaData metaData,
                           boolean infinite, boolean isRTL) {
        super(context, images, infinite);
        this.metaData = metaData;
        this.isRTL = isRTL;
        // Injection must happen here, before any instantiateItem call reads componentRepository.
        // It goes through the application singleton, so the application has to exist before an
        // adapter is built.
        GenericApplication.getApplication().getGenericApplicationComponent().inject(this);
    }

    @Override
    public int getFirstItemPosition() {
        // In RTL the start moves to the last item of one cycle. For example, with a base position
        // of 0 and a cyclic count of 5, RTL starts at 4 and LTR starts at 0.
        return isRTL ? super.getFirstItemPosition() + getCyclicCount() - 1 : super.getFirstItemPosition();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageLoader.ImageHolder holder = getItem(position);
        // Enum.valueOf throws if the holder's "cell type" extension is null or does not name a
        // CellItemType, so every item must carry a valid type.
        GenericAppConstants.CellItemType cellType = GenericAppConstants.CellItemType.valueOf(holder.getExtension("cell type"));

        // The cell is not attached during inflation so that it takes the container's layout
        // params; it is added explicitly further down.
        View cellView = inflater.inflate(metaData.getComponentStyle().getCellLayoutId(), container, false);
        ComponentsUtil.CellViewHolder cellViewHolder = ComponentsUtil.createCellViewHolder(cellView, holder, cellType);
        cellView.setOnClickListener(new CellClickListener(context, cellView, holder, metaData.getTargetScreen()));

        IconSetter iconSetter = null;
        if (FamilyIntegration.isFamilyIntegrated(metaData.getLayoutFamily())) {
            // This blocks the calling thread until the repository emits its first setter. Outside
            // integrated families the setter stays null, and populateCellViewHolder receives null.
            iconSetter = componentRepository.getIconSetter(metaData, cellType).blockingFirst();
        }
        ComponentsUtil.populateCellViewHolder(context, cellView, metaData, holder, cellViewHolder, cellType, iconSetter);

        // Adding the view to the container is what makes the page visible; the returned view is
        // the object the pager tracks for this position.
        container.addView(cellView);
        return cellView;
    }
}
