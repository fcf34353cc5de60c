package com.melrerel.activities;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melrerel.Melrerel;

public class MelrerelExampleActivity extends Activity {	
	private static boolean registered = false;
	private BroadcastReceiver updateReceiver;
	ImageView inboxIcon;
	TextView inboxCount;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/*
	 * Updates the icon (number of unread messages).
	 */
	public void updateBadge(){

		int numOfUnreadMsg = Melrerel.countUnreadMessages();

		if (numOfUnreadMsg != 0){ // display the icon and update the number of unread message on the icon
			inboxIcon.setVisibility(View.VISIBLE);
			inboxCount.setText(Integer.toString(numOfUnreadMsg));
			inboxCount.setVisibility(View.VISIBLE);
		}
		else { // there is no unread messages , hide the icon
			inboxIcon.setVisibility(View.INVISIBLE);
			inboxCount.setVisibility(View.INVISIBLE);
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		// Registered in onResume and unregistered in onPause to keep the pair balanced.
		// Unregistering a receiver that is not registered throws.
		this.registerReceiver(updateReceiver,
				new IntentFilter("MELREREL_INBOX_UPDATE"));
		// Refreshed directly, because updates broadcast while paused were not received.
		this.updateBadge();
	}

	@Override
	public void onPause()
	{	
		super.onPause();	
		this.unregisterReceiver(updateReceiver);

		Melrerel.onStop2();
	}


}
