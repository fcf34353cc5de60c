package com.calletro.app;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;

import com.calletro.achievement.manager.AchievementCenterManager;
import com.calletro.plugin_manager.PluginManager;
import com.calletro.util.APLogger;
import com.calletro.util.AppData;
import com.calletro.util.AnalyticsStorage.AnalyticsStorageComponent;
import com.calletro.util.AnalyticsStorage.DaggerAnalyticsStorageComponent;
import com.calletro.util.PreferenceUtil;
import com.calletro.util.StringUtil;

import java.util.Locale;

/**
 * The base Application of the app: gives the app context to the rest of the code, restores the
 * persisted app data, starts the achievement center, keeps the app language and builds the
 * analytics storage component.
 */
public class CustomApplication extends Application {

    private static final String TAG = CustomApplication.class.getSimpleName();

    private static final String APP_LANGUAGE_KEY = "app_language";
    private static final String FIRST_LAUNCH_DONE_KEY = "first_launch_done";

    private static CustomApplication application;
    private static Locale applicationLocale;

    private AnalyticsStorageComponent analyticsStorageComponent;
    private boolean firstLaunchOfTheApp;

    @Override
    public void onCreate() {
        super.onCreate();
        application = this;

        AppData.restoreAppData(this);

        // The plug-ins of the last run (or the raw default list) until the intro loads the app's list.
        PluginManager.getInstance().configure(this);

        // The achievement center listens for its broker events from the start on.
        AchievementCenterManager.getInstance();

        PreferenceUtil preferences = PreferenceUtil.getInstance();
        firstLaunchOfTheApp = !preferences.getBooleanPref(FIRST_LAUNCH_DONE_KEY, false);
        preferences.setBooleanPref(FIRST_LAUNCH_DONE_KEY, true);

        String language = preferences.getStringPref(APP_LANGUAGE_KEY, null);
        if (StringUtil.isNotEmpty(language)) {
            applyLocale(new Locale(language));
        }
    }

    /**
     * The application context.
     */
    public static Context getAppContext() {
        return application;
    }

    /**
     * The application.
     */
    public static CustomApplication getApplication() {
        return application;
    }

    /**
     * True when this process is the first run of the app after it was installed.
     */
    public boolean isFirstLaunchOfTheApp() {
        return firstLaunchOfTheApp;
    }

    /**
     * The component that injects the analytics storage.
     */
    public synchronized AnalyticsStorageComponent getAnalyticsStorageComponent() {
        if (analyticsStorageComponent == null) {
            analyticsStorageComponent = DaggerAnalyticsStorageComponent.builder().context(this).build();
        }
        return analyticsStorageComponent;
    }

    /**
     * The locale of the app: the chosen language, else the locale of the app's resources.
     */
    public static Locale getApplicationLocale() {
        if (applicationLocale != null) {
            return applicationLocale;
        }
        if (application != null) {
            return application.getResources().getConfiguration().locale;
        }
        return Locale.getDefault();
    }

    /**
     * The language code of the app locale.
     */
    public static String getApplicationLocaleString() {
        return getApplicationLocale().getLanguage();
    }

    /**
     * The app's version code, or 0 when unknown.
     */
    public static int getAppVersionCode() {
        try {
            PackageInfo info = application.getPackageManager().getPackageInfo(application.getPackageName(), 0);
            return info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            APLogger.error(TAG, "No package info", e);
            return 0;
        }
    }

    /**
     * Switches the app to the language (e.g. "en", "he") and keeps it for the next starts.
     */
    public static void changeAppLanguage(String language) {
        if (StringUtil.isEmpty(language)) {
            return;
        }
        PreferenceUtil.getInstance().setStringPref(APP_LANGUAGE_KEY, language);
        applyLocale(new Locale(language));
    }

    private static void applyLocale(Locale locale) {
        applicationLocale = locale;
        Locale.setDefault(locale);
        Resources resources = application.getResources();
        Configuration configuration = new Configuration(resources.getConfiguration());
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        APLogger.info(TAG, "App language " + locale.getLanguage());
    }
}
