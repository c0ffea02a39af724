// Replacement for the PRDownloader library (downloads over OkHttp): one download of a URL into dirPath/fileName on its own thread, callbacks on the main thread.
package com.downloader;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class DownloadRequest {
    private static final OkHttpClient CLIENT = new OkHttpClient();
    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);
    static final Map<Integer, DownloadRequest> RUNNING = new ConcurrentHashMap<>();

    private final String url;
    private final File file;
    private OnStartOrResumeListener onStartOrResume;
    private OnCancelListener onCancel;
    private OnProgressListener onProgress;
    private int id;
    private volatile boolean cancelled;
    private volatile Call call;

    DownloadRequest(String url, String dirPath, String fileName) {
        this.url = url;
        this.file = new File(dirPath, fileName);
    }

    public DownloadRequest setOnStartOrResumeListener(OnStartOrResumeListener listener) {
        onStartOrResume = listener;
        return this;
    }

    /** Downloads are never paused, so this listener is not called. */
    public DownloadRequest setOnPauseListener(OnPauseListener listener) {
        return this;
    }

    public DownloadRequest setOnCancelListener(OnCancelListener listener) {
        onCancel = listener;
        return this;
    }

    public DownloadRequest setOnProgressListener(OnProgressListener listener) {
        onProgress = listener;
        return this;
    }

    /** Starts the download and gives its id, for PRDownloader.cancel. */
    public int start(OnDownloadListener listener) {
        id = NEXT_ID.getAndIncrement();
        RUNNING.put(id, this);
        // Each download gets its own new thread here, rather than a slot in a shared executor as
        // in PRDownloader.
        new Thread(() -> run(listener), "download-" + id).start();
        return id;
    }

    void cancel() {
        cancelled = true;
        Call running = call;
        if (running != null) running.cancel();
    }

    private void run(OnDownloadListener listener) {
        post(() -> {
            if (!cancelled && onStartOrResume != null) onStartOrResume.onStartOrResume();
        });
        boolean ok = false;
        try {
            call = CLIENT.newCall(new Request.Builder().url(url).build());
            if (cancelled) call.cancel();
            try (Response response = call.execute()) {
                if (response.isSuccessful()) {
                    write(response.body());
                    ok = true;
                }
            }
        } catch (IOException | RuntimeException e) {
            if (!cancelled) e.printStackTrace();
        }
        boolean done = ok;
        post(() -> finish(done, listener));
    }

    /**
     * Unlike PRDownloader, which keeps partial bytes in a temporary file and can resume with a
     * range request, this writes straight into the target file and always starts again from byte
     * zero.
     */
    private void write(ResponseBody body) throws IOException {
        long total = body.contentLength();
        long current = 0;
        long reported = 0;
        file.getParentFile().mkdirs();
        try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                if (cancelled) throw new IOException("Canceled");
                out.write(buffer, 0, n);
                current += n;
                // Progress about every 1% of a known size.
                if (total > 0 && (current == total || current - reported >= total / 100)) {
                    reported = current;
                    Progress progress = new Progress(current, total);
                    post(() -> {
                        if (!cancelled && onProgress != null) onProgress.onProgress(progress);
                    });
                }
            }
        }
    }

    /** On the main thread, where cancel() is called too: a cancel before this wins over the outcome. */
    private void finish(boolean ok, OnDownloadListener listener) {
        RUNNING.remove(id);
        if (cancelled) {
            file.delete();
            if (onCancel != null) onCancel.onCancel();
        } else if (ok) {
            listener.onDownloadComplete();
        } else {
            file.delete();
            // The Error here carries no detail, unlike PRDownloader's, which tells a server error
            // from a connection error.
            listener.onError(new Error());
        }
    }

    private static void post(Runnable action) {
        new Handler(Looper.getMainLooper()).post(action);
    }
}
