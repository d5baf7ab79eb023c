/*
 * Stand-in for PRDownloader (the library is not served here): an HTTP download on a worker
 * thread into dir/name.temp, renamed to dir/name when the body ends. pause(id) stops it and keeps
 * the closed .temp file; cancelAll() stops every download and deletes their files. Listeners are
 * called on the main thread.
 */
package com.downloader;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class PRDownloader {
    private static PRDownloaderConfig config = PRDownloaderConfig.newBuilder().build();
    private static final AtomicInteger ids = new AtomicInteger();
    private static final Map<Integer, Request> running = new ConcurrentHashMap<>();
    private static final Handler main = new Handler(Looper.getMainLooper());

    public static void initialize(Context context, PRDownloaderConfig downloaderConfig) {
        config = downloaderConfig;
    }

    public static RequestBuilder download(String url, String dirPath, String fileName) {
        return new RequestBuilder(url, dirPath, fileName);
    }

    /**
     * Pausing stops the copy loop and keeps the .temp file. This stub has no resume(id), unlike
     * PRDownloader, and a later start rewrites .temp from its first byte.
     */
    public static void pause(int downloadId) {
        Request request = running.get(downloadId);
        if (request != null) request.stop(Request.PAUSED);
    }

    public static void cancelAll() {
        for (Request request : running.values()) request.stop(Request.CANCELLED);
    }

    public interface OnStartOrResumeListener {
        void onStartOrResume();
    }

    public interface OnPauseListener {
        void onPause();
    }

    public interface OnCancelListener {
        void onCancel();
    }

    public interface OnProgressListener {
        void onProgress(Progress progress);
    }

    public static class Progress {
        public long currentBytes;
        public long totalBytes;

        Progress(long currentBytes, long totalBytes) {
            this.currentBytes = currentBytes;
            this.totalBytes = totalBytes;
        }
    }

    public static class RequestBuilder {
        private final String url, dirPath, fileName;

        RequestBuilder(String url, String dirPath, String fileName) {
            this.url = url;
            this.dirPath = dirPath;
            this.fileName = fileName;
        }

        public Request build() {
            return new Request(url, dirPath, fileName);
        }
    }

    public static class Request {
        static final int RUNNING = 0, PAUSED = 1, CANCELLED = 2;
        private final String url;
        private final File file, temp;
        private volatile int state = RUNNING;
        private int id;
        private OnStartOrResumeListener onStart;
        private OnPauseListener onPause;
        private OnCancelListener onCancel;
        private OnProgressListener onProgress;

        Request(String url, String dirPath, String fileName) {
            this.url = url;
            file = new File(dirPath, fileName);
            temp = new File(dirPath, fileName + ".temp");
        }

        public Request setOnStartOrResumeListener(OnStartOrResumeListener listener) {
            onStart = listener;
            return this;
        }

        public Request setOnPauseListener(OnPauseListener listener) {
            onPause = listener;
            return this;
        }

        public Request setOnCancelListener(OnCancelListener listener) {
            onCancel = listener;
            return this;
        }

        public Request setOnProgressListener(OnProgressListener listener) {
            onProgress = listener;
            return this;
        }

        public int start(OnDownloadListener listener) {
            // Each start takes the next counter value. PRDownloader instead derives the id from
            // the url, folder and file name, so the same download keeps one id.
            id = ids.incrementAndGet();
            running.put(id, this);
            if (onStart != null) main.post(onStart::onStartOrResume);
            new Thread(() -> run(listener), "PRDownloader-" + id).start();
            return id;
        }

        void stop(int newState) {
            state = newState;
        }

        private void run(OnDownloadListener listener) {
            HttpURLConnection connection = null;
            try {
                File dir = temp.getParentFile();
                if (dir != null && !dir.exists() && !dir.mkdirs()) throw new java.io.IOException("Cannot create " + dir);
                connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setConnectTimeout(config.connectTimeout);
                connection.setReadTimeout(config.readTimeout);
                if (connection.getResponseCode() / 100 != 2) throw new java.io.IOException("HTTP " + connection.getResponseCode());
                long total = connection.getContentLengthLong();
                long done = 0;
                try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(temp)) {
                    byte[] buffer = new byte[8192];
                    int n;
                    while (state == RUNNING && (n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                        done += n;
                        if (onProgress != null && total > 0) {
                            Progress progress = new Progress(done, total);
                            main.post(() -> onProgress.onProgress(progress));
                        }
                    }
                }
                if (state == PAUSED) {
                    main.post(() -> { if (onPause != null) onPause.onPause(); });
                } else if (state == CANCELLED) {
                    temp.delete();
                    main.post(() -> { if (onCancel != null) onCancel.onCancel(); });
                } else {
                    if (!temp.renameTo(file)) throw new java.io.IOException("Cannot rename " + temp);
                    main.post(listener::onDownloadComplete);
                }
            } catch (Exception e) {
                if (state == RUNNING) main.post(() -> listener.onError(new Error(e.toString())));
                else main.post(() -> { if (state == PAUSED && onPause != null) onPause.onPause(); });
            } finally {
                running.remove(id);
                if (connection != null) connection.disconnect();
            }
        }
    }
}
