/*
 * Checks the splash under Robolectric. It covers the launcher's layout and full-screen window, and
 * the two ProductSplash layouts built directly. It also covers the storage, permission, extraction
 * and APK paths, driven through the status line. TestDevice sets external storage and answers the
 * rationale dialog and the permission request, and waitUntil turns the main looper while the
 * extraction thread runs. AssetsActivity serves a chosen data.zip and records Uri grants through
 * static fields, so each test that launches it sets assets first.
 */
package com.talvovo.activity;

import static com.talvovo.activity.TestDevice.answerPermission;
import static com.talvovo.activity.TestDevice.assetsWithDataZip;
import static com.talvovo.activity.TestDevice.content;
import static com.talvovo.activity.TestDevice.grantStorage;
import static com.talvovo.activity.TestDevice.setStorage;
import static com.talvovo.activity.TestDevice.statusView;
import static com.talvovo.activity.TestDevice.texts;
import static com.talvovo.activity.TestDevice.waitUntil;
import static com.talvovo.activity.TestDevice.zip;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.content.res.AssetManager;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talvovo.bitmap.PermissionHelper;
import com.talvovo.model.GameInfo;
import com.talvovo.splash.ProductSplash;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermission;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    /**
     * Status texts compared after the worker thread's result has reached the main thread.
     */
    private static final String DONE = "数据解压完成";
    private static final String FAIL = "数据解压失败，请点击重试！";

    // The splash activity with the assets that a test gives, recording the Uri grants it makes
    public static class AssetsActivity extends SplashActivity {
        /**
         * Static because Robolectric creates the activity itself; it must be set before launch,
         * and getAssets reads it on every call.
         */
        static AssetManager assets;

        /**
         * Mode flags of every grantUriPermission call, in call order.
         */
        static List<Integer> grantedModes = new ArrayList<>();

        @Override
        public AssetManager getAssets() {
            return assets;
        }

        @Override
        public void grantUriPermission(String toPackage, Uri uri, int modeFlags) {
            // Records instead of granting, so a test can check which access the installer was
            // given.
            grantedModes.add(modeFlags);
        }
    }

    @Before
    public void setUp() {
        // Every test starts with storage mounted and 1 << 30 bytes free, so the space check passes
        // unless a test lowers it.
        setStorage(true, 1 << 30);
    }

    private static <T extends Activity> T launch(Class<T> activityClass) {
        // setup runs the activity up to resumed, so its views and any dialog from onCreate exist
        // on return.
        return Robolectric.buildActivity(activityClass).setup().get();
    }

    /**
     * Every ImageView and every compound drawable must hold a decoded bitmap, so an image that
     * fails to load fails here; the casts also require BitmapDrawable.
     */
    private static void assertImagesShown(View root) {
        for (View view : TestDevice.views(root)) {
            if (view instanceof ImageView) {
                assertNotNull(((BitmapDrawable) ((ImageView) view).getDrawable()).getBitmap());
            } else if (view instanceof TextView) {
                for (Drawable drawable : ((TextView) view).getCompoundDrawables()) {
                    assertTrue(drawable == null || ((BitmapDrawable) drawable).getBitmap() != null);
                }
            }
        }
    }

    /**
     * Builds a ProductSplash on a plain Activity with fixed texts, so layouts can be checked
     * without SplashActivity's resources or window.
     */
    private static LinearLayout showSplash(boolean unzip, boolean compact) {
        Activity activity = launch(Activity.class);
        GameInfo gameInfo = new GameInfo();
        gameInfo.title = "标题";
        gameInfo.subtitle = "副标题";
        gameInfo.partner = "渠道";
        gameInfo.unzip = unzip;
        gameInfo.compact = compact;

        LinearLayout parent = new LinearLayout(activity);
        parent.setOrientation(LinearLayout.VERTICAL);
        ProductSplash splash = new ProductSplash(activity, gameInfo);
        splash.setPermissionHelper(new PermissionHelper());
        splash.setupView(parent);
        assertImagesShown(parent);
        return parent;
    }

    @Test
    public void launcherShowsInfoLayoutFullScreen() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The manifest's launcher must be SplashActivity itself.
        assertEquals(SplashActivity.class.getName(),
                RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(launcher, 0).activityInfo.name);

        SplashActivity activity = launch(SplashActivity.class);

        // No action bar and the full-screen flag are both required.
        assertNull(activity.getActionBar());
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        // The order follows TestDevice.views, parents first, so moving a view changes this list,
        // empty texts included.
        assertEquals(Arrays.asList("", "示例游戏", "", "抵制不良游戏，拒绝盗版游戏", "QQ群：100000001", "关注：示例工作室（example_studio）"),
                texts(content(activity)));
        // The real assets hold data.zip, so a tappable status line must be present.
        assertNotNull(statusView(content(activity)));
        assertImagesShown(content(activity));
    }

    @Test
    public void teamAndBannerLayouts() {
        LinearLayout team = showSplash(true, true);
        // Both flags true give the team layout: the studio, the partner passed in, and the given
        // title and subtitle among the fixed texts.
        assertEquals(Arrays.asList("联合首发", "示例工作室", "出品", "渠道", "发布", "", "标题", "副标题", "QQ群：100000002", "关注：示例工作室（example_studio）"),
                texts(team));

        LinearLayout banner = showSplash(false, false);
        // Both flags false leave a single text view, with the top image as the first child of the
        // first child.
        assertEquals(Arrays.asList("XXXXXX"), texts(banner));
        ImageView top = (ImageView) ((ViewGroup) banner.getChildAt(0)).getChildAt(0);
        // In portrait the first child has weight 1416 and an image taller than wide.
        assertEquals(1416, ((LinearLayout.LayoutParams) banner.getChildAt(0).getLayoutParams()).weight, 0);
        assertTrue(top.getDrawable().getIntrinsicHeight() > top.getDrawable().getIntrinsicWidth());

        // Switches the configuration to landscape before building again.
        RuntimeEnvironment.setQualifiers("+land");
        banner = showSplash(false, false);
        top = (ImageView) ((ViewGroup) banner.getChildAt(0)).getChildAt(0);
        // In landscape the weight becomes 810 and the image is wider than tall, so orientation
        // chooses both values.
        assertEquals(810, ((LinearLayout.LayoutParams) banner.getChildAt(0).getLayoutParams()).weight, 0);
        assertTrue(top.getDrawable().getIntrinsicHeight() < top.getDrawable().getIntrinsicWidth());
    }

    @Test
    public void withoutDataZipClosesAfterThreeSeconds() {
        // An empty AssetManager has no data.zip, so there is no status line and no dialog.
        AssetsActivity.assets = new AssetManager();
        AssetsActivity activity = launch(AssetsActivity.class);

        assertNull(statusView(content(activity)));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // idleFor advances the looper's clock: still open at 2900 ms, finishing at 3000 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertFalse(activity.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void deniedPermissionShowsTextAndTapAsksAgain() {
        // Nothing is granted, and the real assets hold data.zip, so launching shows the rationale
        // dialog first.
        SplashActivity activity = launch(SplashActivity.class);
        AlertDialog rationale = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("未开启存储权限会对您的存档使用造成影响，您可以在【应用权限管理】中手动开启存储权限~",
                shadowOf(rationale).getMessage().toString());

        // Both storage permissions must be requested; a denial shows the permission text on the
        // status line.
        answerPermission(activity, false);
        assertArrayEquals(TestDevice.STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        TextView status = statusView(content(activity));
        assertEquals("请确认权限是否允许！", status.getText().toString());

        // A tap must start a new request, seen as a different rationale dialog that is showing.
        status.performClick();
        assertNotSame(rationale, ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void storageChecksShowTheirTextsAndTapStartsOver() {
        // Unmounted storage with the permission granted gives the no-card text.
        setStorage(false, 1 << 30);
        SplashActivity activity = launch(SplashActivity.class);
        answerPermission(activity, true);
        TextView status = statusView(content(activity));
        assertEquals("请确认是否有SDCard！", status.getText().toString());

        // Mounted with 0 free bytes, a tap starts the checks over and, once granted again, the
        // same status view gives the space text.
        setStorage(true, 0);
        status.performClick();
        answerPermission(activity, true);
        assertEquals("请确认SDCard空间是否足够！", status.getText().toString());
    }

    @Test
    public void extractsDataZipAndCloses() throws Exception {
        // Uses the app's own assets, so the 1080-byte data.txt checked below comes from the
        // shipped data.zip.
        SplashActivity activity = launch(SplashActivity.class);
        TextView status = statusView(content(activity));
        final List<String> shown = new ArrayList<>();
        // Records every text the status takes, so the first one can be checked as a progress line.
        status.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                shown.add(s.toString());
            }
        });

        answerPermission(activity, true);
        // Turns the looper until the extraction result has finished the activity.
        waitUntil(activity::isFinishing);

        assertTrue(activity.isFinishing());
        // The first text shown is the progress line with a whole percentage.
        assertTrue(shown.get(0).matches("数据解压中\\.\\.\\. \\d+%"));
        assertEquals(DONE, status.getText().toString());
        // Completion must leave KEY_UNZIP set in the default preferences.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("KEY_UNZIP", false));
        assertEquals(1080, new File(activity.getExternalFilesDir(null), "data.txt").length());
    }

    @Test
    public void brokenZipShowsFailTextAndTapExtractsAgain() throws Exception {
        // A 4096-byte stored entry cut off at 2048 bytes ends mid-entry, so extraction throws;
        // granting first means no dialog appears.
        byte[] dataZip = zip(Map.of("data.txt", new byte[4096]));
        AssetsActivity.assets = assetsWithDataZip(Arrays.copyOf(dataZip, 2048));
        grantStorage();
        AssetsActivity activity = launch(AssetsActivity.class);
        TextView status = statusView(content(activity));

        waitUntil(() -> FAIL.equals(status.getText().toString()));
        assertEquals(FAIL, status.getText().toString());
        // A failure keeps the activity open.
        assertFalse(activity.isFinishing());

        // The tap reads the replaced static assets, so the full zip now extracts and the activity
        // finishes with DONE.
        AssetsActivity.assets = assetsWithDataZip(dataZip);
        status.performClick();
        waitUntil(activity::isFinishing);
        assertEquals(DONE, status.getText().toString());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void embeddedApkGoesToInstallerAndTapOffersItAgain() throws Exception {
        // A zip holding only apk.apk, so the APK branch runs.
        AssetsActivity.assets = assetsWithDataZip(zip(Map.of("apk.apk", "apk".getBytes())));
        grantStorage();
        // A VIEW handler in another package gives the installer intent a target that the Uri grant
        // can go to.
        ResolveInfo viewer = new ResolveInfo();
        viewer.activityInfo = new ActivityInfo();
        viewer.activityInfo.packageName = "other.viewer";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW), viewer);
        AssetsActivity activity = launch(AssetsActivity.class);

        // The installer intent follows the extraction result, so the looper is turned until it
        // appears.
        waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        // The installer intent needs the APK MIME type and a content Uri from the app's file
        // provider, not a file path.
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("content://com.bravilor.lurking.android.full.fileProvider/files/apk.apk", install.getData().toString());
        assertTrue(new File(activity.getFilesDir(), "apk.apk").exists());
        // Others may read the saved APK and its folders, but neither write them nor alter it by a Uri grant
        for (File file = new File(activity.getFilesDir(), "apk.apk"); !file.equals(activity.getFilesDir().getParentFile()); file = file.getParentFile()) {
            assertFalse(Files.getPosixFilePermissions(file.toPath()).contains(PosixFilePermission.OTHERS_WRITE));
        }
        // Exactly one grant, and read-only; a write flag or a second grant fails here.
        assertEquals(List.of(Intent.FLAG_GRANT_READ_URI_PERMISSION), AssetsActivity.grantedModes);

        TextView status = statusView(content(activity));
        // After an APK the status reaches DONE, but the activity stays open.
        waitUntil(() -> DONE.equals(status.getText().toString()));
        assertFalse(activity.isFinishing());
        status.performClick();
        // A tap offers the same installer Uri again.
        assertEquals(install.getData(), shadowOf(activity).getNextStartedActivity().getData());
    }
}
