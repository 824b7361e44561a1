/*
 * Serves the helper's images table through a content provider. Only the path images under the
 * authority matches; any other URI gets a null cursor, a null insert result, or zero affected
 * rows. FloatballService reads the latest image URI through query, and other clients can add,
 * change or remove rows with insert, update and delete. Each method fetches a database from the
 * helper before working, and selection, arguments and sort order are passed straight to SQLite.
 */
package com.dortenia.ailauncher;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.util.Log;

public class MyProvider extends ContentProvider {
    private final String TAG = getClass().getSimpleName();
    private MyDatabaseHelper mDatabaseHelper;
    private SQLiteDatabase mDB;
    private static final String AUTHORITY = "com.dortenia.ailauncher";
    private static final int IMAGE_TABLE_CODE = 0;

    private static UriMatcher mUriMatcher;

    static {
        mUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        // Only the bare table path is registered, so a row URI such as images/7 does not match and
        // returns nothing.
        mUriMatcher.addURI(AUTHORITY, MyDatabaseHelper.IMAGE_TABLE_NAME, IMAGE_TABLE_CODE);
    }

    @Override
    public boolean onCreate() {
        mDatabaseHelper = new MyDatabaseHelper(getContext());
        // Opening a writable database here creates mydatabase.db and its table on first use,
        // before any query arrives.
        mDB = mDatabaseHelper.getWritableDatabase();
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        Cursor cursor = null;
        Log.i(TAG, "query uri: " + uri);

        // Each call reassigns mDB from the helper, so no method relies on the connection opened
        // earlier.
        mDB = mDatabaseHelper.getReadableDatabase();
        switch (mUriMatcher.match(uri)) {
            case IMAGE_TABLE_CODE:
                // The caller's projection, selection, arguments and sort order are used unchanged.
                // Grouping and having are not supported.
                cursor = mDB.query(MyDatabaseHelper.IMAGE_TABLE_NAME, projection,
                        selection, selectionArgs, null, null, sortOrder);
                break;
            default:
                break;
        }

        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        // No MIME type is reported for any URI.
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Log.i(TAG, "insert " + uri);
        mDB = mDatabaseHelper.getWritableDatabase();
        switch (mUriMatcher.match(uri)) {
            case IMAGE_TABLE_CODE:
                long ret = mDB.insert(MyDatabaseHelper.IMAGE_TABLE_NAME, null, values);
                Log.i(TAG, "insert ret=" + ret);
                // Returns the table URI with the new row id appended (for example, .../images/7
                // for id 7), or null when SQLite reports -1.
                return ret == -1 ? null : ContentUris.withAppendedId(uri, ret);
            default:
                break;
        }
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int deletedRows = 0;
        mDB = mDatabaseHelper.getWritableDatabase();
        switch (mUriMatcher.match(uri)) {
            case IMAGE_TABLE_CODE:
                // As with SQLiteDatabase.delete, a null selection removes every row in the table.
                deletedRows = mDB.delete(MyDatabaseHelper.IMAGE_TABLE_NAME, selection, selectionArgs);
                break;
            default:
                break;
        }
        return deletedRows;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int updatedRows = 0;
        mDB = mDatabaseHelper.getWritableDatabase();
        switch (mUriMatcher.match(uri)) {
            case IMAGE_TABLE_CODE:
                // Returns the number of rows SQLite changed, or 0 for an unmatched URI.
                updatedRows = mDB.update(MyDatabaseHelper.IMAGE_TABLE_NAME, values, selection, selectionArgs);
                Log.d(TAG, "updatedRows: " + updatedRows);
                break;
            default:
                break;
        }
        return updatedRows;
    }
}
