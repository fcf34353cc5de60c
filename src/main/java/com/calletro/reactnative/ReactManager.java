/*
 * Downloads a JavaScript bundle over HTTP with Volley, stores it as a private file named after the
 * encoded URL, and reports the file's absolute path. The listener hears at most one outcome per
 * manager: completion, error or cancellation. After any of these it is set to null, so later
 * events are dropped. Volley callbacks reach the manager through a weak reference, so a pending
 * request does not keep it alive.
 */
package com.calletro.reactnative;

import android.content.Context;
import android.util.Log;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;

public class ReactManager {
    /**
     * Shared by all instances and created on the first construction, from the first context
     * passed.
     */
    private static RequestQueue requestQueue;
    protected static final String TAG = "React manager";
    public interface ReactManagerListener {
        void onReactManagerComplete(Boolean success, String fileName);
        void onReactManagerError(String message);
        void onReactManagerCanceled();
    }

    private WeakReference<Context> contextRef;
    private ReactManagerListener listener;
    private StringRequest request;
    private String url;

    public ReactManager(Context context, ReactManagerListener listener) {
        this.listener = listener;
        this.contextRef = new WeakReference<>(context);
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(context);
        }
    }

    public void loadBundle(final String url) {
        // A new load cancels the previous request, so only one download per manager is in flight.
        if (request != null) {
            request.cancel();
        }
        this.url = url;
        final WeakReference<ReactManager> managerRef = new WeakReference<>(this);
        final String localPath = localFileName(this.url);
        if (localPath == null) {
            notifyError("There was a problem creating local path for URL: " + this.url);
        } else {
            request = new StringRequest(
                    this.url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            ReactManager manager = managerRef.get();
                            if (manager != null) {
                                // If the manager has been collected, the downloaded bundle is
                                // discarded.
                                manager.saveBundle(manager.contextRef.get(), localPath, response);
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            ReactManager manager = managerRef.get();
                            if (manager != null) {
                                manager.notifyError("There is a problem downloading the bundle: " + volleyError);
                            }
                        }
                    }
            );
            requestQueue.add(request);
        }
    }

    public void cancel() {
        if (request != null) {
            request.cancel();
            // Cancellation is reported only when a request exists, and the listener is cleared so
            // that no completion or error call follows.
            if (listener != null) {
                listener.onReactManagerCanceled();
                listener = null;
            }
        }
    }

    private void notifyError(String message) {
        if (listener != null) {
            listener.onReactManagerError(message);
            listener = null;
        }
    }

    private String localFileName(String url) {
        String name = null;
        try {
            name = URLEncoder.encode(url, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            Log.e(TAG, "Url encode failed");
        }
        return new StringBuilder(name).append(".js").toString();
    }

    private void saveBundle(Context context, String fileName, String content) {
        FileOutputStream outputStream = null;
        try {
            // getFileStreamPath gives the same path that openFileOutput writes to, and is used
            // here to report the absolute path.
            File f = context.getFileStreamPath(fileName);
            // MODE_PRIVATE replaces any earlier file with the same name, so loading the same URL
            // again overwrites its bundle.
            outputStream = context.openFileOutput(fileName, Context.MODE_PRIVATE);
            OutputStreamWriter out = new OutputStreamWriter(outputStream);
            out.write(content);
            out.close();
            outputStream.flush();
            outputStream.close();
            String absPath = f.getAbsolutePath();
            if (listener != null) {
                listener.onReactManagerComplete(true, absPath);
                listener = null;
            }
        } catch (Exception e) {
            // On failure the stream is closed quietly before the error is reported.
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException ignored) {
                }
            }
            notifyError("There was problem saving the bundle locally: " + e);
        }
    }


}
