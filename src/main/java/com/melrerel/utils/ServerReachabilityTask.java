package com.melrerel.utils;

import android.content.Context;
import android.os.AsyncTask;

import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Checks in the background whether a server accepts connections on a port, then tells the
 * listener on the main thread.
 */
public class ServerReachabilityTask extends AsyncTask<Void, Void, Boolean> {

    private static final int CONNECT_TIMEOUT = 5000;

    /**
     * Told the outcome of the check.
     */
    public interface Listener {
        /** The server accepted a connection. */
        boolean onReachable();

        /** No network, or the server could not be reached. */
        boolean onUnreachable();
    }

    private final Context context;
    private final String host;
    private final int port;
    private final Listener listener;

    /**
     * @param port the port to try; a negative port means 80
     */
    public ServerReachabilityTask(Context context, String host, int port, Listener listener) {
        this.context = context.getApplicationContext();
        this.host = host;
        this.port = port < 0 ? 80 : port;
        this.listener = listener;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        if (host == null || !MelrerelLog.isNetworkAvailable(context)) {
            return false;
        }
        Socket socket = new Socket();
        try {
            socket.connect(new InetSocketAddress(host, port), CONNECT_TIMEOUT);
            return true;
        } catch (Exception e) {
            MelrerelLog.warn("Server " + host + ":" + port + " not reachable: " + e);
            return false;
        } finally {
            try {
                socket.close();
            } catch (Exception e) {
                MelrerelLog.logException(e);
            }
        }
    }

    @Override
    protected void onPostExecute(Boolean reachable) {
        if (reachable) {
            listener.onReachable();
        } else {
            listener.onUnreachable();
        }
    }
}
