/*
 * Content provider exposing one path, `downloading`, over a download database. Query, insert and
 * delete on that path go to the database, and successful inserts and deletes notify content
 * observers. onCreate obtains the authority from ProviderUtil, registers the path and builds the
 * MIME type; getDownloadingUri builds a URI from the same authority so clients hit the registered
 * path.
 */
package com.zallemex.commonutils.downloader;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;

import app.util.AppLog;
import util.DownloadDatabase;
import app.util.ProviderUtil;

public class DownloadProvider extends ContentProvider {
    private static final String TAG = DownloadProvider.class.getSimpleName();
    private static final int DOWNLOADING = 1;

    /**
     * Static, so the mapping added in onCreate is shared by every instance in the process; an
     * unregistered URI yields NO_MATCH (-1).
     */
    private static UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    private DownloadDatabase database;

    private String mimeType = "";

    public DownloadProvider() {
        super();
    }

    public static Uri getDownloadingUri(Context context) {
        return Uri.parse("content://"
                + ProviderUtil.getAuthority(context, DownloadProvider.class.getName(), "")
                + "/downloading"
        );
    }

    @Override
    public boolean onCreate() {
        String authority = ProviderUtil.getAuthority(getContext(), DownloadProvider.class.getName(), "");
        // For an authority A, getType reports vnd.android.cursor.downloading/vnd.A on the matched
        // path.
        mimeType = "vnd.android.cursor.downloading/vnd." + authority;

        uriMatcher.addURI(authority, "downloading", DOWNLOADING);

        database = new DownloadDatabase(getContext());
        return true;
    }

    @Override
    public Cursor query(
            Uri uri,
            String[] projection,
            String selection,
            String[] selectionArgs,
            String sortOrder
    ) {
        // Any other URI falls through and returns null instead of a cursor.
        switch (uriMatcher.match(uri)) {
            case DOWNLOADING: return database.query(projection, selection, selectionArgs, sortOrder);
            default: break;
        }

        return null;
    }

    @Override
    public String getType(Uri uri) {
        switch (uriMatcher.match(uri)) {
            case DOWNLOADING: return mimeType;
            default: break;
        }

        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        AppLog.info(TAG, "insert " + uri.toString());

        long rowId;
        Uri insertedUri;
        switch (uriMatcher.match(uri)) {
            case DOWNLOADING:
                rowId = database.insert(values);
                // Only a positive row id counts as success; the returned URI appends it, e.g.
                // .../downloading/7, and observers of that URI are notified. Otherwise null is
                // returned with no notification.
                if (rowId > 0) {
                    insertedUri = ContentUris.withAppendedId(uri, rowId);
                    getContext().getContentResolver().notifyChange(insertedUri, null);
                    return insertedUri;
                }
                break;
            default: break;
        }

        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        AppLog.info(TAG, "delete " + uri.toString());

        int count = 0;
        switch (uriMatcher.match(uri)) {
            case DOWNLOADING:
                count = database.delete(selection, selectionArgs);
                // Observers are notified only when rows were actually removed; an unmatched URI
                // returns 0.
                if (count > 0)
                    getContext().getContentResolver().notifyChange(uri, null);
                break;
            default: break;
        }

        return count;
    }

    // updates are not supported
    @Override
    public int update(
            Uri uri,
            ContentValues values,
            String selection,
            String[] selectionArgs
    ) {
        // Logs the call and reports zero rows changed without touching the database.
        AppLog.info(TAG, "update " + uri.toString());

        return 0;
    }

}
