// Replacement for the PRDownloader library (downloads over OkHttp): a download's callback, on the main thread.
package com.downloader;

public interface OnProgressListener {
    void onProgress(Progress progress);
}
