/*
 * Shows the contact text on the shared settings detail layout. Its button opens a support mail
 * whose address, subject and body all come from text keys.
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
import com.calletro.util.OSUtil;
import com.calletro.util.StringUtil;

/**
 * Settings "Contact us" detail: a button that opens a mail to the support address, with the app
 * version in the subject.
 */
public class SettingsContactUsDetailsFragment extends Fragment {

    public static SettingsContactUsDetailsFragment newInstance() {
        return new SettingsContactUsDetailsFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.settings_details_fragment, container, false);
        TextView text = (TextView) view.findViewById(R.id.settings_details_text);
        // The text comes from a text key rather than from an Android resource.
        text.setText(StringUtil.getTextFromKey("settings_contact_us_text"));

        Button button = (Button) view.findViewById(R.id.settings_details_button);
        button.setText(StringUtil.getTextFromKey("settings_contact_us_button"));
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The subject is built at tap time: the subject key's text, a space, then the app
                // version.
                String subject = StringUtil.getTextFromKey("settings_contact_us_subject") + " " + OSUtil.getAppVersion(getActivity());
                // OSUtil takes it from here and composes the mail with the support address and the
                // body text.
                OSUtil.launchSupportMail(getActivity(), StringUtil.getTextFromKey("support_mail_address"),
                        subject, StringUtil.getTextFromKey("support_mail_body"));
            }
        });
        return view;
    }
}
