/*
 * Runs the real launch under Robolectric and prints each stage instead of asserting. It shows the
 * activity resolved from the manifest and its visible texts. It prints the rationale dialog's
 * message, if one appears, and answers it. Once the splash finishes or the wait ends, it prints
 * the status text and any ACTION_VIEW intents started. Storage and the permission answer come from
 * system properties, so one build can replay the mounted, removed, full and denied cases.
 */
package com.talvovo.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Starts the app under Robolectric, its host here: the launcher activity of the manifest, on a
 * device whose state the command line sets (-Dsdcard=mounted|removed, -Dfree=bytes,
 * -Dpermission=grant|deny), and prints what the screen shows. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {

    @Test
    public void start() throws Exception {
        // Storage counts as mounted unless the property is exactly removed, and free space
        // defaults to 1L << 30, that is 1 GiB.
        TestDevice.setStorage(!"removed".equals(System.getProperty("sdcard")), Long.getLong("free", 1L << 30));

        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Resolving the launcher intent takes the activity the manifest declares, so a different
        // launcher is exercised without editing this class.
        ResolveInfo launcherInfo = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(launcher, 0);
        // setup drives the activity through create, start and resume, so onCreate and any dialog
        // it shows exist before the screen is read.
        Activity activity = Robolectric.buildActivity(Class.forName(launcherInfo.activityInfo.name).asSubclass(Activity.class), launcher)
                .setup().get();
        System.out.println("Started " + launcherInfo.activityInfo.name + ", showing " + TestDevice.texts(TestDevice.content(activity)));

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // No dialog means no rationale was shown, and nothing is answered.
        if (dialog != null) {
            System.out.println("Asks for storage: " + shadowOf(dialog).getMessage());
            // Only the exact value deny refuses; a missing property grants.
            boolean granted = !"deny".equals(System.getProperty("permission"));
            TestDevice.answerPermission(activity, granted);
            System.out.println(granted ? "Permission granted" : "Permission denied");
        }

        // waitUntil returns quietly after about 5 s, so the lines below also report a splash that
        // is still open.
        TestDevice.waitUntil(activity::isFinishing);
        TextView status = TestDevice.statusView(TestDevice.content(activity));
        System.out.println("Status: " + (status == null ? "none" : status.getText()));
        // Drains every started intent, but prints only VIEW intents.
        for (Intent started; (started = shadowOf(activity).getNextStartedActivity()) != null; ) {
            if (Intent.ACTION_VIEW.equals(started.getAction())) {
                System.out.println("Installer: " + started);
            }
        }
        System.out.println(activity.isFinishing() ? "Splash closed" : "Splash open");
    }
}
