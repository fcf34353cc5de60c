/*
 * Hosts one set fragment built from the intent extras written by
 * launchGenericSetActivityWithScreenId. That launcher serializes a DataSourceHolder to JSON, picks
 * a configuration key, and stores the analytics names and a screen id. onCreate reads these back,
 * deserializes the holder, and asks GenericFragmentUtil for a fragment through either the UI
 * builder API or the local configuration path. The fragment is placed in
 * generic_set_fragment_frame; when none is produced, the activity logs an error and finishes. The
 * analytics names are kept in fields and reported in every onResume.
 */
package com.calletro.genericapp.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.calletro.analytics.AnalyticsAgentUtil;
import com.calletro.genericapp.R;
import com.calletro.genericapp.activities.base.GenericBaseFragmentActivity;
import com.calletro.genericapp.configuration.GenericAppConfigurationUtil;
import com.calletro.genericapp.utils.GenericFragmentUtil;
import com.calletro.genericapp.utils.GenericFragmentUtil.DataSourceHolder;
import com.calletro.genericapp.utils.NavigationUtils;
import com.calletro.genericapp.utils.exception.ApScreenIdEmptyException;
import com.calletro.genericapp.utils.exception.ApScreenNotFoundException;
import com.calletro.util.APLogger;
import com.calletro.util.StringUtil;
import com.calletro.util.serialization.SerializationUtils;
import com.calletro.util.ui.APUIUtils;
import com.calletro.zapproot.datatype.NavigationMenuItem;

public class GenericSetActivity extends GenericBaseFragmentActivity {
  /**
   * Intent extra keys written by the launcher below and read back in onCreate.
   */
  public static final String TITLE_KEY = "title_key";
  public static final String JSON_CONFIGURATION_KEY = "json_configuration_key";
  public static final String DATA_SOURCE_CONFIGURATION = "data_source_configuration";

  /**
   * Read from the intent in onCreate and sent as the screen view in each onResume.
   */
  private String analyticsScreenName;
  private String analyticsScreenType;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    APUIUtils.setOrientation(this);

    APUIUtils.hidingStatusBar(this);

    String titleName = getIntent().getStringExtra(TITLE_KEY);
    // An empty or missing title leaves the activity's default title in place.
    if (StringUtil.isNotEmpty(titleName)) {
      setTitle(titleName);

    }

    String dataSourceConfiguration = getIntent().getStringExtra(DATA_SOURCE_CONFIGURATION);

    DataSourceHolder dataSourceHolder = null;
    // Without a serialized holder, dataSourceHolder stays null, which selects the four-argument
    // getGenericSetFragment call in the non-builder branch.
    if (!StringUtil.isEmpty(dataSourceConfiguration)) {
      dataSourceHolder =
          SerializationUtils.fromJson(dataSourceConfiguration, DataSourceHolder.class);
    }


    String configKey = getIntent().getStringExtra(JSON_CONFIGURATION_KEY);
    analyticsScreenType = getIntent().getStringExtra("analytics_screen_type");
    analyticsScreenName = getIntent().getStringExtra("analytics_screen_name");
    String screenId = getIntent().getStringExtra("screen_id");
    Fragment fragment = null;

    // In UI builder mode, a missing screen or an empty screen id is only printed. The fragment
    // stays null, so the activity finishes below.
    if (GenericAppConfigurationUtil.isUIBuilder()) {
      try {
        fragment = GenericFragmentUtil.getGenericSetFragmentFromZappAPI(this, configKey,
            dataSourceHolder, screenId, null);
      } catch (ApScreenNotFoundException e) {
        e.printStackTrace();
      } catch (ApScreenIdEmptyException e) {
        e.printStackTrace();
      }
    } else {

      if (dataSourceHolder != null) {
        fragment =
            GenericFragmentUtil.getGenericSetFragment(GenericSetActivity.this, configKey,
                dataSourceHolder, screenId, null);
      } else {
        fragment =
            GenericFragmentUtil.getGenericSetFragment(this, null, screenId, configKey);
      }
    }


    // The back button is added only once a fragment is in place. A null fragment logs an error and
    // closes the screen.
    if (fragment != null) {
      contentConfigurator.addFragment(fragment, R.id.generic_set_fragment_frame, false,
          NavigationMenuItem.Type.HOME);
      addBackButton();
    } else {
      APLogger.error("GenericSetActivity", "Pro Fragment specified for this Data Model");
      finish();
    }

  }

  @Override
  protected int getContentViewResourceId() {
    return R.layout.generic_set_layout;
  }

  @Override
  public void onResume() {
    super.onResume();
    AnalyticsAgentUtil.setScreenView(analyticsScreenType, analyticsScreenName);
  }

  /**
   * The title argument is passed in the jsonConfiguration slot, so a non-empty title becomes the
   * configuration key extra and the options' title becomes the screen title. An empty string is
   * stored as the screen id.
   */
  public static void launchGenericSetActivity(Context context, String title,
      DataSourceHolder dataSourceHolder,
      GenericSetActivityOptions scOptions) {

    launchGenericSetActivityWithScreenId(context, dataSourceHolder,
        title,
        scOptions.getTitle(),
        scOptions.getScreenType(), scOptions.getAnalyticsScreenName(), "");
  }

  /**
   * Passes an empty configuration, so the configuration key always falls back to the holder's UI
   * tag.
   */
  public static void launchGenericSetActivityWithScreenId(Context context,
      DataSourceHolder dataSourceHolder,
      GenericSetActivityOptions scOptions,
      String screenId) {

    launchGenericSetActivityWithScreenId(context, dataSourceHolder,
        "",
        scOptions.getTitle(),
        scOptions.getScreenType(), scOptions.getAnalyticsScreenName(), screenId);
  }

  public static void launchGenericSetActivityWithScreenId(Context context,
      DataSourceHolder dataSourceHolder,
      String jsonConfiguration,
      String title, String screenType, String analyticsScreenName,
      String screenId) {


    Intent intent = new Intent(context, GenericSetActivity.class);

    // Runs before serialization, so anything it sets on the holder is included in the JSON extra.
    NavigationUtils.setIdIfCollectionExist(dataSourceHolder);

    intent.putExtra(DATA_SOURCE_CONFIGURATION, SerializationUtils.toJson(dataSourceHolder,
        DataSourceHolder.class));
    // A null or empty jsonConfiguration falls back to dataSourceHolder.getUiTag(). The
    // four-argument overload always takes this branch because it passes an empty string.
    intent.putExtra(JSON_CONFIGURATION_KEY,
        StringUtil.isEmpty(jsonConfiguration) ? dataSourceHolder.getUiTag() : jsonConfiguration);
    intent.putExtra("analytics_screen_name", analyticsScreenName);
    intent.putExtra("analytics_screen_type", screenType);
    intent.putExtra("screen_id", screenId);

    // A null title is left out, so onCreate keeps the default title.
    if (title != null) {
      intent.putExtra(TITLE_KEY, title);
    }

    // An activity context starts the screen for a result under request code 336. Any other context
    // needs FLAG_ACTIVITY_NEW_TASK to start an activity from outside a task.
    if (context instanceof Activity) {
      ((Activity) context).startActivityForResult(intent, 336);
    } else {
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      context.startActivity(intent);
    }

  }

  @Override
  public int getFragmentContainerID() {
    return R.id.generic_set_fragment_frame;
  }

  /**
   * Bundles the analytics screen name, screen type and title, which the launch overloads unpack
   * into separate intent extras.
   */
  public static class GenericSetActivityOptions {
    private String analyticsScreenName;
    private String screenType;
    private String title;

    public GenericSetActivityOptions(String analyticsScreenName, String screenType, String title) {
      this.analyticsScreenName = analyticsScreenName;
      this.screenType = screenType;
      this.title = title;
    }

    public String getAnalyticsScreenName() {
      return analyticsScreenName;
    }

    public void setAnalyticsScreenName(String analyticsScreenName) {
      this.analyticsScreenName = analyticsScreenName;
    }

    public String getScreenType() {
      return screenType;
    }

    public void setScreenType(String screenType) {
      this.screenType = screenType;
    }

    public String getTitle() {
      return title;
    }

    public void setTitle(String title) {
      this.title = title;
    }
  }
}
