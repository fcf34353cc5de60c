/*
 * Marks a broadcaster cell's view as selected when its model is the broadcaster cached by the
 * broadcaster selector, and as unselected otherwise. The cell type and model come from the image
 * holder's extras. Views of any other cell type are left as they are. A broadcaster cell with no
 * model, no selector manager, no selector or no cached broadcaster is set unselected.
 */
package com.calletro.genericapp.helpers;

import android.view.View;

import com.calletro.genericapp.contstants.GenericAppConstants;
import com.calletro.loader.image.ImageLoader;
import com.calletro.model.APBroadcaster;
import com.calletro.model.APModel;
import com.calletro.plugin_manager.broadcastersmanager.BroadcasterSelectorInterface;
import com.calletro.plugin_manager.broadcastersmanager.BroadcasterSelectorManager;

public class BroadcasterViewHelper {

    public static void configure(ImageLoader.ImageHolder holder, View view) {
        if (view == null) {
            return;
        }

        String cellType = holder.getExtension("cell type");

        // Only cells tagged with the BROADCASTER enum name go on; a missing or different tag
        // returns before setSelected, so the view keeps its current selected state.
        if (cellType == null || !cellType.equals(GenericAppConstants.CellItemType.BROADCASTER.name())) {
            return;
        }

        APModel model = (APModel) holder.getSerializable("model_key");
        boolean isSelected = false;
        if (model != null && model instanceof APBroadcaster) {
            APBroadcaster item = (APBroadcaster) model;
            BroadcasterSelectorManager selectorManager = BroadcasterSelectorManager.getInstance();
            APBroadcaster broadcaster = null;
            if (selectorManager != null) {
                BroadcasterSelectorInterface broadcasterSelector = selectorManager.getBroadcasterSelector();
                if (broadcasterSelector != null) {
                    broadcaster = broadcasterSelector.getCachedBroadcaster();
                }
            }
            if (broadcaster != null) {
                // Matching is by id, so a different object with the same id still counts as the
                // selected broadcaster.
                isSelected = broadcaster.getId().equals(item.getId());
            }
        }
        view.setSelected(isSelected);
    }
}
