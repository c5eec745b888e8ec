/*
 * Serves the tables of DatabaseManager through one content provider and maps LoaderID values to
 * table URIs. Each operation takes the table from the URI, runs the matching SQLite call and then
 * notifies observers of that same URI. Because query registers its cursor on that URI, cursor
 * loaders reload after any insert, bulk insert, delete or update on it.
 */
package com.melvoto.android.core.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.melvoto.android.core.db.DatabaseManager;
import com.melvoto.android.core.fragment.StatsBaseFragment;

/**
 * Content provider over the tables of DatabaseManager. The first path segment of a URI names the
 * table; selections, projections and sort orders of the callers are passed through as they are.
 */
public class TeamAppProvider extends ContentProvider {

    public static final String AUTHORITY = "com.melvoto.android.pba.teamappprovider";

    public static Uri getContentUri(StatsBaseFragment.LoaderID loaderID) {
        String table;
        // Four ids have their own tables; every other id, e.g. NewsFeed or Event, maps to the
        // dynamic feed table.
        switch (loaderID) {
            case ScoreBoard:
                table = DatabaseManager.TABLE_NAME_SCORE_BOARD;
                break;
            case SelectedSports:
                table = DatabaseManager.TABLE_NAME_SELECTED_SPORTS;
                break;
            case Images:
                table = DatabaseManager.TABLE_NAME_IMAGES;
                break;
            case MyGroupsList:
                table = DatabaseManager.TABLE_NAME_SEGMENTS;
                break;
            default:
                table = DatabaseManager.TABLE_NAME_DYNAMICFEED;
                break;
        }
        return Uri.parse("content://" + AUTHORITY + "/" + table);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    private SQLiteDatabase getDatabase() {
        return DatabaseManager.getWritableDatabase(getContext());
    }

    private static String getTable(Uri uri) {
        // Only the first segment is read, so a row URI returned by insert still names the whole
        // table; selections alone pick rows.
        return uri.getPathSegments().get(0);
    }

    private void notifyChange(Uri uri) {
        getContext().getContentResolver().notifyChange(uri, null);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor cursor = getDatabase().query(getTable(uri), projection, selection, selectionArgs, null, null, sortOrder);
        // Lets observers of this URI, such as cursor loaders, requery when notifyChange is called
        // on it.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return "vnd.android.cursor.dir/" + getTable(uri);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = getDatabase().insert(getTable(uri), null, values);
        notifyChange(uri);
        // A negative row id means the insert failed and null is returned; otherwise the URI with
        // the new row id appended.
        return id < 0 ? null : Uri.withAppendedPath(uri, String.valueOf(id));
    }

    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        SQLiteDatabase db = getDatabase();
        int count = 0;
        // One transaction covers the whole array; if anything throws, endTransaction without
        // success rolls it all back and no change is notified.
        db.beginTransaction();
        try {
            for (ContentValues value : values) {
                // Rows SQLite rejects give -1 and are skipped without aborting; e.g. 10 values
                // with 2 rejected return 8.
                if (db.insert(getTable(uri), null, value) >= 0) {
                    count++;
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        // Observers are notified once after the commit, not once per row.
        notifyChange(uri);
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = getDatabase().delete(getTable(uri), selection, selectionArgs);
        notifyChange(uri);
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = getDatabase().update(getTable(uri), values, selection, selectionArgs);
        notifyChange(uri);
        return count;
    }
}
