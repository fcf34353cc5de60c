/*
 * Base for JSON loaders: a subclass sets queryUrl, usually through prepareQueryURL, and implements
 * getBean and handleLoadResult. loadBean calls onTaskStart and builds an observable that runs the
 * request on an io thread and maps the body through fromJson on the main thread. The parsed loader
 * then goes to handleLoadResult, and getBean is reported to the listener. Any error becomes a
 * handleException call. By default fromJson deserializes the body into the concrete subclass, and
 * the fields declared here are marked transient.
 */
package com.calletro.loader.json;

import com.calletro.loader.APLoaderRequestsHelper;
import com.calletro.loader.json.interactors.APLoaderObservableImpl;
import com.calletro.model.APModel;
import com.calletro.util.APLogger;
import com.calletro.util.AppData;
import com.calletro.util.OSUtil;
import com.calletro.util.StringUtil;
import com.calletro.util.asynctask.AsyncTaskListener;
import com.calletro.util.serialization.SerializationUtils;

import java.util.HashMap;
import java.util.Map;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public abstract class APLoader {
    /**
     * Set to the concrete class's simple name only by the listener constructors; the no-arg
     * constructor leaves it null.
     */
    protected transient String TAG;

    protected transient APModel bean;

    protected transient AsyncTaskListener asyncTaskListener;

    protected transient String queryUrl;

    protected transient Map<String,String> headers = new HashMap<String, String>();

    /**
     * Set only through the three-argument constructor and passed to APLoaderObservableImpl.
     */
    private transient boolean doPost = false;

    protected String prepareQueryURL(String url, Map<String, String> data){
        return prepareQueryURL(TAG, url, data, this);
    }

    public static String prepareQueryURL(String TAG, String url, Map<String, String> data, APLoader loader) {
        return prepareQueryURL(TAG, url, data, false, loader);
    }

    /**
     * When singed is true, the data, the URL and the loader go through
     * APLoaderRequestsHelper.signRequestParams before being formatted. Otherwise the data is
     * formatted by prepareUrlParams alone.
     */
    public static String prepareQueryURL(String TAG, String url, Map<String, String> data, boolean singed, APLoader loader) {
        String result = null;

        if(singed) {
            result = prepareUrlWithRequestSignatureParams(url, data, loader);
        } else {
            result = prepareUrlWithoutRqeustSigning(url, data);
        }

        APLogger.debug(TAG, "prepareQueryURL " + result);
        return result;
    }

    private static String prepareUrlWithRequestSignatureParams(String url, Map<String, String> data, APLoader loader) {
        StringBuffer result = new StringBuffer(url);
        String params = APLoaderRequestsHelper.prepareUrlParamsWithoutEncoding(APLoaderRequestsHelper.signRequestParams(url, data,loader));
        // A "?" is appended whatever the parameter string turns out to be.
        result.append("?").append(params);
        return result.toString();
    }

    private static String prepareUrlWithoutRqeustSigning(String url, Map<String, String> data) {
        StringBuffer result = new StringBuffer(url);
        String params = APLoaderRequestsHelper.prepareUrlParams(data);
        result.append("?").append(params);
        return result.toString();
    }

    public APLoader() {

    }

    public APLoader(AsyncTaskListener asyncTaskListener) {
        TAG = getClass().getSimpleName();
        this.asyncTaskListener = asyncTaskListener;
    }

    public APLoader(AsyncTaskListener asyncTaskListener, boolean doPost) {
        this(asyncTaskListener);
        this.doPost = doPost;
    }

    public void loadBean() {
        // Requires a non-null listener, because onTaskStart fires before the request is even
        // built.
        asyncTaskListener.onTaskStart();
        Observable<APLoader> observable = getLoaderObservable();
        loadBean(observable);
    }

    /**
     * Works with any observable of loaders. On success, handleLoadResult runs before
     * onTaskComplete, so getBean already returns the new result.
     */
    void loadBean(Observable<APLoader> loaderObservable) {
        loaderObservable
                .subscribe(
                        new Action1<APLoader>() {
                            @Override
                            public void call(APLoader loader) {
                                onLoaded(loader);
                            }

                            public void onLoaded(APLoader loader) {
                                APLoader.this.handleLoadResult(loader);
                                asyncTaskListener.onTaskComplete(APLoader.this.getBean());
                            }

                        },

                        new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                onError(throwable);
                            }

                            public void onError(Throwable error) {
                                // A Throwable that is not an Exception, such as an Error, is
                                // wrapped so the listener always receives an Exception.
                                asyncTaskListener.handleException(error instanceof Exception ? (Exception) error : new Exception(error));
                            }

                        }

                );
    }

    public Observable<APLoader> getLoaderObservable() {
        // The request runs on Schedulers.io(). fromJson is mapped after observeOn, so parsing and
        // the listener callbacks both run on the main thread.
        Observable<APLoader> loaderObservable = new APLoaderObservableImpl(doPost, queryUrl, headers)
                .execute()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(new Func1<String, APLoader>() {
                    @Override
                    public APLoader call(String jsonString) {
                        return fromJson(jsonString);
                    }
                });
        return loaderObservable;
    }

    /**
     * Subclasses override this when the response shape differs from the class, for example a JSON
     * array or an interface-typed field.
     */
    protected APLoader fromJson(String jsonString) {
        return SerializationUtils.fromJson(jsonString, getClass());
    }

    public abstract APModel getBean();

    protected abstract void handleLoadResult(APLoader loader);

    /**
     * Removes a trailing "android" from the alternativeBundleId property, so "com.foo.android"
     * becomes "com.foo." with the dot kept. An empty property falls back to the package name.
     */
    protected static String getAISBundleId() {
        String alternativeBundleId = AppData.getProperty("alternativeBundleId");
        String result;

        if(StringUtil.isEmpty(alternativeBundleId)){
            result = OSUtil.getPackageName();
        } else {
            if(alternativeBundleId.endsWith("android"))
            {
                result = alternativeBundleId.substring(0, alternativeBundleId.length() - "android".length());
            } else {
                result = alternativeBundleId;
            }
        }

        return  result;
    }
}
