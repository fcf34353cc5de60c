/*
 * Hosts the EPG fragment obtained from GenericMainFragmentActivity in the generic set frame. An
 * optional title from the intent is applied both to the activity and to the fragment's
 * TITLE_ARGUMENT argument. Broker events are passed on to the shared GenericBaseActivityBehaviour
 * handler. launchGenericEPGActivity puts the title only when it is non-empty, which matches the
 * empty check in onCreate.
 */
package com.calletro.genericapp.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.calletro.genericapp.R;
import com.calletro.genericapp.activities.base.GenericBaseActivityBehaviour;
import com.calletro.genericapp.activities.base.GenericBaseFragmentActivity;
import com.calletro.msgbroker.listeners.IAPBrokerListener;
import com.calletro.util.StringUtil;
import com.calletro.util.ui.APUIUtils;

public class GenericEPGFragmentActivity extends GenericBaseFragmentActivity implements IAPBrokerListener{

    public static final String TITLE_ARGUMENT = "title";
    /**
     * Private intent extra key, so only launchGenericEPGActivity in this class writes it.
     */
    private static String TITLE_TEXT_KEY = "titlebar_text_key";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        APUIUtils.hidingStatusBar(this);
        APUIUtils.setOrientation(this);

        Intent intent = getIntent();
        String title = intent.getStringExtra(TITLE_TEXT_KEY);
        // A fragment is obtained on every creation, but it is added only when savedInstanceState
        // is null. On recreation it goes unused, and the fragment manager restores the earlier
        // one.
        Fragment fragment = GenericMainFragmentActivity.getEPGFragment();
        if(!StringUtil.isEmpty(title)) {
            setTitle(title);
            // The title is merged into any existing arguments instead of replacing them, which
            // keeps arguments the fragment already carries.
            Bundle arguments = fragment.getArguments();
            if(arguments == null) {
                arguments = new Bundle();
            }
            arguments.putString(TITLE_ARGUMENT, title);
            fragment.setArguments(arguments);
        }
        if(savedInstanceState == null) {
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ft.add(R.id.generic_set_fragment_frame, fragment);
            ft.commit();
        }
    }

    @Override
    protected int getContentViewResourceId() {
        return R.layout.generic_set_layout;
    }

    @Override
    protected boolean shouldUseDefaultBanner() {
        // This screen always uses the base class's default banner.
        return true;
    }

    @Override
    public void onBrokerEventOccurred(Integer eventId, Object extraDataObject) {
        GenericBaseActivityBehaviour.handleBrokerEvents(this,eventId, extraDataObject);

    }

    public static void launchGenericEPGActivity(Context context, String title){
        final Intent intent =
                new Intent(context, GenericEPGFragmentActivity.class);

        if(StringUtil.isNotEmpty(title)) {
            intent.putExtra(TITLE_TEXT_KEY,title);
        }

        // The first two branches make the same call. A non-Activity context needs
        // FLAG_ACTIVITY_NEW_TASK and gets no result back.
        if (context instanceof GenericEPGFragmentActivity) {
            ((GenericEPGFragmentActivity)context).startActivityForResult(intent, 336);
        } else if(context instanceof Activity) {
            ((Activity)context).startActivityForResult(intent, 336);
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    @Override
    public int getFragmentContainerID() {
        return R.id.generic_set_fragment_frame;
    }
}
