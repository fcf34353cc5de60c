/*
 * Full-screen player activity: it reads a serialized playable from its launching intent, asks a
 * PlayerLoader built around itself to load it, and when the loader reports the item, puts a video
 * surface fragment and a consumption fragment into the same container. As the loader's callback
 * host it supplies the playable and its model id, and shows an error dialog whose button closes
 * the activity. The static launcher starts it with a scene-transition options bundle that also
 * carries the playable as an extra.
 */
package com.calletro.genericapp.androidTv.media;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityOptionsCompat;

import com.calletro.controller.PlayerLoader;
import com.calletro.genericapp.R;
import com.calletro.model.APModel;
import com.calletro.player.PlayerLoaderI;
import com.calletro.plugin_manager.playersmanager.Playable;
import com.calletro.util.StringUtil;

public class TvVideoActivity extends Activity implements PlayerLoaderI {
    public static final String TAG = "VideoExampleActivity";
    public static final String PLAYABLE_ITEM_KEY = "playable_item";
    protected PlayerLoader loader;
    Playable playable;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_example);

        // Read under the same key the static launcher writes into the extras bundle.
        playable = (Playable) getIntent().getSerializableExtra(PLAYABLE_ITEM_KEY);

        loadPlayable();
    }


    private void loadPlayable() {
        // The loader calls back into this activity for the item id, the playable, onItemLoaded and
        // error reporting.
        loader = new PlayerLoader(this);
        loader.loadItem();
    }

    @Override
    public String getItemId() {
        return getCalletroModelID();
    }

    private String getCalletroModelID()
    {
        // A playable that is not a model yields a null id.
        return (playable instanceof APModel)? ((APModel)playable).getId():null;
    }

    @Override
    public Playable getPlayable() {
        return playable;
    }


    @Override
    public void onItemLoaded(Playable pPlayable) {
        setFragment(pPlayable);
    }

    @Override
    public void showMediaErroDialog() {
        // Posting to the UI thread lets this be called from any thread; the dialog is skipped once
        // the activity is finishing.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isFinishing()) {
                    return;
                }
                new AlertDialog.Builder(TvVideoActivity.this)
                        .setMessage(StringUtil.getTextFromKey("player_media_error"))
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        })
                        .show();
            }
        });
    }


    private void setFragment(Playable pPlayable) {
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        Fragment videoSurface;
        videoSurface = new VideoSurfaceFragment();
        // replace empties the container first, then the second transaction adds the consumption
        // fragment into the same container on top of the surface.
        ft.replace(R.id.videoFragment, videoSurface, "VideoSurfaceFragment");
        ft.commit();

        Fragment mediaConsumption;
        mediaConsumption = new VideoConsumptionFragment();
        Bundle arguments = new Bundle();
        // The consumption fragment gets the playable handed back by the loader, not the field read
        // from the intent.
        arguments.putSerializable(PLAYABLE_ITEM_KEY, pPlayable);
        mediaConsumption.setArguments(arguments);

        ft = getFragmentManager().beginTransaction();
        ft.add(R.id.videoFragment, mediaConsumption, "VideoConsumptionFragment");
        ft.commit();
    }


    public static void lunchVideoActivity(Context context,
                                          Playable                  pPlayable) {
        // A context that is not an activity starts nothing, because the transition options need an
        // activity.
        if (context instanceof Activity) {
            Intent intent = new Intent(context, TvVideoActivity.class);
            Bundle mBundle =
                    ActivityOptionsCompat.makeSceneTransitionAnimation((Activity) context).toBundle();
            mBundle.putSerializable(PLAYABLE_ITEM_KEY, pPlayable);
            intent.putExtras(mBundle);
            context.startActivity(intent);
        }
    }

}
