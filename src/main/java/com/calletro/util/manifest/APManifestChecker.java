/*
 * Checks that the running app's manifest declares what this library needs: required activities
 * with their own settings, required permissions and a minimum target SDK, all supplied by
 * APManifestCheckerUtil. The constructor loads those requirements and also replaces the static
 * config-change name table that getConfigChangeName reads, so that static method works only after
 * at least one checker has been built. check() fills the activity map that checkActivities relies
 * on, so the private checks run only from within it. Missing entries are logged rather than
 * thrown, and one combined boolean is returned.
 */
package com.calletro.util.manifest;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.calletro.util.APDebugUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class APManifestChecker {

    /**
     * Static and shared by all instances; each constructor overwrites it with a new table.
     */
    static HashMap<Integer, String> const2NameConfigChange = null;

    Context context;
    HashMap<String, ActivityInfo> activityName2info = null;
    ArrayList<String> neededPermissions = new ArrayList<String>();
    private int targetSdk;
    APManifestActivity[] neededActivites;

    public APManifestChecker(Context context) {
        this.context = context;
        this.neededActivites = APManifestCheckerUtil.getNeededActivities();
        this.neededPermissions = APManifestCheckerUtil.getNeededPermissions();
        const2NameConfigChange = APManifestCheckerUtil.initConfigChange();
        this.targetSdk = APManifestCheckerUtil.getNeededTargetSdk();
    }

    public boolean check() throws Exception {
        Log.w("ManifestChecker", "Start check Manifest");
        PackageManager packageManager = context.getPackageManager();
        String packageName = this.context.getPackageName();
        //get Activities from manifest
        PackageInfo packageInfo = packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
        activityName2info = new HashMap<String, ActivityInfo>(packageInfo.activities.length);

        for (ActivityInfo info: packageInfo.activities) {
            activityName2info.put(info.name, info);
        }

        //get Permissions from manifest
        packageInfo = packageManager.getPackageInfo(packageName, PackageManager.GET_PERMISSIONS);
        boolean permissionsResult = checkPermissions(packageInfo);

        //check activities
        boolean activitiesResult = checkActivities();

        //check target SDK
        boolean targetSdkResult = packageManager.getApplicationInfo(packageName, 0).targetSdkVersion >= this.targetSdk;
        // Example: with a required level of 11, an app targeting 10 fails here and the whole check
        // returns false.
        if(!targetSdkResult){
            Log.e("ManifestChecker", "targetSDKVersion must be at least: "+this.targetSdk );
        }
        // This log line combines only the activity and permission results; the returned value also
        // includes the target SDK result.
        Log.w("ManifestChecker", "Manifest checker result is "+String.valueOf(activitiesResult && permissionsResult));
        return activitiesResult && permissionsResult && targetSdkResult;
    }

    private boolean checkPermissions(PackageInfo packageInfo) {
        boolean result = true;

        ArrayList<String> permissions = new ArrayList<String>();
        //import permissions from application's AndroidManifest.xml
        for(String permission : packageInfo.requestedPermissions != null ? packageInfo.requestedPermissions : new String[0] ){
            permissions.add(permission);
        }
        //check that every permission the library needs is declared
        for(String neededPermission : this.neededPermissions){
            // Exact string match; the loop goes on after a miss so that every missing permission
            // is logged.
            if(!permissions.contains(neededPermission)){
                Log.e("ManifestChecker", "Permission not found in manifest, must declare permission : " + neededPermission);
                result = false;
            }
        }
        return result;
    }

    private boolean checkActivities() {
        boolean result = true;
        for (APManifestActivity activity : this.neededActivites) {
            //Is declared?
            if(!activityName2info.containsKey(activity.getName())){
                Log.e("ManifestChecker", "Activity not found in manifest, must declare activity : " + activity.name);
                result = false;
                // An undeclared activity skips its own checks, since there is no ActivityInfo to
                // pass.
                continue;
            }

            //Does the declaration pass the activity's own checks?
            ActivityInfo actInfo = activityName2info.get(activity.getName());
            // checkActivity comes first in the && so it still runs for every declared activity
            // after an earlier failure.
            result = activity.checkActivity(actInfo) && result;

        }
        return result;
    }




    public static String getConfigChangeName(int configChangesCode) {
        // Returns null for any code not in the table, and needs a checker to have been constructed
        // first so the table is not null.
        return const2NameConfigChange.get(configChangesCode);
    }

    public static void checkManifest(Context context) {
        if (!APDebugUtil.getIsInDebugMode()) {
            return;
        }
    }
}
