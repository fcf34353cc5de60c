/*
 * Supplies component metadata and icon setters by loading a family's parsed FamilyEntity through a
 * data store chosen for the family name, then mapping it inside an RxJava Observable.
 * getComponentMetadata hands the entity to ScreenDataMapper. getIconSetter walks the component,
 * cell and display rule lists to pick the rule for one item type, follows copyOf redirection and
 * merges in generic views, then wraps the rule in an ActionMapper. Each lookup runs only when the
 * Observable emits the family.
 */
package com.calletro.genericapp.zapp.uibuilder.repository;

import com.calletro.genericapp.components.model.ComponentMetaData;
import com.calletro.genericapp.contstants.GenericAppConstants;
import com.calletro.genericapp.zapp.components.cell.icon.IconSetter;
import com.calletro.genericapp.zapp.model.ZappScreen;
import com.calletro.genericapp.zapp.uibuilder.ComponentRepository;
import com.calletro.genericapp.zapp.uibuilder.FamilyIntegration;
import com.calletro.genericapp.zapp.uibuilder.mapper.ActionMapper;
import com.calletro.genericapp.zapp.uibuilder.mapper.ScreenDataMapper;
import com.calletro.genericapp.zapp.uibuilder.model.FamilyEntity;
import com.calletro.genericapp.zapp.uibuilder.repository.datastore.FamilyDataStoreFactory;
import com.calletro.util.OSUtil;
import com.calletro.util.StringUtil;

import io.reactivex.Observable;
import io.reactivex.functions.Function;

import org.simpleframework.xml.util.Dictionary;

public class ComponentMetadataRepository implements ComponentRepository {
    private final FamilyDataStoreFactory dataStoreFactory;
    private final ScreenDataMapper screenDataMapper;

    /**
     * Picks the component through getComponentName, so a tablet grid with a LIST_ cell layout
     * reads the LIST component, then takes the cell named by the metadata's cell layout.
     */
    private Dictionary<FamilyEntity.DisplayRule> getDisplayRuleList(FamilyEntity styles, ComponentMetaData metaData) {
        FamilyEntity.Component component =
                styles
                        .getComponentList()
                        .get(getComponentName(metaData));


        FamilyEntity.Cell cell = component.getCell(metaData.getCellLayout());


        return cell.getDisplayRuleList();
    }

    /**
     * Follows copyOf one level only. If the rule keyed by the item type's name has copyOf B, rule
     * B is returned even when B has its own copyOf; an empty or null copyOf returns the rule
     * itself.
     */
    private FamilyEntity.DisplayRule getDisplayRule(Dictionary<FamilyEntity.DisplayRule> displayRuleList, GenericAppConstants.CellItemType itemType) {
        return (StringUtil.isNotEmpty((displayRuleList.get(itemType.name()).getCopyOf()))) ?
                displayRuleList.get(displayRuleList.get(itemType.name()).getCopyOf()) :
                displayRuleList.get(itemType.name());
    }

    /**
     * Merges by view name, and the rule's own views win: rule views {title} and generic {title,
     * image} give {title from the rule, image from generic}. The rule object is modified in place
     * and then returned.
     */
    private FamilyEntity.DisplayRule getDisplayRuleFromGeneric(FamilyEntity.DisplayRule generic, FamilyEntity.DisplayRule displayRule) {
        Dictionary<FamilyEntity.View> viewsList;

        if (displayRule.getViewList() != null)
            viewsList = displayRule.getViewList();

        else
            viewsList = new Dictionary<>();


        for (FamilyEntity.View view : generic.getViewList()) {
            if (viewsList.get(view.getName()) == null)
                viewsList.add(view);
        }
        displayRule.setViewList(viewsList);

        return displayRule;
    }

    ComponentMetadataRepository(FamilyDataStoreFactory dataStoreFactory,
                                ScreenDataMapper screenDataMapper) {
        this.dataStoreFactory = dataStoreFactory;
        this.screenDataMapper = screenDataMapper;

    }

    @Override
    public Observable<ComponentMetaData> getComponentMetadata(final ZappScreen zappScreen) {

        return dataStoreFactory.create(zappScreen.styles.family)
                .getFamily(zappScreen.styles.family)
                .map(new Function<FamilyEntity, ComponentMetaData>() {
                    @Override
                    public ComponentMetaData apply(FamilyEntity metadata) throws Exception {
                        return screenDataMapper.transform(zappScreen, metadata);
                    }
                });

    }

    @Override
    public Observable<IconSetter> getIconSetter(final ComponentMetaData metaData, final GenericAppConstants.CellItemType itemType) {
        return dataStoreFactory.create(metaData.getLayoutFamily())
                .getFamily(metaData.getLayoutFamily())
                .map(new Function<FamilyEntity, IconSetter>() {
                    @Override
                    public IconSetter apply(FamilyEntity familyEntity) throws Exception {
                        Dictionary<FamilyEntity.DisplayRule> displayRule = null;
                        FamilyEntity.DisplayRule rule = null;

                        // rule stays null unless the family is integrated and the cell has display
                        // rules, so ActionMapper may receive null.
                        if (FamilyIntegration.isFamilyIntegrated(metaData.getLayoutFamily())) {
                            displayRule = getDisplayRuleList(familyEntity, metaData);

                            if (displayRule != null && !displayRule.isEmpty()) {
                                rule = getDisplayRule(displayRule, itemType);

                                // Generic rules are completed from the rule keyed GENERIC in the
                                // same list.
                                if (rule != null && rule.isGeneric())
                                    rule = getDisplayRuleFromGeneric(displayRule.get("GENERIC"), rule);
                            }
                        }

                        return new ActionMapper(rule);
                    }
                });
    }

    /**
     * Only on tablets, a GRID component whose cell layout name contains LIST_ is read from the
     * LIST component definition; every other case uses its own type name.
     */
    private String getComponentName(ComponentMetaData metaData) {
        if (OSUtil.isTablet() && metaData.getComponentType().name().equals(ComponentMetaData.ComponentType.GRID.name()) &&
                metaData.getComponentStyle().getCellLayout().name().contains("LIST_"))
            return ComponentMetaData.ComponentType.LIST.name();

        else
            return metaData.getComponentType().name();
    }


}
