package com.calletro.util;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Asks the user for run-time permissions. The answer comes back through a listener, so the
 * activity needs no onRequestPermissionsResult of its own.
 */
public class PermissionsUtil {

    private static final String TAG = PermissionsUtil.class.getSimpleName();

    private static final String FRAGMENT_TAG = "permission_request";

    /**
     * Told, for each permission asked for, whether it is granted.
     */
    public interface PermissionRequestListener {
        void onPermissionResponse(Map<String, Boolean> permissionsResultData);
    }

    /**
     * Asks for the permissions when some are not granted yet; the system answers those already
     * granted without asking the user. When the system says a rationale should be shown, the text
     * of rationaleKey is shown first. When all are granted they are answered at once.
     */
    public static void requestPermission(final FragmentActivity activity, final String[] permissions,
                                         String rationaleKey, final PermissionRequestListener listener) {
        final List<String> missing = new ArrayList<>();
        boolean showRationale = false;
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
                showRationale |= ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
            }
        }
        if (missing.isEmpty()) {
            Map<String, Boolean> result = new HashMap<>();
            for (String permission : permissions) {
                result.put(permission, true);
            }
            listener.onPermissionResponse(result);
            return;
        }
        String rationale = StringUtil.getTextFromKey(rationaleKey);
        if (showRationale && StringUtil.isNotEmpty(rationale)) {
            new AlertDialog.Builder(activity)
                    .setMessage(rationale)
                    .setCancelable(false)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            startRequest(activity, Arrays.asList(permissions), listener);
                        }
                    })
                    .show();
        } else {
            startRequest(activity, Arrays.asList(permissions), listener);
        }
    }

    private static void startRequest(FragmentActivity activity, List<String> permissions, PermissionRequestListener listener) {
        APLogger.debug(TAG, "Requesting " + permissions);
        PermissionRequestFragment fragment = new PermissionRequestFragment();
        fragment.listener = listener;
        Bundle arguments = new Bundle();
        arguments.putStringArray(PermissionRequestFragment.PERMISSIONS_KEY, permissions.toArray(new String[permissions.size()]));
        fragment.setArguments(arguments);
        activity.getSupportFragmentManager().beginTransaction().add(fragment, FRAGMENT_TAG).commitAllowingStateLoss();
    }

    /**
     * A fragment without a view that makes the request and receives its answer.
     */
    public static class PermissionRequestFragment extends Fragment {

        static final String PERMISSIONS_KEY = "permissions";
        private static final int REQUEST_CODE = 77;

        PermissionRequestListener listener;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (savedInstanceState == null) {
                requestPermissions(getArguments().getStringArray(PERMISSIONS_KEY), REQUEST_CODE);
            }
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
            Map<String, Boolean> result = new HashMap<>();
            for (int i = 0; i < permissions.length; i++) {
                result.put(permissions[i], grantResults[i] == PackageManager.PERMISSION_GRANTED);
            }
            if (getFragmentManager() != null) {
                getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            }
            if (listener != null) {
                listener.onPermissionResponse(result);
            }
        }
    }
}
