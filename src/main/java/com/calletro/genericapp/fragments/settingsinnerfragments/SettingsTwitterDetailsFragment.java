package com.calletro.genericapp.fragments.settingsinnerfragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calletro.genericapp.R;
import com.calletro.util.StringUtil;
import com.calletro.util.TwitterUtil;

/**
 * Settings "Twitter" detail: whether the app is connected to Twitter. The connection itself is
 * made the first time the user tweets from the app.
 */
public class SettingsTwitterDetailsFragment extends Fragment {

    public static SettingsTwitterDetailsFragment newInstance() {
        return new SettingsTwitterDetailsFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.settings_details_fragment, container, false);
        TextView statusText = (TextView) view.findViewById(R.id.settings_details_text);
        statusText.setText(TwitterUtil.isAuthenticated() ? getString(R.string.settings_twitter_connected)
                : StringUtil.getTextFromKey("connect_to_twitter"));
        view.findViewById(R.id.settings_details_button).setVisibility(View.GONE);
        return view;
    }
}
