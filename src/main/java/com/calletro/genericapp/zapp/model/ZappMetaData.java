package com.calletro.genericapp.zapp.model;

import com.calletro.zapp.model.APAppMetaData;

/**
 * What the screens URL is built from: the URI scheme, the account path with its namespace, the
 * apps path and the app's metadata.
 */
public class ZappMetaData {

    private final String scheme;
    private final String accountsPath;
    private final String namespace;
    private final String appsPath;
    private final APAppMetaData appMetaData;

    public ZappMetaData(String scheme, String accountsPath, String namespace, String appsPath, APAppMetaData appMetaData) {
        this.scheme = scheme;
        this.accountsPath = accountsPath;
        this.namespace = namespace;
        this.appsPath = appsPath;
        this.appMetaData = appMetaData;
    }

    public String getScheme() {
        return scheme;
    }

    public String getAccountsPath() {
        return accountsPath;
    }

    public String getNamespace() {
        return namespace;
    }

    public String getAppsPath() {
        return appsPath;
    }

    public APAppMetaData getAppMetaData() {
        return appMetaData;
    }
}
