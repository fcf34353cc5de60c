/*
 * Stand-in for io.vov.vitamio.VitamioInstaller of the Vitamio player library (not served). The
 * stand-in library is part of the app, so the installation check passes.
 */
package io.vov.vitamio;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Checks for the Vitamio plugin and offers to install it.
 */
public class VitamioInstaller {

    /**
     * The installed Vitamio does not fit this device.
     */
    public static class VitamioNotCompatibleException extends Exception {
        public VitamioNotCompatibleException(String message) {
            super(message);
        }
    }

    /**
     * Vitamio is not installed.
     */
    public static class VitamioNotFoundException extends Exception {
        public VitamioNotFoundException(String message) {
            super(message);
        }
    }

    private final Context context;
    private final Map<String, String> sources = new LinkedHashMap<>();

    public VitamioInstaller(Context context) {
        this.context = context;
    }

    /**
     * Returns the plugin's package name; the stand-in is always present.
     */
    public static String checkVitamioInstallation(Context context) throws VitamioNotCompatibleException, VitamioNotFoundException {
        return context.getPackageName();
    }

    public void fillDefaultSources() {
        sources.put("Android Market", "market://details?id=io.vov.vitamio");
        sources.put("Vitamio Website", "https://www.vitamio.org");
    }

    public Map<String, String> getSources() {
        return sources;
    }

    /**
     * Shows a dialog with a button per source, which opens the source's URL.
     */
    public void showInstallerDialog(String title, String message, String closeText) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(title).setMessage(message)
                .setNegativeButton(closeText, null);
        for (final Map.Entry<String, String> source : sources.entrySet()) {
            builder.setPositiveButton(source.getKey(), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(source.getValue())));
                }
            });
        }
        builder.show();
    }
}
