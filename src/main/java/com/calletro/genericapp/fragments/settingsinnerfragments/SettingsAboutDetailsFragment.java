/*
 * Shows the settings About text followed by the app version, on the shared settings detail layout,
 * whose button this screen hides.
 */
package com.calletro.genericapp.fragments.settingsinnerfragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calletro.genericapp.R;
import com.calletro.util.OSUtil;
import com.calletro.util.StringUtil;

/**
 * Settings "About" detail: the about text of the settings category and the app version.
 */
public class SettingsAboutDetailsFragment extends Fragment {

    /**
     * The argument key under which newInstance stores the about text for onCreateView.
     */
    private static final String DESCRIPTION_KEY = "about_description";

    /**
     * @param description the about text, may hold HTML; may be empty.
     */
    public static SettingsAboutDetailsFragment newInstance(String description) {
        SettingsAboutDetailsFragment fragment = new SettingsAboutDetailsFragment();
        Bundle bundle = new Bundle();
        bundle.putString(DESCRIPTION_KEY, description);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.settings_details_fragment, container, false);
        TextView text = (TextView) view.findViewById(R.id.settings_details_text);
        // When the arguments are missing, the description is null, and only the version is shown.
        String description = getArguments() != null ? getArguments().getString(DESCRIPTION_KEY) : null;
        // The version is formatted into the settings_about_version string resource.
        String version = getString(R.string.settings_about_version, OSUtil.getAppVersion(getActivity()));
        // HTML in the description is rendered, and a blank line separates it from the version. For
        // example, "<b>Hi</b>" shows a bold "Hi", an empty line, then the version line. An empty
        // description shows the version alone.
        text.setText(StringUtil.isEmpty(description) ? version : TextUtils.concat(Html.fromHtml(description), "\n\n", version));
        // The shared layout has a button, but this screen has no action for it.
        view.findViewById(R.id.settings_details_button).setVisibility(View.GONE);
        return view;
    }
}
