/*
 * Runs the first-launch flow that extracts a bundled data.zip asset and installs the APK that
 * comes out of it, while a subclass builds the screen. setupView starts the flow. If the asset
 * exists, it requests storage permission, checks storage and free space, then has AssetUtil
 * extract the zip, reporting progress, completion and errors in statusView. If the asset is
 * missing, it closes the activity after three seconds. The flags hasError, needsRetry and apkReady
 * decide what a tap on the status line retries.
 */
package com.talvovo.splash;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talvovo.model.GameInfo;
import com.talvovo.activity.InstallCallback;
import com.talvovo.bitmap.AssetUtil;
import com.talvovo.bitmap.PermissionHelper;
import com.talvovo.bitmap.StorageUtil;

import java.io.File;
import java.util.List;

public abstract class UnzipSplash {

    /**
     * Static and bound to the main looper, so callbacks arriving on any thread can post view
     * updates to the thread that owns the views.
     */
    protected static Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Set only inside a subclass's buildLayout; every write to it in this class first checks for
     * null.
     */
    protected TextView statusView;
    protected String apkPath;
    /**
     * hasError marks a storage or permission failure, answered on tap by starting over from the
     * permission request; needsRetry marks an extraction failure, answered on tap by extracting
     * again.
     */
    protected boolean hasError;
    protected boolean needsRetry;
    /**
     * Set together with apkPath once the APK is saved, so a later tap can open the installer
     * again.
     */
    protected boolean apkReady;

    protected Context context;
    protected GameInfo productInfo;
    protected InstallCallback callback;

    protected SharedPreferences prefs;

    private PermissionHelper permissionHelper;

    public UnzipSplash(Context context, GameInfo productInfo) {
        this.context = context;
        this.productInfo = productInfo;

        prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    }

    // Makes the file and its parent folders inside the app's files dir readable for the installer
    private static void chmodRecursive(Context context, String path) {
        // The walk stops at the first ancestor outside getFilesDir(). The files dir itself still
        // matches, so a file two folders down gets four chmod calls: the file, both folders and
        // the files dir.
        if (!path.startsWith(context.getFilesDir().getAbsolutePath())) {
            return;
        }

        try {
            Process process = Runtime.getRuntime().exec(new String[]{"chmod", "755", path});
            // waitFor blocks until chmod exits, so each level finishes before its parent is
            // handled.
            process.waitFor();
            process.destroy();

            File file = new File(path);

            String parent = file.getParent();
            chmodRecursive(context, parent);
        } catch (Exception e) {
            // Any failure ends the walk at this level and is only logged; installApk carries on
            // regardless.
            e.printStackTrace();
        }
    }

    private void installApk(Context context, String apk) {
        try {
            chmodRecursive(context, apk);

            Uri uri;

            File file = new File(apk);
            Intent intent = new Intent(Intent.ACTION_VIEW);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // From Android N, a file Uri may not leave the app, so the APK is shared through
                // FileProvider. The authority must match a provider declared for this package, or
                // getUriForFile throws and the catch below logs it.
                uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileProvider", file);

                PackageManager packageManager = context.getPackageManager();
                List<ResolveInfo> resInfoList = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);

                // Grants read on the content Uri to every package the query returned, in addition to
                // the grant flags set on the intent.
                for (ResolveInfo resolveInfo : resInfoList) {
                    String packageName = resolveInfo.activityInfo.packageName;
                    context.grantUriPermission(packageName, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }

                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                intent.addFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
            } else {
                // Below N, the installer reads the file directly, which the chmod walk above
                // opened for reading.
                uri = Uri.fromFile(file);
            }

            intent.setDataAndType(uri, "application/vnd.android.package-archive");
            // Starting an activity from a Context that is not an Activity requires a new task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            //install
            context.startActivity(intent);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    private void requestStoragePermission() {


        // The cast needs context to be an Activity, and permissionHelper must already be set
        // through setPermissionHelper; 1011 is the request code for this call.
        permissionHelper.requestPermissions((Activity) context,
                new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                1011, new PermissionHelper.PermissionCallback() {

                    @Override
                    public void onGranted(int requestCode) {
                        checkDataZip();
                    }

                    @Override
                    public void onDenied(int requestCode) {
                        // This calls the callback's own onCancelled below, so denial and
                        // cancellation both end in onPermissionDenied.
                        onCancelled();
                    }

                    @Override
                    public void onCancelled() {
                        onPermissionDenied();
                    }

                    @Override
                    public boolean shouldShowRationale() {
                        // Returns true on every request, with getPermissionText as the message.
                        return true;
                    }

                    @Override
                    public String getRationaleMessage() {
                        return getPermissionText();
                    }
                });
    }

    private void checkDataZip() {
        if (!StorageUtil.isSdcardAvailable()) {
            if (statusView != null) {
                hasError = true;
                statusView.setText(getNoSdcardText());
            }
            return;
        }

        if (AssetUtil.getAssetLength(context, "data.zip") > StorageUtil.getAvailableSpace()) {
            if (statusView != null) {
                hasError = true;
                statusView.setText(getNoSpaceText());
            }
            return;
        }

        // Cleared only after both checks pass, so after a storage error each tap restarts from the
        // permission request until they do.
        hasError = false;

        unzipData();
    }

    private void closeActivity() {
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            activity.finish();
        }
    }

    protected String getUnzippingText() {
        return "Data uncompressed... ";
    }

    public void setupView(LinearLayout parent) {
        boolean portrait = context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;

        InstallCallback callback = null;
        // With data.zip present, the unzip starts now and the layout gets a callback; without it,
        // the layout gets null and the activity closes after 3000 ms.
        if (AssetUtil.assetExists(context, "data.zip")) {
            callback = new InstallCallback() {
                @Override
                public void onProgress(final long total, final long finished) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (statusView != null) {
                                // Multiplying before dividing keeps whole percents in long
                                // arithmetic: 512 of 2048 gives 51200 / 2048 = 25.
                                statusView.setText(getUnzippingText() + (finished * 100 / total) + "%");
                            }
                        }
                    });
                }

                @Override
                public void onExtractDone() {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Records that extraction finished under KEY_UNZIP in the default
                            // shared preferences.
                            prefs.edit().putBoolean("KEY_UNZIP", true).apply();

                            if (statusView != null) {
                                statusView.setText(getDoneText());
                            }
                        }
                    });
                }

                @Override
                public void onApkSaved(String path) {
                    // Unlike the other callbacks, this does not post to mainHandler; it stores the
                    // path and starts the installer on whichever thread calls it.
                    apkPath = path;
                    apkReady = true;

                    installApk(context, path);
                }

                @Override
                public void onError() {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            needsRetry = true;

                            if (statusView != null) {
                                statusView.setText(getFailText());
                            }
                        }
                    });
                }

                @Override
                public void onComplete() {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            closeActivity();
                        }
                    });
                }
            };

            this.callback = callback;

            // This runs before buildLayout below, so while statusView is still unset, the null
            // checks skip any message the checks would show.
            startUnzip();
        } else {
            parent.postDelayed(new Runnable() {
                @Override
                public void run() {
                    closeActivity();
                }
            }, 3000);
        }

        buildLayout(parent, portrait, callback);

        // The listener needs both a callback and a status line. hasError is tested first, so a
        // storage or permission failure restarts from the permission request even when an
        // extraction failure was also recorded.
        if (this.callback != null && statusView != null) {
            statusView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (hasError) {
                        startUnzip();
                    } else if (needsRetry) {
                        unzipData();
                    } else if (apkReady && !TextUtils.isEmpty(apkPath)) {
                        installApk(context, apkPath);
                    }
                }
            });
        }
    }

    protected abstract void buildLayout(LinearLayout parent, boolean portrait, InstallCallback callback);

    public void setPermissionHelper(PermissionHelper permissionHelper) {
        this.permissionHelper = permissionHelper;
    }

    protected String getDoneText() {
        return "The data extraction is complete";
    }

    protected String getFailText() {
        return "Data unzip failed. Please click retry！";
    }

    protected String getPermissionText() {
        return "We need to access your external storage. Please make sure the permission is not denied.";
    }

    protected String getNoSdcardText() {
        return "Please make sure the sdcard is work!";
    }

    protected String getNoSpaceText() {
        return "Please make sure the sdcard is enough!";
    }

    protected String getNoPermissionText() {
        return "Please make sure the permission is not denied!";
    }

    public void startUnzip() {
        // 开始解压
        requestStoragePermission();
    }

    public void onPermissionDenied() {
        // 提示权限
        if (statusView != null) {
            hasError = true;
            statusView.setText(getNoPermissionText());
        }
    }

    public void unzipData() {
        if (callback != null) {
            // Cleared before each extraction so that only a new onError sets it again; with no
            // callback, as when data.zip is absent, nothing runs.
            needsRetry = false;
            AssetUtil.extractZip(context, "data.zip", "apk.apk",
                    callback);
        }
    }
}
