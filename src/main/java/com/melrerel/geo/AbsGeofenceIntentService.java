package com.melrerel.geo;

import android.app.IntentService;

/**
 * Base IntentService for geofence handling.
 */
public abstract class AbsGeofenceIntentService extends IntentService {

    /**
     * Subclasses run their work on a thread named GeoDataIntentService.
     */
    public AbsGeofenceIntentService() {
        super("GeoDataIntentService");
    }

}
