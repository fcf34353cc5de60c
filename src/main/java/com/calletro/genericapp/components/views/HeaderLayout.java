/*
 * Builds a section header view from component metadata and from a holder that supplies a fallback
 * title and extensions. Callers must call setData, then init, then populateHeader, as ListLayout
 * does: populateHeader reads the metadata stored by setData and searches the view tree inflated by
 * init. populateHeader applies padding, background, title and tap-indicator visibility, prepares a
 * loader matching the data source type, then wires the click handler and tagged colours. A click
 * resolves to one destination in priority order: a URL extension on the holder, a generic screen
 * from component metadata, a UI-builder target screen, or a header activity.
 */
package com.calletro.genericapp.components.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calletro.genericapp.R;
import com.calletro.genericapp.activities.GenericSetActivity;
import com.calletro.genericapp.activities.HeaderGenericActivity;
import com.calletro.genericapp.components.model.ComponentHeaderMetaData;
import com.calletro.genericapp.components.model.ComponentMetaData;
import com.calletro.genericapp.components.styles.HeaderStyle;
import com.calletro.genericapp.configuration.GenericAppConfigurationUtil;
import com.calletro.genericapp.utils.ColorUtil;
import com.calletro.genericapp.utils.GenericAppUIUtil;
import com.calletro.genericapp.utils.GenericFragmentUtil;
import com.calletro.loader.image.ImageLoader;
import com.calletro.loader.json.APCategoryLoader;
import com.calletro.loader.json.APCollectionLoader;
import com.calletro.loader.json.APLoader;
import com.calletro.model.APCollection;
import com.calletro.util.APLogger;
import com.calletro.util.AppData;
import com.calletro.util.OSUtil;
import com.calletro.util.StringUtil;
import com.calletro.util.UrlSchemeUtil;
import com.calletro.util.asynctask.AsyncTaskListener;

public class HeaderLayout extends RelativeLayout {

    private final static String TAG = HeaderLayout.class.getSimpleName();
    private View rootView;
    private ComponentMetaData componentMetaData;
    private ComponentHeaderMetaData headerMetadata;
    private ImageLoader.ImageHolder headerHolder;
    /**
     * Loader created in populateHeader for COLLECTION or CATEGORY sources; for any other source
     * type it keeps its earlier value, which is null on a fresh view.
     */
    private APLoader apLoader;


    public HeaderLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HeaderLayout(Context context) {
        super(context);
    }

    /**
     * metaData must carry a header section, since populateHeader reads headerMetadata without a
     * null check.
     */
    public void setData(ComponentMetaData metaData, ImageLoader.ImageHolder headerHolder) {
        componentMetaData = metaData;
        this.headerHolder = headerHolder;
        this.headerMetadata = componentMetaData.getHeader();
    }

    public void init(String layoutStyle) {
        // Maps the style name through HeaderStyle.layouts to a layout name, then resolves that
        // name to a layout resource id.
        int layoutResID = OSUtil.getLayoutResourceIdentifier(HeaderStyle.layouts.get(layoutStyle));
        // With attachToRoot true, inflate adds the layout as a child of this view and returns this
        // view itself, so rootView is the header and its first child is the inflated layout's top
        // view.
        rootView = LayoutInflater
                .from(getContext())
                .inflate(layoutResID, this, true);
    }

    public void populateHeader() {
        // Only left and right padding are set, both from the same side padding converted from dp
        // to pixels; top and bottom stay zero.
        setPadding(OSUtil.convertDPToPixels(headerMetadata.getSidePadding()), 0, OSUtil.convertDPToPixels(headerMetadata.getSidePadding()), 0);

        // Outside the UI builder, the top inflated child takes the background colour named in the
        // header metadata, resolved through a colour resource id; inside the UI builder the
        // layout's own background is kept.
        if (!GenericAppConfigurationUtil.isUIBuilder()) {
            ((ViewGroup) rootView).getChildAt(0).setBackgroundColor(getContext().getResources().getColor(OSUtil.getColorResourceIdentifier(componentMetaData.getHeader().getBackgroundColor())));
        }
        // A non-empty metadata title wins; an empty one falls back to the holder title, so
        // metadata "" with holder "News" gives "News".
        String headerTitle = StringUtil.isEmpty(headerMetadata.getTitle()) ? headerHolder.getTitle() : headerMetadata.getTitle();

        TextView txtView = (TextView) rootView.findViewById(R.id.header_primary_text);
        // Layouts without the primary text view are tolerated; when the title is hidden the text
        // is cleared with null rather than left as it was.
        if (txtView != null) {
            txtView.setText(headerMetadata.shouldShowTitle() ? headerTitle : null);
        }

        ImageView tapImageView = (ImageView) findViewById(R.id.tap_indication_image);
        // The tap indicator is optional in the layout; when present, the action-image flag either
        // shows it or removes it from layout with GONE.
        if (tapImageView != null) {
            if (headerMetadata.shouldShowActionImage()) {
                tapImageView.setVisibility(VISIBLE);
            } else {
                tapImageView.setVisibility(GONE);
            }
        }


        // Both branches build a loader whose listener, on completion, opens a generic set screen
        // using the returned collection's screen id, with the holder title as the screen title.
        if (componentMetaData.getSourceType().equals(ComponentMetaData.DataSourceType.COLLECTION)) {
            apLoader = new APCollectionLoader(
                    AppData.getProperty("accountId"),
                    AppData.getProperty("broadcasterId"),
                    componentMetaData.getDataSourceId(),
                    new AsyncTaskListener() {
                        @Override
                        public void onTaskStart() {
                        }

                        @Override
                        public void onTaskComplete(Object responseData) {

                            GenericFragmentUtil.DataSourceHolder dataSourceHolder = new GenericFragmentUtil.DataSourceHolder(componentMetaData.getSourceType().name(), componentMetaData.getDataSourceId(), componentMetaData.getDataSourceUiTag(), headerHolder.getTitle());
                            GenericSetActivity.GenericSetActivityOptions options = new GenericSetActivity.GenericSetActivityOptions(headerHolder.getTitle(), "Generic", null);
                            GenericSetActivity.launchGenericSetActivityWithScreenId(getContext(), dataSourceHolder, options, ((APCollection) responseData).getScreenId());
                        }

                        // Failures are only logged, and no screen is opened.
                        @Override
                        public void handleException(Exception exception) {
                            APLogger.error(TAG, "ClickListener, Exception" + exception);
                        }
                    }
            );
        } else {
            // The category loader takes the listener first and the ids after it, the reverse of
            // the collection loader's argument order.
            if (componentMetaData.getSourceType().equals(ComponentMetaData.DataSourceType.CATEGORY)) {
                apLoader = new APCategoryLoader(
                        new AsyncTaskListener() {
                            @Override
                            public void onTaskStart() {
                            }

                            @Override
                            public void onTaskComplete(Object responseData) {
                                GenericFragmentUtil.DataSourceHolder dataSourceHolder = new GenericFragmentUtil.DataSourceHolder(componentMetaData.getSourceType().name(), componentMetaData.getDataSourceId(), componentMetaData.getDataSourceUiTag(), headerHolder.getTitle());
                                GenericSetActivity.GenericSetActivityOptions options = new GenericSetActivity.GenericSetActivityOptions(headerHolder.getTitle(), "Generic", null);

                                GenericSetActivity.launchGenericSetActivityWithScreenId(getContext(), dataSourceHolder, options, ((APCollection) responseData).getScreenId());
                            }

                            @Override
                            public void handleException(Exception exception) {
                                APLogger.error(TAG, "ClickListener, Exception" + exception);
                            }
                        },
                        componentMetaData.getDataSourceId(),
                        AppData.getProperty("accountId"),
                        AppData.getProperty("broadcasterId"));

            }
        }
        // Click handling and colouring run after the loader setup for every source type.
        setClickListener();
        setColorableViews();
    }

    private void setColorableViews() {
        // Every view tagged CMS_color_1 under the header gets the colour parsed from the holder's
        // "generic cms color" extension.
        GenericAppUIUtil.setViewColor(GenericAppUIUtil.getViewsByTag(rootView, "CMS_color_1"), ColorUtil.getColorFromString(headerHolder.getExtension("generic cms color")));
    }

    private void setClickListener() {
        // A non-clickable header has any earlier listener removed, so a repeated populateHeader
        // call with changed metadata drops the old handler.
        if (headerMetadata.isClickable()) {
            rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A header_action_url extension takes precedence over every metadata-driven
                    // destination and is passed to the internal URL scheme handler.
                    String targetUrl = headerHolder.getExtension("header_action_url");
                    if (targetUrl != null) {
                        UrlSchemeUtil.handleInternalUrlScheme(getContext(), targetUrl);
                    } else if (headerMetadata.isGenericScreen()) {
                        loadGenericScreenFromMetaData();
                    } else if (GenericAppConfigurationUtil.isUIBuilder()) {
                        loadGenericScreenFromHeaderMetaData();
                    } else {
                        // Used for non-generic headers outside the UI builder: a header activity
                        // keyed by the data source id and type.
                        HeaderGenericActivity.launchHeaderActivity(getContext(), componentMetaData.getDataSourceId(), componentMetaData.getSourceType());
                    }
                }
            });
        } else {
            rootView.setOnClickListener(null);
        }
    }

    /**
     * Opens the component's own screen id, with the holder title on both the data source and the
     * options.
     */
    private void loadGenericScreenFromMetaData() {
        GenericFragmentUtil.DataSourceHolder dataSourceHolder = new GenericFragmentUtil.DataSourceHolder(componentMetaData.getSourceType().name(), componentMetaData.getDataSourceId(), componentMetaData.getDataSourceUiTag(), headerHolder.getTitle());
        GenericSetActivity.GenericSetActivityOptions options = new GenericSetActivity.GenericSetActivityOptions(headerHolder.getTitle(), "Generic", null);
        GenericSetActivity.launchGenericSetActivityWithScreenId(getContext(), dataSourceHolder, options, componentMetaData.getScreenID());
    }

    /**
     * Differs from loadGenericScreenFromMetaData in three ways: titles come from component
     * metadata rather than the holder, the data source is flagged as targeted by the header, and
     * the screen id is the header's target screen.
     */
    private void loadGenericScreenFromHeaderMetaData() {
        GenericFragmentUtil.DataSourceHolder dataSourceHolder = new GenericFragmentUtil.DataSourceHolder(componentMetaData.getSourceType().name(), componentMetaData.getDataSourceId(), componentMetaData.getDataSourceUiTag(), componentMetaData.getTitle());
        dataSourceHolder.setTargetedByHeader(true);
        GenericSetActivity.GenericSetActivityOptions options = new GenericSetActivity.GenericSetActivityOptions("Generic", componentMetaData.getSourceType().name() , componentMetaData.getTitle());
        GenericSetActivity.launchGenericSetActivityWithScreenId(getContext(), dataSourceHolder, options, componentMetaData.getHeader().getTargetScreen());
    }

}
