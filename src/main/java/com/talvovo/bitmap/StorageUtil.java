/*
 * Reads the mount state and free space of the primary external storage.
 */
package com.talvovo.bitmap;

import android.os.Environment;
import android.os.StatFs;

public class StorageUtil {

    public static boolean isSdcardAvailable() {
        // Only MEDIA_MOUNTED counts; read-only or removed storage gives false.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    // Bytes free on external storage
    public static long getAvailableSpace() {
        StatFs statFs = new StatFs(Environment.getExternalStorageDirectory().getPath());
        // Counts only the bytes available to the app, which can be fewer than the total free
        // bytes.
        return statFs.getAvailableBytes();
    }
}
