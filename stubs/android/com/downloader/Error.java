// Replacement for the PRDownloader library (downloads over OkHttp): a failed download (an answer that is not 2xx, or a network or file error).
package com.downloader;

public class Error {
    Error() {
    }
}
