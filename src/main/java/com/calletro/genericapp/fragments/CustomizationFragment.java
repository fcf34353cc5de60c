package com.calletro.genericapp.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import com.calletro.analytics.AnalyticsAgentUtil;
import com.calletro.genericapp.R;
import com.calletro.genericapp.configuration.GenericAppConfigurationUtil;
import com.calletro.util.AppData;
import com.calletro.util.PreferenceUtil;

/**
 * Lets the user override display settings of the app: the 12-hour clock, the search box in the
 * side menu, the two-level menu and the company label. Each switch stores a preference under the
 * key of the app property it overrides, so GenericAppConfigurationUtil reads it first.
 */
public class CustomizationFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.customization_fragment, container, false);

        bindSwitch(view, R.id.customization_time_format, GenericAppConfigurationUtil.TIME_FORMAT,
                PreferenceUtil.getInstance().getBooleanPref(GenericAppConfigurationUtil.TIME_FORMAT,
                        AppData.getBooleanProperty(GenericAppConfigurationUtil.TIME_FORMAT)));
        bindSwitch(view, R.id.customization_search_box, GenericAppConfigurationUtil.DISPLAY_SEARCH_BOX_IN_SIDEMENU,
                GenericAppConfigurationUtil.shouldDisplaySearchInSidemenu());
        bindSwitch(view, R.id.customization_two_level_menu, GenericAppConfigurationUtil.USE_TWO_LEVEL_MENU,
                GenericAppConfigurationUtil.useTwoLevelMenu());
        bindSwitch(view, R.id.customization_company_label, GenericAppConfigurationUtil.SHOW_COMPANY_LABEL,
                GenericAppConfigurationUtil.showCompanyLabel());

        AnalyticsAgentUtil.setScreenView("Customization");
        return view;
    }

    private void bindSwitch(View root, int switchId, final String preferenceKey, boolean checked) {
        CompoundButton button = (CompoundButton) root.findViewById(switchId);
        button.setChecked(checked);
        button.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                PreferenceUtil.getInstance().setBooleanPref(preferenceKey, isChecked);
            }
        });
    }
}
