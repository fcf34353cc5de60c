package com.calletro.genericapp.listeners;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.calletro.analytics.AnalyticsAgentUtil;
import com.calletro.genericapp.utils.AdaptersUtil;
import com.calletro.loader.image.ImageLoader;
import com.calletro.util.FavoritesClientUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Adds the item to the favorites or removes it, then shows the matching button image and logs
 * the change.
 */
public class FavoritesButtonClickListener implements View.OnClickListener {

    private final Context context;
    private final ImageLoader.ImageHolder holder;
    private final boolean inLiveDrawer;

    /**
     * @param inLiveDrawer true when the button is in the live drawer, which is named in analytics.
     */
    public FavoritesButtonClickListener(Context context, ImageLoader.ImageHolder holder, boolean inLiveDrawer) {
        this.context = context;
        this.holder = holder;
        this.inLiveDrawer = inLiveDrawer;
    }

    @Override
    public void onClick(View view) {
        boolean added = FavoritesClientUtil.toggleFavoriteState(holder);
        if (view instanceof ImageView) {
            ((ImageView) view).setImageDrawable(AdaptersUtil.getCorrectFavoritesButton(holder));
        }
        Map<String, String> params = new HashMap<>();
        params.put("Item Name", holder.getTitle());
        params.put("New State", added ? "ON" : "OFF");
        params.put("Location", inLiveDrawer ? "Live Drawer" : "Cell");
        AnalyticsAgentUtil.logEvent("Favorites: Toggled", params);
    }
}
