/*
 * Shows the login state reported by the login plugin and makes the single button a log-in or
 * log-out action. onCreateView looks the plugin up once and captures it for the click handler. The
 * handler picks login or logout by the token state at click time. Both calls report back through
 * one callback that rereads the state via updateState. Without a plugin the button is hidden and
 * no listener is set.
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
import com.calletro.plugin_manager.login.LoginContract;
import com.calletro.plugin_manager.login.LoginManager;

import java.util.HashMap;

/**
 * Settings "Login" detail: whether the user is logged in through the login plugin, and a button
 * that logs in or out. Without a login plugin only a notice is shown.
 */
public class SettingsLoginDetailsFragment extends Fragment {

    private TextView statusText;
    private Button actionButton;

    public static SettingsLoginDetailsFragment newInstance() {
        return new SettingsLoginDetailsFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.settings_details_fragment, container, false);
        statusText = (TextView) view.findViewById(R.id.settings_details_text);
        actionButton = (Button) view.findViewById(R.id.settings_details_button);

        final LoginContract loginPlugin = LoginManager.getLoginPlugin();
        // The plugin may be absent; returning here means updateState is never reached with a null
        // plugin.
        if (loginPlugin == null) {
            statusText.setText(R.string.settings_login_unavailable);
            actionButton.setVisibility(View.GONE);
            return view;
        }

        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginContract.Callback callback = new LoginContract.Callback() {
                    @Override
                    public void onResult(boolean success) {
                        // Refreshes on failure as well as success, since updateState reads the
                        // token again rather than trusting the flag.
                        updateState(loginPlugin);
                    }
                };
                if (loginPlugin.isTokenValid()) {
                    loginPlugin.logout(getActivity(), new HashMap(), callback);
                } else {
                    loginPlugin.login(getActivity(), new HashMap(), callback);
                }
            }
        });
        updateState(loginPlugin);
        return view;
    }

    private void updateState(LoginContract loginPlugin) {
        // The callback can arrive after the view or fragment is gone, and getString needs an
        // attached fragment, so the update is dropped then.
        if (statusText == null || !isAdded()) {
            return;
        }
        boolean loggedIn = loginPlugin.isTokenValid();
        statusText.setText(getString(loggedIn ? R.string.settings_logged_in : R.string.settings_logged_out));
        actionButton.setText(getString(loggedIn ? R.string.settings_logout : R.string.settings_login));
    }
}
