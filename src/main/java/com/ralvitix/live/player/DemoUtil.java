/*
 * Holds the shared data-source factory and download tracker in static fields. Each is built on
 * first request inside a synchronized getter, so concurrent callers get the same object. Both are
 * built from the application context, so the cached objects do not keep the calling activity. The
 * renderers factory is not cached: each call builds a new one.
 */
package com.ralvitix.live.player;

import android.content.Context;

import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.RenderersFactory;
import com.google.android.exoplayer2.database.ExoDatabaseProvider;
import com.google.android.exoplayer2.offline.DefaultDownloadIndex;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;

/**
 * The players' shared parts: one per process.
 */
public class DemoUtil {

    private static DataSource.Factory dataSourceFactory;
    private static DownloadTracker downloadTracker;

    /**
     * Plays http(s) streams through HttpURLConnection, so the cookie manager that the players
     * install applies, and local files.
     */
    public static synchronized DataSource.Factory getDataSourceFactory(Context context) {
        if (dataSourceFactory == null) {
            // Redirects between http and https are followed, and both the connect and read
            // timeouts are 15 seconds.
            DefaultHttpDataSource.Factory http = new DefaultHttpDataSource.Factory()
                    .setAllowCrossProtocolRedirects(true)
                    .setConnectTimeoutMs(15_000)
                    .setReadTimeoutMs(15_000);
            dataSourceFactory = new DefaultDataSourceFactory(context.getApplicationContext(), http);
        }
        return dataSourceFactory;
    }

    public static RenderersFactory buildRenderersFactory(Context context, boolean preferExtensionRenderer) {
        // When true, extension renderers are tried before the built-in ones. When false, they are
        // still available but come after the built-in ones.
        return new DefaultRenderersFactory(context.getApplicationContext())
                .setExtensionRendererMode(preferExtensionRenderer
                        ? DefaultRenderersFactory.EXTENSION_RENDERER_MODE_PREFER
                        : DefaultRenderersFactory.EXTENSION_RENDERER_MODE_ON);
    }

    public static synchronized DownloadTracker getDownloadTracker(Context context) {
        if (downloadTracker == null) {
            // The download index is read from the database that ExoDatabaseProvider opens for the
            // application.
            downloadTracker = new DownloadTracker(new DefaultDownloadIndex(new ExoDatabaseProvider(context.getApplicationContext())));
        }
        return downloadTracker;
    }
}
