package com.calletro.util.server;

import com.calletro.loader.APLoaderRequestsHelper;
import com.calletro.util.AppData;

/**
 * The content server the app talks to.
 */
public class ServerUtil {

    private static final String TAG = ServerUtil.class.getSimpleName();

    /** AppData property with the name of the server environment. */
    public static final String SERVER_NAME_PROPERTY = "serverName";

    private static final String DEFAULT_SERVER_NAME = "Production";

    /**
     * How request parameters are sent: Default puts them in the query of GET and DELETE requests
     * and form-encoded in the body of PUT and POST requests.
     */
    public enum EncodingFormat {
        Default
    }

    /**
     * The base URL of the content server, ending with "/".
     */
    public static String getHostBaseUrl() {
        return APLoaderRequestsHelper.getUriScheme() + "://" + APLoaderRequestsHelper.getUriAuthority() + "/";
    }

    /**
     * The name of the server environment ("serverName" property, else "Production").
     */
    public static String getServerName() {
        return AppData.getProperty(SERVER_NAME_PROPERTY, DEFAULT_SERVER_NAME);
    }
}
