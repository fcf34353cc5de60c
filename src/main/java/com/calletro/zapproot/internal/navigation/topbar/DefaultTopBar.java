/*
 * Builds a single-row top bar. configureContent records whether it is shown inside the main
 * activity, falls back to a default layout when the stub has none, and inflates it. It then passes
 * the filtered items' view holders to the base class, which adds one button per item into the
 * buttons container. The base class calls getButtonViewMarginLayoutParams for each button to size
 * and place it.
 */
package com.calletro.zapproot.internal.navigation.topbar;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.LinearLayout;

import com.calletro.util.OSUtil;
import com.calletro.zapproot.AppResources;
import com.calletro.zapproot.datatype.NavigationMenuItem;
import com.calletro.zapproot.internal.navigation.NavigationProvider;
import com.calletro.zapproot.internal.navigation.topbar.base.TopBar;

import java.util.List;

public class DefaultTopBar extends TopBar {

    public static class Configuration extends TopBar.Configuration {
        public boolean hasToggleButton;

        public String uiTag;
    }

    public DefaultTopBar(Configuration configuration, List<NavigationMenuItem> navigationMenuItems, NavigationProvider.Listener listener) {
        this.listener = listener;
        this.configuration = configuration;
        this.navigationMenuItems = navigationMenuItems;
    }

    @Override
    public View configureContent(ViewStub contentStubView, boolean isInsideMainActivity) {
        // Must be set before building view holders, because the base class filters items by it.
        this.isInsideMainActivity = isInsideMainActivity;
        setLayoutResourceIfNeeded(contentStubView);
        View topBarView = contentStubView.inflate();
        configureButtons(contentStubView.getContext(), getNavigationMenuViewHolders(navigationMenuItems), (ViewGroup) topBarView.findViewById(AppResources.IdResources.top_bar_buttons_container));
        return topBarView;
    }

    private void setLayoutResourceIfNeeded(ViewStub contentStubView) {
        // A layout the caller already set on the stub is kept; only a missing one (zero or less)
        // is replaced.
        if (contentStubView.getLayoutResource() <= 0) {
            contentStubView.setLayoutResource(AppResources.LayoutResources.default_top_bar);
        }
    }

//------------------------------------------------------------------------------------------------
    // Implementation section
//------------------------------------------------------------------------------------------------

    @Override
    protected ViewGroup.MarginLayoutParams getButtonViewMarginLayoutParams(int buttonsContainerViewId) {
        int topBarButtonContainerWidth = Math.round(OSUtil.getDimension("top_bar_button_container_width"));
        int topBarButtonContainerIconWidth = Math.round(OSUtil.getDimension("top_bar_button_image_width"));
        int topBarButtonContainerIconHeight = Math.round(OSUtil.getDimension("top_bar_button_image_height"));

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(topBarButtonContainerIconWidth,  topBarButtonContainerIconHeight);
        // A left margin of half the leftover width centres the icon in a container-width slot. For
        // example, container 48 and icon 24 give (48 - 24) / 2 = 12. Odd leftovers round down, so
        // 25 / 2 = 12.
        layoutParams.setMargins((topBarButtonContainerWidth - topBarButtonContainerIconWidth)/2, 0, 0, 0);
        layoutParams.gravity = Gravity.CENTER_VERTICAL;

        return layoutParams;
    }
}
