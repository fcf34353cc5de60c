package com.calletro.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.calletro.app.CustomApplication;
import com.calletro.loader.json.APCategoryLoader;
import com.calletro.model.APAccount;
import com.calletro.model.APAdProvider;
import com.calletro.model.APAdProviderType;
import com.calletro.model.APBroadcaster;
import com.calletro.model.APCategory;
import com.calletro.model.APEndUserProfile;
import com.calletro.model.APModel;
import com.calletro.model.APVodItem;
import com.calletro.util.asynctask.AsyncTaskListener;
import com.calletro.util.search.SearchableItem;
import com.calletro.util.search.SuggestionProvider;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

/**
 * The application's data: the properties (from modularapp.properties and set at run time), the
 * loaded account, the selected broadcaster, the user profile, the content category, the
 * localization strings and the push registration id. persistAppData keeps the properties and the
 * push registration id for the next start.
 */
public class AppData {

    private static final String TAG = AppData.class.getSimpleName();

    private static final String PREFS_NAME = "app_data";
    private static final String PROPERTY_PREFIX = "property.";
    private static final String GCM_REGISTRATION_ID_KEY = "gcmRegistrationId";
    private static final String CONTENT_CATEGORY_ID_KEY = "content_category_id";

    private static final AppData instance = new AppData();

    private static final Properties properties = new Properties();
    private static APAccount account;
    private static APEndUserProfile userProfile;
    private static APCategory contentCategory;
    private static HashMap<String, String> localizationStrings;
    private static List<SearchableItem> searchableItems;
    private static String gcmRegistrationId;
    private static boolean appRunning;

    /**
     * The shared instance.
     */
    public static AppData getInstance() {
        return instance;
    }

    /**
     * The loaded account.
     */
    public APAccount getAccount() {
        return account;
    }

    /**
     * The loaded account.
     */
    public static APAccount getAPAccount() {
        return account;
    }

    /**
     * Keeps the loaded account.
     */
    public static void setAPAccount(APAccount loadedAccount) {
        account = loadedAccount;
    }

    /**
     * The value of a property, or null.
     */
    public static String getProperty(String key) {
        return key == null ? null : properties.getProperty(key);
    }

    /**
     * The value of a property, or defaultValue when it is not set.
     */
    public static String getProperty(String key, String defaultValue) {
        String value = getProperty(key);
        return value != null ? value : defaultValue;
    }

    /**
     * Sets a property; a null value removes it.
     */
    public static void setProperty(String key, String value) {
        if (key == null) {
            return;
        }
        if (value == null) {
            properties.remove(key);
        } else {
            properties.setProperty(key, value);
        }
    }

    /**
     * True when the property is "true" (any case).
     */
    public static boolean getBooleanProperty(String key) {
        return Boolean.parseBoolean(getProperty(key));
    }

    /**
     * Sets a boolean property.
     */
    public static void setBooleanProperty(String key, boolean value) {
        setProperty(key, String.valueOf(value));
    }

    /**
     * The property as an integer, or defaultValue when it is not set or not a number.
     */
    public static int getIntegerProperty(String key, int defaultValue) {
        String value = getProperty(key);
        if (value != null) {
            try {
                return Integer.parseInt(value.trim());
            } catch (NumberFormatException e) {
                APLogger.warn(TAG, "Property " + key + " is not a number: " + value);
            }
        }
        return defaultValue;
    }

    /**
     * All properties.
     */
    public static Properties getProperties() {
        return properties;
    }

    /**
     * True when the "isRtl" property is set.
     */
    public static boolean isRTL() {
        return getBooleanProperty("isRtl");
    }

    /**
     * True when the app builds its screens with the UI builder ("isUIBuilder" property).
     */
    public static boolean isUIBuilder() {
        return getBooleanProperty("isUIBuilder");
    }

    /**
     * True when the app is a legacy one that runs without the zapp app data ("isLegacyApp").
     */
    public static boolean isLegacyApp() {
        return getBooleanProperty("isLegacyApp");
    }

    /**
     * True when the zapp pipes JS bundle is used ("isZappPipesEnabled" property).
     */
    public static boolean isZappPipesEnabled() {
        return getBooleanProperty("isZappPipesEnabled");
    }

    /**
     * True when the whole application is free ("isApplicationFree" property).
     */
    public static boolean isApplicationFree() {
        return getBooleanProperty("isApplicationFree");
    }

    /**
     * Whether a VOD item counts as free: the same rule the lock indication uses, a free item in an
     * application that is not free as a whole.
     */
    public static boolean isVodItemFree(APVodItem vodItem) {
        return vodItem.isFree() && !isApplicationFree();
    }

    /**
     * The cross-domain accounts id ("crossDomainAccountsId" property).
     */
    public static String getCrossDomainAccountId() {
        return getProperty("crossDomainAccountsId");
    }

    /**
     * The selected broadcaster of the account: the one with the "broadcasterId" property, else
     * the first one; null without an account.
     */
    public static APBroadcaster getBroadcaster() {
        if (account == null || account.getBroadcasters() == null || account.getBroadcasters().isEmpty()) {
            return null;
        }
        String broadcasterId = getProperty("broadcasterId");
        for (APBroadcaster broadcaster : account.getBroadcasters()) {
            if (broadcasterId != null && broadcasterId.equals(broadcaster.getId())) {
                return broadcaster;
            }
        }
        return account.getBroadcasters().get(0);
    }

    /**
     * The account's ad provider of the given type, or null.
     */
    public static APAdProvider getAdProvider(APAdProviderType type) {
        if (account != null && account.getAdProviders() != null) {
            for (APAdProvider provider : account.getAdProviders()) {
                if (type != null && type.equals(provider.getType())) {
                    return provider;
                }
            }
        }
        return null;
    }

    /**
     * The content category loaded by getContentCategory(listener), or null.
     */
    public static APCategory getContentCategory() {
        return contentCategory;
    }

    /**
     * Loads the content category (id from the "content_category_id" extension of the broadcaster,
     * else of the account), keeps it and passes it to the listener. An already loaded category is
     * passed at once.
     */
    public static void getContentCategory(final AsyncTaskListener<APModel> listener) {
        if (contentCategory != null) {
            listener.onTaskComplete(contentCategory);
            return;
        }
        String categoryId = null;
        APBroadcaster broadcaster = getBroadcaster();
        if (broadcaster != null) {
            categoryId = (String) broadcaster.getExtension(CONTENT_CATEGORY_ID_KEY);
        }
        if (StringUtil.isEmpty(categoryId) && account != null) {
            categoryId = (String) account.getExtension(CONTENT_CATEGORY_ID_KEY);
        }
        if (StringUtil.isEmpty(categoryId)) {
            listener.handleException(new Exception("No content category id"));
            return;
        }
        new APCategoryLoader(new AsyncTaskListener<APCategory>() {
            @Override
            public void onTaskStart() {
                listener.onTaskStart();
            }

            @Override
            public void onTaskComplete(APCategory category) {
                contentCategory = category;
                listener.onTaskComplete(category);
            }

            @Override
            public void handleException(Exception e) {
                listener.handleException(e);
            }
        }, categoryId, getProperty("accountId"), getProperty("broadcasterId")).loadBean();
    }

    /**
     * The end user profile.
     */
    public static APEndUserProfile getUserProfile() {
        return userProfile;
    }

    /**
     * Keeps the end user profile.
     */
    public static void setUserProfile(APEndUserProfile profile) {
        userProfile = profile;
    }

    /**
     * The localization strings of the app, or null before they are loaded.
     */
    public static HashMap<String, String> getLocalizationStrings() {
        return localizationStrings;
    }

    /**
     * Keeps the localization strings of the app.
     */
    public static void setLocalizationStrings(HashMap<String, String> strings) {
        localizationStrings = strings;
    }

    /**
     * Keeps the items the search offers; the search suggestions (SuggestionProvider) offer them
     * too.
     */
    public static void setSearchableItems(List<SearchableItem> items) {
        searchableItems = items;
        SuggestionProvider.clearSearchableItems();
        for (SearchableItem item : items) {
            SuggestionProvider.addSearchableItem(item._id, item._title, null);
        }
    }

    /**
     * The push registration id.
     */
    public static String getGCMRegistrationId() {
        return gcmRegistrationId;
    }

    /**
     * Keeps the push registration id.
     */
    public static void setGCMRegistrationId(String registrationId) {
        gcmRegistrationId = registrationId;
    }

    /**
     * The application locale.
     */
    public static Locale getLocale() {
        return CustomApplication.getApplicationLocale();
    }

    /**
     * The store the app is distributed through.
     */
    public static ApplicationStore getApplicationStore() {
        return "Amazon".equalsIgnoreCase(Build.MANUFACTURER) ? ApplicationStore.AMAZON : ApplicationStore.GOOGLE_PLAY;
    }

    /**
     * Marks that the app has started loading its account.
     */
    public static void setAppRunning() {
        appRunning = true;
    }

    /**
     * Writes the properties and the push registration id to the app's preferences.
     */
    public static void persistAppData(Context context) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
        editor.clear();
        for (String key : properties.stringPropertyNames()) {
            editor.putString(PROPERTY_PREFIX + key, properties.getProperty(key));
        }
        if (gcmRegistrationId != null) {
            editor.putString(GCM_REGISTRATION_ID_KEY, gcmRegistrationId);
        }
        editor.apply();
    }

    /**
     * Reads back what persistAppData wrote. Values already set are kept.
     */
    public static void restoreAppData(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
            String key = entry.getKey();
            if (key.startsWith(PROPERTY_PREFIX)) {
                String name = key.substring(PROPERTY_PREFIX.length());
                if (properties.getProperty(name) == null && entry.getValue() instanceof String) {
                    properties.setProperty(name, (String) entry.getValue());
                }
            }
        }
        if (gcmRegistrationId == null) {
            gcmRegistrationId = prefs.getString(GCM_REGISTRATION_ID_KEY, null);
        }
    }

    /**
     * The stores the app can come from, with the store name the zapp server knows.
     */
    public enum ApplicationStore {
        GOOGLE_PLAY("android"),
        AMAZON("amazon");

        private final String zappStore;

        ApplicationStore(String zappStore) {
            this.zappStore = zappStore;
        }

        /**
         * The store name sent to the zapp server.
         */
        public String getZappStore() {
            return zappStore;
        }
    }
}
