/*
 * Shows a TV screen for a model passed in the launch intent. onCreate sets the layout and asks the
 * shared TvScreensManager to prepare screen data, passing this activity as the listener. The
 * manager calls back onScreenRootDataLoaded and onScreenPrepared. onScreenPrepared picks a grid or
 * detail-rows fragment by the number of UI components and places it in content_frame, with the
 * screen and model as its arguments. lunchZappTvActivity is the entry point that builds the intent
 * with the model extra.
 */
package com.calletro.genericapp.androidTv.views;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import androidx.leanback.widget.Presenter;
import android.support.v4.app.ActivityOptionsCompat;
import android.view.ViewGroup;

import com.calletro.genericapp.R;
import com.calletro.genericapp.androidTv.TvScreensManager;
import com.calletro.genericapp.androidTv.TvZappScreen;
import com.calletro.genericapp.androidTv.interfaces.ZappScreenTvMannagerListener;
import com.calletro.genericapp.androidTv.presenters.APDetailsPresenter;
import com.calletro.model.APModel;
import com.calletro.util.OSUtil;

public class ZappTvActivity extends Activity implements ZappScreenTvMannagerListener{
    public static final String ZAPP_SCREEN_KEY = "zapp_screen";
    public static final String DATA_MODEL_KEY = "data_model";
    APDetailsPresenter detailsCardPresenter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getContentViewResourceId());

        // The cast assumes the extra is an APModel; the value is null when the intent lacks it.
        APModel dataModel = (APModel) getIntent().getSerializableExtra(DATA_MODEL_KEY);

        TvScreensManager.getInstance().prepareScreenData(dataModel, this);
    }

    private int getContentViewResourceId() {
        return OSUtil.getLayoutResourceIdentifier("zapp_tv_browes_activity");
    }

    @Override
    public void onScreenPrepared(TvZappScreen zappScreen) {
        getIntent().getExtras().putSerializable(ZAPP_SCREEN_KEY, zappScreen);
        APModel dataModel = (APModel) getIntent().getExtras().getSerializable(DATA_MODEL_KEY);

        Fragment fragment = null;

        // Exactly two UI components select the grid layout; any other count, including zero or
        // one, goes to the detail-rows fragment.
        if (zappScreen.uiComponents.size() == 2) {
            fragment = new ZappGridFragment();
        } else {
            fragment = new ZappDetailRowsFragment();
        }

            // A fresh Bundle carries both the screen and the model, so the fragment reads them
            // from its own arguments rather than from the activity.
            Bundle extras = new Bundle();
            extras.putSerializable(ZAPP_SCREEN_KEY, zappScreen);
            extras.putSerializable(DATA_MODEL_KEY, dataModel);

            fragment.setArguments(extras);

            // replace swaps out whatever fragment already sits in content_frame, so a repeated
            // callback leaves only the newer fragment shown.
            getFragmentManager().beginTransaction()
                    .replace(R.id.content_frame, fragment).commit();
    }

    /**
     * Builds a header card: the presenter creates a view holder inside header_container, its view
     * is added there, and then the model is bound to it.
     */
    private void setupDetailView(TvZappScreen.ZappUiComponent component, APModel dataModel) {
        detailsCardPresenter = new APDetailsPresenter(component);

        ViewGroup container = (ViewGroup)findViewById(R.id.header_container);

        Presenter.ViewHolder holder = detailsCardPresenter.onCreateViewHolder(container);
        container.addView(holder.view);

        detailsCardPresenter.onBindViewHolder(holder, dataModel);
    }

    @Override
    public void onScreenRootDataLoaded(APModel dataModel) {
        // Putting the loaded model back into the intent makes it readable later under
        // DATA_MODEL_KEY, as onScreenPrepared does.
        getIntent().putExtra(DATA_MODEL_KEY, dataModel);
    }

    /**
     * The model is put into the intent extras, so onCreate can read it back
     * under DATA_MODEL_KEY.
     */
    public static void lunchZappTvActivity(Activity context, APModel dataModel) {
        Intent intent = new Intent(context, ZappTvActivity.class);
        // Scene-transition options travel as the start bundle, separate from the intent extras
        // that carry the model.
        Bundle extras = ActivityOptionsCompat.makeSceneTransitionAnimation(context).toBundle();
        intent.putExtra(ZappTvActivity.DATA_MODEL_KEY, dataModel);

        context.startActivity(intent, extras);
    }
}
