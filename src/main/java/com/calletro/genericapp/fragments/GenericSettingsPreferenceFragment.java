/*
 * Builds the settings screen by putting a header list fragment into the titles container, then
 * choosing a layout for the detail view. On tablets the screen is locked to landscape and a detail
 * pane beside the list shows the selected item. On phones that pane is hidden, and a tapped item
 * replaces the list in the same container with a back-stack entry. Every click goes through
 * setCurrentContentFragment, which picks a SettingsCategory from the clicked view's tag or from
 * the category's UI tag via getTag; selectCurrentSettingsItem then turns it into a detail
 * fragment. The static firstSettingsItem caches the first category of the remote settings
 * collection and is loaded asynchronously the first time it is needed.
 */
package com.calletro.genericapp.fragments;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.calletro.analytics.AnalyticsAgentUtil;
import com.calletro.app.APDynamicConfiguration;
import com.calletro.genericapp.R;
import com.calletro.genericapp.activities.base.GenericBaseFragmentActivity;
import com.calletro.genericapp.adapters.SettingsHeaderAdapter;
import com.calletro.genericapp.contstants.GenericAppConstants;
import com.calletro.genericapp.fragments.settingsinnerfragments.SettingsAboutDetailsFragment;
import com.calletro.genericapp.fragments.settingsinnerfragments.SettingsContactUsDetailsFragment;
import com.calletro.genericapp.fragments.settingsinnerfragments.SettingsFacebookDetailsFragment;
import com.calletro.genericapp.fragments.settingsinnerfragments.SettingsLoginDetailsFragment;
import com.calletro.genericapp.fragments.settingsinnerfragments.SettingsTwitterDetailsFragment;
import com.calletro.genericapp.helpers.HeaderTemplate;
import com.calletro.loader.json.APCollectionLoader;
import com.calletro.model.APCategory;
import com.calletro.model.APCollection;
import com.calletro.model.APLink;
import com.calletro.util.AppData;
import com.calletro.util.UrlSchemeUtil;
import com.calletro.util.asynctask.AsyncTaskListener;
import com.calletro.util.ui.APUIUtils;
import com.calletro.zapproot.datatype.NavigationMenuItem;
import com.calletro.zapproot.root_managers.RootFragmentI;

public class GenericSettingsPreferenceFragment extends Fragment implements RootFragmentI {

    private View                 view;
    /**
     * Static, so it is shared by every instance and outlives this fragment; while it is null, a
     * request with no view tag starts a remote load that sets it.
     */
    public static HeaderTemplate firstSettingsItem;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated before setContent because setContent looks up the cont and divider views inside
        // this root.
        view = inflater.inflate(R.layout.generic_settings_fragment, container, false);

        setContent(view);

        AnalyticsAgentUtil.setScreenView("Setting");

        return view;
    }

    @Override
    public boolean shouldOverlayTopBar() {
        return false;
    }

    @Override
    public String getTopBarColorName() {
        return "top_bar_background";
    }

    /**
     * The header list is presented first and without a back-stack entry, so it stays the base of
     * the titles container in both modes.
     */
    private void setContent(final View view) {
        final SettingsHeaderFragment settingsHeaderFragment = new SettingsHeaderFragment();
        presentFragment(settingsHeaderFragment, R.id.titles, false);

        if (APUIUtils.shouldUseTabletBehavior()) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            showDetails(view, settingsHeaderFragment);
        } else {
            openDetailScreen(view, settingsHeaderFragment);
        }
    }

    /**
     * Phone mode: the detail pane and divider are hidden, and details open in R.id.titles with a
     * back-stack entry, so Back returns to the list. Clicks on category header rows are ignored
     * here.
     */
    private void openDetailScreen(View view, final SettingsHeaderFragment settingsHeaderFragment) {

        View contView = view.findViewById(R.id.cont);
        View dividerView = view.findViewById(R.id.divider);

        contView.setVisibility(View.GONE);
        dividerView.setVisibility(View.GONE);

        settingsHeaderFragment.setClickListeners(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                HeaderTemplate item = (HeaderTemplate) settingsHeaderFragment.getListView().getAdapter().getItem(position);
                if (!item.isCategoty()) {
                    setCurrentContentFragment(R.id.titles, view, item, true);
                }
            }
        });
    }

    /**
     * Tablet mode: the pane is shown and filled at once. The call passes no header template, so
     * unless the root view carries a SettingsCategory tag, the default first settings item is
     * shown, and it is loaded first if not cached.
     */
    private void showDetails(View view, final SettingsHeaderFragment settingsHeaderFragment) {

        View contView = view.findViewById(R.id.cont);
        View dividerView = view.findViewById(R.id.divider);

        contView.setVisibility(View.VISIBLE);
        dividerView.setVisibility(View.VISIBLE);

        setCurrentContentFragment(R.id.cont, view, null, false);

        settingsHeaderFragment.setMultiPaneMode(true);
        settingsHeaderFragment.setClickListeners(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SettingsHeaderAdapter settingsHeaderAdapter = settingsHeaderFragment.getSettingsHeaderAdapter();
                HeaderTemplate item = settingsHeaderAdapter.getItem(position);

                // Unlike phone mode, category rows are also passed on for display; only the
                // selection highlight is limited to non-category rows.
                setCurrentContentFragment(R.id.cont, view, item, false);

                if (!item.isCategoty()) {
                    settingsHeaderAdapter.setSelectedIndex(position);
                }
            }
        });
    }

    /**
     * A SettingsCategory stored as the tag of tag_view takes priority over the template. For
     * example, a row tagged FACEBOOK shows the Facebook screen whatever headerTemplate holds.
     * Without a tag, the category comes from the template's APCategory, or from firstSettingsItem
     * when the template is null.
     */
    private void setCurrentContentFragment(final int view_id, final View tag_view, final HeaderTemplate headerTemplate, final boolean withBackButton) {

        GenericAppConstants.SettingsCategory settingsCategory =
                (GenericAppConstants.SettingsCategory) tag_view.getTag();

        if (settingsCategory == null) {
            if (firstSettingsItem == null) {

                // Fetches the settings collection for the current account, using the broadcasterId
                // and settings_collection app properties; the detail is shown from the callback,
                // not from this method.
                APCollectionLoader apCollectionLoader =
                        new APCollectionLoader(AppData.getAPAccount().getId(),
                                AppData.getProperty("broadcasterId"),
                                AppData.getProperty("settings_collection"),
                                1,
                                new AsyncTaskListener<APCollection>() {
                                    @Override
                                    public void onTaskStart() {
                                    }

                                    @Override
                                    public void onTaskComplete(APCollection result) {
                                        // Only the first result is used, and it must be an
                                        // APCategory.
                                        APCategory apCategory = ((APCategory) result.getResults().get(0));

                                        GenericAppConstants.SettingsCategory settingsCategory = getTag(apCategory, apCategory.getUi_tag());

                                        // Cached before the activity check, so later calls reuse
                                        // it even if this fragment was detached while loading.
                                        firstSettingsItem = new HeaderTemplate(apCategory.getName(), true, settingsCategory, apCategory.getDescription(), apCategory);
                                        // The load is asynchronous, so the fragment may no longer
                                        // be attached; presenting a fragment needs the hosting
                                        // activity.
                                        if (getActivity() == null) {
                                            return;
                                        }
                                        selectCurrentSettingsItem(settingsCategory, view_id, firstSettingsItem, withBackButton);

                                    }

                                    @Override
                                    public void handleException(Exception e) {
                                    }
                                });
                apCollectionLoader.loadBean();
            } else {

                // A null template means the initial default request, so the cached first item
                // stands in for it.
                APCategory apCategory = headerTemplate == null ? firstSettingsItem.getCategory() : headerTemplate.getCategory();

                GenericAppConstants.SettingsCategory itemCategory =
                        getTag(apCategory, apCategory.getUi_tag());

                selectCurrentSettingsItem(itemCategory, view_id, headerTemplate == null ? firstSettingsItem : headerTemplate, withBackButton);
            }

        } else {
            // A tagged view is shown with headerTemplate exactly as passed, which may be null.
            selectCurrentSettingsItem(settingsCategory, view_id, headerTemplate, withBackButton);
        }
    }

    /**
     * Maps the category to a detail fragment and presents it in view_id. Every case except LOGIN
     * also logs an analytics event. A null category does nothing, and a LINK with a special URL
     * scheme is handled in place without presenting anything.
     */
    private void selectCurrentSettingsItem(GenericAppConstants.SettingsCategory settingsCategory,
                                           final int view_id,
                                           final HeaderTemplate headerTemplate,
                                           boolean withBackButton) {
        Fragment fragmentToPresent = null;

        if (settingsCategory == null) {
            return;
        }
        switch (settingsCategory) {
            case LOGIN:
                fragmentToPresent = SettingsLoginDetailsFragment.newInstance();
                break;
            case FACEBOOK:
                fragmentToPresent = SettingsFacebookDetailsFragment.newInstance();
                AnalyticsAgentUtil.logEvent("Settings: Facebook Area Clicked");
                break;
            case TWITTER:
                fragmentToPresent = SettingsTwitterDetailsFragment.newInstance();
                AnalyticsAgentUtil.logEvent("Settings: Twitter Area Clicked");
                break;
            case CONTACTUS:
                fragmentToPresent = SettingsContactUsDetailsFragment.newInstance();
                AnalyticsAgentUtil.logEvent("Settings: Contact Us Area Clicked");
                break;
            case ABOUT:
                // Without a template, the About screen gets an empty description.
                fragmentToPresent = SettingsAboutDetailsFragment.newInstance(headerTemplate != null ? headerTemplate.getDescription() : "");
                AnalyticsAgentUtil.logEvent("Settings: About Area Clicked");
                break;
            case LINK: {
                APCategory category;
                if (headerTemplate == null) {
                    // Mirrors the fallback in setCurrentContentFragment: no template means the
                    // cached first item.
                    category = firstSettingsItem.getCategory();
                } else {
                    category = headerTemplate.getCategory();
                }

                if (category != null) {
                    APLink link = category.getLink();
                    // Special URL schemes are handled internally instead of opening a web view
                    if (APDynamicConfiguration.getUrlSchemePolicy().isSpecialUrlScheme(link.getUrl())) {
                        UrlSchemeUtil.handleInternalUrlScheme(getContext(), link.getUrl());
                        // Leaves the switch with fragmentToPresent still null, so no fragment is
                        // presented after the internal handling.
                        break;
                    }
                    fragmentToPresent = WebViewFragment.newInstance(link.getUrl(), link.isZoomEnabled());
                }

            }
            break;
            case HTML:
                // The template's description is rendered as HTML, so this case needs a non-null
                // headerTemplate.
                fragmentToPresent = WebViewFragment.newHTMLInstance(headerTemplate.getDescription());
                break;
            default:
                break;
        }

        if (fragmentToPresent != null) {
            presentFragment(fragmentToPresent, view_id, withBackButton);
        }
    }

    /**
     * addToStuck decides whether a back-stack entry is added. The hosting activity must be a
     * GenericBaseFragmentActivity, and every screen is presented under the SETTINGS navigation
     * type.
     */
    private void presentFragment(Fragment fragment, int containerId, boolean addToStuck) {
        ((GenericBaseFragmentActivity) getActivity()).getGenericAppFragmentManager()
                .presentFragment(fragment, containerId, addToStuck, NavigationMenuItem.Type.SETTINGS);
    }

    // Maps a category's UI tag to its settings screen; untagged categories with a link open as a link
    private GenericAppConstants.SettingsCategory getTag(APCategory category, String UiTag) {

        // Exact tags are checked before the settings_custom prefix, so for example
        // "settings_custom_faq" maps to HTML. A tag matching none of these, on a category without
        // a link, yields null, which selectCurrentSettingsItem ignores. UiTag must be non-null
        // because methods are called on it directly.
        GenericAppConstants.SettingsCategory settingsCategory = null;

        if (UiTag.equals("settings_mediaCorp")) {
            settingsCategory = GenericAppConstants.SettingsCategory.LOGIN;
        } else if (UiTag.equals("settings_facebook")) {
            settingsCategory = GenericAppConstants.SettingsCategory.FACEBOOK;
        } else if (UiTag.equals("settings_twitter")) {
            settingsCategory = GenericAppConstants.SettingsCategory.TWITTER;
        } else if (UiTag.equals("settings_contact_us")) {
            settingsCategory = GenericAppConstants.SettingsCategory.CONTACTUS;
        } else if (UiTag.equals("settings_about")) {
            settingsCategory = GenericAppConstants.SettingsCategory.ABOUT;
        } else if (UiTag.startsWith("settings_custom")) {
            settingsCategory = GenericAppConstants.SettingsCategory.HTML;
        } else if (category != null && category.getLink() != null) {
            settingsCategory = GenericAppConstants.SettingsCategory.LINK;
        }

        return settingsCategory;
    }
}
