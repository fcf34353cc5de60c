/*
 * Shows a header screen as a list of components built from bundled metadata for one data source.
 * launchHeaderActivity stores the source id and the enum's string form. onCreate converts them
 * back and calls setComponent, which loads a tablet or smartphone metadata file and stamps the
 * source id and type onto it. It then hands the metadata to a GridLayout or RecyclerListLayout
 * under header_content_list and calls load.
 */
package com.calletro.genericapp.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.calletro.genericapp.R;
import com.calletro.genericapp.activities.base.GenericBaseFragmentActivity;
import com.calletro.genericapp.components.model.ComponentMetaData;
import com.calletro.genericapp.components.model.ComponentMetaData.DataSourceType;
import com.calletro.genericapp.components.views.GridLayout;
import com.calletro.genericapp.components.views.RecyclerListLayout;
import com.calletro.genericapp.utils.GenericFragmentUtil;
import com.calletro.util.StringUtil;
import com.calletro.util.serialization.SerializationUtils;
import com.calletro.util.ui.APUIUtils;

public class HeaderGenericActivity
    extends GenericBaseFragmentActivity {

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    APUIUtils.setOrientation(this);
    APUIUtils.hidingStatusBar(this);

    String dataSourceId = getIntent().getStringExtra("header data source id");
    String dataSourceType = getIntent().getStringExtra("header data source type");

    // valueOf expects the string that launchHeaderActivity stored. A missing extra, or a string
    // that names no constant, makes it throw.
    setComponent(dataSourceId, DataSourceType.valueOf(dataSourceType));
  }

  @Override
  protected int getContentViewResourceId() {
    return R.layout.generic_header_layout_new;
  }


  private void setComponent(String dataSourceId, DataSourceType dataSourceType) {

    // Both branches cast the same view id, so that view must be a GridLayout when tablet behavior
    // applies and a RecyclerListLayout otherwise. A view of the wrong type throws
    // ClassCastException.
    if (APUIUtils.shouldUseTabletBehavior()) {
      GridLayout componentLayout = (GridLayout) findViewById(R.id.header_content_list);
      componentLayout.init(
          loadCompositeMetaData(getApplicationContext(), "genericSetHeaderTabletMetaData",
              dataSourceId, dataSourceType));
      componentLayout.load();
    } else {
      RecyclerListLayout componentLayout = (RecyclerListLayout) findViewById(R.id.header_content_list);
      componentLayout.init(
          loadCompositeMetaData(getApplicationContext(), "genericSetHeaderSmartphoneMetaData",
              dataSourceId, dataSourceType));
      RecyclerView recyclerView = (RecyclerView) componentLayout.findViewById(R.id.listV);
      // The smartphone list gets a vertical LinearLayoutManager before load, so its rows can be
      // laid out.
      recyclerView.setLayoutManager(new LinearLayoutManager(this));
      componentLayout.load();
    }
  }

  /**
   * Returns null only for an empty file name, and both callers pass fixed names. The source type
   * and id from the intent are set on the parsed metadata after parsing.
   */
  private static ComponentMetaData loadCompositeMetaData(Context context,
      String fileName,
      String dataSourceId,
      DataSourceType dataSourceType) {
    ComponentMetaData componentMetaData = null;
    if (!StringUtil.isEmpty(fileName)) {
      String scMetaDataString = GenericFragmentUtil.loadCompositeMetaData(context, fileName);
      componentMetaData =
          SerializationUtils.fromJson(scMetaDataString, ComponentMetaData.class);
      componentMetaData.setSourceType(dataSourceType);
      componentMetaData.setDataSourceId(dataSourceId);
    }

    return componentMetaData;
  }

  public static void launchHeaderActivity(Context context, String dataSourceId,
      DataSourceType dataSourceType) {

    Intent intent = new Intent(context, HeaderGenericActivity.class);

    intent.putExtra("header data source id", dataSourceId);
    intent.putExtra("header data source type", dataSourceType.toString());

    context.startActivity(intent);
  }

  @Override
  public int getFragmentContainerID() {
    // Content is built by setComponent into header_content_list rather than into a fragment frame,
    // and -1 is returned here.
    return -1;
  }


}
