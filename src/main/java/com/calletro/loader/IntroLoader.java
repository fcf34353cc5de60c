package com.calletro.loader;

import com.calletro.activities.base.AppIntroActivity;
import com.calletro.loader.json.APAccountLoader;
import com.calletro.model.APAccount;
import com.calletro.model.APModel;
import com.calletro.util.APLogger;
import com.calletro.util.AppData;
import com.calletro.util.asynctask.AsyncTaskListener;
import com.calletro.util.push.PushUtil;

/**
 * Loads the app's core data for the intro screen: the account (with the app metadata and the
 * identity service session before it). The loaded account is kept in AppData and starts the push
 * SDK it names; then the intro is told that the core data is loaded, or why it failed.
 */
public class IntroLoader {

    private static final String TAG = IntroLoader.class.getSimpleName();

    private final AppIntroActivity activity;

    private boolean cancelled = false;

    public IntroLoader(AppIntroActivity activity) {
        this.activity = activity;
    }

    /**
     * Loads the account of the "accountId" property.
     */
    public void load() {
        cancelled = false;
        new APAccountLoader(new AsyncTaskListener<APModel>() {
            @Override
            public void onTaskStart() {
            }

            @Override
            public void onTaskComplete(APModel result) {
                if (cancelled) {
                    return;
                }
                APAccount account = (APAccount) result;
                if (account == null) {
                    activity.onApplicationDataLoadFailed(new Exception("The account " + AppData.getProperty("accountId") + " was not found"));
                    return;
                }
                AppData.setAPAccount(account);
                PushUtil.initPushData(account);
                activity.onCoreDataLoaded();
            }

            @Override
            public void handleException(Exception e) {
                APLogger.error(TAG, "loading the account failed", e);
                if (!cancelled) {
                    activity.onApplicationDataLoadFailed(e);
                }
            }
        }, AppData.getProperty("accountId")).loadBean();
    }

    /**
     * Results that arrive after this are dropped (the intro screen is gone).
     */
    public void cancel() {
        cancelled = true;
    }
}
