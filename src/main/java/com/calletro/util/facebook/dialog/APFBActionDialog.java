/*
 * Shows a confirm dialog for an FBShare and, once the user confirms, publishes its description,
 * link and picture to the user's own feed ("me") through APPostToFeedRequest. The cancel button
 * and a back-key cancel both reach listener.onCancel through the dialog's cancel listener. The
 * request's result goes to onSuccess and its exception to onError.
 */
package com.calletro.util.facebook.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.calletro.util.StringUtil;
import com.calletro.util.asynctask.AsyncTaskListener;
import com.calletro.util.facebook.listeners.FBActionListener;
import com.calletro.util.facebook.model.FBModel;
import com.calletro.util.facebook.share.model.FBShare;
import com.calletro.util.facebooksdk.loader.APPostToFeedRequest;

/**
 * Asks the user to confirm an action and then publishes it on the user's own feed through the
 * Graph API, without an editor. The listener gets the created post, the error, or the cancel.
 */
public class APFBActionDialog {

    private final Activity activity;
    private final FBActionListener listener;

    public APFBActionDialog(Activity activity, FBActionListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    /**
     * Shows the action's name and text with post and cancel buttons.
     */
    public void displayDialog(final FBShare action) {
        new AlertDialog.Builder(activity)
                .setTitle(action.getName())
                .setMessage(action.getDescription())
                .setPositiveButton(StringUtil.getTextFromKey("facebook_action_post"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The post button only dismisses the dialog, so onCancel is not called on
                        // this path.
                        post(action);
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // cancel() rather than dismiss() runs the OnCancelListener, so this button
                        // reports the same way as the back key.
                        dialog.cancel();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        listener.onCancel();
                    }
                })
                .show();
    }

    private void post(FBShare action) {
        // The action's name is only shown as the dialog title and is not passed to the request.
        new APPostToFeedRequest("me", action.getDescription(), null, null, action.getLink(),
                action.getPicture(), new AsyncTaskListener<FBModel>() {
            @Override
            public void onTaskStart() {
            }

            @Override
            public void onTaskComplete(FBModel result) {
                listener.onSuccess(result);
            }

            @Override
            public void handleException(Exception e) {
                listener.onError(e);
            }
        }).doQuery();
    }
}
