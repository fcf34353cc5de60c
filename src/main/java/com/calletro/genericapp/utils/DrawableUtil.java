/*
 * Picks a ribbon badge drawable for a model, returning null when none applies. Only VOD items get
 * a badge. A locked item gets the locked ribbon key, and a free one gets the free key. The key is
 * then resolved to a drawable resource by name.
 */
package com.calletro.genericapp.utils;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import com.calletro.app.CustomApplication;
import com.calletro.model.APModel;
import com.calletro.model.APVodItem;
import com.calletro.plugin_manager.login.LoginContract;
import com.calletro.plugin_manager.login.LoginManager;
import com.calletro.util.AppData;
import com.calletro.util.OSUtil;
import com.calletro.util.StringUtil;

public class DrawableUtil {
    private static String LOCKED_RIBBON_IMAGE = "locked_ribbon_image";
    private static String FREE_RIBBON_IMAGE = "free_ribbon_image";

    public static Drawable findBadgeDrawableForModel(APModel model) {
        String resourceId = null;

        if (model instanceof APVodItem) {
            resourceId = getAccessIndicatorKey((APVodItem) model);
        }

        // A null or empty key skips the resource lookup and returns null.
        return StringUtil.isNotEmpty(resourceId) ? findDrawableIfExists(resourceId) : null;
    }

    private static String getAccessIndicatorKey(APVodItem item) {
        String resourceId = null;

        // The premium check runs first, so a locked item never shows the free ribbon.
        if (willDisplayPremiumBadge(item)) {
            resourceId = LOCKED_RIBBON_IMAGE;
        } else if (willDisplayFreeBadge(item)) {
            resourceId = FREE_RIBBON_IMAGE;
        }

        return resourceId;

    }

    /**
     * A missing resource is swallowed by the catch, so null is returned instead of an exception.
     */
    private static Drawable findDrawableIfExists(String resource) {
        Drawable res = null;
        try {
            int resourceId = OSUtil.getDrawableResourceIdentifier(resource);
            res = ContextCompat.getDrawable(CustomApplication.getAppContext(), resourceId);

        } catch (Resources.NotFoundException e) {
            // Do nothing.
        }

        return res;
    }


    private static boolean willDisplayPremiumBadge(APVodItem item) {
        // When a login plugin exists, its isItemLocked answer replaces this computed value.
        boolean result = !item.isFree() && !AppData.isApplicationFree();

        LoginContract loginPlugin = LoginManager.getLoginPlugin();
        if (loginPlugin != null) {
            return loginPlugin.isItemLocked(item);
        }
        return result;
    }

    private static boolean willDisplayFreeBadge(APVodItem item) {
        return item.isFree() && !AppData.isApplicationFree();
    }

}
