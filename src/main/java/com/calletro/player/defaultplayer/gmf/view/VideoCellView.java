/*
 * Frame layout around an inline video cell that starts or stops playback as its parent list
 * scrolls and as page-swipe events arrive from the message broker. Scroll callbacks go through
 * dispatchOnParentScrollEvent, which uses mIsPlaying to act only when the cell enters or leaves
 * the focus zone. It then drives a PlayerContract model or, if none is held, an
 * InlineCellFocusListener. The scroll path does nothing unless setIsInlineAutoPlay(true) and
 * setStreamPlayer have been called, even when a model is set.
 */
package com.calletro.player.defaultplayer.gmf.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.calletro.msgbroker.APMessageBroker;
import com.calletro.msgbroker.listeners.IAPBrokerListener;
import com.calletro.plugin_manager.playersmanager.PlayerContract;

import java.lang.ref.WeakReference;
import com.calletro.msgbroker.APBrokerNotificationTypes;

public class VideoCellView extends FrameLayout implements IAPBrokerListener,OnScrollListener{


    private static final String TAG = "VideoCellView";

    /**
     * Held weakly so the cell does not keep player objects alive; every use re-reads get() and
     * tolerates null.
     */
    private WeakReference<InlineCellFocusListener> mVideoCellPlayer;
    private WeakReference<PlayerContract> mPlayerContract;
    private boolean mIsInlineAutoPlay;
    private boolean mIsPlaying;

    public VideoCellView(Context context) {
        super(context);
        registerListeners();
    }

    public VideoCellView(Context context, AttributeSet attrs) {
        super(context, attrs);
        registerListeners();
    }

    public VideoCellView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        registerListeners();
    }

    /**
     * Runs from each constructor so every instance, however it is inflated, receives
     * SWIPE_PAGE_EVENT notifications.
     */
    private void registerListeners() {
        // Application lifecycle notification
        APMessageBroker.getInstance().addListener(APBrokerNotificationTypes.SWIPE_PAGE_EVENT, this);

    }

    public void setStreamPlayer(InlineCellFocusListener player) {
        mVideoCellPlayer = new WeakReference<>(player);
    }

    public void setPlayerContract(PlayerContract playerModel) {
        mPlayerContract = new WeakReference<>(playerModel);
    }

    public WeakReference<PlayerContract> getmPlayerContract() {
        return mPlayerContract;
    }

    public void setIsInlineAutoPlay(boolean inlineAutoPlay) {
        mIsInlineAutoPlay = inlineAutoPlay;
    }

    public boolean isPlaying() {
        return mIsPlaying;
    }

    @Override
    public void onScroll(ViewGroup list, int position) {
        dispatchOnParentScrollEvent(list, position);
    }

    private void dispatchOnParentScrollEvent(ViewGroup list, int position) {
        Rect localVisibleParent = new Rect();

        // The visible rect is computed only for the debug log and plays no part in the play
        // decision.
        if (list.getLocalVisibleRect(localVisibleParent)) {
            Log.d(TAG, "onScrollEvent: cell_list_pos:" + position + " height:" + list.getHeight() + " width:" + list.getWidth()
                    + " top:" + list.getTop() + " btm:" + list.getBottom() + " rectTop:" + localVisibleParent.top + " rectBtm: " + localVisibleParent.bottom);
        } else {
            Log.d(TAG, "onScrollEvent: cell:" + position + " not visible");
        }

        if (mIsInlineAutoPlay && mVideoCellPlayer != null) {
            int height = list.getHeight();
            // Focus zone: the list's top is no more than half its height above its parent and the
            // position is 0 or 1. With height 400, a top of -150 qualifies while -250 does not.
            if (list.getTop() >= -height / 2 && (position == 0 || position == 1)) {//TODO make parameters and calculations
                // mIsPlaying changes only here and in the exit branch, so each entry or exit acts
                // once however many scroll events arrive in between.
                if (!mIsPlaying) {
                    mIsPlaying = true;
                    if (mPlayerContract != null && mPlayerContract.get() != null) {
                        PlayerContract model = mPlayerContract.get();
                        if (!model.isPlayerPlaying() && !model.isAdPlaying()) {//act only when neither the player nor an ad is playing
                            if (model.isPlayerOnHold()) {
                                model.playInline(null);
                            } else {
                                model.pauseInline();
                            }
                        }
                    } else {
                        InlineCellFocusListener player = mVideoCellPlayer.get();
                        if (player != null) player.focusGained();
                    }
                }
            } else {
                if (mIsPlaying) {
                    mIsPlaying = false;
                    // On leaving the zone, a model that is playing content or an ad is paused and
                    // flagged on hold so a later entry can resume it; an idle one has its hold
                    // cleared.
                    if (mPlayerContract != null && mPlayerContract.get() != null) {
                        PlayerContract model = mPlayerContract.get();
                        if (!model.isPlayerPlaying() && !model.isAdPlaying()) {
                            model.setPlayerOnHold(false);
                        } else { //inline is playing, pausing and setting on hold
                            model.setPlayerOnHold(true);
                            model.pauseInline();
                        }
                    } else {
                        InlineCellFocusListener player = mVideoCellPlayer.get();
                        if (player != null) player.focusLost();
                    }
                }
            }
        }
    }

    @Override
    public void onBrokerEventOccurred(Integer notificationType, Object message) {
        // The notification type and message are ignored; this view registers only for swipe
        // events. Only lazy-loaded models react: a playing one is paused and put on hold, an idle
        // held one is released and played, and an idle unheld one is paused.
        if(mPlayerContract != null && mPlayerContract.get()!=null){
            PlayerContract model = mPlayerContract.get();
            if (model.isLazyLoadedPlayer()) {
                if (!model.isPlayerPlaying() && !model.isAdPlaying()) {
                    if (model.isPlayerOnHold()) {
                        model.setPlayerOnHold(false);
                        model.playInline(null);
                    } else {
                        model.pauseInline();
                    }
                } else {
                    model.setPlayerOnHold(true);
                    model.pauseInline();
                }
            }
        }
    }
}
