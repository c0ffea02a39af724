// Replacement for the PRDownloader library (downloads over OkHttp): starts and cancels downloads.
package com.downloader;

public final class PRDownloader {
    private PRDownloader() {
    }

    public static Builder download(String url, String dirPath, String fileName) {
        return new Builder(url, dirPath, fileName);
    }

    /** Stops a running download: its partial file is deleted and its OnCancelListener is called. */
    public static void cancel(int downloadId) {
        DownloadRequest request = DownloadRequest.RUNNING.get(downloadId);
        if (request != null) request.cancel();
    }

    public static final class Builder {
        private final String url;
        private final String dirPath;
        private final String fileName;

        Builder(String url, String dirPath, String fileName) {
            this.url = url;
            this.dirPath = dirPath;
            this.fileName = fileName;
        }

        public DownloadRequest build() {
            return new DownloadRequest(url, dirPath, fileName);
        }
    }
}
