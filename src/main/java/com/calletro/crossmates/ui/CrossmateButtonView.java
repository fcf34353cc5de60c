/*
 * A RelativeLayout that shows the crossmates button icon and, when clicked, opens the crossmates
 * screens for the first crossmates timeline. Attaching it to a window subscribes it to
 * CrossmatesFeatureController's broker events and starts the shared polling timer; detaching
 * undoes both. Those events can arrive off the main thread, and they toggle visibility and swap
 * the icon between the normal and new-events selectors. It also keeps the in-app push receiver
 * that the controller creates, so the same instance can be unregistered later.
 */
package com.calletro.crossmates.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.calletro.activities.base.interfaces.APBaseActivityPushI;
import com.calletro.crossmates.activities.PrimaryInboxActivity;
import com.calletro.crossmates.activities.SelectFeedActivity;
import com.calletro.crossmates.utils.CrossmatesFeatureController;
import com.calletro.crossmates.utils.CrossmatesUtil;
import com.calletro.msgbroker.listeners.IAPBrokerListener;
import com.calletro.stars.commons.utils.FeedUtil;
import com.calletro.util.OSUtil;
import com.calletro.msgbroker.APBrokerNotificationTypes;

public class CrossmateButtonView extends RelativeLayout implements APBaseActivityPushI, IAPBrokerListener {

	protected ImageView mIcon;
    /**
     * Kept from initInAppPushReceiver so that stopCrossmateLoading can unregister the same
     * receiver. It stays null when the push handler flag is off, and the unregister step skips
     * null.
     */
    protected BroadcastReceiver mPushReceiver;

	public CrossmateButtonView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initImageView();
	}

	public CrossmateButtonView(Context context) {
		super(context, null);
		initImageView();
	}

	private void initImageView() {
		
		
		// Inflates with attachToRoot true, so the layout's views become children of this view and
		// findViewById below can find the icon.
		LayoutInflater.from(getContext()).inflate(OSUtil.getLayoutResourceIdentifier("crossmate_image_button"), this, true);
		

		mIcon = (ImageView) findViewById(OSUtil.getResourceId("crossmate_img_button"));
		
		setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
                String timelineId = FeedUtil.getCrossmatesFirstTimeLine().getId();
                CrossmatesUtil.launchCrossmates(getContext(),SelectFeedActivity.class,PrimaryInboxActivity.class, timelineId);
			}
		});
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
        // This runs on each attach, and the controller's timer is shared, so attaching another
        // button restarts polling for every button.
        CrossmatesFeatureController.getInstance().initCrossmateLoading(getContext(), this);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
        CrossmatesFeatureController.getInstance().stopCrossmateLoading(getContext(), this);


	}

	// event ids are the ones fired by CrossmatesFeatureController
	@Override
	public void onBrokerEventOccurred(final Integer eventType, Object data) {
		((Activity)getContext()).runOnUiThread(new Runnable() { @Override
			public void run() {
			// CROSSMATES_BROADCAST_ON shows the button with the normal icon. CROSSMATES_BROADCAST_OFF
			// hides it. CROSSMATES_FEED_NEW_EVENTS switches to the new-events icon, and
			// CROSSMATES_FEED_NO_NEW_EVENTS switches back. CROSSMATES_BROADCAST_EXCEPTION is
			// registered but ignored here.
			if(eventType==APBrokerNotificationTypes.CROSSMATES_BROADCAST_ON ){
				// The broker can fire these events from CrossmatesFeatureController's Timer
				// thread, so the body runs through runOnUiThread. That cast requires the view's
				// context to be an Activity.
				setVisibility(View.VISIBLE);
                // Showing the button always resets it to the normal icon, even if new events were
                // flagged before the broadcast went off.
                CrossmatesFeatureController.getInstance().updateButton(mIcon, false);
			}
			if(eventType==APBrokerNotificationTypes.CROSSMATES_BROADCAST_OFF ){
				setVisibility(View.GONE);
			}
			if(eventType==APBrokerNotificationTypes.CROSSMATES_FEED_NEW_EVENTS ){
                CrossmatesFeatureController.getInstance().updateButton(mIcon, true);

			}
			if(eventType==APBrokerNotificationTypes.CROSSMATES_FEED_NO_NEW_EVENTS ){
                CrossmatesFeatureController.getInstance().updateButton(mIcon, false);

			}
			}
		});
		
	}

    @Override
    public BroadcastReceiver initInAppPushReceiver() {
        BroadcastReceiver receiver = CrossmatesFeatureController.getInstance().initInAppPushReceiver(getContext());
        mPushReceiver = receiver;
        return receiver;
    }

    @Override
    public BroadcastReceiver getInAppPushReceiver() {
        return mPushReceiver;
    }
}
