/*
 * Reads files shipped in the app's assets: an existence check, the asset's size, decoded splash
 * images, and a zip that extractZip unpacks on a new thread. extractZip counts the raw asset bytes
 * as they pass beneath the ZipInputStream and reports them through InstallCallback. It sends the
 * entry named apkName to the internal files dir and every other entry to external app storage. It
 * ends with either onError, or onExtractDone followed by onApkSaved or onComplete. Every callback
 * runs on the worker thread, so a caller that changes views has to post back to the main thread.
 */
package com.talvovo.bitmap;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.talvovo.activity.InstallCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Images and data.zip from the app's assets.
 */
public class AssetUtil {

    /**
     * Opens and closes the asset at once; any IOException, such as for a missing name, counts as
     * absent.
     */
    public static boolean assetExists(Context context, String name) {
        try {
            context.getAssets().open(name).close();
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    // Size of the asset in bytes, -1 when it can't be opened
    public static long getAssetLength(Context context, String name) {
        // openFd works only for assets stored uncompressed in the package; for a compressed one it
        // throws, and the result is -1.
        try (AssetFileDescriptor fd = context.getAssets().openFd(name)) {
            return fd.getLength();
        } catch (IOException e) {
            return -1;
        }
    }

    // null when the image is absent
    private static Bitmap loadImage(Context context, String name) {
        // decodeStream returns null for data it cannot decode, so callers get null both for a
        // missing image and for an unreadable one.
        try (InputStream in = context.getAssets().open(name)) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            return null;
        }
    }

    public static Bitmap loadTopPortraitImage(Context context) {
        return loadImage(context, "splash_top_portrait.png");
    }

    public static Bitmap loadTopLandscapeImage(Context context) {
        return loadImage(context, "splash_top_landscape.png");
    }

    public static Bitmap loadBottomLogo(Context context) {
        return loadImage(context, "splash_bottom_logo.png");
    }

    public static Bitmap loadStudioLogo(Context context) {
        return loadImage(context, "studio_logo.png");
    }

    public static Bitmap loadChannelImage(Context context) {
        return loadImage(context, "channel_logo.png");
    }

    /**
     * Extracts the zip asset on a new thread: the entry named apkName into the files dir, every
     * other entry into the app's folder on external storage. Progress counts the bytes of the asset
     * read so far.
     */
    public static void extractZip(final Context context, final String zipAsset, final String apkName, final InstallCallback callback) {
        // The thread is not kept, so callers learn the outcome only through the callback.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Read once before extraction so that every onProgress reports the same total,
                // which is -1 when the length can't be read.
                final long total = getAssetLength(context, zipAsset);
                // A one-element array lets the anonymous stream below add to the count, because
                // captured locals must be effectively final.
                final long[] finished = {0};
                String apkPath = null;

                // The counting stream sits beneath the ZipInputStream, so it counts the bytes read
                // from the asset, headers included, and finished moves toward the asset's length
                // rather than toward the entries' uncompressed sizes. For example, one 3000-byte
                // stored entry plus its headers takes finished past 3000.
                try (ZipInputStream zip = new ZipInputStream(new FilterInputStream(context.getAssets().open(zipAsset)) {
                    @Override
                    public int read(byte[] b, int off, int len) throws IOException {
                        int count = super.read(b, off, len);
                        // Only positive counts add to finished and trigger onProgress; -1 at the
                        // end of the stream and 0 send nothing.
                        if (count > 0) {
                            finished[0] += count;
                            callback.onProgress(total, finished[0]);
                        }
                        return count;
                    }
                })) {
                    File dataDir = context.getExternalFilesDir(null);
                    // One buffer is reused for every entry.
                    byte[] buffer = new byte[8192];
                    ZipEntry entry;
                    while ((entry = zip.getNextEntry()) != null) {
                        File file;
                        // Matched on the full entry name, so the APK has to sit at the zip's root
                        // under exactly apkName to go to the internal files dir; apkPath remembers
                        // it for the final callback.
                        if (entry.getName().equals(apkName)) {
                            file = new File(context.getFilesDir(), apkName);
                            apkPath = file.getAbsolutePath();
                        } else {
                            file = new File(dataDir, entry.getName());
                        }

                        // Folder entries are only created; the file branch also creates parents,
                        // so a zip without folder entries still extracts.
                        if (entry.isDirectory()) {
                            file.mkdirs();
                            continue;
                        }

                        file.getParentFile().mkdirs();
                        try (OutputStream out = new FileOutputStream(file)) {
                            int count;
                            // zip.read returns -1 at the end of the current entry, which ends this
                            // loop, and getNextEntry then moves on.
                            while ((count = zip.read(buffer)) > 0) {
                                out.write(buffer, 0, count);
                            }
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    callback.onError();
                    return;
                }

                // Reached only after try-with-resources has closed the stream, so all progress has
                // already been sent.
                callback.onExtractDone();

                // Exactly one of these follows onExtractDone: onApkSaved when the zip held the APK
                // entry, otherwise onComplete.
                if (apkPath != null) {
                    callback.onApkSaved(apkPath);
                } else {
                    callback.onComplete();
                }
            }
        }).start();
    }
}
