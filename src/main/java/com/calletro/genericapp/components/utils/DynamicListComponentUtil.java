/*
 * Lays out component cells in grid rows and builds the row views for a list adapter.
 * getHoldersByRow turns each component's image holders into cell holders. processComponentHolders
 * then has orderHoldersByRow fill the configured rows in order through a shared
 * OrderHoldersByRowData cursor, repeat the trailing rows while items remain, and pad the last row
 * with empty cells. getAdapterView inflates or reuses an APGridLayout for one row, sizes its cells
 * from getRowWidthAndHeight, and swaps each cell ViewStub for a web view, carousel, image view or
 * generic cell. View tags carry the cell sizes, the component type and a spare stub, so a recycled
 * row can keep matching cells and restore mismatched ones through backToOriginStub.
 */
package com.calletro.genericapp.components.utils;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.calletro.genericapp.R;
import com.calletro.genericapp.components.model.ComponentMetaData;
import com.calletro.genericapp.components.views.CarouselLayout;
import com.calletro.genericapp.components.views.ComponentLayout;
import com.calletro.genericapp.components.views.DynamicComponentListLayout;
import com.calletro.genericapp.components.views.ImageViewComponent;
import com.calletro.genericapp.components.views.WebViewComponent;
import com.calletro.genericapp.utils.ImageHoldersUtil;
import com.calletro.loader.image.ImageLoader.ImageHolder;
import com.calletro.util.APLogger;
import com.calletro.util.OSUtil;
import com.calletro.util.StringUtil;
import com.calletro.util.serialization.SerializationUtils;
import com.calletro.widgets.APGridLayout;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static com.calletro.util.OSUtil.convertDPToPixels;
import static com.calletro.util.OSUtil.getLayoutResourceIdentifier;
import static com.calletro.util.OSUtil.getStringResourceIdentifier;

public class DynamicListComponentUtil {

    /**
     * Holders of all components in the map are joined into one cell sequence in the map's
     * iteration order, which is insertion order for a LinkedHashMap. One component's items can
     * therefore share a row with the next component's, and the rows follow metaData's row
     * configuration rather than each component's own.
     */
    public static List<CellHolderList<DynamicComponentListLayout.CellHolder>> getHoldersByRow(ComponentMetaData metaData, LinkedHashMap<ComponentMetaData, List<ImageHolder>> imageHolders) {
        List<DynamicComponentListLayout.CellHolder> holders = new ArrayList<>();
        for (ComponentMetaData current : imageHolders.keySet()) {
            List<ImageHolder> currentHolders = imageHolders.get(current);
            holders.addAll(getCellHoldersForComponent(current, currentHolders));
        }

        OrderHoldersByRowData orderHoldersByRowData = new OrderHoldersByRowData();
        processComponentHolders(metaData, holders, orderHoldersByRowData);
        return orderHoldersByRowData.holdersByRow;
    }

    /**
     * Same as the map variant, but for a single component, whose own row configuration lays out
     * its cells.
     */
    public static List<CellHolderList<DynamicComponentListLayout.CellHolder>> getHoldersByRow(ComponentMetaData componentMetaData, List<ImageHolder> currentHolders) {
        List<DynamicComponentListLayout.CellHolder> holders = getCellHoldersForComponent(componentMetaData, currentHolders);
        OrderHoldersByRowData orderHoldersByRowData = new OrderHoldersByRowData();
        processComponentHolders(componentMetaData, holders, orderHoldersByRowData);
        return orderHoldersByRowData.holdersByRow;
    }

    /**
     * GENERIC_COMPONENT and DYNAMIC_COMPONENT_LIST give one cell per holder, after the list and
     * getMaxItemsNum are passed to ComponentLayout.removeExtraItems. CAROUSEL and IMAGE_VIEW give
     * a single cell with no holder. WEB_VIEW gives a single cell with the first holder, so its
     * list must not be empty. A type not named in the switch adds no cells.
     */
    public static List<DynamicComponentListLayout.CellHolder> getCellHoldersForComponent(ComponentMetaData current, List<ImageHolder> currentHolders) {
        List<DynamicComponentListLayout.CellHolder> holders = new ArrayList<>();
        switch (current.getComponentType()) {
            case GENERIC_COMPONENT:
            case DYNAMIC_COMPONENT_LIST:
                ComponentLayout.removeExtraItems(currentHolders, current.getMaxItemsNum());
                for (ImageHolder holder : currentHolders) {
                    holders.add(new DynamicComponentListLayout.CellHolder(current, holder));
                }
                break;
            case CAROUSEL:
            case IMAGE_VIEW:
                holders.add(new DynamicComponentListLayout.CellHolder(current, null));
                break;
            case WEB_VIEW:
                ImageHolder imageHolder = currentHolders.get(0);
                holders.add(new DynamicComponentListLayout.CellHolder(current, imageHolder));
                break;
        }
        return holders;
    }

    /**
     * rowsNumBeforeRepetitive is the count of configured rows, and each pass of the while loop
     * runs lastRepetitiveIndex rows. With 3 configured rows and a repeat value of 2, rows 0, 1 and
     * 2 are filled first, then each pass fills two more (3 and 4, then 5 and 6) until
     * orderHoldersByRow reports nothing left. i keeps counting across both loops, so each new row
     * gets the next index, while z only counts within a pass and is not passed on.
     */
    public static void processComponentHolders(ComponentMetaData componentMetaData, List<DynamicComponentListLayout.CellHolder> holders, OrderHoldersByRowData orderHoldersByRowData) {
        int rowsNumBeforeRepetitive = componentMetaData.getDynamicRowsMetaData().getRowsMetaData().size();
        int lastRepetitiveIndex = componentMetaData.getDynamicRowsMetaData().getReapetIndex();
        boolean haveMoreItems = true;
        int i;
        // fill each configured row once, then keep repeating the trailing rows until all items are placed
        for (i = 0; i < rowsNumBeforeRepetitive; i++) {
            // Breaking here leaves haveMoreItems false, so the repeating loop below does not run.
            haveMoreItems = orderHoldersByRow(componentMetaData, holders, i, orderHoldersByRowData);
            if (!haveMoreItems) {
                break;
            }
        }

        while (haveMoreItems) {
            for (int z = rowsNumBeforeRepetitive - lastRepetitiveIndex; z < rowsNumBeforeRepetitive; z++) {
                haveMoreItems = orderHoldersByRow(componentMetaData, holders, i, orderHoldersByRowData);
                i++;
                if (!haveMoreItems) {
                    break;
                }
            }
        }
    }

    /**
     * Places up to getRowCellNum(currentRow) cells into row currentRow, starting at the shared
     * cursor currentCell, and returns true while holders remain unplaced. Example with 5 holders
     * and rows of 2 cells: row 0 takes holders 0 and 1, row 1 takes 2 and 3, and row 2 takes 4
     * plus one padding cell. The cursor ends at 6, so the call returns false.
     */
    private static boolean orderHoldersByRow(ComponentMetaData componentMetaData, List<DynamicComponentListLayout.CellHolder> holders,
                                             int currentRow, OrderHoldersByRowData orderHoldersByRowData) {
        CellHolderList<DynamicComponentListLayout.CellHolder> holderRow;
        int cellNum = componentMetaData.getDynamicRowsMetaData().getRowCellNum(currentRow);
        int rowViewType = componentMetaData.getDynamicRowsMetaData().getRowViewType(currentRow);
        for (int j = 0; j < cellNum; j++) {
            //do we still have items to place, otherwise fill the row with empty cells
            if (orderHoldersByRowData.currentCell < holders.size()) {
                // processComponentHolders asks for rows in increasing order and moves to a new row
                // only after the previous call reported items left. currentRow therefore equals
                // the list's size here, and add works as an append.
                if (j == 0) {
                    holderRow = new CellHolderList<>();
                    holderRow.setRowViewType(rowViewType);
                    orderHoldersByRowData.holdersByRow.add(currentRow, holderRow);
                } else {
                    holderRow = orderHoldersByRowData.holdersByRow.get(currentRow);
                }
                holderRow.add(holders.get(orderHoldersByRowData.currentCell));
            } else {
                holderRow = orderHoldersByRowData.holdersByRow.get(currentRow);
                DynamicComponentListLayout.CellHolder empty =
                        new DynamicComponentListLayout.CellHolder(
                                new ComponentMetaData(ComponentMetaData.ComponentType.GENERIC_COMPONENT),
                                ImageHoldersUtil.createImageHolder(""));
                empty.metaData = new ComponentMetaData(ComponentMetaData.ComponentType.GENERIC_COMPONENT);
                empty.metaData.setComponentStyle(holderRow.get(0).metaData.getComponentStyle());
                holderRow.add(empty);
            }
            // The cursor also advances past padding cells, so after a padded row it exceeds
            // holders.size() and the result is false.
            orderHoldersByRowData.currentCell++;
        }
        return orderHoldersByRowData.currentCell < holders.size();
    }

    /**
     * Builds or rebinds the view for one row. When convertView is given, it must be an
     * APGridLayout made earlier by this method, because its size tags are read back and unboxed.
     * holders are this row's cells, indexed by cell position.
     */
    public static View getAdapterView(final int currentRow, View convertView, ViewGroup parent, ComponentMetaData componentMetaData,
                                      ArrayList<DynamicComponentListLayout.CellHolder> holders, boolean horizontalFillParent, int itemViewTypeCount) {

        float columnWidth, columnHeight;
        int tempRow = currentRow;
        // For right-to-left, the row index used for the layout, aspect ratio, cell count and row
        // metadata is mirrored: with itemViewTypeCount 3, row 0 uses the configuration of row 2.
        // The holders list itself is not reordered.
        if (componentMetaData.isRTL()) {
            tempRow = itemViewTypeCount - 1 - tempRow;
        }
        final int finalCurrentRow = tempRow;

        APGridLayout layout = (APGridLayout) convertView;
        int spacing = componentMetaData.getDynamicRowsMetaData().getDivWidth();
        int padding;
        // When filling horizontally, the padding subtracted from the width is the side padding
        // counted twice (8 gives 16), or else left plus right. When filling vertically, the
        // top-bottom padding is used once, without doubling, or else top plus bottom.
        // getRowWidthAndHeight converts it from dp.
        if (horizontalFillParent) {
            padding = componentMetaData.getSidePadding() > 0 ? componentMetaData.getSidePadding() * 2 : componentMetaData.getLeftPadding() + componentMetaData.getRightPadding();
        } else {
            padding = componentMetaData.getTopBottonPadding() > 0 ? componentMetaData.getTopBottonPadding() : componentMetaData.getBottomPadding() + componentMetaData.getTopPadding();
        }
        boolean isReusedView = convertView != null;
        // A new row is inflated from the row's layout resource, and its cell size is computed once
        // and stored in tags. A recycled row then reuses those sizes instead of measuring the
        // parent again.
        if (!isReusedView) {
            layout = (APGridLayout) LayoutInflater.from(parent.getContext()).inflate(componentMetaData.getDynamicRowsMetaData().getRowLayout(finalCurrentRow), parent, false);
            RowSizeParams cellSize = getRowWidthAndHeight(layout, parent, componentMetaData.getDynamicRowsMetaData().getRowAspectRatio(finalCurrentRow), horizontalFillParent, spacing, padding);
            columnWidth = cellSize.columnWidth;
            columnHeight = cellSize.columnHeight;
            layout.setTag(OSUtil.getStringResourceIdentifier("converted_view_column_width_tag"), columnWidth);
            layout.setTag(OSUtil.getStringResourceIdentifier("converted_view_column_height_tag"), columnHeight);
        } else {
            columnHeight = (float) layout.getTag(OSUtil.getStringResourceIdentifier("converted_view_column_height_tag"));
            columnWidth = (float) layout.getTag(OSUtil.getStringResourceIdentifier("converted_view_column_width_tag"));
        }
        APLogger.debug("APGridLayout", "::cellSize " + columnWidth + " " + columnHeight);

        int cellNum = componentMetaData.getDynamicRowsMetaData().getRowCellNum(finalCurrentRow);

        // cellId names both the stub in the row layout and the view inflated from it, because each
        // inflation sets the inflated id to the same resource.
        for (int cellIndex = 0; cellIndex < cellNum; cellIndex++) {
            String cellId = "cell_container_" + cellIndex;
            // Cells beyond the holders given are left as they are, whether still a stub or an
            // earlier view.
            if (holders.size() <= cellIndex) {
                continue;
            }
            isReusedView = convertView != null;
            ComponentMetaData metaData = holders.get(cellIndex).metaData;
            switch (metaData.getComponentType()) {
                case WEB_VIEW:
                    View cellContainer = layout.findViewById(OSUtil.getResourceId(cellId));
                    // A recycled cell holding another component type goes back to its stub and is
                    // inflated again. isReusedView is set again for each cell of the row.
                    if (isReusedView) {
                        if (!ComponentMetaData.ComponentType.WEB_VIEW.equals(cellContainer.getTag(OSUtil.getStringResourceIdentifier("converted_view_component_type")))) {
                            backToOriginStub(cellContainer, layout);
                            isReusedView = false;
                        }
                    }
                    if (!isReusedView) {
                        // The stub's own params are kept for sizing. A replacement stub with a
                        // copy of those params and the same id is made before setCellSize changes
                        // them, so backToOriginStub can later restore the cell with its original
                        // spans.
                        ViewStub viewStub = layout.findViewById(OSUtil.getResourceId(cellId));
                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) viewStub.getLayoutParams();
                        ViewStub backToStub = new ViewStub(layout.getContext());
                        backToStub.setLayoutParams(copyLayoutParms(viewStub));
                        backToStub.setId(viewStub.getId());
                        viewStub.setLayoutResource(getLayoutResourceIdentifier("component_webview"));
                        viewStub.setInflatedId(OSUtil.getResourceId(cellId));
                        WebViewComponent inflatedView = (WebViewComponent) viewStub.inflate();
                        setCellSize(inflatedView, params, columnWidth, columnHeight, spacing);
                        // init and load run only on a new inflation; a recycled cell of the same
                        // type is left untouched.
                        inflatedView.init(metaData);
                        inflatedView.load();
                        inflatedView.setTag(OSUtil.getStringResourceIdentifier("converted_view_component_type"), ComponentMetaData.ComponentType.WEB_VIEW);
                        inflatedView.setTag(OSUtil.getStringResourceIdentifier("converted_cell_view_stub_tag"), backToStub);
                    }
                    break;

                // Same swap as the web view case, using the carousel layout and tag.
                case CAROUSEL:
                    cellContainer = layout.findViewById(OSUtil.getResourceId(cellId));
                    if (isReusedView) {
                        if (!ComponentMetaData.ComponentType.CAROUSEL.equals(cellContainer.getTag(OSUtil.getStringResourceIdentifier("converted_view_component_type")))) {
                            backToOriginStub(cellContainer, layout);
                            isReusedView = false;
                        }
                    }
                    if (!isReusedView) {
                        ViewStub viewStub = layout.findViewById(OSUtil.getResourceId(cellId));
                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) viewStub.getLayoutParams();
                        ViewStub backToStub = new ViewStub(layout.getContext());
                        backToStub.setLayoutParams(copyLayoutParms(viewStub));
                        backToStub.setId(viewStub.getId());
                        viewStub.setLayoutResource(getLayoutResourceIdentifier("component_carousel"));
                        viewStub.setInflatedId(OSUtil.getResourceId(cellId));
                        CarouselLayout inflatedView = (CarouselLayout) viewStub.inflate();
                        setCellSize(inflatedView, params, columnWidth, columnHeight, spacing);
                        inflatedView.init(metaData);
                        inflatedView.load();
                        inflatedView.setTag(OSUtil.getStringResourceIdentifier("converted_view_component_type"), ComponentMetaData.ComponentType.CAROUSEL);
                        inflatedView.setTag(OSUtil.getStringResourceIdentifier("converted_cell_view_stub_tag"), backToStub);
                    }
                    break;

                // Same swap as the web view case, using the image view layout and tag.
                case IMAGE_VIEW:
                    cellContainer = layout.findViewById(OSUtil.getResourceId(cellId));
                    if (isReusedView) {
                        if (!ComponentMetaData.ComponentType.IMAGE_VIEW.equals(cellContainer.getTag(OSUtil.getStringResourceIdentifier("converted_view_component_type")))) {
                            backToOriginStub(cellContainer, layout);
                            isReusedView = false;
                        }
                    }
                    if (!isReusedView) {
                        ViewStub viewStub = layout.findViewById(OSUtil.getResourceId(cellId));
                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) viewStub.getLayoutParams();
                        ViewStub backToStub = new ViewStub(layout.getContext());
                        backToStub.setLayoutParams(copyLayoutParms(viewStub));
                        backToStub.setId(viewStub.getId());
                        viewStub.setLayoutResource(getLayoutResourceIdentifier("component_image_view"));
                        viewStub.setInflatedId(OSUtil.getResourceId(cellId));
                        ImageViewComponent inflatedView = (ImageViewComponent) viewStub.inflate();
                        setCellSize(inflatedView, params, columnWidth, columnHeight, spacing);
                        inflatedView.init(metaData);
                        inflatedView.load();
                        inflatedView.setTag(OSUtil.getStringResourceIdentifier("converted_view_component_type"), ComponentMetaData.ComponentType.IMAGE_VIEW);
                        inflatedView.setTag(OSUtil.getStringResourceIdentifier("converted_cell_view_stub_tag"), backToStub);
                    }
                    break;

                // Both types are tagged and checked as GENERIC_COMPONENT, so a recycled cell of
                // either serves the other. Unlike the other cases, data and image binding run on
                // every call, recycled or not, so a reused cell shows this row's holder.
                case GENERIC_COMPONENT:
                case DYNAMIC_COMPONENT_LIST:
                    ImageHolder imageHolder = holders.get(cellIndex).holder;
                    cellContainer = layout.findViewById(OSUtil.getResourceId(cellId));
                    if (isReusedView) {
                        if (!ComponentMetaData.ComponentType.GENERIC_COMPONENT.equals(cellContainer.getTag(OSUtil.getStringResourceIdentifier("converted_view_component_type")))) {
                            backToOriginStub(cellContainer, layout);
                            isReusedView = false;
                        }
                    }
                    if (!isReusedView) {
                        ViewStub viewStub = layout.findViewById(OSUtil.getResourceId(cellId));
                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) viewStub.getLayoutParams();
                        ViewStub backToStub = new ViewStub(layout.getContext());
                        backToStub.setLayoutParams(copyLayoutParms(viewStub));
                        backToStub.setId(viewStub.getId());
                        // The cell layout comes from the cell's component style; padding cells get
                        // this style from their row's first cell.
                        viewStub.setLayoutResource(metaData.getComponentStyle().getCellLayoutId());
                        viewStub.setInflatedId(OSUtil.getResourceId(cellId));
                        cellContainer = viewStub.inflate();
                        setCellSize(cellContainer, params, columnWidth, columnHeight, spacing);
                        cellContainer.setTag(OSUtil.getStringResourceIdentifier("converted_view_component_type"), ComponentMetaData.ComponentType.GENERIC_COMPONENT);
                        cellContainer.setTag(OSUtil.getStringResourceIdentifier("converted_cell_view_stub_tag"), backToStub);
                    }
                    ComponentsUtil.populateCellData(imageHolder, null, cellContainer, false, componentMetaData, metaData.getTargetScreen());
                    ImageView cellImageView = cellContainer.findViewById(ComponentsUtil.getImageViewId(imageHolder));
                    if (cellImageView != null) {
                        if (componentMetaData.getDynamicRowsMetaData() != null
                                && componentMetaData.getDynamicRowsMetaData().getRowMetaData(finalCurrentRow) != null) {
                            // The holder's images_json_list_key extension is parsed into a
                            // string-to-string map, and the row's image key for this cell index
                            // picks a URL from it. When both are present, the holder's URL is
                            // replaced by that entry, which is null if the map lacks the key.
                            Type type = new TypeToken<Map<String, String>>() {
                            }.getType();
                            Map<String, String> imagesUrlsMap = SerializationUtils.fromJson(imageHolder.getExtension("images_json_list_key"), type);
                            String imageUrlKey = componentMetaData.getDynamicRowsMetaData().getRowMetaData(finalCurrentRow).getCellImagesKeys(cellIndex);
                            if (imagesUrlsMap != null && !StringUtil.isEmpty(imageUrlKey)) {
                                imageHolder.setUrl(imagesUrlsMap.get(imageUrlKey));
                            }
                        }
                        ComponentsUtil.loadScaledImage(cellContainer.getContext(), cellImageView, imageHolder, componentMetaData.getCellPlaceholder());
                    }
                    break;
            }
        }
        return layout;
    }

    /**
     * The parent's extent is split along the filling direction. With a parent width of 1080 px, 3
     * columns, spacing converting to 10 px and padding to 40 px, columnWidth is (1080 - (2*10 +
     * 40)) / 3 = 340. Along the other direction, the row's own size is read after ComponentsUtil
     * is given rowAspectRatio, and it is split with spacing only. The parent's width or height is
     * read directly, so the parent must already be laid out.
     */
    public static RowSizeParams getRowWidthAndHeight(APGridLayout dynamicLayout, View parent, float rowAspectRatio, boolean horizontalFillParent, int spacing, int padding) {
        RowSizeParams result = new RowSizeParams();
        if (horizontalFillParent) {
            ComponentsUtil.setComponentLayoutHeightSize(dynamicLayout, rowAspectRatio);
            int dynamicLayoutHeightPixels = dynamicLayout.getLayoutParams().height;
            int rowCount = dynamicLayout.getRowCount();
            result.columnHeight = ((float) (dynamicLayoutHeightPixels - (rowCount - 1) * convertDPToPixels(spacing))) / rowCount;

            int parentWigth = parent.getWidth();
            int columnCount = dynamicLayout.getColumnCount();
            result.columnWidth = ((float) (parentWigth - ((columnCount - 1) * convertDPToPixels(spacing) + convertDPToPixels(padding)))) / columnCount;
        } else {
            ComponentsUtil.setComponentLayoutWidhtSize(dynamicLayout, rowAspectRatio, parent);
            int parentHeight = parent.getHeight();
            int rowCount = dynamicLayout.getRowCount();
            result.columnHeight = ((float) (parentHeight - ((rowCount - 1) * convertDPToPixels(spacing) + convertDPToPixels(padding)))) / rowCount;

            int dynamicLayoutWidthPixels = dynamicLayout.getLayoutParams().width;
            int columnCount = dynamicLayout.getColumnCount();
            result.columnWidth = ((float) (dynamicLayoutWidthPixels - (columnCount - 1) * convertDPToPixels(spacing))) / columnCount;

        }
        return result;
    }

    /**
     * The spare stub saved at inflation goes in at the cell's child index before the cell is
     * removed. It therefore takes the cell's place in child order and keeps the cell id, so the
     * next findViewById on that id finds a stub to inflate again.
     */
    private static void backToOriginStub(View cellContainer, ViewGroup layout) {
        int stupIndex = layout.indexOfChild(cellContainer);
        layout.addView(((ViewStub) cellContainer.getTag(getStringResourceIdentifier("converted_cell_view_stub_tag"))), stupIndex);
        layout.removeView(cellContainer);
    }


    /**
     * getLayoutParams has the static type ViewGroup.LayoutParams, so the constructor used copies
     * width and height, and the eight placement rules are then copied one by one. The copy is its
     * own object, so later in-place changes to the stub's params do not reach it.
     */
    private static RelativeLayout.LayoutParams copyLayoutParms(ViewStub viewStub) {
        RelativeLayout.LayoutParams newParams = new RelativeLayout.LayoutParams(viewStub.getLayoutParams());
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) viewStub.getLayoutParams();
        newParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, params.getRules()[RelativeLayout.ALIGN_PARENT_RIGHT]);
        newParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, params.getRules()[RelativeLayout.ALIGN_PARENT_LEFT]);
        newParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, params.getRules()[RelativeLayout.ALIGN_PARENT_TOP]);
        newParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, params.getRules()[RelativeLayout.ALIGN_PARENT_BOTTOM]);
        newParams.addRule(RelativeLayout.BELOW, params.getRules()[RelativeLayout.BELOW]);
        newParams.addRule(RelativeLayout.LEFT_OF, params.getRules()[RelativeLayout.LEFT_OF]);
        newParams.addRule(RelativeLayout.RIGHT_OF, params.getRules()[RelativeLayout.RIGHT_OF]);
        newParams.addRule(RelativeLayout.ABOVE, params.getRules()[RelativeLayout.ABOVE]);

        return newParams;
    }

    /**
     * The stub's width and height from the row layout are read as counts of grid cells and turned
     * into pixels. A span of 2 with cellWidth 340 and divWidth 5 gives 2*340 plus the pixels of 5
     * dp for the one gap between the cells. The params object is changed in place, and the pixel
     * sizes are also stored in tags.
     */
    private static void setCellSize(View inflatedView, RelativeLayout.LayoutParams params, float cellWidth, float cellHeight, int divWidth) {
        final int origW = params.width;
        final int origH = params.height;
        params.width = (int) (origW * cellWidth) + convertDPToPixels((origW - 1) * divWidth);
        params.height = convertDPToPixels((origH - 1) * divWidth) + (int) (origH * cellHeight);
        inflatedView.setTag(R.string.cell_width_key, params.width);
        inflatedView.setTag(R.string.cell_height_key, params.height);
        inflatedView.setLayoutParams(params);
    }

    /**
     * A row of cells that also carries the row view type taken from the row configuration.
     */
    public static class CellHolderList<CellHolder> extends ArrayList<CellHolder> {

        private int rowViewType;

        public int getRowViewType() {
            return rowViewType;
        }

        public void setRowViewType(int rowViewType) {
            this.rowViewType = rowViewType;
        }
    }

    /**
     * Cursor and output shared by the successive orderHoldersByRow calls of one layout run, so
     * each run needs a fresh instance. currentCell counts placed cells including padding, and
     * holdersByRow holds the rows in order.
     */
    public static class OrderHoldersByRowData {
        protected int currentCell = 0;
        public List<CellHolderList<DynamicComponentListLayout.CellHolder>> holdersByRow = new ArrayList<>();
    }

    /**
     * Pixel width and height of one grid cell, before setCellSize applies spans and spacing.
     */
    public static class RowSizeParams {
        public float columnHeight;
        public float columnWidth;
    }

}
