/*
 * Receives extractZip's calls from its worker thread: byte progress while reading, then onError,
 * or onExtractDone followed by onApkSaved or onComplete.
 */
package com.talvovo.activity;

/**
 * Receives the progress and the result of AssetUtil.extractZip, on the thread that extracts.
 */
public interface InstallCallback {

    void onProgress(long total, long finished);

    void onExtractDone();

    void onApkSaved(String path);

    void onError();

    void onComplete();
}
