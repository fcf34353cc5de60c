/*
 * Handles clicks on leanback rows, acting only on Card items. ZAPP_SCREEN cards open a
 * ZappTvActivity for the card's data model. PLAYER cards start playback through VideoAdsUtil, with
 * an ads configuration keyed by the item's show category, and then log a "Click Cell" event. Other
 * items and card types only produce the debug log.
 */
package com.calletro.genericapp.androidTv;

import android.app.Activity;
import androidx.leanback.widget.OnItemViewClickedListener;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;

import com.calletro.analytics.AnalyticsAgentUtil;
import com.calletro.genericapp.androidTv.models.Card;
import com.calletro.genericapp.androidTv.views.ZappTvActivity;
import com.calletro.model.APVodItem;
import com.calletro.player.VideoAdsUtil;
import com.calletro.plugin_manager.playersmanager.AdsConfiguration;
import com.calletro.util.APLogger;

public class CardClickedListener implements OnItemViewClickedListener {
    private static String TAG = CardClickedListener.class.getSimpleName();
    Activity activity;
    public CardClickedListener(Activity activity){
        this.activity = activity;
    }

    @Override
    public void onItemClicked(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Row row) {
        // item.toString() runs before the type check, so a null item throws here.
        APLogger.debug(TAG, item.toString());
        if (item instanceof Card){
            Card card = (Card) item;


            switch (card.getType()){
                case ZAPP_SCREEN:
                    ZappTvActivity.lunchZappTvActivity(activity, card.getDataModel());
                    break;
                case PLAYER:
                    // PLAYER cards must carry an APVodItem data model; any other model type throws
                    // ClassCastException.
                    APVodItem apVodItem = (APVodItem) card.getDataModel();
                    AdsConfiguration adsConfig = new AdsConfiguration();
                    adsConfig.setCategoryId(apVodItem.getShow_category_id());
                    VideoAdsUtil.playAdVideo(activity, apVodItem, -777, adsConfig);
                    // The click is logged after playback is started, using the item's own
                    // analytics parameters.
                    AnalyticsAgentUtil.logEvent("Click Cell", apVodItem.getAnalyticsParams());
                    break;
                default:
                    break;
            }
        }
    }
}
