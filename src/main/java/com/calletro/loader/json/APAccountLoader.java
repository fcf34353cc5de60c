/*
 * Loads an account only after app metadata has arrived, so localization strings and an analytics
 * id are in place before the account request runs. loadBean starts loadZapp, whose success path
 * stores the strings, sets the analytics id and calls loadAIS. When an identity-service UUID
 * already exists, loadAIS opens a session and sends the account request at once. Otherwise it
 * posts a UUID request, and that request's listener sends the account request and then opens the
 * session. The parsed account reaches the account field through handleLoadResult, and session
 * failures reach the caller only when the server answers 403.
 */
package com.calletro.loader.json;

import android.net.Uri;

import com.calletro.app.CustomApplication;
import com.calletro.identityservice.AISUtil;
import com.calletro.identityservice.exception.APDeviceNotRegisteredExcpetion;
import com.calletro.identityservice.loader.APUUIDCreateRequest;
import com.calletro.identityservice.model.APCreateSessionResponse;
import com.calletro.identityservice.model.APUUIDCreateResponse;
import com.calletro.loader.APLoaderRequestsHelper;
import com.calletro.model.APAccount;
import com.calletro.model.APModel;
import com.calletro.util.APLogger;
import com.calletro.util.AnalyticsStorage.AnalyticsStorage;
import com.calletro.util.AppData;
import com.calletro.util.OSUtil;
import com.calletro.util.asynctask.AsyncTaskListener;
import com.calletro.util.exception.APException;
import com.calletro.zapp.loader.AppMetaDataLoader;
import com.calletro.zapp.model.APAppMetaData;

import java.util.HashMap;
import java.util.Map;

import rx.functions.Action1;

public class APAccountLoader extends APLoader {

    /**
     * Becomes the last path segment, with ".json" appended; only the listener constructor sets it.
     */
    protected String accountId;

    /**
     * handleLoadResult copies the parsed account here, so it stays null until a request completes.
     */
    public APAccount account;

    /**
     * Both constructors fill this through the application's analytics component; setAnalyticUserId
     * reads it.
     */
    AnalyticsStorage analyticsStorage;

    /**
     * Only injects analyticsStorage; APLoader's no-arg constructor sets neither TAG nor a
     * listener.
     */
    public APAccountLoader() {
        ((CustomApplication) CustomApplication.getAppContext())
                .getAnalyticsStorageComponent()
                .inject(this);
    }
    /**
     * This listener gets onTaskStart and onTaskComplete from APLoader.loadBean, plus errors from
     * the metadata, UUID and session steps.
     */
    public APAccountLoader(AsyncTaskListener asyncTaskListener, String accountId) {
        super(asyncTaskListener);
        this.accountId = accountId;

        ((CustomApplication) CustomApplication.getAppContext())
                .getAnalyticsStorageComponent()
                .inject(this);
    }

    protected void prepareQueryURL() {

        Uri.Builder builder = new Uri.Builder();
        builder.scheme(APLoaderRequestsHelper.getUriScheme()).encodedAuthority(APLoaderRequestsHelper.getUriAuthority())
                .appendPath("v12").appendPath("accounts").appendPath(accountId + ".json");

        queryUrl = builder.build().toString();

        APLogger.debug(TAG, "Url " + queryUrl);

        Map<String,String> params = new HashMap<>(1);
        // Concatenating with "" turns the boolean into "true" or "false".
        params.put("include_voucher_templates", "" + AppData.getBooleanProperty("loadAccountWithVoucherParams"));
        queryUrl = super.prepareQueryURL(queryUrl, params);
    }

    @Override
    public void loadBean() {
        // Replaces the direct request with the metadata-first chain; loadAIS or the UUID listener
        // later runs the real request through APAccountLoader.super.loadBean.
        loadZapp();
    }

    @Override
    public APModel getBean() {
        return this.account;
    }

    @Override
    protected void handleLoadResult(APLoader loader) {
        // loader is the object that fromJson built from the response, here the JSON deserialized
        // into this class, so its getBean returns its own account field.
        this.account = (APAccount) loader.getBean();
    }

    protected void openSession(){
        // Success is ignored; AISSessionCreationListener only reacts to failures.
        AISUtil.createSessionFromDeviceId(CustomApplication.getAppContext(), AppData.getProperty("bucketId"), new AISSessionCreationListener());
    }

    /**
     * An id that already exists is kept. Otherwise the identity-service UUID is preferred and the
     * device identifier is the fallback.
     */
    private void setAnalyticUserId() {
        if(!analyticsStorage.hasID()) {
            if (AISUtil.hasUUID(CustomApplication.getAppContext())) {
                analyticsStorage.setID(AISUtil.getUUID());
            }
            else {
                analyticsStorage.setID(OSUtil.getDeviceIdentifier(CustomApplication.getAppContext()));
            }
        }
    }

    /**
     * With a UUID, the session is opened before the URL is prepared and the request started;
     * without one, both steps wait for AISUUIDCreationListener. setAppRunning is called in both
     * branches.
     */
    private void loadAIS() {
        if (AISUtil.hasUUID(CustomApplication.getAppContext())) {
            openSession();
            prepareQueryURL();
            // The qualified super call reaches APLoader.loadBean directly, because this class's
            // own loadBean would restart the metadata chain.
            APAccountLoader.super.loadBean();
        } else {
            new APUUIDCreateRequest(CustomApplication.getAppContext(), new AISUUIDCreationListener(), AppData.getProperty("bucketId")).post();
        }
        AppData.setAppRunning();
    }

    private void loadZapp() {

            // The first action stores the localization strings and continues. The error action
            // either stops or continues as if the metadata had loaded.
            new AppMetaDataLoader(createMetaData()).load().subscribe(
                    // On Next
                    new Action1<Map>() {
                        @Override
                        public void call(Map stringMap) {
                            handleLocalization(stringMap);
                        }

                        public void handleLocalization(Map<String, String> localizationStrings) {
                           // The received map is copied into a new HashMap before AppData stores
                           // it.
                           AppData.setLocalizationStrings(new HashMap<String, String>(localizationStrings));
                            setAnalyticUserId();
                           loadAIS();
                        }

                    },

                    // On Error
                    new Action1<Throwable>() {
                        @Override
                        public void call(Throwable error) {
                            handleError(error);
                        }

                        public void handleError(Throwable error) {
                            // Legacy apps ignore the error and go on without the zapp data
                            if (!AppData.isLegacyApp()) {
                                // Non-legacy apps stop here: the error is wrapped, and neither the
                                // analytics id nor the account request is set up.
                                asyncTaskListener.handleException(new Exception(error));
                                return;
                            }

                            setAnalyticUserId();
                            loadAIS();
                        }

                    }
            );

    }

    /**
     * The metadata request is built from the bundle id, the store, the app version and a language.
     * The language comes from OSUtil.reverseJavaLocale only when AppData has a locale; otherwise
     * it is "en".
     */
    public static APAppMetaData createMetaData() {
        String version = OSUtil.getZappAppVersion();

        APAppMetaData apAppMetaData = new APAppMetaData();
        apAppMetaData.setBundle_identifier(OSUtil.getBundleId());
        apAppMetaData.setStore(AppData.getApplicationStore().getZappStore());
        apAppMetaData.setVersion(version);
        apAppMetaData.setLanguage(AppData.getLocale() != null ? OSUtil.reverseJavaLocale() : "en");
        return apAppMetaData;
    }

    /**
     * Handles the posted UUID request; its errors go straight to the caller's listener.
     */
    protected class AISUUIDCreationListener implements AsyncTaskListener<APUUIDCreateResponse> {
        @Override
        public void onTaskStart() {

        }

        @Override
        public void handleException(Exception e) {
            asyncTaskListener.handleException(e);
        }

        @Override
        public void onTaskComplete(APUUIDCreateResponse result) {
            // The order differs from loadAIS: here the account request starts before the session
            // is opened.
            prepareQueryURL();
            APAccountLoader.super.loadBean();
            openSession();

        }
    }

    protected class AISSessionCreationListener implements AsyncTaskListener<APCreateSessionResponse> {
        @Override
        public void onTaskStart() {

        }

        @Override
        public void handleException(Exception e) {
            // Only a connection failure with status 403 is reported, as
            // APDeviceNotRegisteredExcpetion; every other session error is dropped silently.
            if ((e instanceof APException.APConnectionException) && (((APException.APConnectionException) e).getStatusCode() == 403)){
                asyncTaskListener.handleException(new APDeviceNotRegisteredExcpetion());
            }

        }

        /**
         * A created session needs no follow-up here, because the account request is started
         * separately.
         */
        @Override
        public void onTaskComplete(APCreateSessionResponse result) {

        }
    }
}
