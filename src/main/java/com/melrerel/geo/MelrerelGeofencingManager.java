package com.melrerel.geo;

import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.melrerel.utils.MelrerelLog;
import com.melrerel.geo.model.GeoRegion;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofenceStatusCodes;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationServices;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * This service fetches the geofence regions and registers them with the Google Play Services location API.
 * On boot completion it re-registers the stored regions, on a stop request it removes all geofences.
 * The service is started only if at least three days passed since the last update.
 * <p/>
 * Regions, version and last update time are kept in {@link GeoDataDb}.
 **/


public class MelrerelGeofencingManager extends IntentService implements
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, ResultCallback<Status> {

    public static final String TAG = MelrerelGeofencingManager.class.getSimpleName();

    /**
     * Intent extra that makes onHandleIntent clear the stored version and time and remove all
     * geofences.
     */
    public static final String STOP_REQUEST_FLAG = "MelrerelGeofencingManager.STOP_REQUEST_FLAG";
    /**
     * Intent action that re-registers the stored regions after boot.
     */
    public static final String BOOT_COMPLETE_ACTION = "MelrerelGeofencingManager.BOOT_COMPLETE";


    /**
     * Reused by buildGoogleApiClient while connected, and disconnected when the service is destroyed.
     */
    private GoogleApiClient apiClient;

    /**
     * The class name doubles as the IntentService worker thread name.
     */
    public MelrerelGeofencingManager() {
        super(TAG);
    }

    //----- Service API
    public static boolean start(Context context) {

        boolean result;

        // Returns false only for a missing fine location permission. It returns true also when no
        // update was due and nothing was started.
        if (!hasLocationPermission(context)) {
            MelrerelLog.error("Cannot start Geofencing Service, Permission ACCESS_FINE_LOCATION missing");
            result = false;
        } else {
            boolean isUpdateDue = isUpdateDue(context);

            if (isUpdateDue) {
                Intent intent = new Intent(context, MelrerelGeofencingManager.class);
                context.startService(intent);
            } else {
                MelrerelLog.info("geofencing update is not needed");
            }

            result = true;
        }


        return result;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        GeoDataDb geoDataDb = GeoDataDb.getInstance(this);
        // Three modes: boot re-registration, a stop request, or a regular fetch.
        if (BOOT_COMPLETE_ACTION.equals(intent.getAction())) {
            final int geoVersion = geoDataDb.getGeoVersion();

            // Version 0 means nothing is stored, for example after a stop request.
            if (geoVersion > 0) {
                List<GeoRegion> regions = geoDataDb.getRegions();
                addGeofences(regions);
            }
        } else if (intent.getBooleanExtra(STOP_REQUEST_FLAG, false)) {

            // Resetting the update time to the epoch makes the next start fetch at once.
            geoDataDb.setGeoVersion(0);
            geoDataDb.setLastUpdateTime(new Date(0));
            removeAllGeofences();
        } else {
            final int storedVersion = geoDataDb.getGeoVersion();

            // Regions are applied only when the server reports a newer version than the stored
            // one. A null response leaves everything unchanged.
            GeofenceApi.RegionsResponse response = GeofenceApi.getRegions2(storedVersion);

            if (response != null && response.version > storedVersion) {
                updateGeofences(response.regions, response.version);
                Log.d(TAG, "geofences registered");
            }
        }
    }

    /**
     * Replaces the tracked geofences with the given regions and saves them with their version.
     *
     * @param geoRegionsList  List of regions that be used by Google API.
     * @param version        The version of the regions.
     */
    private void updateGeofences(List<GeoRegion> geoRegionsList, int version) {
        GeoDataDb geoDataDb = GeoDataDb.getInstance(this);
        List<GeoRegion> savedRegions = geoDataDb.getRegions();
        // operate b4 saving regions to db
        List<GeoRegion> newRegions = getNewRegions(savedRegions, geoRegionsList);

        // getRemovedRegionIds removes entries from savedRegions, so it must run after
        // getNewRegions has compared against the full list.
        List<String> removedRegionIds = getRemovedRegionIds(savedRegions, geoRegionsList);
        removeGeofences(removedRegionIds);
        if (removedRegionIds != null && removedRegionIds.size() > 0
                && (apiClient == null || !apiClient.isConnected())) {
            // Old version is kept so a later fetch tries the removal again.
            return;
        }

        // addGeofences reports only whether the client connected, not whether registration
        // succeeded. The outcome arrives later in onResult. If it cannot connect, the old version
        // is kept and a later fetch tries again.
        boolean isRegionGeofencingOnline = addGeofences(newRegions);

        if (isRegionGeofencingOnline) {

            saveGeofenceData(geoRegionsList, version);
        }
    }

    /**
     * Saves the geo regions and their version and updates the last update time.
     *
     * @param geoRegionsList List of regions that be used by Google APIs
     * @param apiVersion  The version of the regions.
     */
    private void saveGeofenceData(List<GeoRegion> geoRegionsList, int apiVersion) {
        GeoDataDb geoDataDb = GeoDataDb.getInstance(this);
        geoDataDb.saveRegions(geoRegionsList);
        geoDataDb.setGeoVersion(apiVersion);
        geoDataDb.setLastUpdateTime(Calendar.getInstance().getTime());
    }

    /**
     * Checks which region in the List that comes from API  is not in the current List of geofence regions.
     *
     * @param currentList Current List of regions.
     * @param newList Incoming List of regions from our backend.
     *
     */
    private List<GeoRegion> getNewRegions(List<GeoRegion> currentList, List<GeoRegion> newList) {
        List<GeoRegion> newRegionList = new ArrayList<>();

        for (GeoRegion region : newList) {
            // Matching relies on GeoRegion.equals.
            if (!currentList.contains(region)) {
                newRegionList.add(region);
            }
        }

        return newRegionList;
    }

    /**
     * Getter request of the region that are currently tracked but  not in the incoming region list.
     *
     * @param currentList Current List of regions.
     * @param newList Incoming List of regions from the backend.
     * @return List of Ids that are not in the newList.
     */
    private List<String> getRemovedRegionIds(List<GeoRegion> currentList, List<GeoRegion> newList) {
        // A null result is treated by removeGeofences as nothing to remove.
        if (currentList == null) {
            return null;
        }

        List<String> idList = new ArrayList<>();

        // This mutates currentList: afterwards it holds only the regions absent from newList.
        currentList.removeAll(newList);
        for (GeoRegion region : currentList) {
            idList.add(String.valueOf(region.id));
        }

        return idList;
    }

    /**
     * Remove one or more existing geofences by geofence ID.
     *
     * @param idList geofence ID list.
     */
    private void removeGeofences(List<String> idList) {
        if (idList == null || idList.size() == 0) { // if no removed regions
            return;
        }

        // blockingConnect must not run on the main thread. onHandleIntent calls it on the worker
        // thread.
        ConnectionResult connectionResult = buildGoogleApiClient();

        if (connectionResult.isSuccess()) {
            LocationServices.GeofencingApi.removeGeofences(
                    apiClient,
                    idList
            );
        } else {
            Log.e(TAG, "failed removing geofences");
        }
    }

    /**
     * Remove all registered geofences and clear the stored regions and version.
     * If failed - Print the following message to  the Log.
     */
    private void removeAllGeofences() {
        ConnectionResult connectionResult = buildGoogleApiClient();

        if (connectionResult.isSuccess()) {
            // Removes every geofence registered with the transitions PendingIntent, then clears
            // the stored regions and version.
            LocationServices.GeofencingApi.removeGeofences(
                    apiClient,
                    getTransitionsPendingIntent()
            );

            GeoDataDb geoDataDb = GeoDataDb.getInstance(this);
            geoDataDb.saveRegions(null);
            geoDataDb.setGeoVersion(0);
        } else {
            Log.e(TAG, "failed removing geofences");
        }
    }

    /**
     * @return True if device allow the location and False if not.
     *
     * @param context The activity or the App context.
     */
    private static boolean hasLocationPermission(Context context) {
        String packageName = context.getPackageName();
        return context.getPackageManager().checkPermission(android.Manifest.permission.ACCESS_FINE_LOCATION, packageName) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Checks whether more than three days passed since the last update
     *
     * @param context
     */
    private static boolean isUpdateDue(Context context) {
        GeoDataDb geoDataDb = GeoDataDb.getInstance(context);
        Date lastUpdateTime = geoDataDb.getLastUpdateTime();
        Date now = Calendar.getInstance().getTime();


        // 3 days = 1000*60*60*24*3 = 259,200,000 ms, which fits in an int. Exactly 3 days counts
        // as too soon. A never-saved time of 0 makes the difference huge, so the update is due.
        long diff = now.getTime() - lastUpdateTime.getTime();
        boolean isTooSoon = diff <= 1000 * 60 * 60 * 24 * 3; // 3 days

        return !isTooSoon;
    }

    private boolean addGeofences(List<GeoRegion> geoRegionsList) {
        boolean result = true;

        // A null or empty list counts as success, so updateGeofences still saves when nothing is
        // new.
        if (geoRegionsList == null || geoRegionsList.size() == 0) { // if no new regions for the user.
            return result;
        }

        ConnectionResult connectionResult = buildGoogleApiClient();
        if (connectionResult.isSuccess()) {
            List<Geofence> fenceList = new ArrayList<>();
            for (GeoRegion region : geoRegionsList) {
                Geofence geofence = region.toGeofence();
                fenceList.add(geofence);
            }

            GeofencingRequest geofencingRequest = buildGeofencingRequest(fenceList);

            // The result arrives asynchronously in onResult, which only logs it.
            LocationServices.GeofencingApi.addGeofences(
                    apiClient,
                    geofencingRequest,
                    getTransitionsPendingIntent()
            ).setResultCallback(this);
        } else {
            result = false;
            Log.e(TAG, "cannot connect to play services. error code: " + connectionResult.getErrorCode());
        }
        return result;
    }

    /**
     * Gets a PendingIntent to send with the request to add or remove Geofences.
     * Location Services issues the PendingIntent whenever a geofence transition occurs for the current list of geofences.
     *
     * @return A PendingIntent for the IntentService that handles geofence transitions.
     */
    private PendingIntent getTransitionsPendingIntent() {
        // The same intent and request code 0 yield the same PendingIntent on every call. This is
        // what lets removeAllGeofences remove geofences added earlier.
        Intent intent = new Intent(this, GeofenceTransitionsIntentService.class);
        return PendingIntent.getService(this,
                0,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * add and build geofence list
     *
     * @param geofenceList
     * @return GeofencingRequest object
     */
    private GeofencingRequest buildGeofencingRequest(List<Geofence> geofenceList) {
        GeofencingRequest.Builder builder = new GeofencingRequest.Builder();
        builder.addGeofences(geofenceList);
        // INITIAL_TRIGGER_ENTER fires an enter transition right away for regions the device is
        // already inside.
        builder.setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_ENTER);
        Log.d(TAG, "getGeofencingRequest , GeoFences size :" + geofenceList.size());
        return builder.build();
    }

    /**
     * Reuses the connected client, or builds a client for the location API and connects it, blocking until done.
     *
     * @return The result of connecting the client
     */
    private ConnectionResult buildGoogleApiClient() {
        Log.i(TAG, "buildGoogleApiClient called");
        if (apiClient != null && apiClient.isConnected()) {
            return new ConnectionResult(ConnectionResult.SUCCESS);
        }
        // This service is its own connection listener. Those callbacks only log.
        apiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks((GoogleApiClient.ConnectionCallbacks) this)
                .addOnConnectionFailedListener((GoogleApiClient.OnConnectionFailedListener) this)
                .addApi(LocationServices.API)
                .build();
        return apiClient.blockingConnect();
    }

    @Override
    public void onDestroy() {
        if (apiClient != null) {
            apiClient.disconnect();
        }
        super.onDestroy();
    }


    //----- GoogleApiClient callbacks
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Log.w(TAG, "Play Services connection failed: " + connectionResult.toString());
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        Log.w(TAG, "Play Services connected");
    }

    @Override
    public void onConnectionSuspended(int cause) {
        Log.d(TAG, "Play Services connection suspended: " + cause);
    }


    //----- Handle Geofence request result
    @Override
    public void onResult(Status result) {
        Log.d(TAG, "Geofence Request StatusCodes: " + GeofenceStatusCodes.getStatusCodeString(result.getStatusCode()));
    }
}
