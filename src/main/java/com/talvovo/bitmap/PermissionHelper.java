/*
 * Runs a runtime permission request for an activity and reports its outcome to a callback. Below
 * Android M, or when every permission is already held, it calls onGranted at once. Otherwise it
 * asks the system, either directly or only after a rationale dialog whose OK starts the request
 * and whose cancel ends it. The activity must forward its onRequestPermissionsResult here so that
 * the result reaches the stored callback as onGranted or onDenied.
 */
package com.talvovo.bitmap;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * Asks for runtime permissions, after a rationale dialog when the callback wants one. The activity
 * forwards its onRequestPermissionsResult here.
 */
public class PermissionHelper {

    public interface PermissionCallback {

        void onGranted(int requestCode);

        void onDenied(int requestCode);

        void onCancelled();

        boolean shouldShowRationale();

        String getRationaleMessage();
    }

    /**
     * Holds only the newest request's callback; a later request replaces it, so any result that
     * arrives afterwards goes to the newer callback.
     */
    private PermissionCallback callback;

    public void requestPermissions(final Activity activity, final String[] permissions, final int requestCode, final PermissionCallback callback) {
        // Stored before any branch so that a result arriving later finds it.
        this.callback = callback;

        // On these paths onGranted runs synchronously, inside this call.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || isGranted(activity, permissions)) {
            callback.onGranted(requestCode);
            return;
        }

        if (!callback.shouldShowRationale()) {
            activity.requestPermissions(permissions, requestCode);
            return;
        }

        // The system request waits for the user's OK; the cancel button or dismissing the dialog
        // calls onCancelled, and no permission result follows.
        new AlertDialog.Builder(activity)
                .setMessage(callback.getRationaleMessage())
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.requestPermissions(permissions, requestCode);
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onCancelled();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        callback.onCancelled();
                    }
                })
                .show();
    }

    /**
     * A single missing permission makes the whole set ungranted; an empty array counts as granted.
     */
    private static boolean isGranted(Activity activity, String[] permissions) {
        for (String permission : permissions) {
            if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // A result with no earlier request is dropped.
        if (callback == null) {
            return;
        }

        // An empty result means the request was interrupted
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            // An AND over all results: grants of {0, -1} end false, so a partial grant is reported
            // as onDenied.
            granted &= result == PackageManager.PERMISSION_GRANTED;
        }

        if (granted) {
            // The request code is passed back unchanged; which permissions the results name is not
            // checked.
            callback.onGranted(requestCode);
        } else {
            callback.onDenied(requestCode);
        }
    }
}
