/*
 * Holds the display settings for one on-screen component and turns layout names into layout
 * resource ids. A ComponentStyle carries a component layout string, a CellLayout constant naming
 * the cell layout, and plain banner, background, divider, padding, column, tab and click settings
 * that are set through setters and read back by the code that draws the component. getCellLayoutId
 * and the two layout-id lookups each hand a layout name string to
 * OSUtil.getLayoutResourceIdentifier. The lookups first pick that name from a static layouts map,
 * keyed by a string the caller passes in. The nested CellLayout enum fixes the set of cell layout
 * names that can be chosen.
 */
package com.calletro.genericapp.components.styles;

import com.calletro.genericapp.components.model.ComponentMetaData;
import com.calletro.genericapp.zapp.model.ZappCellStyle;
import com.calletro.genericapp.zapp.model.ZappScreen;
import com.calletro.util.APLogger;
import com.calletro.util.OSUtil;

@SuppressWarnings({"ConstantConditions", "unused", "SameParameterValue"})
public class ComponentStyle {

    // Layout string for the whole component. It is set by the two-argument constructor or
    // setComponentLayout and only returned by getComponentLayout; nothing in this class resolves
    // it to an id.
    private String mComponentLayout;
    // Cell layout choice. It stays null after the no-argument constructor until setCellStyle is
    // called, and getCellLayoutName and getCellLayoutId dereference it without a null check.
    private CellLayout mCellLayout;
    private String mDividerBackgroundImageKey;
    private ZappScreen.ZappComponentBannerType bannerType;
    // The background label settings and the background colour are kept as raw strings, font size
    // included, so any parsing is left to whoever reads them.
    private String backgroundLabelText;
    private String backgroundColor;
    private String backgroundLabelFont;
    private String backgroundLabelColor;
    private String backgroundFontSize;
    // Stays 0 unless setDividerHeight is called.
    private int dividerHeight;
    // Both padding flags default to false. The setter names do not mirror the getters:
    // setTopPadding pairs with showTopPadding, and setShowBottomPadding pairs with
    // showBottomPadding.
    private boolean mTopPadding;
    private boolean mBottomPadding;
    // Defaults to 0 and is stored with no range check.
    private int numOfColumns;
    // Read back through shouldHideTabs.
    private boolean mHideTabs;

    public void setShowBottomPadding(boolean mBottomPadding) {
        this.mBottomPadding = mBottomPadding;
    }

    public void setTopPadding(boolean mTopPadding)
    {
        this.mTopPadding = mTopPadding;
    }

    public int getNumOfColumns() {
        return numOfColumns;
    }

    public void setNumOfColumns(int numOfColumns) {
        this.numOfColumns = numOfColumns;
    }

    // Sets only the component layout and the cell layout; every other field keeps its Java
    // default.
    public ComponentStyle(String componentLayout, CellLayout cellLayout)
    {
        mComponentLayout = componentLayout;
        mCellLayout = cellLayout;
    }

    // Leaves every field at its default: null references, 0 for ints and false for booleans. Call
    // setCellStyle before getCellLayoutName or getCellLayoutId, or they throw
    // NullPointerException.
    public ComponentStyle()
    {

    }

    public String getComponentLayout() {
        return mComponentLayout;
    }

    public void setComponentLayout(String componentLayout)
    {
        this.mComponentLayout = componentLayout;
    }

    // Resolves the cell layout through its name. For example, TAB_01 gives
    // "component_tab_cell_01", and that string is what OSUtil receives.
    public int getCellLayoutId()
    {
        return OSUtil.getLayoutResourceIdentifier(getCellLayoutName());
    }

    public String getCellLayoutName()
    {
        return mCellLayout.getLayoutName();
    }

    public CellLayout getCellLayout(){
        return mCellLayout;
    }

    public String getDividerBackgroundImageKey() {
        return mDividerBackgroundImageKey;
    }

    public void setDividerBackgroundImageKey(String dividerBackgroundImageKey) {
        mDividerBackgroundImageKey = dividerBackgroundImageKey;
    }

    // Despite its name, this replaces the CellLayout constant used by getCellLayoutName and
    // getCellLayoutId.
    public void setCellStyle(CellLayout mCellLayout)
    {
        this.mCellLayout = mCellLayout;
    }

    // Declared here among the methods but read and written only by isClickable and setIsClickable
    // at the end of the class; false until set.
    private boolean mIsClickable;

    public ZappScreen.ZappComponentBannerType getBannerType() {
        return bannerType;
    }

    public void setBannerType(ZappScreen.ZappComponentBannerType zappComponentBannerType) {
        bannerType = zappComponentBannerType;
    }

    public String getBackgroundLabelText() {
        return backgroundLabelText;
    }

    public void setBackgroundLabelText(String backgroundLable) {
        this.backgroundLabelText = backgroundLable;
    }

    public String getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(String backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public String getBackgroundLabelFont() {
        return backgroundLabelFont;
    }

    public void setBackgroundLabelFont(String font) {
        this.backgroundLabelFont = font;
    }

    public String getBackgroundLabelColor() {
        return backgroundLabelColor;
    }

    public void setBackgroundLabelColor(String backgroundLabelColor) {
        this.backgroundLabelColor = backgroundLabelColor;
    }

    public String getBackgroundFontSize() {
        return backgroundFontSize;
    }

    public void setBackgroundFontSize(String backgroundFontSize) {
        this.backgroundFontSize = backgroundFontSize;
    }

    // Each constant wraps the layout name string given in its parentheses, and getLayoutName
    // returns that string unchanged. The string need not follow the constant name:
    // LAYOUT_05_TICKER_01 carries "ticker_1", and SMALL_RIGHT carries
    // "layout_01_wrapper_component_list_02".
    public enum CellLayout
    {
        FULL_IMAGE_01("wrapper_component_default_cell_full_image_01"),
        FULL_IMAGE_02("wrapper_component_default_cell_full_image_02"),
        FULL_IMAGE_03("wrapper_component_default_cell_full_image_03"),
        FULL_IMAGE_04("wrapper_component_default_cell_full_image_04"),
        RTL_01("wrapper_component_default_cell_rtl_01"),
        RTL_01_SIDE_DIVIDERS("wrapper_component_default_cell_rtl_01_side_dividers"),
        RTL_STUB01("wrapper_stubs_component_default_cell_rtl_01"),
        RTL_02("wrapper_component_default_cell_rtl_02"),
        RTL_03("wrapper_component_default_cell_rtl_03"),
        IMAGE_ONLY("wrapper_component_default_cell_image_only"),
        SMALL_IMAGE_01("wrapper_component_default_cell_small_image_01"),
        SMALL_IMAGE_02("wrapper_component_default_cell_small_image_02"),
        SMALL_IMAGE_03("wrapper_component_default_cell_small_image_03"),
        SMALL_IMAGE_04("wrapper_component_default_cell_small_image_04"),
        /**
         * Carries the same string as FULL_IMAGE_04, so both constants resolve to the same layout
         * id.
         */
        LAYOUT_01("wrapper_component_default_cell_full_image_04"),
        BANNER_01("banner_01"),

        LAYOUT_01_LIST_01("layout_01_list_01"),
        LAYOUT_01_LIST_02("layout_01_list_02"),
        LAYOUT_01_LIST_03("layout_01_list_03"),
        LAYOUT_01_LIST_04("layout_01_list_04"),
        LAYOUT_01_LIST_05("layout_01_list_05"),
        LAYOUT_01_LIST_06("layout_01_list_06"),
        LAYOUT_01_LIST_07("layout_01_list_07"),
        LAYOUT_01_LIST_08("layout_01_list_08"),

        LAYOUT_01_GRID_01("layout_01_grid_01"),
        LAYOUT_01_GRID_02("layout_01_grid_02"),
        LAYOUT_01_GRID_03("layout_01_grid_03"),
        LAYOUT_01_GRID_04("layout_01_grid_04"),

        SMALL_RIGHT("layout_01_wrapper_component_list_02"),

        BIG_ON_TOP_HERO("layout_01_wrapper_component_list_03"),

        SECTION_PICKER("component_section_picker"),

        TAB_01("component_tab_cell_01"),
        TAB_02("component_tab_cell_02"),
        TAB_03("component_tab_cell_03"),

        LAYOUT_01_CAROUSEL_01("layout_01_carousel_01"),
        LAYOUT_01_CAROUSEL_02("layout_01_carousel_02"),
        LAYOUT_01_CAROUSEL_03("layout_01_carousel_03"),
        LAYOUT_01_CAROUSEL_04("layout_01_carousel_04"),
        LAYOUT_01_CAROUSEL_05("layout_01_carousel_05"),
        LAYOUT_01_CAROUSEL_06("layout_01_carousel_06"),

        LAYOUT_02_LIST_01("layout_02_list_01"),
        LAYOUT_02_LIST_02("layout_02_list_02"),
        LAYOUT_02_LIST_03("layout_02_list_03"),

        LAYOUT_03_HERO_01("layout_03_hero_01"),
        LAYOUT_03_HERO_02("layout_03_hero_02"),
        LAYOUT_03_HERO_03("layout_03_hero_03"),
        LAYOUT_03_LIST_01("layout_03_list_01"),
        LAYOUT_03_LIST_02("layout_03_list_02"),
        LAYOUT_03_LIST_03("layout_03_list_03"),
        LAYOUT_03_GRID_01("layout_03_grid_01"),
        LAYOUT_03_HORIZONTAL_LIST_01("layout_03_horizontal_list_01"),
        LAYOUT_03_HORIZONTAL_LIST_02("layout_03_horizontal_list_02"),

        LAYOUT_04_LIST_01("layout_04_list_01"),
        LAYOUT_04_LIST_02("layout_04_list_02"),
        LAYOUT_04_LIST_03("layout_04_list_03"),
        LAYOUT_04_LIST_04("layout_04_list_04"),
        LAYOUT_04_LIST_05("layout_04_list_05"),
        LAYOUT_04_LIST_06("layout_04_list_06"),
        LAYOUT_04_LIST_07("layout_04_list_07"),
        LAYOUT_04_LIST_08("layout_04_list_08"),

        LAYOUT_04_GRID_01("layout_04_grid_01"),
        LAYOUT_04_GRID_02("layout_04_grid_02"),

        LAYOUT_04_CAROUSEL_01("layout_04_carousel_01"),
        LAYOUT_04_CAROUSEL_02("layout_04_carousel_02"),
        LAYOUT_04_CAROUSEL_03("layout_04_carousel_03"),
        LAYOUT_04_CAROUSEL_04("layout_04_carousel_04"),

        LAYOUT_04_CAROUSEL_05("layout_04_carousel_05"),
        LAYOUT_04_CAROUSEL_06("layout_04_carousel_06"),
        LAYOUT_04_CAROUSEL_07("layout_04_carousel_07"),
        LAYOUT_04_CAROUSEL_08("layout_04_carousel_08"),
        LAYOUT_04_CAROUSEL_09("layout_04_carousel_09"),
        LAYOUT_04_CAROUSEL_10("layout_04_carousel_10"),
        LAYOUT_04_CAROUSEL_11("layout_04_carousel_11"),
        LAYOUT_04_CAROUSEL_12("layout_04_carousel_12"),

        LAYOUT_05_GRID_01("layout_05_grid_01"),

        LAYOUT_05_LIST_01("layout_05_list_01"),
        LAYOUT_05_LIST_02("layout_05_list_02"),
        LAYOUT_05_LIST_03("layout_05_list_03"),
        LAYOUT_05_LIST_04("layout_05_list_04"),
        LAYOUT_05_LIST_05("layout_05_list_05"),
        LAYOUT_05_LIST_06("layout_05_list_06"),
        LAYOUT_05_LIST_07("layout_05_list_07"),
        LAYOUT_05_LIST_08("layout_05_list_08"),

        LAYOUT_05_TICKER_01("ticker_1"),
        LAYOUT_05_TICKER_02("ticker_2"),

        LAYOUT_05_HERO_01("layout_05_hero_01"),

        LAYOUT_05_HORIZONTAL_LIST_01("layout_05_horizontal_list_01"),
        LAYOUT_05_HORIZONTAL_LIST_02("layout_05_horizontal_list_02"),

        LAYOUT_06_HERO_01("layout_06_hero_01"),
        LAYOUT_06_LIST_01("layout_06_list_01"),
        LAYOUT_06_GRID_01("layout_06_grid_01"),
        LAYOUT_06_HORIZONTAL_LIST_01("layout_06_horizontal_list_01"),
        LAYOUT_06_HORIZONTAL_LIST_02("layout_06_horizontal_list_02"),
        LAYOUT_06_BUTTON_01("layout_06_button_01"),

        LAYOUT_07_LIST_01("layout_07_list_01"),
        LAYOUT_07_LIST_02("layout_07_list_02"),
        LAYOUT_07_LIST_03("layout_07_list_03"),
        LAYOUT_07_LIST_04("layout_07_list_04"),
        LAYOUT_07_HERO_01("layout_07_hero_01"),
        LAYOUT_07_HERO_02("layout_07_hero_02"),
        LAYOUT_07_GRID_01("layout_07_grid_01"),
        LAYOUT_07_GRID_02("layout_07_grid_02"),
        LAYOUT_07_HORIZONTAL_LIST_01("layout_07_horizontal_list_01"),
        LAYOUT_07_HORIZONTAL_LIST_02("layout_07_horizontal_list_02"),
        LAYOUT_07_BUTTON_01("layout_07_button_01"),
        ;

        /**
         * Set once by the constructor. Being package-private, it can also be read directly from
         * this package, not only through getLayoutName.
         */
        String layoutName;

        CellLayout(String layoutName) {
            this.layoutName = layoutName;
        }

        public String getLayoutName()
        {
            return layoutName;
        }
    }

    // Takes the layout name for key from ZappCellStyle.layouts and resolves it. Unlike
    // getComponentLayoutId, the result does not depend on a component type.
    public int getComponentUiBuilderLayoutId(String key) {
        return OSUtil.getLayoutResourceIdentifier(ZappCellStyle.layouts.get(key));
    }

    // The component type chooses which style class's layouts map is searched with key, and the
    // name found there is resolved. For example, GRID with some key becomes
    // GridStyle.layouts.get(key), then OSUtil.getLayoutResourceIdentifier of that name.
    public int getComponentLayoutId(ComponentMetaData.ComponentType componentType, String key)
    {
        // Stays 0 for any component type that has no case below, and that 0 is returned.
        int res = 0;

        // componentType.name() runs before the switch, so a null componentType throws
        // NullPointerException here.
        APLogger.info("ComponentStyle", "componentType= " + componentType.name());

        switch (componentType)
        {
            case CAROUSEL:
                res = OSUtil.getLayoutResourceIdentifier(CarouselStyle.layouts.get(key));
                break;
            case LIST:
                res = OSUtil.getLayoutResourceIdentifier(ListStyle.layouts.get(key));
                break;
            case GRID:
                res = OSUtil.getLayoutResourceIdentifier(GridStyle.layouts.get(key));
                break;
            // COMPOSITE_COMPONENT_LIST and DYNAMIC_COMPONENT_LIST both read
            // CompositeComponentStyle.layouts, so the same key gives the same id for either type.
            case COMPOSITE_COMPONENT_LIST:
                res = OSUtil.getLayoutResourceIdentifier(CompositeComponentStyle.layouts.get(key));
                break;
            case DYNAMIC_COMPONENT_LIST:
                res = OSUtil.getLayoutResourceIdentifier(CompositeComponentStyle.layouts.get(key));
                break;
            case SELECTOR:
                res = OSUtil.getLayoutResourceIdentifier(SelectorlStyle.layouts.get(key));
                break;
            case TAB_SELECTOR:
                res = OSUtil.getLayoutResourceIdentifier(TabSelectorStyle.layouts.get(key));
                break;
            case WEB_VIEW:
                res = OSUtil.getLayoutResourceIdentifier(WebViewStyle.layouts.get(key));
                break;
            case IMAGE_VIEW:
                res = OSUtil.getLayoutResourceIdentifier(ImageViewStyle.layouts.get(key));
                break;
            case TAB_SWIPE:
                res = OSUtil.getLayoutResourceIdentifier(TabSwipeStyle.layouts.get(key));
                break;
            case DOUBLE_COLUMN:
                res = OSUtil.getLayoutResourceIdentifier(DoubleColumnStyle.layouts.get(key));
                break;
            // RECYCLER_VIEW reads ListStyle.layouts, the same map as LIST.
            case RECYCLER_VIEW:
                res = OSUtil.getLayoutResourceIdentifier(ListStyle.layouts.get(key));
                break;
        }
        return res;
    }


    // Reflects the last setTopPadding call; false if it was never called.
    public boolean showTopPadding() {
        return mTopPadding;
    }

    // Reflects the last setShowBottomPadding call; false if it was never called.
    public boolean showBottomPadding() {
        return mBottomPadding;
    }

    public int getDividerHeight() {
        return dividerHeight;
    }

    public void setDividerHeight(int dividerHeight) {this.dividerHeight = dividerHeight;}

    public boolean shouldHideTabs(){ return mHideTabs; }

    public void setHideTabs(boolean hideTabs){ mHideTabs = hideTabs; }
    public boolean isClickable() {
        return mIsClickable;
    }

    public void setIsClickable(boolean clickable) {
        mIsClickable = clickable;
    }


}
