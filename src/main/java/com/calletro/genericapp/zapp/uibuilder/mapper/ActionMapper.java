/*
 * Applies a family display rule to the views of one list cell. It maps a fixed set of names to the
 * view holder's fields. Then, for each view entry in the rule, it finds the matching view by name
 * and changes its visibility or image. The rule is fixed in the constructor, but the name-to-view
 * map is rebuilt from the holder passed to every apply call.
 */
package com.calletro.genericapp.zapp.uibuilder.mapper;

import android.view.View;
import android.widget.ImageView;

import com.calletro.genericapp.components.utils.ComponentsUtil;
import com.calletro.genericapp.contstants.GenericAppConstants;
import com.calletro.genericapp.zapp.components.cell.icon.IconSetter;
import com.calletro.genericapp.zapp.uibuilder.model.FamilyEntity;
import com.calletro.util.OSUtil;

import java.util.HashMap;
import java.util.Map;

public class ActionMapper implements IconSetter {

    FamilyEntity.DisplayRule displayRule;
    /**
     * Name-to-view lookup for the holder most recently passed to apply; getMap replaces it on each
     * call, so it never carries views over from an earlier cell.
     */
    Map<String, View> viewList;

    public ActionMapper(FamilyEntity.DisplayRule displayRule) {
        this.displayRule = displayRule;
    }

    @Override
    public void apply(GenericAppConstants.CellItemType type, ComponentsUtil.CellViewHolder target) {
        // With no rule, apply leaves the cell exactly as it was.
        if(null != displayRule){
            viewList = getMap(target);
            for (FamilyEntity.View view : displayRule.getViewList()){
                // A name the rule lists that is not one of the keys in getMap yields null, and
                // applyViewChanges then skips it.
                View locatedView = viewList.get(view.getName());
                applyViewChanges(view, locatedView);
            }
        }

    }

    private void applyViewChanges(FamilyEntity.View view, View holderView) {
        if(null != holderView){
            if(null != view.getVisibility()){
                holderView.setVisibility(getVisibility(view.getVisibility()));
            }
            // The drawable and transparent steps cast to ImageView, so the rule may use them only
            // for names that map to image views; any other view throws ClassCastException.
            if(null != view.getDrawable()){
                ((ImageView)holderView).setImageResource(OSUtil.getDrawableResourceIdentifier(view.getDrawable()));
            }
            // This runs after the drawable step, so when an entry has both, the transparent image
            // replaces the drawable set just above.
            if(view.isTransparent()){
                ((ImageView)holderView).setImageResource(android.R.color.transparent);
            }
            if(view.isNull()){
            }
        }
    }

    /**
     * These keys are the exact names a display rule must use. A holder field that is null still
     * gets an entry and is skipped later.
     */
    private Map<String, View> getMap(ComponentsUtil.CellViewHolder target) {
        viewList = new HashMap<>();
        viewList.put("nativeShareButton", target.nativeShareButton);
        viewList.put("sectionTextView", target.sectionTextView);
        viewList.put("videoContainerView", target.videoContainerView);
        viewList.put("broadcastDateTextView", target.broadcastDateTextView);
        viewList.put("durationTextView", target.durationTextView);
        viewList.put("promotionTextView", target.promotionTextView);
        viewList.put("lockedRibbonImage", target.lockedRibbonImage);
        viewList.put("freeRibbonImage", target.freeRibbonImage);
        viewList.put("description", target.description);
        viewList.put("topLevelCategoryImage", target.topLevelCategoryImage);
        viewList.put("thirdCellImage", target.thirdCellImage);
        viewList.put("secondCellImage", target.secondCellImage);
        viewList.put("programTimeView", target.programTimeView);
        viewList.put("channelName", target.channelName);
        viewList.put("infoButton", target.infoButton);
        viewList.put("favoritesButton", target.favoritesButton);
        viewList.put("secondaryTextView", target.secondaryTextView);
        viewList.put("primaryTextView", target.primaryTextView);
        viewList.put("authorTextView", target.authorTextView);
        viewList.put("programPlayButton", target.programPlayButton);
        viewList.put("cellIcon2Image", target.cellIcon2Image);
        return viewList;
    }

    private int getVisibility(String visibility) {
        int value;
        // Matching is case-sensitive, so any other text, for example lowercase "visible", falls
        // through to GONE and hides the view.
        switch (visibility){
            case "VISIBLE":
                value = View.VISIBLE;
                break;
            case "INVISIBLE":
                value = View.INVISIBLE;
                break;
            case "GONE":
            default:
                value = View.GONE;
                break;
        }
        return value;
    }
}
