/*
 * Shows whether the app holds a valid Facebook token and lets the user toggle that. The button
 * clears the token when connected, or asks FacebookUtil for a token with basic permissions when
 * not. updateState reads the token's validity again after every change and after every outcome of
 * the request. It then sets both the status text and the button label.
 */
package com.calletro.genericapp.fragments.settingsinnerfragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.calletro.genericapp.R;
import com.calletro.util.FacebookUtil;
import com.calletro.util.StringUtil;
import com.calletro.util.facebook.listeners.FBAuthoriziationListener;
import com.calletro.util.facebook.permissions.APPermissionsType;

/**
 * Settings "Facebook" detail: whether the app is connected to Facebook, and a button that
 * connects or disconnects it.
 */
public class SettingsFacebookDetailsFragment extends Fragment {

    /**
     * Kept so that updateState can refresh them after asynchronous login results.
     */
    private TextView statusText;
    private Button actionButton;

    public static SettingsFacebookDetailsFragment newInstance() {
        return new SettingsFacebookDetailsFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.settings_details_fragment, container, false);
        statusText = (TextView) view.findViewById(R.id.settings_details_text);
        actionButton = (Button) view.findViewById(R.id.settings_details_button);
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button's meaning is decided at tap time from the current token, not from the
                // label it shows.
                if (FacebookUtil.isTokenValid()) {
                    // Clearing is immediate, so the view is refreshed straight away.
                    FacebookUtil.clearToken();
                    updateState();
                } else {
                    // Success, error and cancel all just refresh the view. The shown state always
                    // comes from the token itself.
                    FacebookUtil.updateTokenIfNeeded(getActivity(), APPermissionsType.Basic, new FBAuthoriziationListener() {
                        @Override
                        public void onSuccess() {
                            updateState();
                        }

                        @Override
                        public void onError(Exception e) {
                            updateState();
                        }

                        @Override
                        public void onCancel() {
                            updateState();
                        }
                    });
                }
            }
        });
        // The initial state must be set here, since the layout's text and label say nothing about
        // the connection.
        updateState();
        return view;
    }

    private void updateState() {
        // A login result can arrive after the view is destroyed or the fragment is detached. The
        // guard also stops getString from being called without a context.
        if (statusText == null || !isAdded()) {
            return;
        }
        boolean connected = FacebookUtil.isTokenValid();
        // The connected text comes from a string resource, while the prompt to connect comes from
        // a text key.
        statusText.setText(connected ? getString(R.string.settings_facebook_connected) : StringUtil.getTextFromKey("connect_to_facebook"));
        actionButton.setText(getString(connected ? R.string.settings_disconnect : R.string.settings_connect));
    }
}
