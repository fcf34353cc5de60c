/*
 * Builds a top bar with two button groups. The left and right item lists from a
 * NavigationMenuItemsPackage are turned into view holders separately and added to their own
 * containers, while both are merged into navigationMenuItems for the base class. The left group
 * shares its place with a back button, and presentBackButton and hideBackButton swap which of the
 * two is visible. Button sizing and spacing come from getButtonViewMarginLayoutParams, which picks
 * left or right dimensions by the container id passed in. configureContent must run before the
 * back button methods, since it looks up the views they use.
 */
package com.calletro.zapproot.internal.navigation.topbar;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.calletro.util.OSUtil;
import com.calletro.zapproot.AppResources;
import com.calletro.zapproot.datatype.NavigationMenuItem;
import com.calletro.zapproot.internal.navigation.NavigationProvider;
import com.calletro.zapproot.internal.navigation.topbar.base.TopBar;

import java.util.ArrayList;
import java.util.List;

public class TwoSidedTopBar extends TopBar {

    public static class TwoSidedTopBarConfiguration extends TopBar.Configuration {
        public String primaryValue;

        public String secondaryValue;
    }

    /**
     * Holds the two item lists; both must be non-null when passed to the constructor, since addAll
     * throws on null.
     */
    public static class NavigationMenuItemsPackage {
        public List<NavigationMenuItem> leftSideNavigationMenuItems;
        public List<NavigationMenuItem> rightSideNavigationMenuItems;
    }

    private NavigationMenuItemsPackage navigationMenuItemsPackage;
    private ImageView backButtonView;
    private View leftTopBarButtonsContainer;

    public TwoSidedTopBar(TopBar.Configuration configuration, NavigationMenuItemsPackage navigationMenuItemsPackage, NavigationProvider.Listener listener) {
        this.listener = listener;
        this.configuration = configuration;
        this.navigationMenuItemsPackage = navigationMenuItemsPackage;

        // All items of both sides
        this.navigationMenuItems = new ArrayList<>();
        // Left items come first, then right, so the merged list keeps that order.
        this.navigationMenuItems.addAll(navigationMenuItemsPackage.leftSideNavigationMenuItems);
        this.navigationMenuItems.addAll(navigationMenuItemsPackage.rightSideNavigationMenuItems);
    }

    @Override
    public View configureContent(ViewStub contentStubView, boolean isInsideMainActivity) {
        // Set first, since getNavigationMenuViewHolders filters by it.
        this.isInsideMainActivity = isInsideMainActivity;
        setLayoutResourceIfNeeded(contentStubView);
        View topBarView = contentStubView.inflate();

        // Kept in fields so the public back button methods can toggle them later.
        backButtonView = (ImageView) topBarView.findViewById(AppResources.IdResources.two_sided_top_bar_back_image);
        leftTopBarButtonsContainer = topBarView.findViewById(AppResources.IdResources.left_top_bar_buttons_container);

        configureButtons(contentStubView.getContext(), getNavigationMenuViewHolders(navigationMenuItemsPackage.leftSideNavigationMenuItems), (ViewGroup) leftTopBarButtonsContainer);
        configureButtons(contentStubView.getContext(), getNavigationMenuViewHolders(navigationMenuItemsPackage.rightSideNavigationMenuItems), (ViewGroup) topBarView.findViewById(AppResources.IdResources.right_top_bar_buttons_container));

        return topBarView;
    }

    private void setLayoutResourceIfNeeded(ViewStub contentStubView) {
        if (contentStubView.getLayoutResource() <= 0) {
            contentStubView.setLayoutResource(AppResources.LayoutResources.two_sided_top_bar);
        }
    }

//------------------------------------------------------------------------------------------------
    // Implementation section
//------------------------------------------------------------------------------------------------

    @Override
    protected ViewGroup.MarginLayoutParams getButtonViewMarginLayoutParams(int buttonsContainerViewId) {
        LinearLayout.LayoutParams layoutParams;
        // Only the left container id gets left-side dimensions; any other id, not just the right
        // container, falls to the right-side branch.
        if (buttonsContainerViewId == AppResources.IdResources.left_top_bar_buttons_container) {
            int topBarButtonContainerWidth = Math.round(OSUtil.getDimension("two_sided_left_top_bar_button_container_width"));
            int topBarButtonContainerIconWidth = Math.round(OSUtil.getDimension("two_sided_left_top_bar_button_image_width"));
            int topBarButtonContainerIconHeight = Math.round(OSUtil.getDimension("two_sided_left_top_bar_button_image_height"));
            int topBarButtonContainerPadding = Math.round(OSUtil.getDimension("two_sided_left_top_bar_buttons_container_padding"));

            layoutParams = new LinearLayout.LayoutParams(topBarButtonContainerIconWidth,  topBarButtonContainerIconHeight);
            // Spacing goes on the right of each left-side icon, while the right-side branch puts
            // it on the left.
            layoutParams.setMargins(0, 0, topBarButtonContainerPadding, 0);
            layoutParams.gravity = Gravity.CENTER_VERTICAL;
        } else {
            int topBarButtonContainerWidth = Math.round(OSUtil.getDimension("two_sided_right_top_bar_button_container_width"));
            int topBarButtonContainerIconWidth = Math.round(OSUtil.getDimension("two_sided_right_top_bar_button_image_width"));
            int topBarButtonContainerIconHeight = Math.round(OSUtil.getDimension("two_sided_right_top_bar_button_image_height"));
            int topBarButtonContainerPadding = Math.round(OSUtil.getDimension("two_sided_right_top_bar_buttons_container_padding"));

            layoutParams = new LinearLayout.LayoutParams(topBarButtonContainerIconWidth,  topBarButtonContainerIconHeight);
            layoutParams.setMargins(topBarButtonContainerPadding, 0, 0, 0);
            layoutParams.gravity = Gravity.CENTER_VERTICAL;
        }

        return layoutParams;
    }

//------------------------------------------------------------------------------------------------
    // Public API section
//------------------------------------------------------------------------------------------------

    public void setBackButtonClickListener(View.OnClickListener clickListener){
        // Throws a NullPointerException if called before configureContent, which is where
        // backButtonView is found.
        backButtonView.setOnClickListener(clickListener);
    }

    public void presentBackButton(){
        // GONE rather than INVISIBLE, so the hidden left buttons take no space and the back button
        // appears in their place.
        leftTopBarButtonsContainer.setVisibility(View.GONE);
        backButtonView.setVisibility(View.VISIBLE);
    }

    /**
     * Restores the left buttons and removes the back button, undoing presentBackButton.
     */
    public void hideBackButton(){
        backButtonView.setVisibility(View.GONE);
        leftTopBarButtonsContainer.setVisibility(View.VISIBLE);
    }
}
