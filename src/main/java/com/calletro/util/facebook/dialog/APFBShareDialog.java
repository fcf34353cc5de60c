package com.calletro.util.facebook.dialog;

import android.app.Activity;
import android.os.Bundle;

import com.calletro.util.APLogger;
import com.calletro.util.StringUtil;
import com.calletro.util.facebook.listeners.FBActionListener;
import com.calletro.util.facebook.model.FBModel;
import com.calletro.util.facebook.share.model.FBShare;
import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.internal.WebDialog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Facebook's feed dialog, filled from an FBShare, in which the user edits and publishes the post.
 * The listener gets the published post (its id), the error, or the cancel.
 */
public class APFBShareDialog {

    private static final String TAG = APFBShareDialog.class.getSimpleName();

    private final Activity activity;
    private final FBActionListener listener;

    public APFBShareDialog(Activity activity, FBActionListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    /**
     * Opens the dialog with the share's link, name, description and picture; empty ones are left
     * out.
     */
    public void displayDialog(FBShare share) {
        Bundle params = new Bundle();
        putIfNotEmpty(params, "link", share.getLink());
        putIfNotEmpty(params, "name", share.getName());
        putIfNotEmpty(params, "description", share.getDescription());
        putIfNotEmpty(params, "picture", share.getPicture());

        WebDialog dialog = new WebDialog.Builder(activity, "feed", params)
                .setOnCompleteListener(new WebDialog.OnCompleteListener() {
                    @Override
                    public void onComplete(Bundle values, FacebookException error) {
                        handleResult(values, error);
                    }
                }).build();
        dialog.show();
    }

    /**
     * A post id means published; no post id or a cancel exception means the user closed the
     * dialog.
     */
    private void handleResult(Bundle values, FacebookException error) {
        if (error instanceof FacebookOperationCanceledException) {
            listener.onCancel();
        } else if (error != null) {
            APLogger.error(TAG, "share failed: " + error.getMessage());
            listener.onError(error);
        } else if (values == null || StringUtil.isEmpty(values.getString("post_id"))) {
            listener.onCancel();
        } else {
            try {
                JSONObject post = new JSONObject();
                post.put("id", values.getString("post_id"));
                listener.onSuccess(new FBModel(post));
            } catch (JSONException e) {
                listener.onError(e);
            }
        }
    }

    private static void putIfNotEmpty(Bundle params, String key, String value) {
        if (!StringUtil.isEmpty(value)) {
            params.putString(key, value);
        }
    }
}
