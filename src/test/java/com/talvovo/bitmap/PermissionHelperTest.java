/*
 * Robolectric tests for how PermissionHelper handles a storage permission request. A rationale
 * dialog that is dismissed or cancelled reports only cancellation. An empty result array counts as
 * a denial. A permission that is already granted calls back at once with no dialog. Each test
 * builds its own activity, helper and call log, and the log records callbacks in the order they
 * fire.
 */
package com.talvovo.bitmap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;

import com.talvovo.activity.TestDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PermissionHelperTest {

    /**
     * Each callback is stored as a string, so one equality check covers both which callbacks fired
     * and their order.
     */
    private final List<String> calls = new ArrayList<>();
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final PermissionHelper helper = new PermissionHelper();

    /**
     * Always uses request code 7. The rationale flag decides whether the helper shows its dialog
     * before asking the system.
     */
    private void request(final boolean rationale) {
        helper.requestPermissions(activity, TestDevice.STORAGE, 7, new PermissionHelper.PermissionCallback() {
            @Override
            public void onGranted(int requestCode) {
                calls.add("granted " + requestCode);
            }

            @Override
            public void onDenied(int requestCode) {
                calls.add("denied " + requestCode);
            }

            @Override
            public void onCancelled() {
                calls.add("cancelled");
            }

            @Override
            public boolean shouldShowRationale() {
                return rationale;
            }

            @Override
            public String getRationaleMessage() {
                return "why";
            }
        });
    }

    @Test
    public void cancelledRationaleAsksNothing() {
        request(true);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Idling the main looper runs the dialog's posted callbacks before the second request
        // starts.
        shadowOf(Looper.getMainLooper()).idle();
        request(true);
        ShadowAlertDialog.getLatestAlertDialog().cancel();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(List.of("cancelled", "cancelled"), calls);
        // Null proves the system permission request was never made.
        assertNull(shadowOf(activity).getLastRequestedPermission());
    }

    @Test
    public void interruptedAnswerDeniesAndGrantedSkipsTheDialog() {
        request(false);
        assertEquals(7, shadowOf(activity).getLastRequestedPermission().requestCode);
        // An empty grantResults array, as from an interrupted request, must lead to onDenied and
        // not onGranted.
        helper.onRequestPermissionsResult(7, TestDevice.STORAGE, new int[0]);

        TestDevice.grantStorage();
        request(true);

        assertEquals(List.of("denied 7", "granted 7"), calls);
        // Null confirms that no dialog appeared even though the rationale flag was true.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
