package com.calletro.loader;

import android.net.Uri;

import com.calletro.hqme.CryptoUtil;
import com.calletro.loader.json.APLoader;
import com.calletro.util.APDebugUtil;
import com.calletro.util.AppData;
import com.calletro.util.StringUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;
import java.util.TreeMap;

/**
 * Where the loaders' requests go and how their parameters are written. The content server's base
 * URL is the "server_url" property when it is set, else the URL of the server type chosen in
 * APDebugUtil (production by default).
 */
public class APLoaderRequestsHelper {

    private static final String TAG = APLoaderRequestsHelper.class.getSimpleName();

    /**
     * AppData property: the content server's base URL (scheme and authority), e.g.
     * http://127.0.0.1:8080. When set it wins over the server type.
     */
    public static final String SERVER_URL_PROPERTY = "server_url";

    /**
     * AppData property: the secret that signed requests are signed with.
     */
    public static final String SIGNING_SECRET_PROPERTY = "request_signing_secret";

    private static final String PRODUCTION_SERVER_URL = "https://api.platform.example";
    private static final String STAGING_SERVER_URL = "https://api-staging.platform.example";
    private static final String QA_SERVER_URL = "https://api-qa.platform.example";

    public static String getUriScheme() {
        return Uri.parse(getServerUrl()).getScheme();
    }

    /**
     * Host, and port when the URL has one, in encoded form (for Uri.Builder.encodedAuthority,
     * since authority() would escape the colon).
     */
    public static String getUriAuthority() {
        return Uri.parse(getServerUrl()).getEncodedAuthority();
    }

    private static String getServerUrl() {
        String serverUrl = AppData.getProperty(SERVER_URL_PROPERTY);
        if (StringUtil.isNotEmpty(serverUrl)) {
            return serverUrl;
        }
        switch (APDebugUtil.getServerType(APDebugUtil.SERVER_TYPE)) {
            case APDebugUtil.STAGING:
                return STAGING_SERVER_URL;
            case APDebugUtil.QA:
                return QA_SERVER_URL;
            default:
                return PRODUCTION_SERVER_URL;
        }
    }

    /**
     * The store the app comes from, as the identity service names it.
     */
    public static String getStoreValue() {
        return AppData.getApplicationStore().getZappStore();
    }

    /**
     * "key=value&..." with keys and values URL encoded; "" for no parameters.
     */
    public static String prepareUrlParams(Map<String, String> data) {
        return joinParams(data, true);
    }

    /**
     * "key=value&..." as given; "" for no parameters.
     */
    public static String prepareUrlParamsWithoutEncoding(Map<String, String> data) {
        return joinParams(data, false);
    }

    /**
     * The parameters sorted by key, with a "timestamp" (seconds) and a "signature": the SHA-1 (hex, upper case)
     * of the URL, "?", the other parameters and the signing secret. The loader is not part of the
     * signature.
     */
    public static Map<String, String> signRequestParams(String url, Map<String, String> data, APLoader loader) {
        TreeMap<String, String> signed = data != null ? new TreeMap<>(data) : new TreeMap<String, String>();
        signed.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        String secret = AppData.getProperty(SIGNING_SECRET_PROPERTY, "");
        signed.put("signature", CryptoUtil.sha1(url + "?" + prepareUrlParamsWithoutEncoding(signed) + secret));
        return signed;
    }

    private static String joinParams(Map<String, String> data, boolean encode) {
        StringBuilder result = new StringBuilder();
        if (data != null) {
            for (Map.Entry<String, String> entry : data.entrySet()) {
                if (result.length() > 0) {
                    result.append('&');
                }
                result.append(encode ? encode(entry.getKey()) : entry.getKey())
                        .append('=')
                        .append(encode ? encode(entry.getValue()) : entry.getValue());
            }
        }
        return result.toString();
    }

    private static String encode(String value) {
        try {
            return value == null ? "" : URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
