package com.calletro.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;

import com.calletro.analytics.AnalyticsAgentUtil;
import com.calletro.app.CustomApplication;
import com.calletro.util.server.ServerUtil;

import java.util.HashMap;
import java.util.List;

/**
 * Debug helpers: which server environment (production, staging, QA) the content server and the
 * identity service are, the server dialog of debug builds, and debug logging of analytics.
 * The environments are AppData properties holding the type number.
 */
public class APDebugUtil {

    private static final String TAG = APDebugUtil.class.getSimpleName();

    /**
     * AppData property: environment of the content server.
     */
    public static final String SERVER_TYPE = "server_type";

    /**
     * AppData property: environment of the identity service (AISUtil reads it).
     */
    public static final String AIS_SERVER_TYPE = "ais_server_type";

    /**
     * AppData property: "true" shows the server dialog at start in debug builds.
     */
    public static final String SHOW_SERVER_DIALOG_PROPERTY = "show_server_dialog";

    /**
     * AppData property: "true" makes React Native screens load the bundle of the local
     * development server in debug builds.
     */
    public static final String REACT_NATIVE_LOCAL_BUNDLE_PROPERTY = "react_native_local_bundle";

    public static final int PRODUCTION = 1;
    public static final int STAGING = 2;
    public static final int QA = 3;

    private static final String[] SERVER_TYPE_KEYS = {SERVER_TYPE, AIS_SERVER_TYPE};
    private static final String[] SERVER_NAMES = {"Production", "Staging", "QA"};

    /**
     * Told which server types were chosen in the server dialog.
     */
    public interface DebugDialogListener {
        void onDataRecieved(HashMap<String, Integer> value);
    }

    /**
     * True for a debuggable build of the app.
     */
    public static boolean getIsInDebugMode() {
        return (CustomApplication.getAppContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static boolean shouldShowDialog() {
        return getIsInDebugMode() && AppData.getBooleanProperty(SHOW_SERVER_DIALOG_PROPERTY);
    }

    public static boolean shouldLoadReactNativeLocalBundle() {
        return getIsInDebugMode() && AppData.getBooleanProperty(REACT_NATIVE_LOCAL_BUNDLE_PROPERTY);
    }

    /**
     * Lets the developer pick one environment for all servers; the choice goes to the listener.
     */
    public static void showDebugDialog(Activity activity, final DebugDialogListener listener) {
        new AlertDialog.Builder(activity)
                .setTitle("Server")
                .setCancelable(false)
                .setItems(SERVER_NAMES, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        HashMap<String, Integer> serverData = new HashMap<>();
                        for (String key : SERVER_TYPE_KEYS) {
                            serverData.put(key, which + 1);
                        }
                        listener.onDataRecieved(serverData);
                    }
                })
                .show();
    }

    /**
     * The server types set in the AppData properties (from modularapp.properties or a test).
     */
    public static HashMap<String, Integer> getPropertiesServerData() {
        HashMap<String, Integer> serverData = new HashMap<>();
        for (String key : SERVER_TYPE_KEYS) {
            if (AppData.getProperty(key) != null) {
                serverData.put(key, AppData.getIntegerProperty(key, PRODUCTION));
            }
        }
        return serverData;
    }

    /**
     * Applies chosen server types. Null means no choice: every server goes back to production.
     * The content server's type also names the environment (ServerUtil.getServerName).
     */
    public static void setServerProperties(HashMap<String, Integer> serverData) {
        for (String key : SERVER_TYPE_KEYS) {
            Integer type = serverData != null ? serverData.get(key) : null;
            AppData.setProperty(key, type != null ? String.valueOf(type) : null);
        }
        int serverType = getServerType(SERVER_TYPE);
        if (serverType >= PRODUCTION && serverType <= QA) {
            AppData.setProperty(ServerUtil.SERVER_NAME_PROPERTY, SERVER_NAMES[serverType - 1]);
        }
        APLogger.debug(TAG, "Server types " + getPropertiesServerData());
    }

    /**
     * The type of a server (SERVER_TYPE or AIS_SERVER_TYPE), production when not set.
     */
    public static int getServerType(String key) {
        return AppData.getIntegerProperty(key, PRODUCTION);
    }

    /**
     * In debug builds, logs an analytics event with the agents it goes to.
     */
    public static void displayAnalyticsEventData(AnalyticsAgentUtil.DataTypes type, List<?> agents, String eventName, Object data) {
        if (getIsInDebugMode()) {
            APLogger.debug(TAG, type + " \"" + eventName + "\" to " + agents + ": " + data);
        }
    }
}
