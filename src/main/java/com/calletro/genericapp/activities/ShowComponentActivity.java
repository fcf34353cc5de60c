/*
 * Opens a show screen from intent extras and fills it with the show fragment that
 * GenericFragmentUtil builds. The static launchers write the extras under the private keys below,
 * and onCreate and onShowContentLoaded read them back under the same keys, so the keys must match
 * on both sides. The title can be set twice: once from the name extra in onCreate, and once more
 * from the loaded category, but only while that extra is empty.
 */
package com.calletro.genericapp.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.calletro.genericapp.R;
import com.calletro.genericapp.activities.base.GenericBaseFragmentActivity;
import com.calletro.genericapp.utils.GenericFragmentUtil;
import com.calletro.model.APCategory;
import com.calletro.util.StringUtil;
import com.calletro.util.ui.APUIUtils;
import com.calletro.zapproot.datatype.NavigationMenuItem;

/**
 * Shows one show (a show category) in the show fragment of the configured flavor. The title is
 * the show name, or the loaded category's name when no name was given.
 */
public class ShowComponentActivity extends GenericBaseFragmentActivity {

    /**
     * SCREEN_NAME_KEY has the same value as the key SubCategoryActivity uses for the analytics
     * screen name.
     */
    private static final String SHOW_NAME_KEY = "show_name_key";
    private static final String SHOW_ID_KEY = "show_id_key";
    private static final String SHOW_COLOR_KEY = "show_color_key";
    private static final String SCREEN_NAME_KEY = "analytics_screen_name";
    private static final String SHOW_EXTERNAL_ID_KEY = "show_external_id_key";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        APUIUtils.setOrientation(this);
        APUIUtils.hidingStatusBar(this);

        Intent intent = getIntent();
        String showName = intent.getStringExtra(SHOW_NAME_KEY);
        // A missing or empty name leaves the default title in place until onShowContentLoaded sets
        // the category's name.
        if (StringUtil.isNotEmpty(showName)) {
            setTitle(showName);
        }

        // Only on a fresh start. After recreation the fragment manager restores the earlier
        // fragment, so adding one here again would put a second show fragment in the frame.
        if (savedInstanceState == null) {
            // Each extra is passed as read. An absent extra arrives as null, and that includes the
            // external id when the five-argument launcher was used.
            Fragment fragment = GenericFragmentUtil.getShowFragment(this,
                    intent.getStringExtra(SHOW_ID_KEY),
                    showName,
                    intent.getStringExtra(SHOW_COLOR_KEY),
                    intent.getStringExtra(SCREEN_NAME_KEY),
                    intent.getStringExtra(SHOW_EXTERNAL_ID_KEY));
            // Passing false keeps the fragment off the back stack, so back leaves the activity
            // instead of emptying the frame. The container is the same id that
            // getFragmentContainerID returns.
            contentConfigurator.addFragment(fragment, R.id.show_fragment_frame, false, NavigationMenuItem.Type.SHOW);
        }
    }

    @Override
    protected int getContentViewResourceId() {
        return R.layout.show_component_layout;
    }

    @Override
    public int getFragmentContainerID() {
        return R.id.show_fragment_frame;
    }

    /**
     * Called by the show fragment when the show category was loaded.
     */
    public void onShowContentLoaded(APCategory category) {
        // The extra is read again on each call rather than cached. For example, when launched with
        // name "" the category's name becomes the title, and when launched with "News" the title
        // stays "News".
        if (category != null && StringUtil.isEmpty(getIntent().getStringExtra(SHOW_NAME_KEY))) {
            setTitle(category.getName());
        }
    }

    public static void launchComponentCategoryActivity(Context context, String showName, String showId,
                                                       String showColor, String analyticsScreenName) {
        // Delegates with a null external id.
        launchComponentCategoryActivity(context, showName, showId, showColor, analyticsScreenName, null);
    }

    /**
     * Opens the show. Started for a result (request code 336) from an activity.
     */
    public static void launchComponentCategoryActivity(Context context, String showName, String showId,
                                                       String showColor, String analyticsScreenName,
                                                       String showExternalId) {
        // createShowActivityIntent does not write the external id, so it is added here. An intent
        // taken directly from createShowActivityIntent carries none.
        Intent intent = createShowActivityIntent(context, showName, showId, showColor, analyticsScreenName);
        intent.putExtra(SHOW_EXTERNAL_ID_KEY, showExternalId);
        // From an activity, the result comes back to that activity's onActivityResult with request
        // code 336. Any other context has no task to start in, so FLAG_ACTIVITY_NEW_TASK is
        // required there and no result is returned.
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, 336);
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /**
     * The intent that opens the given show.
     */
    public static Intent createShowActivityIntent(Context context, String showName, String showId,
                                                  String showColor, String analyticsScreenName) {
        // Null arguments are stored as null extras and read back as null by onCreate.
        Intent intent = new Intent(context, ShowComponentActivity.class);
        intent.putExtra(SHOW_NAME_KEY, showName);
        intent.putExtra(SHOW_ID_KEY, showId);
        intent.putExtra(SHOW_COLOR_KEY, showColor);
        intent.putExtra(SCREEN_NAME_KEY, analyticsScreenName);
        return intent;
    }
}
