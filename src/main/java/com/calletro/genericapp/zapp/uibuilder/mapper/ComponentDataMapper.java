/*
 * Turns one screen UI component and its matching family entry into component metadata. It resolves
 * family components by upper-cased type, builds a style from the cell chosen by the component's
 * first cell style, and copies data source, limits and flags. It finishes by handing the result to
 * CellDataMapper for cell-level settings. It also builds the metadata for a section picker's inner
 * component and for component headers.
 */
package com.calletro.genericapp.zapp.uibuilder.mapper;

import com.calletro.genericapp.components.model.ComponentHeaderMetaData;
import com.calletro.genericapp.components.model.ComponentMetaData;
import com.calletro.genericapp.components.styles.ComponentStyle;
import com.calletro.genericapp.zapp.model.ZappScreen;
import com.calletro.genericapp.zapp.uibuilder.exceptions.ComponentNotFoundException;
import com.calletro.genericapp.zapp.uibuilder.model.FamilyEntity;
import com.calletro.util.OSUtil;
import com.calletro.util.StringUtil;

public class ComponentDataMapper {

    private final CellDataMapper cellDataMapper;
    private final WebUrlDecoder webUrlDecoder;

    public ComponentDataMapper(CellDataMapper cellDataMapper, WebUrlDecoder webUrlDecoder) {
        this.cellDataMapper = cellDataMapper;
        this.webUrlDecoder = webUrlDecoder;
    }

    FamilyEntity.Component findComponent(String type, FamilyEntity familyEntity) {

        // Lookup is by upper-cased type, so "header" and "HEADER" find the same entry. A missing
        // entry throws ComponentNotFoundException, so callers never get null back.
        String key = type.toUpperCase();

        FamilyEntity.Component component = familyEntity.getComponentList().get(key);

        if (null == component) {
            throw new ComponentNotFoundException(String.format("The %1$s was not found." +
                    " Please either check your XML", key));
        }

        return component;
    }

    ComponentMetaData createMetadataForComponent(ZappScreen.ZappUiComponent inputComponent,
                                                 FamilyEntity.Component componentFromEntity) {

        ComponentMetaData component = new ComponentMetaData();

        ZappScreen.Styles styles = inputComponent.styles;
        // cellStyles must hold at least one entry; the first one names the cell used for style,
        // decoration and cell layout.
        final String layoutId = styles.cellStyles.get(0);
        ZappScreen.DataSource dataSource = inputComponent.dataSource;
        ZappScreen.ComponentRules rules = inputComponent.rules;

        component.setLayoutFamily(styles.family);
        component.setCelllayout(layoutId);
        // A non-empty limit must be numeric text or Integer.valueOf throws NumberFormatException;
        // an empty limit means 0.
        component.setMaxItemsNum(StringUtil.isNotEmpty(rules.itemsLimit) ? Integer.valueOf(rules.itemsLimit) : 0);
        component.setCellPlaceholder(componentFromEntity.getCellPlaceholder());
        component.setTargetScreen(dataSource.targetScreen);
        if (dataSource.type != null) {
            // The type is carried across by enum name, so both enums must share constant names.
            component.setSourceType(ComponentMetaData.DataSourceType.fromName(dataSource.type.name()));
        }

        // A non-empty source takes precedence over ad settings. Web URL sources are decoded first;
        // other sources are stored as given.
        if (StringUtil.isNotEmpty(dataSource.source)) {
            if (dataSource.type == ZappScreen.ZappDataSourceType.WEB_URL) {
                component.setDataSourceId(webUrlDecoder.parseAndDecode(dataSource.source));
            } else {
                component.setDataSourceId(dataSource.source);
            }
        } else if (StringUtil.isNotEmpty(dataSource.ad_provider)) {
            component.setAdProvider(dataSource.ad_provider);
            component.setAdUnitId(dataSource.ad_unit_id);
        }

        // These Boolean flags are null-checked, so a value the family omits leaves the metadata
        // default in place.
        if (componentFromEntity.isVertical() != null) {
            component.setIsVertical(componentFromEntity.isVertical());
        }

        if (componentFromEntity.isSetClipToPadding() != null) {

            component.setClipToPadding(componentFromEntity.isSetClipToPadding());
        }

        if (componentFromEntity.getImageJsonKey() != null) {

            component.setImageJsonKey(componentFromEntity.getImageJsonKey());
        }

        ComponentStyle componentStyle = createComponentStyle(inputComponent,
                componentFromEntity, componentFromEntity.getCell(layoutId));

        // getComponentType remaps SCREEN_PICKER and HTML_TICKER; every other entity name maps to
        // the ComponentType constant of the same name.
        component.setComponentType(getComponentType(componentFromEntity.getName()));
        component.setComponentStyle(componentStyle);
        return cellDataMapper.decorateWithCellMetadata(component, componentFromEntity.getCell(layoutId));
    }

    private ComponentStyle createComponentStyle(ZappScreen.ZappUiComponent inputComponent,
                                                FamilyEntity.Component componentFromEntity,
                                                FamilyEntity.Cell cell) {
        ComponentStyle componentStyle = new ComponentStyle();

        // The size name comes from a new ScreenSizeHelper built from OSUtil.isTablet, not from an
        // injected helper. The screen is used without a null check, so the cell must define an
        // entry for that size.
        FamilyEntity.Screen screen = cell.getScreen(
                new ScreenSizeHelper(OSUtil.isTablet()).getName());

        // The cell's column count wins; zero falls back to the column count of the family
        // component.
        componentStyle.setNumOfColumns(screen.getColumnsFromCell() != 0 ?
                screen.getColumnsFromCell() :
                componentFromEntity.getColumnsFromComponent());

        componentStyle.setComponentLayout(cell.getLayoutComponent());
        componentStyle.setCellStyle(getCellStyle(cell));

        // Only true is copied, so a false from the family leaves the style default.
        if (componentFromEntity.showBottomPadding()) {

            componentStyle.setShowBottomPadding(componentFromEntity.showBottomPadding());
        }

        if (inputComponent.styles != null) {
            componentStyle.setBannerType(inputComponent.styles.bannerType);
            componentStyle
                    .setBackgroundColor(inputComponent.styles.backgroundColor);

            // The device type chooses between the tablet and phone font sizes.
            componentStyle.setBackgroundFontSize(OSUtil.isTablet() ? inputComponent.styles.backgroundTabletFontSize
                    : inputComponent.styles.backgroundPhoneFontSize);
            componentStyle.setBackgroundLabelText(inputComponent.styles.backgroundLabelText);
            componentStyle.setBackgroundLabelColor(inputComponent.styles.backgroundLabelColor);
        }

        componentStyle.setDividerHeight(screen.getDivider());

        return componentStyle;

    }

    ComponentMetaData createMetadataForSectionPickerInnerComponent(ZappScreen.ZappUiComponent inputComponent,
                                                                   FamilyEntity.Component innerComponentFromEntity) {
        ComponentMetaData component = new ComponentMetaData();
        // The inner cell is chosen by the first cellBodyStyles entry, so that list must not be
        // empty.
        final FamilyEntity.Cell cell = innerComponentFromEntity.getCell(inputComponent.styles.cellBodyStyles.get(0));
        component.setMaxItemsNum(StringUtil.isNotEmpty(inputComponent.rules.itemsLimit) ? Integer.valueOf(inputComponent.rules.itemsLimit) : 0);
        component.setCellPlaceholder("image_base");
        component.setTargetScreen(inputComponent.dataSource.targetScreen);
        // Unlike getComponentType, the name goes straight to valueOf, so it must match a
        // ComponentType constant exactly or IllegalArgumentException is thrown.
        component.setComponentType(ComponentMetaData.ComponentType.valueOf(innerComponentFromEntity.getName()));
        ComponentStyle componentStyle = createComponentStyle(inputComponent, innerComponentFromEntity,
                cell);

        if (cell.getName().equals("SCREEN_PICKER")) {

            componentStyle.setCellStyle(getCellStyle(cell));

        }

        component.setComponentStyle(componentStyle);

        return cellDataMapper.decorateWithCellMetadata(component, cell);
    }

    ComponentHeaderMetaData createMetadataForHeader(ZappScreen.ZappUiComponent inputComponent, FamilyEntity.Cell cellFromHeader) {
        ZappScreen.ComponentHeader header = inputComponent.styles.header;
        ComponentHeaderMetaData componentHeader = new ComponentHeaderMetaData();
        componentHeader.setBackgroundColor("header_content_background");
        componentHeader.setShowTitle(header.isVisible);
        // The header is clickable if the cell is clickable; otherwise the header's own flag
        // decides.
        componentHeader.setClickable(cellFromHeader.isClickable() ? cellFromHeader.isClickable() : header.isClickable);

        if (header.headerDataSource != null) {

            componentHeader.setTargetScreen(header.headerDataSource.targetScreen);
        }

        componentHeader.setComponentLayout(cellFromHeader.getLayout());
        return componentHeader;
    }

    private ComponentStyle.CellLayout getCellStyle(FamilyEntity.Cell cell) {
        ComponentStyle.CellLayout cellLayout = null;

        // A non-empty layout is preferred over the layout id. The name is upper-cased before the
        // valueOf lookup, so an unmatched name throws IllegalArgumentException, and with neither
        // value the result is null.
        String layout = StringUtil.isNotEmpty(cell.getLayout()) ? cell.getLayout() : cell.getLayoutId();

        if (layout != null) {
            cellLayout = ComponentStyle.CellLayout.valueOf(layout.toUpperCase());
        }

        return cellLayout;
    }

    private ComponentMetaData.ComponentType getComponentType(String type) {

        // Two family names map to other types: SCREEN_PICKER to TAB_SWIPE and HTML_TICKER to
        // WEB_VIEW. Any other name must equal a ComponentType constant exactly.
        return type.equals("SCREEN_PICKER") ? ComponentMetaData.ComponentType.TAB_SWIPE :
                type.equals("HTML_TICKER") ? ComponentMetaData.ComponentType.WEB_VIEW :
                        ComponentMetaData.ComponentType.valueOf(type);
    }

}
