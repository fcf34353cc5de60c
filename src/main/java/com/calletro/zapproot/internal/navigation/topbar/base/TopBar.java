/*
 * Base for top bars that turn navigation menu items into clickable buttons. Subclasses inflate
 * their layout and call getNavigationMenuViewHolders to filter items and attach icon sources. They
 * then call configureButtons, which creates or reuses a view per holder and inserts it into a
 * container, sized by the abstract getButtonViewMarginLayoutParams. A click reads the item back
 * from the button's tag, logs an analytics event for some item types and reports the item to the
 * listener. The isInsideMainActivity flag, set by subclasses before building holders, decides
 * which items pass the filter.
 */
package com.calletro.zapproot.internal.navigation.topbar.base;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.calletro.analytics.AnalyticsAgentUtil;
import com.calletro.loader.image.ImageLoader;
import com.calletro.util.StringUtil;
import com.calletro.zapproot.AppResources;
import com.calletro.zapproot.datatype.NavigationMenuItem;
import com.calletro.zapproot.datatype.NavigationMenuViewHolder;
import com.calletro.zapproot.internal.helpers.ButtonStatesImageLoader;
import com.calletro.zapproot.internal.navigation.NavigationProvider;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

public abstract class TopBar extends NavigationProvider implements View.OnClickListener{

    public static class Configuration {
        /**
         * "false" means that the provider will not support the live navigation item.
         */
        public boolean isLiveEnabled;

        public boolean shouldShowInnerscreenTitleInsteadOfIcon;
    }

    /**
     * Outside the main activity only some items are shown; see isValidTopBarItem.
     */
    protected boolean isInsideMainActivity;

    protected Configuration configuration;

    protected NavigationProvider.Listener listener;

//------------------------------------------------------------------------------------------------
// Interface implementation
//------------------------------------------------------------------------------------------------

    @Override public void selectNavigationMenuItem(NavigationMenuItem navigationMenuItem) {
        // Selection is not reflected in the top bar; the call does nothing.
        return;
    }

    /**
     * Loaded children are ignored; buttons already built stay as they are.
     */
    @Override
    public void onNavigationMenuChildrenLoaded(NavigationMenuItem navigationMenuItem, List<NavigationMenuItem> children) {

    }

//------------------------------------------------------------------------------------------------
    // TopBar implementation section.
//------------------------------------------------------------------------------------------------

    @Override
    public void onClick(View view) {
        // The tag is set only on ImageView buttons in configureButtons. Custom views of other
        // types, and views without the tag, give null and are ignored.
        NavigationMenuItem selectedNavigationMenuItem = (NavigationMenuItem) view.getTag(AppResources.IdResources.top_bar);
        if (selectedNavigationMenuItem != null) {
            sendButtonAnalytics(selectedNavigationMenuItem);
            this.listener.onNavigationMenuItemSelected(this, selectedNavigationMenuItem);
        }
    }

    protected void sendButtonAnalytics(NavigationMenuItem navigationMenuItem) {
        String eventName = null;
        // Only LIVE, SEARCH, FEED and CROSSMATES map to an event name; any other type leaves it
        // null and nothing is logged.
        switch (navigationMenuItem.type) {
            case LIVE:
                eventName = "Toolbar: Live Icon Clicked";
                break;
            case SEARCH:
                eventName = "Toolbar: Search Field Clicked";
                break;
            case FEED:
                eventName = "Toolbar: Feed Icon Clicked";
                break;
            case CROSSMATES:
                eventName = "Toolbar: CrossMates Icon Clicked";
                break;
        }
        if (eventName != null) {
            AnalyticsAgentUtil.logEvent(eventName);
        }
    }

    /**
     * This method translates a list of NavigationMenuItems into a list of NavigationMenuViewHolders
     * @param navigationMenuItems is a list of objects representing top bar items
     * @return list of NavigationMenuViewHolders to be consumed by configureButtons method
     */
    protected List<NavigationMenuViewHolder> getNavigationMenuViewHolders(List<NavigationMenuItem> navigationMenuItems) {

        List<NavigationMenuViewHolder> navigationMenuViewHolders = new ArrayList<>();

        // A null list yields an empty list rather than an exception.
        if (navigationMenuItems == null) {
            return navigationMenuViewHolders;
        }

        for (NavigationMenuItem navigationMenuItem : navigationMenuItems) {
            if (!isValidTopBarItem(navigationMenuItem)) {
                continue;
            }

            // The listener may return a prepared holder, for example with a customView; when it
            // returns null a plain holder is used.
            NavigationMenuViewHolder navigationMenuViewHolder = this.listener.getNavigationMenuViewHolder(this, navigationMenuItem);
            if (navigationMenuViewHolder == null) {
                navigationMenuViewHolder = new NavigationMenuViewHolder();
            }
            // The item and the three image holders are always written here, replacing whatever the
            // listener's holder had in those fields.
            navigationMenuViewHolder.navigationMenuItem = navigationMenuItem;

            // Category items read their icons from the category and all others from the
            // collection. The keys navbar_icon, navbar_icon_disabled and navbar_icon_highlighted
            // give the default, disabled and pressed images.
            if (navigationMenuItem.isAPCategory()) {
                navigationMenuViewHolder.defaultImageHolder = new ImageLoader.ImageHolder(navigationMenuItem.getCategory().getImage_json("navbar_icon"));
                navigationMenuViewHolder.disabledImageHolder = new ImageLoader.ImageHolder(navigationMenuItem.getCategory().getImage_json("navbar_icon_disabled"));
                navigationMenuViewHolder.pressedImageHolder = new ImageLoader.ImageHolder(navigationMenuItem.getCategory().getImage_json("navbar_icon_highlighted"));
            } else {
                navigationMenuViewHolder.defaultImageHolder = new ImageLoader.ImageHolder(navigationMenuItem.getCollection().getImage_json("navbar_icon"));
                navigationMenuViewHolder.disabledImageHolder = new ImageLoader.ImageHolder(navigationMenuItem.getCollection().getImage_json("navbar_icon_disabled"));
                navigationMenuViewHolder.pressedImageHolder = new ImageLoader.ImageHolder(navigationMenuItem.getCollection().getImage_json("navbar_icon_highlighted"));
            }

            navigationMenuViewHolders.add(navigationMenuViewHolder);
        }

        return navigationMenuViewHolders;
    }

    /**
     * @param viewHolders Top bar button view holders
     */
    protected void configureButtons(Context context, List<NavigationMenuViewHolder> viewHolders, ViewGroup buttonsContainerView) {
        for (NavigationMenuViewHolder holder : viewHolders) {
            View buttonView = holder.customView;
            if (buttonView == null) {
                // Default impl.
                buttonView = new ImageView(context);
            }
            // Only ImageView buttons get images, the item tag and this class as click listener;
            // any other custom view is added as is, with no listener attached here.
            if (buttonView instanceof  ImageView) {
                setButtonImages(context, holder, (ImageView)buttonView);
                buttonView.setTag(AppResources.IdResources.top_bar, holder.navigationMenuItem);
                buttonView.setOnClickListener(this);
            }

            addButtonView(buttonView, buttonsContainerView);
        }
    }

    private void addButtonView(View buttonView, ViewGroup buttonsContainerView) {
        // Layout params are chosen by the container's id, which lets one subclass size buttons
        // differently per container.
        buttonView.setLayoutParams(getButtonViewMarginLayoutParams(buttonsContainerView.getId()));
        // Inserting at index 0 puts each button before those already added, so items A, B, C end
        // up in the container as C, B, A.
        buttonsContainerView.addView(buttonView, 0);
    }

    private void setButtonImages(Context context, NavigationMenuViewHolder holder, ImageView buttonImageView) {
        String url = holder.defaultImageHolder.getUrl();
        // Any URL containing .gif is loaded with Glide as a single image, without the disabled and
        // pressed states.
        boolean isGif = ((!StringUtil.isEmpty(url)) && url.contains(".gif"));
        if (isGif) {
            //load gif!
            Glide.with(context).load(url).into(buttonImageView);
        } else if (holder.defaultImageHolder == null) {
            buttonImageView.setImageResource(AppResources.DrawableResources.icon_default_button);
        } else {
            ButtonStatesImageLoader imageLoader = new ButtonStatesImageLoader();
            imageLoader.buttonImageView = buttonImageView;

            ButtonStatesImageLoader.StateContext enabledState = imageLoader.new StateContext();
            enabledState.imageHolder = holder.defaultImageHolder;
            enabledState.stateResId = android.R.attr.state_enabled;
            imageLoader.addState(enabledState);

            if (holder.disabledImageHolder != null) {
                ButtonStatesImageLoader.StateContext disabledState = imageLoader.new StateContext();
                disabledState.imageHolder = holder.disabledImageHolder;
                // A negated state attribute matches when the view is not enabled, following the
                // Android state list convention.
                disabledState.stateResId = -android.R.attr.state_enabled;
                imageLoader.addState(disabledState);
            }
            if (holder.pressedImageHolder != null) {
                ButtonStatesImageLoader.StateContext pressedState = imageLoader.new StateContext();
                pressedState.imageHolder = holder.pressedImageHolder;
                pressedState.stateResId = android.R.attr.state_pressed;
                imageLoader.addState(pressedState);
            }
            imageLoader.loadAll();
        }
    }

    /**
     * Test whether the navigation menu item should be added to the top bar.
     * @param navigationMenuItem is an object to test and it represents item that contains all necessary data to create visual representation of it in UI
     * @return true if it should be included into rendering pipeline
     */
    private boolean isValidTopBarItem(NavigationMenuItem navigationMenuItem) {
        // && binds tighter than ||, so an item passes when its type is active and it is inside the
        // main activity, a category link, or one of the drill-down types. Example: outside the
        // main activity, a LIVE item with isLiveEnabled false fails at once, while a FEED item
        // passes.
        return (isActiveTopBarButton(navigationMenuItem.type) && (isInsideMainActivity || navigationMenuItem.isAPCategory() && navigationMenuItem.getCategory().isLink() || shouldDisplayTopBarButtonInDrillDown(navigationMenuItem.type)));
    }

    private boolean isActiveTopBarButton(NavigationMenuItem.Type type) {
        // Only LIVE depends on the configuration; every other type counts as active.
        return (type != NavigationMenuItem.Type.LIVE || configuration.isLiveEnabled);
    }

    private boolean shouldDisplayTopBarButtonInDrillDown(NavigationMenuItem.Type type) {
        // The four types that carry analytics events are also the ones kept outside the main
        // activity.
        return (type == NavigationMenuItem.Type.FEED || type == NavigationMenuItem.Type.CROSSMATES || type == NavigationMenuItem.Type.LIVE || type == NavigationMenuItem.Type.SEARCH);
    }

//------------------------------------------------------------------------------------------------
// Template method pattern section
//------------------------------------------------------------------------------------------------

    // Creates layout params to specify various margins between top nav buttons
    protected abstract ViewGroup.MarginLayoutParams getButtonViewMarginLayoutParams(int buttonsContainerViewId);
}
