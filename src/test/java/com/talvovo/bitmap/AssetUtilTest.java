/*
 * Drives extractZip against a stored zip holding a folder, a file inside that folder and an APK
 * entry. The zip reaches extractZip through a context whose getAssets returns it. The test turns
 * the main looper until two callbacks have arrived. It then checks the callback order, where each
 * entry landed, and that progress stayed within the asset's length.
 */
package com.talvovo.bitmap;

import static com.talvovo.activity.TestDevice.assetsWithDataZip;
import static com.talvovo.activity.TestDevice.waitUntil;
import static com.talvovo.activity.TestDevice.zip;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.AssetManager;

import com.talvovo.activity.InstallCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AssetUtilTest {

    @Test
    public void extractsFoldersThenSavesApkInFilesDir() throws Exception {
        // sub/ and sub/data.bin go to external files, while apk.apk matches apkName and goes to
        // the files dir.
        final AssetManager assets = assetsWithDataZip(zip(Map.of(
                "sub/", new byte[0], "sub/data.bin", new byte[3000], "apk.apk", "apk".getBytes())));
        // Only getAssets is replaced; the files dirs come from the application, so the checks read
        // where extractZip wrote.
        Context context = new ContextWrapper(RuntimeEnvironment.getApplication()) {
            @Override
            public AssetManager getAssets() {
                return assets;
            }
        };
        // Synchronized because the callbacks add on the extraction thread while the test reads on
        // its own thread.
        final List<String> calls = Collections.synchronizedList(new ArrayList<String>());
        final List<Long> progress = Collections.synchronizedList(new ArrayList<Long>());
        // Works because the zip is stored uncompressed inside the assets APK, so openFd succeeds.
        final long total = AssetUtil.getAssetLength(context, "data.zip");

        AssetUtil.extractZip(context, "data.zip", "apk.apk", new InstallCallback() {
            @Override
            public void onProgress(long length, long finished) {
                // A failing assertion here is thrown on the worker thread, and the test sees it
                // only as missing callbacks.
                assertEquals(total, length);
                progress.add(finished);
            }

            @Override
            public void onExtractDone() {
                calls.add("done");
            }

            @Override
            public void onApkSaved(String path) {
                calls.add(path);
            }

            @Override
            public void onError() {
                calls.add("error");
            }

            @Override
            public void onComplete() {
                calls.add("complete");
            }
        });
        // Expects onExtractDone and then onApkSaved; with an APK present, onComplete does not
        // come.
        waitUntil(() -> calls.size() == 2);

        File apk = new File(context.getFilesDir(), "apk.apk");
        // The exact list fixes the order, done before the path, and rules out an error.
        assertEquals(List.of("done", apk.getAbsolutePath()), calls);
        assertArrayEquals("apk".getBytes(), Files.readAllBytes(apk.toPath()));
        assertEquals(3000, new File(context.getExternalFilesDir(null), "sub/data.bin").length());
        long last = progress.get(progress.size() - 1);
        // The last count is over 3000 because headers are read along with the entry data, and it
        // never exceeds the asset's length.
        assertTrue(last > 3000 && last <= total);
    }
}
