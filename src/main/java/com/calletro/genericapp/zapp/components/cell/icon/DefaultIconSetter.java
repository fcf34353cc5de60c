package com.calletro.genericapp.zapp.components.cell.icon;

import android.view.View;
import android.widget.ImageView;

import com.calletro.genericapp.components.utils.ComponentsUtil;
import com.calletro.genericapp.contstants.GenericAppConstants;
import com.calletro.util.OSUtil;

/**
 * Shows an icon that tells what a cell's item is: "play" for videos, programs and channels,
 * "audio" for audio entries and "gallery" for photos; other items get no icon. The icon is the
 * drawable named {prefix}_{kind}_icon, shown on the play button over the cell image, or on the
 * small icon beside the cell text. Family setters differ by prefix and by that view.
 */
public class DefaultIconSetter implements IconSetter {

    private final String iconPrefix;
    private final boolean besideText;

    public DefaultIconSetter() {
        this("cell", false);
    }

    protected DefaultIconSetter(String iconPrefix, boolean besideText) {
        this.iconPrefix = iconPrefix;
        this.besideText = besideText;
    }

    @Override
    public void apply(GenericAppConstants.CellItemType type, ComponentsUtil.CellViewHolder target) {
        ImageView iconView = besideText ? target.cellIcon2Image : target.programPlayButton;
        if (iconView == null) {
            return;
        }

        String kind = getIconKind(type);
        if (kind == null) {
            iconView.setVisibility(View.GONE);
        } else {
            iconView.setImageResource(OSUtil.getDrawableResourceIdentifier(iconPrefix + "_" + kind + "_icon"));
            iconView.setVisibility(View.VISIBLE);
        }
    }

    private static String getIconKind(GenericAppConstants.CellItemType type) {
        switch (type) {
            case VOD:
            case PROGRAM:
            case ATOM_VIDEO:
            case ATOM_CHANNEL:
                return "play";
            case ATOM_AUDIO:
                return "audio";
            case ATOM_PHOTO:
            case ATOM_PHOTO_GALLERY:
                return "gallery";
            default:
                return null;
        }
    }
}
