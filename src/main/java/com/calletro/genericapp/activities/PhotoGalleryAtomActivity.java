/*
 * launchPhotoGalleryActivity packs the entry, feed name and analytics screen name into the intent
 * under the three private keys. onCreate reads them back, titles the screen with a non-empty feed
 * name and adds the gallery fragment into generic_set_fragment_frame, the container that
 * getFragmentContainerID also reports. onResume reads the screen name again for analytics.
 */
package com.calletro.genericapp.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.calletro.analytics.AnalyticsAgentUtil;
import com.calletro.atom.model.APAtomEntry;
import com.calletro.genericapp.R;
import com.calletro.genericapp.activities.base.GenericBaseFragmentActivity;
import com.calletro.genericapp.utils.GenericFragmentUtil;
import com.calletro.util.StringUtil;
import com.calletro.util.ui.APUIUtils;
import com.calletro.zapproot.datatype.NavigationMenuItem;

import java.io.Serializable;

/**
 * Shows the photo gallery of an atom entry (its photos come from the feed the entry points to).
 */
public class PhotoGalleryAtomActivity extends GenericBaseFragmentActivity {

    private static final String ENTRY_KEY = "gallery_entry_key";
    private static final String FEED_NAME_KEY = "atom_feed_name_key";
    private static final String SCREEN_NAME_KEY = "analytics_screen_name";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        APUIUtils.setOrientation(this);
        APUIUtils.hidingStatusBar(this);

        APAtomEntry entry = (APAtomEntry) getIntent().getSerializableExtra(ENTRY_KEY);
        String feedName = getIntent().getStringExtra(FEED_NAME_KEY);
        if (StringUtil.isNotEmpty(feedName)) {
            setTitle(feedName);
        }
        // Only on a fresh start, so the gallery is not added again when the activity is recreated.
        // Without an entry nothing is added and the frame stays empty.
        if (savedInstanceState == null && entry != null) {
            contentConfigurator.addFragment(GenericFragmentUtil.getPhotoGalleryFragment(this, entry, feedName),
                    R.id.generic_set_fragment_frame, false, NavigationMenuItem.Type.HOME);
        }
    }

    @Override
    protected int getContentViewResourceId() {
        return R.layout.generic_set_layout;
    }

    @Override
    public int getFragmentContainerID() {
        return R.id.generic_set_fragment_frame;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so coming back from another screen reports the view again. The
        // screen name is null if the launcher passed none.
        AnalyticsAgentUtil.setScreenView("ATOM Photo Gallery", getIntent().getStringExtra(SCREEN_NAME_KEY));
    }

    /**
     * Opens the gallery of the entry (an APAtomEntry).
     */
    public static void launchPhotoGalleryActivity(Context context, Serializable entry, String atomFeedName,
                                                  String analyticsScreenName) {
        Intent intent = new Intent(context, PhotoGalleryAtomActivity.class);
        // Stored as Serializable, but onCreate casts it back to APAtomEntry, so any other type
        // fails there.
        intent.putExtra(ENTRY_KEY, entry);
        intent.putExtra(FEED_NAME_KEY, atomFeedName);
        intent.putExtra(SCREEN_NAME_KEY, analyticsScreenName);
        // An activity starts the gallery for result with request code 336. Any other context
        // cannot receive a result and needs FLAG_ACTIVITY_NEW_TASK to start an activity at all.
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, 336);
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }
}
