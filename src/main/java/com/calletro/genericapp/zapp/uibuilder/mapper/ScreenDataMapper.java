/*
 * Builds the top-level metadata for a whole screen: a composite list whose children are mapped one
 * by one from the screen's UI components through ComponentDataMapper, each resolved against the
 * family entity. The platform name from the injected ScreenSizeHelper selects the family's screen
 * entry, which supplies padding, spacing and the divider. Two component kinds reshape the result:
 * a screen picker turns the parent into a tab swipe, and a section picker child gains an inner
 * component. Without a family entity the parent keeps only its defaults and gets no children.
 */
package com.calletro.genericapp.zapp.uibuilder.mapper;

import com.calletro.genericapp.components.model.ComponentHeaderMetaData;
import com.calletro.genericapp.components.model.ComponentMetaData;
import com.calletro.genericapp.components.styles.ComponentStyle;
import com.calletro.genericapp.zapp.model.ZappScreen;
import com.calletro.genericapp.zapp.uibuilder.model.FamilyEntity;
import com.calletro.util.StringUtil;

import java.util.ArrayList;

/**
 * Transforms Zapp screen data into component metadata.
 */
public class ScreenDataMapper {

    private final ComponentDataMapper componentDataMapper;
    private final ScreenSizeHelper screenSizeHelper;

    public ScreenDataMapper(ComponentDataMapper componentDataMapper, ScreenSizeHelper screenSizeHelper) {
        this.componentDataMapper = componentDataMapper;
        this.screenSizeHelper = screenSizeHelper;
    }

    /**
     * Public entry point; it delegates unchanged to createMetadataForScreen.
     */
    public ComponentMetaData transform(ZappScreen zappScreen,
                                       FamilyEntity familyEntity) {

        return createMetadataForScreen(zappScreen, familyEntity);
    }

    public ComponentMetaData createMetadataForScreen(ZappScreen zappScreen,
                                                     FamilyEntity familyEntity) {

        ComponentMetaData component = new ComponentMetaData();
        FamilyEntity.Screen familyEntityScreen = null;
        // The same platform name is reused below to read a section picker's padding.
        String platform = screenSizeHelper.getName();

        if (familyEntity != null) {

            familyEntityScreen = familyEntity.getScreen(platform);
        }

        component.setLayoutFamily(zappScreen.styles.family);

        if (familyEntityScreen != null) {

            component.setTopBottomPadding(familyEntityScreen.getTopBottomPadding());
            component.setInnerSpacing(familyEntityScreen.getInnerSpacing());
        }

        // These defaults describe a plain screen; a SCREEN_PICKER child overwrites the type,
        // layout and source further down.
        component.setCelllayout("COMPOSITE_01");
        component.setComponentType(ComponentMetaData.ComponentType.COMPOSITE_COMPONENT_LIST);
        component.setSourceType(ComponentMetaData.DataSourceType.COLLECTION);
        ComponentStyle componentStyle = new ComponentStyle();

        if (familyEntity != null) {

            // The divider comes from the family's screen for the current platform, when it defines one.
            if (familyEntityScreen != null) {
                componentStyle.setDividerHeight(familyEntityScreen.getDivider());
            }
            componentStyle.setShowBottomPadding(familyEntity.showBottomPadding());
        }
        componentStyle.setComponentLayout("COMPOSITE_LIST_01");

        // With no UI components or no family entity, setComponents is never called, so the parent
        // gets no children list at all.
        int size = zappScreen.uiComponents.size();

        if (size > 0 && familyEntity != null) {

            ArrayList<ComponentMetaData> components = new ArrayList<ComponentMetaData>(size);

            for (ZappScreen.ZappUiComponent inputComponent : zappScreen.uiComponents) {

                // findComponent throws for a type the family lacks, which aborts mapping of the
                // whole screen instead of skipping that component.
                FamilyEntity.Component ent = componentDataMapper.findComponent(inputComponent.type.name(), familyEntity);

                // Components without a style family are dropped and do not appear among the
                // children.
                if (StringUtil.isNotEmpty(inputComponent.styles.family)) {

                    ComponentMetaData dataComponent = componentDataMapper.createMetadataForComponent(inputComponent, ent);

                    if (inputComponent.styles.header != null && inputComponent.styles.header.isVisible) {

                        // The HEADER family entry holds the header cells and the header style
                        // selects one; when no cell matches, the component simply gets no header.
                        FamilyEntity.Cell headerCell = componentDataMapper.findComponent("HEADER", familyEntity).
                                getCell(inputComponent.styles.header.style);

                        if (headerCell != null) {

                            ComponentHeaderMetaData header = componentDataMapper
                                    .createMetadataForHeader(inputComponent, headerCell);
                            dataComponent.setHeader(header);
                        }
                    }


                    // The picker child is still added to the children. If several pickers are
                    // present, the last one processed decides the parent's layout and source.
                    if (ent.getName().equals("SCREEN_PICKER")) {
                        /**
                         * Reuses the tab swipe component, taking its layout from this component's style
                         */
                        component.setComponentType(ComponentMetaData.ComponentType.TAB_SWIPE);
                        component.setCelllayout(dataComponent.getComponentStyle().getComponentLayout());
                        componentStyle.setComponentLayout(dataComponent.getComponentStyle().getComponentLayout());

                        // The parent takes its data from the picker's source; here dataSource.type
                        // must be non-null, since name() is called on it without a check.
                        component.setDataSourceId(inputComponent.dataSource.source);
                        component.setSourceType(ComponentMetaData.DataSourceType.fromName(inputComponent.dataSource.type.name()));
                        componentStyle.setHideTabs(inputComponent.styles.hideTabs);

                    } else if (ent.getName().equals("SECTION_PICKER")) {

                        // The inner type comes from cellBodyComponentType and is looked up the
                        // same way, upper-cased and throwing when absent.
                        FamilyEntity.Component innerEnt = componentDataMapper
                                .findComponent(inputComponent.styles.cellBodyComponentType, familyEntity);

                        ComponentMetaData subComponent =
                                componentDataMapper.createMetadataForSectionPickerInnerComponent(inputComponent, innerEnt);
                        // Padding comes from the picker's first cell style for this platform, so
                        // that cell and its screen entry must exist.
                        subComponent.setTopBottomPadding(ent.getCell(inputComponent.styles.cellStyles.get(0))
                                .getScreen(platform).getTopBottomPadding());
                        dataComponent.addComponent(subComponent);
                    }

                    // On favorites screens every child is switched to preloaded data, overriding
                    // the source type set during mapping.
                    if (zappScreen.screenType.equals(ZappScreen.ZappScreenType.FAVORITES)) {

                        dataComponent.setSourceType(ComponentMetaData.DataSourceType.PRELOADED_DATA);
                    }

                    components.add(dataComponent);
                }
            }

            component.setComponents(components);
        }

        component.setComponentStyle(componentStyle);

        return component;
    }
}
