package com.calletro.genericapp.components.model;

import com.calletro.genericapp.components.styles.ComponentStyle;
import com.calletro.util.AppData;
import com.calletro.util.OSUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Describes one component of a screen: what it is, where its data comes from, how it is laid out
 * and, for lists of components, its children. Built by the UI builder mappers from a Zapp screen,
 * or read with Gson from the JSON in componentsMetaData.properties.
 */
public class ComponentMetaData {

    /**
     * The kind of view a component is shown with.
     */
    public enum ComponentType {
        CAROUSEL,
        LIST,
        GRID,
        HORIZONTAL_LIST,
        DOUBLE_COLUMN,
        RECYCLER_VIEW,
        COMPOSITE_COMPONENT_LIST,
        DYNAMIC_COMPONENT_LIST,
        GENERIC_COMPONENT,
        SELECTOR,
        TAB_SELECTOR,
        TAB_SWIPE,
        SECTION_PICKER,
        WEB_VIEW,
        IMAGE_VIEW,
        BUTTON,
        BANNER,
        STANDINGS,
        FIXTURES
    }

    /**
     * Where a component's items come from.
     */
    public enum DataSourceType {
        COLLECTION,
        CATEGORY,
        ATOM_FEED,
        WEB_URL,
        CHANNEL,
        ITEM_LIST,
        BROADCASTERS,
        PRELOADED_DATA;

        /**
         * The constant with this name in any case, or null for null or an unknown name.
         */
        public static DataSourceType fromName(String name) {
            for (DataSourceType type : values()) {
                if (type.name().equalsIgnoreCase(name)) {
                    return type;
                }
            }
            return null;
        }
    }

    /**
     * What a component shows when it has no items.
     */
    public enum EmptyComponentType {
        NONE,
        FORCE_DISPLAY_EMPTY_TEXT
    }

    private ComponentType componentType;
    private DataSourceType sourceType;
    private String dataSourceId;
    private String dataSourceUiTag;
    private String screenID;
    private String title;
    private String targetScreen;
    private String showId;
    private String layoutFamily;
    private String cellLayout;
    private ComponentStyle componentStyle;
    private ComponentHeaderMetaData header;
    private ArrayList<ComponentMetaData> components = new ArrayList<ComponentMetaData>();
    private DynamicRowsMetaData dynamicRowsMetaData;

    private int maxItemsNum;
    private int defaultIndex = -1;
    private String cellPlaceholder;
    private String emptyText;
    private EmptyComponentType emptyComponentType = EmptyComponentType.NONE;

    private String adProvider;
    private String adUnitId;

    private String imageJsonKey;
    private String secondImageJsonKey;
    private String thirdImageJsonKey;
    private Map<String, String> imagesKeys = new HashMap<>();
    private String backgroundImageKey;
    private String backgroundColor;
    private boolean backgroundFullScreen;

    private int topBottomPadding;
    private int topPadding;
    private int bottomPadding;
    private int sidePadding;
    private int leftPadding;
    private int rightPadding;
    private int innerSpacing;
    private float aspectRatio;
    private float cellAspectRatio;
    private float carouselPageCellNumber = 1;

    private boolean isVertical = true;
    private boolean clickable = true;
    private boolean clipToPadding = true;
    private boolean webviewInternalSctoll = true;
    private boolean carouselIndicator;
    private boolean notCycleCarousel;
    private boolean carouselStartSctollingAuto;
    private boolean compositeCarousel;
    private boolean cmsColored;
    private boolean lazyInlinePlayer;
    private boolean addParentAsFirstCell;
    private boolean parentCellUnclickable;
    private boolean displayOneSection;
    private String analyticsScreenName;
    private String analyticsScreenType;

    public ComponentMetaData() {
    }

    public ComponentMetaData(ComponentType componentType) {
        this.componentType = componentType;
    }

    /**
     * A shallow copy: the style, header, row data and the child metadata are shared with the
     * original, the child list itself is new.
     */
    public ComponentMetaData(ComponentMetaData other) {
        componentType = other.componentType;
        sourceType = other.sourceType;
        dataSourceId = other.dataSourceId;
        dataSourceUiTag = other.dataSourceUiTag;
        screenID = other.screenID;
        title = other.title;
        targetScreen = other.targetScreen;
        showId = other.showId;
        layoutFamily = other.layoutFamily;
        cellLayout = other.cellLayout;
        componentStyle = other.componentStyle;
        header = other.header;
        components = other.components != null ? new ArrayList<ComponentMetaData>(other.components) : null;
        dynamicRowsMetaData = other.dynamicRowsMetaData;
        maxItemsNum = other.maxItemsNum;
        defaultIndex = other.defaultIndex;
        cellPlaceholder = other.cellPlaceholder;
        emptyText = other.emptyText;
        emptyComponentType = other.emptyComponentType;
        adProvider = other.adProvider;
        adUnitId = other.adUnitId;
        imageJsonKey = other.imageJsonKey;
        secondImageJsonKey = other.secondImageJsonKey;
        thirdImageJsonKey = other.thirdImageJsonKey;
        imagesKeys = other.imagesKeys;
        backgroundImageKey = other.backgroundImageKey;
        backgroundColor = other.backgroundColor;
        backgroundFullScreen = other.backgroundFullScreen;
        topBottomPadding = other.topBottomPadding;
        topPadding = other.topPadding;
        bottomPadding = other.bottomPadding;
        sidePadding = other.sidePadding;
        leftPadding = other.leftPadding;
        rightPadding = other.rightPadding;
        innerSpacing = other.innerSpacing;
        aspectRatio = other.aspectRatio;
        cellAspectRatio = other.cellAspectRatio;
        carouselPageCellNumber = other.carouselPageCellNumber;
        isVertical = other.isVertical;
        clickable = other.clickable;
        clipToPadding = other.clipToPadding;
        webviewInternalSctoll = other.webviewInternalSctoll;
        carouselIndicator = other.carouselIndicator;
        notCycleCarousel = other.notCycleCarousel;
        carouselStartSctollingAuto = other.carouselStartSctollingAuto;
        compositeCarousel = other.compositeCarousel;
        cmsColored = other.cmsColored;
        lazyInlinePlayer = other.lazyInlinePlayer;
        addParentAsFirstCell = other.addParentAsFirstCell;
        parentCellUnclickable = other.parentCellUnclickable;
        displayOneSection = other.displayOneSection;
        analyticsScreenName = other.analyticsScreenName;
        analyticsScreenType = other.analyticsScreenType;
    }

    public ComponentType getComponentType() {
        return componentType;
    }

    public void setComponentType(ComponentType componentType) {
        this.componentType = componentType;
    }

    public DataSourceType getSourceType() {
        return sourceType;
    }

    public void setSourceType(DataSourceType sourceType) {
        this.sourceType = sourceType;
    }

    public String getDataSourceId() {
        return dataSourceId;
    }

    public void setDataSourceId(String dataSourceId) {
        this.dataSourceId = dataSourceId;
    }

    /**
     * An AppData property name whose value is the data source id.
     */
    public String getDataSourceUiTag() {
        return dataSourceUiTag;
    }

    public String getScreenID() {
        return screenID;
    }

    public void setScreenID(String screenID) {
        this.screenID = screenID;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * The id of the screen that a tap on one of the component's cells opens.
     */
    public String getTargetScreen() {
        return targetScreen;
    }

    public void setTargetScreen(String targetScreen) {
        this.targetScreen = targetScreen;
    }

    public String getShowId() {
        return showId;
    }

    public String getLayoutFamily() {
        return layoutFamily;
    }

    public void setLayoutFamily(String layoutFamily) {
        this.layoutFamily = layoutFamily;
    }

    /**
     * The family XML cell name, e.g. "LIST_1".
     */
    public String getCellLayout() {
        return cellLayout;
    }

    public void setCelllayout(String cellLayout) {
        this.cellLayout = cellLayout;
    }

    public ComponentStyle getComponentStyle() {
        return componentStyle;
    }

    public void setComponentStyle(ComponentStyle componentStyle) {
        this.componentStyle = componentStyle;
    }

    public ComponentHeaderMetaData getHeader() {
        return header;
    }

    public void setHeader(ComponentHeaderMetaData header) {
        this.header = header;
    }

    public ArrayList<ComponentMetaData> getComponents() {
        return components;
    }

    public void setComponents(ArrayList<ComponentMetaData> components) {
        this.components = components;
    }

    public void addComponent(ComponentMetaData component) {
        if (components == null) {
            components = new ArrayList<ComponentMetaData>();
        }
        components.add(component);
    }

    public DynamicRowsMetaData getDynamicRowsMetaData() {
        return dynamicRowsMetaData;
    }

    /**
     * Zero or less means no limit.
     */
    public int getMaxItemsNum() {
        return maxItemsNum;
    }

    public void setMaxItemsNum(int maxItemsNum) {
        this.maxItemsNum = maxItemsNum;
    }

    /**
     * The page a carousel or tab list opens on, or -1 for the default.
     */
    public int getDefaultIndex() {
        return defaultIndex;
    }

    /**
     * The name of the drawable shown while a cell image loads.
     */
    public String getCellPlaceholder() {
        return cellPlaceholder;
    }

    public void setCellPlaceholder(String cellPlaceholder) {
        this.cellPlaceholder = cellPlaceholder;
    }

    /**
     * A string key shown when the component has no items.
     */
    public String getEmptyText() {
        return emptyText;
    }

    public EmptyComponentType getEmptyComponentType() {
        return emptyComponentType;
    }

    public String getAdProvider() {
        return adProvider;
    }

    public void setAdProvider(String adProvider) {
        this.adProvider = adProvider;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String getImageJsonKey() {
        return imageJsonKey;
    }

    public void setImageJsonKey(String imageJsonKey) {
        this.imageJsonKey = imageJsonKey;
    }

    public String getSecondImageJsonKey() {
        return secondImageJsonKey;
    }

    public String getThirdImageJsonKey() {
        return thirdImageJsonKey;
    }

    /**
     * Image keys by cell item type name, or null.
     */
    public Map<String, String> getImagesKeys() {
        return imagesKeys;
    }

    public String getBackgroundImageKey() {
        return backgroundImageKey;
    }

    /**
     * The name of a colour resource for the component's background, or null.
     */
    public String getBackgroundColor() {
        return backgroundColor;
    }

    public boolean isBackgroundFullScreen() {
        return backgroundFullScreen;
    }

    /**
     * Top and bottom padding in dp; when zero, the separate top and bottom paddings apply.
     */
    public int getTopBottonPadding() {
        return topBottomPadding;
    }

    public void setTopBottomPadding(int topBottomPadding) {
        this.topBottomPadding = topBottomPadding;
    }

    public int getTopPadding() {
        return topPadding;
    }

    public void setTopPadding(int topPadding) {
        this.topPadding = topPadding;
    }

    public int getBottomPadding() {
        return bottomPadding;
    }

    public void setBottomPadding(int bottomPadding) {
        this.bottomPadding = bottomPadding;
    }

    /**
     * Left and right padding in dp; when zero, the separate left and right paddings apply.
     */
    public int getSidePadding() {
        return sidePadding;
    }

    public void setSidePadding(int sidePadding) {
        this.sidePadding = sidePadding;
    }

    public int getLeftPadding() {
        return leftPadding;
    }

    public int getRightPadding() {
        return rightPadding;
    }

    public int getInnerSpacing() {
        return innerSpacing;
    }

    public void setInnerSpacing(int innerSpacing) {
        this.innerSpacing = innerSpacing;
    }

    /**
     * Height over width of the component, or zero to keep the layout's own height.
     */
    public float getAspectRatio() {
        return aspectRatio;
    }

    public void setAspectRatio(float aspectRatio) {
        this.aspectRatio = aspectRatio;
    }

    /**
     * Height over width of one cell, or zero to keep the layout's own height.
     */
    public float getCellAspectRatio() {
        return cellAspectRatio;
    }

    public void setCellAspectRatio(float cellAspectRatio) {
        this.cellAspectRatio = cellAspectRatio;
    }

    /**
     * How many cells one carousel page shows.
     */
    public float getCarouselPageCellNumber() {
        return carouselPageCellNumber;
    }

    public boolean isVertical() {
        return isVertical;
    }

    public void setIsVertical(boolean isVertical) {
        this.isVertical = isVertical;
    }

    /**
     * Whether a tap on one of the component's cells opens it.
     */
    public boolean isClickable() {
        return clickable;
    }

    public boolean isSetClipToPadding() {
        return clipToPadding;
    }

    public void setClipToPadding(boolean clipToPadding) {
        this.clipToPadding = clipToPadding;
    }

    /**
     * Whether a web view component scrolls its own content.
     */
    public boolean isInternalSctoll() {
        return webviewInternalSctoll;
    }

    public void setWebviewInternalSctoll(boolean webviewInternalSctoll) {
        this.webviewInternalSctoll = webviewInternalSctoll;
    }

    public boolean isCarouselIndicator() {
        return carouselIndicator;
    }

    /**
     * True when a carousel stops at its last item instead of starting over.
     */
    public boolean notCycleCarousel() {
        return notCycleCarousel;
    }

    public boolean isCarouselStartSctollingAuto() {
        return carouselStartSctollingAuto;
    }

    public boolean isCompositeCarousel() {
        return compositeCarousel;
    }

    public boolean isCmsColored() {
        return cmsColored;
    }

    public boolean isLazyInlinePlayer() {
        return lazyInlinePlayer;
    }

    public boolean isAddParentAsFirstCell() {
        return addParentAsFirstCell;
    }

    public boolean isParentCellUnclickable() {
        return parentCellUnclickable;
    }

    public boolean getDisplayOneSection() {
        return displayOneSection;
    }

    public String getAnalyticsScreenName() {
        return analyticsScreenName;
    }

    public String getAnalyticsScreenType() {
        return analyticsScreenType;
    }

    /**
     * Components follow the app's text direction.
     */
    public boolean isRTL() {
        return AppData.isRTL();
    }

    /**
     * The rows of a dynamic component list. Rows past the configured ones repeat the last
     * repeatIndex rows, in order.
     */
    public static class DynamicRowsMetaData {

        private ArrayList<RowMetaData> rowsMetaData = new ArrayList<RowMetaData>();
        private int reapetIndex = 1;
        private int divWidth;

        public ArrayList<RowMetaData> getRowsMetaData() {
            return rowsMetaData;
        }

        /**
         * How many of the last rows repeat.
         */
        public int getReapetIndex() {
            return reapetIndex;
        }

        /**
         * Spacing between cells in dp.
         */
        public int getDivWidth() {
            return divWidth;
        }

        /**
         * The configured row that row number row uses. With 4 rows and repeat index 2, rows 4, 5, 6
         * use rows 2, 3, 2.
         */
        public int getRowMetaDataIndex(int row) {
            int size = rowsMetaData.size();
            if (row < size) {
                return row;
            }
            return size - reapetIndex + (row - size) % reapetIndex;
        }

        public RowMetaData getRowMetaData(int row) {
            return rowsMetaData.get(getRowMetaDataIndex(row));
        }

        public int getRowCellNum(int row) {
            return getRowMetaData(row).cellNum;
        }

        /**
         * Rows that use the same configured row share a view type.
         */
        public int getRowViewType(int row) {
            return getRowMetaDataIndex(row);
        }

        public int getRowLayout(int row) {
            return OSUtil.getLayoutResourceIdentifier(getRowMetaData(row).layout);
        }

        public float getRowAspectRatio(int row) {
            return getRowMetaData(row).aspectRatio;
        }
    }

    /**
     * One configured row of a dynamic component list.
     */
    public static class RowMetaData {

        private int cellNum;
        private String layout;
        private float aspectRatio;
        private List<String> cellImagesKeys = new ArrayList<String>();

        /**
         * The image key of each cell, in cell order.
         */
        public List<String> getCellImagesKeys() {
            return cellImagesKeys;
        }

        /**
         * The image key of one cell, or null past the configured keys.
         */
        public String getCellImagesKeys(int cellIndex) {
            return cellIndex < cellImagesKeys.size() ? cellImagesKeys.get(cellIndex) : null;
        }
    }
}
