/*
 * Gives scripts an XMLHttpRequest global backed by Java HTTP calls. Constructing one runs
 * XMLHttpRequest(), which adds open, copies withCredentials and reports readyState 0. open records
 * the method, URL and async flag, resets the headers to a single Referer entry, and adds send and
 * setRequestHeader. send is a RequestSender, which makes the request and then calls
 * deliverOkResponse or onError. These set fields on the script object and call its
 * onreadystatechange, onload or onerror. One bridge instance serves every request object, so its
 * fields always describe the latest open.
 */
package com.calletro.jspipes;

import com.calletro.util.APLogger;

import java.lang.reflect.Method;
import java.util.HashMap;

import org.liquidplayer.javascript.JSContext;
import org.liquidplayer.javascript.JSError;
import org.liquidplayer.javascript.JSFunction;
import org.liquidplayer.javascript.JSObject;
import org.liquidplayer.javascript.JSValue;

public class XmlHttpRequestBridge extends JSFunction implements RequestSender.RequestListener {

    private static final String TAG = XmlHttpRequestBridge.class.getSimpleName();

    /**
     * Overwritten by each open on any request object; RequestSender copies method and header map
     * when open creates it.
     */
    public String httpMethod;
    public String url;
    public String status;
    public boolean withCredentials = true;
    public Boolean async;
    public HashMap<String, String> headers = new HashMap<>();

    XmlHttpRequestBridge(JSContext context, Method method) {
        // method is the reflected XMLHttpRequest method that JSManager looks up.
        super(context, method, JSObject.class);
    }

    public JSObject XMLHttpRequest() {
        // getThis() is the object being constructed; readyState 0 reaches it only if it already
        // has an onreadystatechange.
        addOpenMethod(getThis());
        getThis().property("withCredentials", withCredentials);
        onReadyStateChange(0, getThis());
        return getThis();
    }

    public void addOpenMethod(JSObject jsObject){
        jsObject.property("open", new JSFunction(getContext(), "open") {

            public void open(String method, String url, Boolean async) {
                APLogger.debug(TAG, "setting up request");
                XmlHttpRequestBridge.this.httpMethod = method;
                XmlHttpRequestBridge.this.url = url;
                XmlHttpRequestBridge.this.async = async;
                // A new map on each open, so an earlier request's headers, already captured by its
                // RequestSender, are neither carried over nor changed.
                XmlHttpRequestBridge.this.headers = new HashMap<>();
                XmlHttpRequestBridge.this.headers.put("Referer", "zappPipes");
                // send must be added after url and headers are set, because RequestSender copies
                // them in its constructor; headers set later through setRequestHeader go into that
                // same map and so still reach this request.
                addSendMethod(getThis());
                addHeadersMethod(getThis());
            }
        });
    }

    private void addHeadersMethod(JSObject jsObject) {
        jsObject.property("setRequestHeader", new JSFunction(getContext(), "setRequestHeader") {
            public void setRequestHeader(String headerName, String headerValue) {
                // A repeated name replaces the earlier value, including the Referer set by open.
                XmlHttpRequestBridge.this.headers.put(headerName, headerValue);
            }
        });
    }

    private void addSendMethod(JSValue jsValue) {
        // jsValue is the this of the open call, the script's request object.
        RequestSender requestSender = new RequestSender(getContext(), jsValue, url, this);
        if (jsValue instanceof JSObject) {
            JSObject jsObject = (JSObject) jsValue;
            jsObject.property("send", requestSender);
        }
    }

    @Override
    public void onReadyStateChange(int state, JSValue jsValue) {
        // readystate handler
        if (jsValue instanceof JSObject) {
            JSObject jsObject = (JSObject) jsValue;
            JSValue onReadyStateChange = jsObject.property("onreadystatechange");

            // readyState is written only when a handler exists; without one, the object's
            // readyState is left as it was.
            if (onReadyStateChange != null && !onReadyStateChange.isUndefined()) {
                jsObject.property("readyState", state);
                onReadyStateChange.toFunction().call(getContext(), jsObject);
            }
        }
    }

    @Override
    public HashMap<String, String> getHeaders() {
        return headers;
    }

    @Override
    public void onError(Throwable throwable, JSValue jsValue) {
        if (jsValue instanceof JSObject) {
            JSObject jsObject = (JSObject) jsValue;

            JSValue onErrorHandler = jsObject.property("onerror");

            if (onErrorHandler != null && !onErrorHandler.isUndefined()) {
                // The message is stored on the object as "error" and also passed to onerror inside
                // a new JSError.
                jsObject.property("error", throwable.getLocalizedMessage());

                if (onErrorHandler.toFunction() != null) {
                    onErrorHandler.toFunction().call(getContext(),
                            new JSError(getContext(), throwable.getLocalizedMessage()));
                }
            }
        }

    }

    @Override
    public void deliverOkResponse(String body, JSValue jsValue) {
        if (jsValue instanceof JSObject) {
            JSObject jsObject = (JSObject) jsValue;

            jsObject.property("responseText", body);
            jsObject.property("statusText", "ok");
            jsObject.property("status", 200);
            // Response fields are set first, then readyState 4 goes through onreadystatechange,
            // then onload runs, so both handlers see the response; every success is reported as
            // status 200 with statusText "ok".
            onReadyStateChange(XmlHttpRequestBridge.this.STATE_DONE, jsObject);

            JSValue onloadHandler = jsObject.property("onload");

            if (onloadHandler != null && !onloadHandler.isUndefined()) {
                // onload is called with no arguments and no this.
                onloadHandler.toFunction().call();
            }
        }
    }

    @Override
    public String getHttpMethod() {
        return httpMethod;
    }
}
