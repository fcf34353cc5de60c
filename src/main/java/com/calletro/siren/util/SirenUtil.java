package com.calletro.siren.util;

import android.os.AsyncTask;

import com.calletro.siren.components.Entity;
import com.calletro.siren.components.Field;
import com.calletro.siren.components.RequestMetaData;
import com.calletro.util.APLogger;
import com.calletro.util.asynctask.AsyncTaskListener;
import com.calletro.util.exception.APException;
import com.calletro.util.server.ConnectionManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Requests of a Siren (hypermedia JSON) service: the base resource, a link of an entity by its
 * rel, or an action of an entity by its name (with the action's method and href). The values are
 * sent as form parameters (in the query for GET and DELETE, in the body otherwise); a collection
 * value is sent as "name[]" once per element and null values are left out. A mandatory field
 * without a value fails the request before it is sent. The answer's body goes to the listener on
 * the main thread; an HTTP failure goes to it as an APConnectionException wrapping the client's
 * (whose status code is the HTTP status).
 */
public class SirenUtil {

    private static final String TAG = SirenUtil.class.getSimpleName();

    /**
     * GETs the base resource of a service at uri.
     */
    public static void baseCall(String uri, RequestMetaData metaData, Map<String, Object> params,
                                List<Field> mandatoryFields, AsyncTaskListener<String> listener) {
        send(metaData, "GET", uri, params, mandatoryFields, listener);
    }

    /**
     * GETs the href of the entity's link with this rel.
     */
    public static void navigateToLink(Entity entity, String rel, Map<String, Object> params,
                                      List<Field> mandatoryFields, AsyncTaskListener<String> listener) {
        if (entity != null) {
            for (Map<String, Object> link : entity.getLinks()) {
                Object rels = link.get("rel");
                if (rels instanceof Collection && ((Collection<?>) rels).contains(rel)) {
                    send(new RequestMetaData(RequestMetaData.RequestMetaDataType.LINK, rel), "GET",
                            (String) link.get("href"), params, mandatoryFields, listener);
                    return;
                }
            }
        }
        listener.handleException(new Exception("No link " + rel));
    }

    /**
     * Runs the entity's action with this name: its method (GET when it names none) on its href.
     */
    public static void doSirenAction(Entity entity, String actionName, Map<String, Object> params,
                                     List<Field> mandatoryFields, AsyncTaskListener<String> listener) {
        if (entity != null) {
            for (Map<String, Object> action : entity.getActions()) {
                if (actionName.equals(action.get("name"))) {
                    String method = action.get("method") != null ? ((String) action.get("method")).toUpperCase() : "GET";
                    send(new RequestMetaData(RequestMetaData.RequestMetaDataType.ACTION, actionName), method,
                            (String) action.get("href"), params, mandatoryFields, listener);
                    return;
                }
            }
        }
        listener.handleException(new Exception("No action " + actionName));
    }

    private static void send(RequestMetaData metaData, String method, String href, Map<String, Object> params,
                             List<Field> mandatoryFields, AsyncTaskListener<String> listener) {
        if (mandatoryFields != null) {
            for (Field field : mandatoryFields) {
                if (params == null || params.get(field.getName()) == null) {
                    listener.handleException(new Exception(metaData + ": mandatory field " + field.getName() + " is missing"));
                    return;
                }
            }
        }
        String form;
        try {
            form = formEncode(params);
        } catch (UnsupportedEncodingException e) {
            listener.handleException(e);
            return;
        }
        APLogger.debug(TAG, metaData + ": " + method + " " + href);
        new SirenTask(method, href, form, listener).execute();
    }

    private static String formEncode(Map<String, Object> params) throws UnsupportedEncodingException {
        StringBuilder form = new StringBuilder();
        if (params != null) {
            for (Map.Entry<String, Object> param : params.entrySet()) {
                if (param.getValue() instanceof Collection) {
                    String name = param.getKey().endsWith("[]") ? param.getKey() : param.getKey() + "[]";
                    for (Object value : (Collection<?>) param.getValue()) {
                        appendParam(form, name, value);
                    }
                } else {
                    appendParam(form, param.getKey(), param.getValue());
                }
            }
        }
        return form.toString();
    }

    private static void appendParam(StringBuilder form, String name, Object value) throws UnsupportedEncodingException {
        if (value == null) {
            return;
        }
        if (form.length() > 0) {
            form.append('&');
        }
        form.append(URLEncoder.encode(name, "UTF-8")).append('=').append(URLEncoder.encode(String.valueOf(value), "UTF-8"));
    }

    /**
     * Sends one request in the background and answers the listener on the main thread.
     */
    private static class SirenTask extends AsyncTask<Void, Void, String> {

        private final String method;
        private final String href;
        private final String form;
        private final AsyncTaskListener<String> listener;
        private Exception exception;

        SirenTask(String method, String href, String form, AsyncTaskListener<String> listener) {
            this.method = method;
            this.href = href;
            this.form = form;
            this.listener = listener;
        }

        @Override
        protected void onPreExecute() {
            listener.onTaskStart();
        }

        @Override
        protected String doInBackground(Void... voids) {
            ConnectionManager.HttpClientContract client = ConnectionManager.getGeneralClient();
            String url = form.isEmpty() ? href : href + (href.contains("?") ? "&" : "?") + form;
            Map<String, String> headers = new HashMap<>();
            headers.put("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            try {
                switch (method) {
                    case "POST":
                        return client.doPost(href, form, headers);
                    case "PUT":
                        return client.doPut(href, form, headers);
                    case "DELETE":
                        return client.doDelete(url, headers);
                    default:
                        return client.doGet(url, headers);
                }
            } catch (APException.APConnectionException e) {
                exception = new APException.APConnectionException(e);
                return null;
            }
        }

        @Override
        protected void onPostExecute(String result) {
            if (exception != null) {
                APLogger.error(TAG, method + " " + href + " failed: " + exception.getMessage());
                listener.handleException(exception);
            } else {
                listener.onTaskComplete(result);
            }
        }
    }
}
