/*
 * Supplies one shared HTTP client built on HttpURLConnection. Each verb method goes through send,
 * which opens the connection, applies timeouts and headers, writes any body and turns a non-2xx
 * status into an APConnectionException. readBody then drains the answer as UTF-8 text and
 * disconnects. headerRequest skips readBody and copies the answer's headers before disconnecting.
 * Network errors are wrapped in APConnectionException too, so callers handle one checked exception
 * type.
 */
package com.calletro.util.server;

import com.calletro.util.APLogger;
import com.calletro.util.exception.APException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The HTTP clients of the app.
 */
public class ConnectionManager {

    private static final String TAG = ConnectionManager.class.getSimpleName();

    /**
     * Applied separately to connecting and to each read, so a slow request can take longer than 30
     * seconds in total.
     */
    private static final int TIMEOUT_MILLIS = 30000;

    /**
     * GeneralClient has no fields, so this single instance serves every caller.
     */
    private static final HttpClientContract generalClient = new GeneralClient();

    /**
     * What the app asks of an HTTP client. A failed request, or an answer that is not 2xx, throws
     * an APConnectionException with the status code.
     */
    public interface HttpClientContract {

        /**
         * GETs the url and returns the body.
         */
        String doGet(String url, Map<String, String> headers) throws APException.APConnectionException;

        /**
         * POSTs the body to the url and returns the answer's body.
         */
        String doPost(String url, String body, Map<String, String> headers) throws APException.APConnectionException;

        /**
         * PUTs the body to the url and returns the answer's body.
         */
        String doPut(String url, String body, Map<String, String> headers) throws APException.APConnectionException;

        /**
         * DELETEs the url and returns the answer's body.
         */
        String doDelete(String url, Map<String, String> headers) throws APException.APConnectionException;

        /**
         * Sends a HEAD request and returns the answer's headers, names matched without case.
         */
        Map<String, String> headerRequest(String url, Map<String, String> headers) throws APException.APConnectionException;
    }

    /**
     * The client for general requests.
     */
    public static HttpClientContract getGeneralClient() {
        return generalClient;
    }

    /**
     * A client over HttpURLConnection.
     */
    private static class GeneralClient implements HttpClientContract {

        @Override
        public String doGet(String url, Map<String, String> headers) throws APException.APConnectionException {
            return readBody(send("GET", url, null, headers));
        }

        @Override
        public String doPost(String url, String body, Map<String, String> headers) throws APException.APConnectionException {
            return readBody(send("POST", url, body, headers));
        }

        @Override
        public String doPut(String url, String body, Map<String, String> headers) throws APException.APConnectionException {
            return readBody(send("PUT", url, body, headers));
        }

        @Override
        public String doDelete(String url, Map<String, String> headers) throws APException.APConnectionException {
            return readBody(send("DELETE", url, null, headers));
        }

        @Override
        public Map<String, String> headerRequest(String url, Map<String, String> headers) throws APException.APConnectionException {
            HttpURLConnection connection = send("HEAD", url, null, headers);
            // Case-insensitive ordering lets callers look up "content-length" or "Content-Length"
            // alike, as the contract promises.
            Map<String, String> result = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
            for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()) {
                // HttpURLConnection lists the status line under a null key, which is skipped; for
                // a repeated header only the first value is kept.
                if (header.getKey() != null && !header.getValue().isEmpty()) {
                    result.put(header.getKey(), header.getValue().get(0));
                }
            }
            connection.disconnect();
            return result;
        }

        /**
         * Opens the connection, sends the request and checks the status code.
         */
        private HttpURLConnection send(String method, String url, String body, Map<String, String> headers)
                throws APException.APConnectionException {
            APLogger.debug(TAG, method + " " + url);
            HttpURLConnection connection;
            int statusCode;
            try {
                connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setRequestMethod(method);
                connection.setConnectTimeout(TIMEOUT_MILLIS);
                connection.setReadTimeout(TIMEOUT_MILLIS);
                if (headers != null) {
                    for (Map.Entry<String, String> header : headers.entrySet()) {
                        connection.setRequestProperty(header.getKey(), header.getValue());
                    }
                }
                if (body != null) {
                    // The JSON type is only a default: a Content-Type passed in headers takes
                    // precedence, which HttpTask's form-encoded PUT depends on.
                    if (connection.getRequestProperty("Content-Type") == null) {
                        connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
                    }
                    connection.setDoOutput(true);
                    // The body must be written before getResponseCode, because asking for the
                    // status sends the request, after which the output stream can no longer be
                    // written.
                    try (OutputStream out = connection.getOutputStream()) {
                        out.write(body.getBytes("UTF-8"));
                    }
                }
                statusCode = connection.getResponseCode();
            } catch (IOException e) {
                throw new APException.APConnectionException(e);
            }
            // Any status outside 200 to 299 fails; for example, a 404 is logged and thrown as
            // APConnectionException(404) after the connection is closed.
            if (statusCode < 200 || statusCode >= 300) {
                APLogger.error(TAG, method + " " + url + " answered " + statusCode);
                connection.disconnect();
                throw new APException.APConnectionException(statusCode);
            }
            // Returned still open; the caller reads from it or disconnects it.
            return connection;
        }

        private String readBody(HttpURLConnection connection) throws APException.APConnectionException {
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
                // The bytes are collected whole before decoding, so a multi-byte UTF-8 character
                // split across two reads stays intact.
                return out.toString("UTF-8");
            } catch (IOException e) {
                throw new APException.APConnectionException(e);
            } finally {
                // Runs whether reading succeeds or fails, releasing the connection that send left
                // open.
                connection.disconnect();
            }
        }
    }
}
