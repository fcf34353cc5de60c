package com.melrerel.geo;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.melrerel.geo.model.GeoRegion;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stores the geofencing data in the app shared preferences.
 **/

public enum GeoDataDb {

    /**
     * Single shared instance. getInstance replaces its context on every call, and all later
     * preference access uses the latest one.
     */
    INSTANCE;

    private static final String SHARED_PREFS_FILE_KEY = "MELREREL_GEO_PREFS";
    private static final String UPDATE_TIME_UNIX_TIME_KEY = "GEO_DATA_UPDATE_UNIXTIME_PREFS_KEY"; // using long unix
    private static final String REGIONS_KEY = "REGIONS_PREFS_KEY";
    private static final String REGIONS_STATUS_MAP_KEY = "REGIONS_STATUS_MAP_PREFS_KEY";
    private static final String CALLBACK_CLASSNAME_KEY = "GEO_CALLBACK_CLASSNAME_PREFS_KEY";
    private static final String GEO_VERSION_KEY = "GEO_VERSION_PREFS_KEY";

    private Context mContext;
    private volatile CountDownLatch mMapLockedLatch;
    private volatile Thread mMapLockOwner;

    static GeoDataDb getInstance(Context context) {
        INSTANCE.mContext = context;
        return INSTANCE;
    }

    /**
     * Returns the epoch when nothing was saved, which makes an update due at once.
     */
    Date getLastUpdateTime() {
        long unixTime = getPrefs().getLong(UPDATE_TIME_UNIX_TIME_KEY, 0);
        return new Date(unixTime);
    }

    void setLastUpdateTime(Date lastUpdateTime) {
        getPrefs().edit().putLong(UPDATE_TIME_UNIX_TIME_KEY, lastUpdateTime.getTime()).commit();
    }

    int getGeoVersion() {
        return getPrefs().getInt(GEO_VERSION_KEY, 0);
    }

    void setGeoVersion(int version) {
        getPrefs().edit().putInt(GEO_VERSION_KEY, version).commit();
    }

    List<GeoRegion> getRegions() {
        List<GeoRegion> regions;
        // A missing or unparsable value yields an empty list, never null.
        String json = getPrefs().getString(REGIONS_KEY, "[]");
        try {
            regions = GeoRegion.fromJsonArray(new JSONArray(json));
        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
            regions = new ArrayList<>();
        }

        return regions;
    }

    /**
     * Saves the regions of the app.
     *
     * @param regions  Regions to save, or null to remove them.
     */
    void saveRegions(List<GeoRegion> regions) {
        // A null list removes the key, and getRegions then returns an empty list.
        SharedPreferences.Editor editor = getPrefs().edit();
        if (regions == null) {
            editor.remove(REGIONS_KEY).commit();
        } else {
            JSONArray regionsJson = new JSONArray();
            for (GeoRegion region : regions) {
                regionsJson.put(region.toJson());
            }

            editor.putString(REGIONS_KEY, regionsJson.toString()).commit();
        }
    }

    /**
     * Saves the status map of the regions and releases the lock taken by {@link #getRegionsStatusMap()}.
     *
     * @param statusMap Incoming status to save for the regions (there callback status to note the enter / exit requests).
     */
    void saveRegionsStatusMap(Map<String, Boolean> statusMap) {
        // Clears and counts down the latch taken by getRegionsStatusMap on this thread. Saving
        // without a held lock, or while another thread holds it, is allowed but logged.
        CountDownLatch liveLatch = mMapLockedLatch;
        if (liveLatch == null) {
            Log.w("GeoDataDb", "saving regions map,but no lock!");
        } else if (mMapLockOwner != Thread.currentThread()) {
            Log.w("GeoDataDb", "saving regions map, but lock is held by another thread");
        } else {
            mMapLockedLatch = null;
            liveLatch.countDown();
        }

        SharedPreferences prefs = getPrefs();

        JSONObject statusJson = new JSONObject(statusMap);
        String statusMapStr = statusJson.toString();

        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(REGIONS_STATUS_MAP_KEY, statusMapStr);
        editor.commit();
    }

    /**
     * Waits up to 3 seconds for a held lock to be released, then takes the lock.
     *
     * @return The stored status map of the regions.
     */
    synchronized Map<String, Boolean> getRegionsStatusMap() {
        // Each call takes the lock, and a matching saveRegionsStatusMap on the same thread releases it. If a holder
        // never saves, later readers wait at most 3 seconds and then take the lock anyway.
        if (mMapLockedLatch != null) {
            try {
                boolean released = mMapLockedLatch.await(3000, TimeUnit.MILLISECONDS);
                if (!released) {
                    Log.w("GeoDataDb", "RegionsMap lock released because of timeout");
                }
            } catch (InterruptedException e) {
                Log.e("GeoDataDb", "Error: ", e);
            }
        }

        mMapLockOwner = Thread.currentThread();
        mMapLockedLatch = new CountDownLatch(1);
        Map<String, Boolean> statusMap = new HashMap<>();
        SharedPreferences prefs = getPrefs();
        try {
            String mapStr = prefs.getString(REGIONS_STATUS_MAP_KEY, "{}");
            JSONObject statusJson = new JSONObject(mapStr);
            Iterator<String> iter = statusJson.keys();
            while (iter.hasNext()) {
                final String key = iter.next();
                // Values must be JSON booleans. Any other value throws, and the map returned keeps
                // only the entries read before it.
                Boolean saved = (Boolean) statusJson.get(key);
                statusMap.put(key, saved);
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        return statusMap;
    }

    private SharedPreferences getPrefs() {
        // MODE_MULTI_PROCESS makes the file be reloaded when another process changed it.
        return mContext.getSharedPreferences(SHARED_PREFS_FILE_KEY, Context.MODE_MULTI_PROCESS);
    }

    /**
     * get className of callback from preferences
     *
     * @return the class name for call back, or null if none is stored
     */
    String getGeoCallbackClassName() {
        return getPrefs().getString(CALLBACK_CLASSNAME_KEY, null);
    }


}
