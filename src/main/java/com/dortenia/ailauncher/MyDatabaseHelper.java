/*
 * Creates and opens the SQLite database behind the image provider. It holds one table, images,
 * with an auto-increment _id and a text imageUri column, at schema version 1. An upgrade drops the
 * table and recreates it empty, so stored URIs do not survive a version bump.
 */
package com.dortenia.ailauncher;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class MyDatabaseHelper extends SQLiteOpenHelper {
    private final String TAG = getClass().getSimpleName();

    private static final String DATABASE_NAME = "mydatabase.db";
    private static final int DATABASE_VERSION = 1;

    public static final String IMAGE_TABLE_NAME = "images";
    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_IMAGE_URI = "imageUri";
    /**
     * The column names here must match the projection FloatballService.getImageUri asks for
     * ("imageUri").
     */
    private static final String CREATE_TABLE = "CREATE TABLE " + IMAGE_TABLE_NAME + " (" +
            COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
            COLUMN_IMAGE_URI + " TEXT);";

    public MyDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        Log.i(TAG, "version: " + DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.d(TAG, "onCreate: ");
        db.execSQL(CREATE_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.i(TAG, "onUpgrade " + " oldVersion:" + oldVersion + "newVersion:" + newVersion);
        // Every upgrade discards all rows before the table is recreated.
        db.execSQL("DROP TABLE IF EXISTS " + IMAGE_TABLE_NAME);
        onCreate(db);
    }
}
