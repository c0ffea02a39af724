// Replacement for the PRDownloader library (downloads over OkHttp): a download's outcome, on the main thread.
package com.downloader;

public interface OnDownloadListener {
    void onDownloadComplete();

    void onError(Error error);
}
