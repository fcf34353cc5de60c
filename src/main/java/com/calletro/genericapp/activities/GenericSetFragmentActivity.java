/*
 * Hosts a fragment produced by a serializable generator passed through the intent, and routes key
 * events to registered listeners. launchGenericSetFragmentActivity stores an optional title and
 * the generator as extras. On a first creation only, onCreate builds the fragment, copies the
 * title into its arguments and adds it to generic_set_fragment_frame. Hosted code can register
 * KeyEventListener objects, which dispatchKeyEvent asks in turn before normal dispatch, and broker
 * events are passed on to GenericBaseActivityBehaviour.
 */
package com.calletro.genericapp.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;

import com.calletro.genericapp.R;
import com.calletro.genericapp.activities.base.GenericBaseActivityBehaviour;
import com.calletro.genericapp.activities.base.GenericBaseFragmentActivity;
import com.calletro.genericapp.fragments.ReactNativeFragment;
import com.calletro.genericapp.views.KeyEventListener;
import com.calletro.msgbroker.listeners.IAPBrokerListener;
import com.calletro.util.StringUtil;
import com.calletro.util.ui.APUIUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class GenericSetFragmentActivity extends GenericBaseFragmentActivity
    implements ReactNativeFragment.ReactNativeFragmentListener,
    IAPBrokerListener {

  private static String TITLE_TEXT_KEY = "titlebar_text_key";
  public static final String FRAGMENT_GENERATOR_ARGUMENT = "fragment_generator";
  public static final String TITLE_ARGUMENT = "title";

  /**
   * Listeners are asked in registration order. A listener added twice is asked twice, and each
   * remove call drops only its first entry.
   */
  private final List<KeyEventListener> keyEventHandlerList = new ArrayList<>();

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    APUIUtils.hidingStatusBar(this);
    APUIUtils.setOrientation(this);

    String titlebarText = getIntent().getStringExtra(TITLE_TEXT_KEY);
    if (StringUtil.isNotEmpty(titlebarText)) {
      setTitle(titlebarText);
    }

    // On recreation the fragment manager restores the fragment already added, so adding it again
    // would stack a second copy.
    if (savedInstanceState == null) {
      addFragment(titlebarText);
    }
  }

  @Override
  protected int getContentViewResourceId() {
    return R.layout.generic_set_layout;
  }

  @Override
  protected boolean shouldUseDefaultBanner() {
    return true;
  }

  @Override
  public void onBrokerEventOccurred(Integer messageID, Object message) {
    GenericBaseActivityBehaviour.handleBrokerEvents(this, messageID, message);
  }

  public static void launchGenericSetFragmentActivity(Context context, String titleName,
      SerializableGenerator<Fragment> generator) {

    Intent intent = new Intent(context, GenericSetFragmentActivity.class);

    if (StringUtil.isNotEmpty(titleName)) {
      intent.putExtra(TITLE_TEXT_KEY, titleName);
    }

    // Without a generator no extra is stored, so addFragment adds nothing and the frame stays
    // empty.
    if (generator != null) {
      intent.putExtra(FRAGMENT_GENERATOR_ARGUMENT, generator);
    }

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

  @Override
  public void hideTopBar() {
    View topBar = findViewById(R.id.top_bar);
    if (null != topBar) {
      topBar.setVisibility(View.GONE);
    }
  }

  @Override
  public boolean dispatchKeyEvent(KeyEvent event) {
    // The first listener that handles the event consumes it; if none does, the event goes through
    // normal dispatch.
    for (KeyEventListener keyEventHandler : keyEventHandlerList) {
      if (handleKeyEvent(keyEventHandler, event)) {
        return true;
      }
    }
    return super.dispatchKeyEvent(event);
  }

  @Override
  public void addKeyEventHandler(KeyEventListener keyEventListener) {
    keyEventHandlerList.add(keyEventListener);
  }

  @Override
  public void removeKeyEventHandler(KeyEventListener keyEventListener) {
    keyEventHandlerList.remove(keyEventListener);
  }

  private boolean handleKeyEvent(KeyEventListener keyEventHandler, KeyEvent event) {
    // Null or invisible listeners are skipped. onKey receives the listener's own view along with
    // the event's key code.
    return keyEventHandler != null && keyEventHandler.isVisible() &&
        keyEventHandler.onKey(keyEventHandler.getView(), event.getKeyCode(), event);
  }

  private void addFragment(String title) {
    // The generator is rebuilt by deserializing the intent extra, so everything it holds must
    // itself be serializable.
    SerializableGenerator<Fragment> generator = (SerializableGenerator) getIntent()
        .getSerializableExtra(FRAGMENT_GENERATOR_ARGUMENT);
    Fragment fragment = (generator != null) ? generator.generateSerializable() : null;

    if (fragment != null) {
      if (StringUtil.isNotEmpty(title)) {
        // Reuses the fragment's existing arguments when present, so the title is added alongside
        // them under TITLE_ARGUMENT.
        Bundle arguments = fragment.getArguments() == null ? new Bundle() : fragment.getArguments();
        arguments.putString(TITLE_ARGUMENT, title);
        fragment.setArguments(arguments);
      }

      final FragmentTransaction fragmentTransaction =
          getSupportFragmentManager().beginTransaction();

      fragmentTransaction.add(R.id.generic_set_fragment_frame, fragment);

      fragmentTransaction.commit();
    }
  }

  /**
   * Serializable so that a fragment factory can travel inside an Intent extra in place of the
   * fragment itself.
   */
  public interface SerializableGenerator<T> extends Serializable {
    T generateSerializable();
  }
}
