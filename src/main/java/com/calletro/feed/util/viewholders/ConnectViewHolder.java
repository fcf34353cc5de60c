/*
 * Looks up the prompt text and the Facebook connect, Twitter connect and close views once per row
 * by resource name through OSUtil. It does not extend ViewHolder, so it has none of the common row
 * fields.
 */
package com.calletro.feed.util.viewholders;

import android.view.View;
import android.widget.TextView;

import com.calletro.util.OSUtil;

/**
 * The row that asks the user to connect Facebook and Twitter.
 */
public class ConnectViewHolder {

    public TextView connectText;
    public View fbConnectButton;
    public View twConnectButton;
    public View closeButton;

    public ConnectViewHolder(View row) {
        connectText = (TextView) row.findViewById(OSUtil.getResourceId("connect_text"));
        fbConnectButton = row.findViewById(OSUtil.getResourceId("fb_connect_button"));
        twConnectButton = row.findViewById(OSUtil.getResourceId("tw_connect_button"));
        closeButton = row.findViewById(OSUtil.getResourceId("close_button"));
    }
}
