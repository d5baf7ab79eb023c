/*
 * Looks up a download by the URI's string form in the given index. It returns the stored request
 * only when that download has completed, and null in every other case, including a read failure.
 */
package com.ralvitix.live.player;

import android.net.Uri;

import com.google.android.exoplayer2.offline.Download;
import com.google.android.exoplayer2.offline.DownloadIndex;
import com.google.android.exoplayer2.offline.DownloadRequest;

import java.io.IOException;

/**
 * Finds the finished offline download of a media URI, so that it plays from the download.
 */
public class DownloadTracker {

    private final DownloadIndex downloadIndex;

    public DownloadTracker(DownloadIndex downloadIndex) {
        this.downloadIndex = downloadIndex;
    }

    public DownloadRequest getDownloadRequest(Uri uri) {
        try {
            // The download must have been stored under exactly uri.toString() as its id to be
            // found.
            Download download = downloadIndex.getDownload(uri.toString());
            return download != null && download.state == Download.STATE_COMPLETED ? download.request : null;
        } catch (IOException e) {
            return null;
        }
    }
}
