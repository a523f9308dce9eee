/*
 * Helpers for the Robolectric tests and LaunchApp. They set shadow external storage and
 * permissions, and drive the rationale dialog and the permission answer. waitUntil turns the main
 * looper while a background thread works. Others read texts and the status line off a view tree,
 * and build zips and asset managers in memory. The screen readers walk views parents first, so
 * what they return depends on view order.
 */
package com.talvovo.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The device state that a run sets under Robolectric, and what it reads off the screen.
 */
public class TestDevice {

    /**
     * The pair the splash requests; answerPermission sends exactly two results, matching this
     * length.
     */
    public static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    public static void setStorage(boolean mounted, long freeBytes) {
        ShadowEnvironment.setExternalStorageState(mounted ? Environment.MEDIA_MOUNTED : Environment.MEDIA_REMOVED);
        // Counted in whole 4096-byte blocks and rounded down: 1 << 30 bytes gives 262144 blocks,
        // and anything under 4096 gives none.
        int blocks = (int) (freeBytes / 4096);
        // Total, free and available are all set to the same count.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), blocks, blocks, blocks);
    }

    public static void grantStorage() {
        // Granted to the application before launch, so the splash's permission check passes
        // without a dialog.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
    }

    // Confirms the rationale dialog and answers the permission request as the system would
    public static void answerPermission(Activity activity, boolean granted) {
        // Fails unless a dialog is showing; clicking OK makes the request, and idling lets it be
        // recorded before it is read back.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        int result = granted ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
        // Calls the activity directly with one result per storage permission and the request code
        // the activity used.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{result, result});
    }

    // Runs the main looper until the condition holds, or 5 s have passed
    public static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        // 500 rounds of idling plus 10 ms of sleep make about 5 s, and a timeout returns quietly,
        // so callers assert the condition afterwards.
        for (int i = 0; i < 500; i++) {
            // Idling runs whatever the worker thread posted to the main looper; the sleep gives
            // that thread time to run.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(10);
        }
    }

    public static View content(Activity activity) {
        // The activity's content frame, the parent of whatever setContentView set.
        return activity.findViewById(android.R.id.content);
    }

    // The view and all below it, parents first
    public static List<View> views(View view) {
        List<View> views = new ArrayList<>();
        views.add(view);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                // Depth first: each child's whole subtree comes before its next sibling.
                views.addAll(views(group.getChildAt(i)));
            }
        }
        return views;
    }

    // The status line is the one view that takes taps
    public static TextView statusView(View root) {
        // The first TextView with a click listener in view order, or null when no TextView has
        // one.
        for (View view : views(root)) {
            if (view instanceof TextView && view.hasOnClickListeners()) {
                return (TextView) view;
            }
        }
        return null;
    }

    public static List<String> texts(View root) {
        List<String> texts = new ArrayList<>();
        for (View view : views(root)) {
            // Every TextView's text counts, empty ones and Buttons included.
            if (view instanceof TextView) {
                texts.add(((TextView) view).getText().toString());
            }
        }
        return texts;
    }

    // A zip of stored entries; a name ending in / is a folder
    public static byte[] zip(Map<String, byte[]> entries) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Map.of has no fixed iteration order, so the entry order inside the zip can differ
        // between runs.
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (Map.Entry<String, byte[]> entry : entries.entrySet()) {
                ZipEntry zipEntry = new ZipEntry(entry.getKey());
                CRC32 crc = new CRC32();
                crc.update(entry.getValue());
                // A STORED entry needs its size and CRC before putNextEntry, or ZipOutputStream
                // rejects it. Its data then sits uncompressed, so a copy cut short fails partway
                // through the entry.
                zipEntry.setMethod(ZipEntry.STORED);
                zipEntry.setSize(entry.getValue().length);
                zipEntry.setCrc(crc.getValue());
                zip.putNextEntry(zipEntry);
                zip.write(entry.getValue());
            }
        }
        return bytes.toByteArray();
    }

    // Assets that hold only the given data.zip
    public static AssetManager assetsWithDataZip(byte[] dataZip) throws IOException {
        // An APK-shaped zip in the cache dir; once its path is added, its assets/data.zip entry is
        // the asset data.zip.
        File apk = File.createTempFile("assets", ".apk", RuntimeEnvironment.getApplication().getCacheDir());
        try (FileOutputStream out = new FileOutputStream(apk)) {
            // Stored uncompressed, so openFd works and getAssetLength returns the zip's real size.
            out.write(zip(Map.of("assets/data.zip", dataZip)));
        }
        // Only this path is added, so no other asset, such as the splash images, is present.
        AssetManager assets = new AssetManager();
        assets.addAssetPath(apk.getPath());
        return assets;
    }
}
