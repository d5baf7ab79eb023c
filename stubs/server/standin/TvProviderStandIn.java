/*
 * Stand-in for the TV provider of an Android TV host (authority android.media.tv), which
 * Robolectric does not have: channels and preview programmes kept in memory, with their logos.
 * The tests and the run command register it as the host would provide it.
 */
package standin;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.tv.TvContract;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

public class TvProviderStandIn extends ContentProvider {
    private final List<ContentValues> channels = new ArrayList<>();
    private final List<ContentValues> programs = new ArrayList<>();
    private long nextId = 1;

    @Override
    public boolean onCreate() {
        return true;
    }

    private List<ContentValues> table(Uri uri) {
        return uri.getPathSegments().get(0).equals("channel") ? channels : programs;
    }

    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        ContentValues row = new ContentValues(values);
        row.put("_id", nextId++);
        table(uri).add(row);
        return ContentUris.withAppendedId(uri, row.getAsLong("_id"));
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(projection);
        String channel = uri.getQueryParameter("channel");
        for (ContentValues row : table(uri)) {
            if (channel != null && !channel.equals(row.getAsString(TvContract.PreviewPrograms.COLUMN_CHANNEL_ID))) continue;
            if (uri.getPathSegments().size() > 1 && !uri.getLastPathSegment().equals(row.getAsString("_id"))) continue;
            Object[] values = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) values[i] = row.get(projection[i]);
            cursor.addRow(values);
        }
        return cursor;
    }

    @Override
    public synchronized int delete(Uri uri, String selection, String[] selectionArgs) {
        String id = uri.getLastPathSegment();
        int before = channels.size();
        channels.removeIf(row -> row.getAsString("_id").equals(id));
        programs.removeIf(row -> id.equals(row.getAsString(TvContract.PreviewPrograms.COLUMN_CHANNEL_ID)));
        return before - channels.size();
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // The stub changes no row and always returns 0, whereas the Android TV provider updates
        // the matching rows and returns how many it changed.
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    /**
     * A channel's logo, content://android.media.tv/channel/ID/logo.
     */
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        File logo = new File(getContext().getCacheDir(), "tv-logo-" + uri.getPathSegments().get(1) + ".png");
        return ParcelFileDescriptor.open(logo, ParcelFileDescriptor.parseMode(mode));
    }
}
