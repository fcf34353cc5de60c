/*
 * Shows a web page in a WebViewFragment inside web_fragment_frame, with an optional title and top
 * bar. The launch overloads store the URL, the title and a top-bar flag as extras. onCreate reads
 * them back, hides the top bar when the flag is false, sets a non-empty title, and adds the
 * fragment on a first creation only.
 */
package com.calletro.genericapp.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.calletro.genericapp.R;
import com.calletro.genericapp.activities.base.GenericBaseFragmentActivity;
import com.calletro.genericapp.fragments.WebViewFragment;
import com.calletro.util.StringUtil;
import com.calletro.util.ui.APUIUtils;

public class GenericWebFragmentActivity
    extends GenericBaseFragmentActivity {

  /**
   * Extra keys written by the launch overloads and read back in onCreate.
   */
  private static String URL_KEY = "web_url_key";
  private static String TITLE_TEXT_KEY = "titlebar_text_key";

  private static String SHOW_CONTEXT = "show_context";


  private String mUrl;
  private String mTileText;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    APUIUtils.hidingStatusBar(this);

    // A missing flag reads as false and hides the top bar. The launch overloads always store the
    // flag, and the shorter ones pass true.
    hideTopBarIfNeeded(getIntent().getBooleanExtra(SHOW_CONTEXT, false));

    APUIUtils.setOrientation(this);

    mTileText = getIntent().getStringExtra(TITLE_TEXT_KEY);
    if (!StringUtil.isEmpty(mTileText)) {
      setTitle(mTileText);
    }

    mUrl = getIntent().getStringExtra(URL_KEY);

    // On recreation the fragment manager restores the existing fragment, so the fragment is added
    // only once.
    if (savedInstanceState == null) {
      WebViewFragment webFragment = WebViewFragment.newInstance(mUrl, false);

      final FragmentTransaction fragmentTransaction =
          getSupportFragmentManager().beginTransaction();

      fragmentTransaction.add(R.id.web_fragment_frame, webFragment);

      fragmentTransaction.commit();
    }
  }

  private void hideTopBarIfNeeded(boolean showCtx) {
    if (!showCtx) {
      View topBar = findViewById(R.id.top_bar);
      if (null != topBar) {
        topBar.setVisibility(View.GONE);
      }
    }
  }

  @Override
  protected int getContentViewResourceId() {
    return R.layout.generic_html_layout;
  }

  @Override
  protected boolean shouldUseDefaultBanner() {
    return false;
  }

  public static void launchGenericWebFragmentActivity(Context context, String url) {
    // A null title skips setTitle in onCreate, and the top bar stays visible.
    launchGenericWebFragmentActivity(context, null, url);
  }

  public static void launchGenericWebFragmentActivity(Context context, String titleText, String url) {
    launchGenericWebFragmentActivity(context, titleText, url, true);
  }

  public static void launchGenericWebFragmentActivity(Context context, String titleText, String url, boolean showTopBar) {
    Intent intent = new Intent(context, GenericWebFragmentActivity.class);
    intent.putExtra(URL_KEY, url);
    intent.putExtra(TITLE_TEXT_KEY, titleText);
    intent.putExtra(SHOW_CONTEXT, showTopBar);
    // An activity context starts the screen for a result under request code 336; any other context
    // needs FLAG_ACTIVITY_NEW_TASK.
    if (context instanceof Activity) {
      ((Activity) context).startActivityForResult(intent, 336);
    } else {
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      context.startActivity(intent);
    }
  }

  @Override
  public int getFragmentContainerID() {
    return R.id.web_fragment_frame;
  }

}
