/*
 * Keeps one row per package in a SQLite table keyed by package name, and maps rows to and from
 * AppStatistic. Reads go through the private query method, which turns each cursor row into a new
 * object. Writes build ContentValues from all three fields. Callers read a record, change it and
 * write it back with update, as AppInitializer and the tests do.
 */
package com.pm.app.android.pal.messenger;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Stores one launch statistic per package. Each method closes the database it opens, so a store
 * can be made and dropped by every caller.
 */
public class StatisticStore extends SQLiteOpenHelper {
    private static final String TABLE = "statistic";
    private static final String COLUMN_PACKAGE_NAME = "package_name";
    private static final String COLUMN_LAST_LAUNCH_TIME = "last_launch_time";
    private static final String COLUMN_LAUNCH_COUNT = "launch_count";

    public StatisticStore(Context context) {
        // Database file name and schema version 1. SQLiteOpenHelper runs onCreate the first time
        // the file is opened.
        super(context, "statistic.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The package name is the primary key, so a second insert for the same package adds no
        // row, and insert returns -1. Both numeric columns must be given a value.
        db.execSQL("CREATE TABLE " + TABLE + " (" + COLUMN_PACKAGE_NAME + " TEXT PRIMARY KEY, "
                + COLUMN_LAST_LAUNCH_TIME + " INTEGER NOT NULL, " + COLUMN_LAUNCH_COUNT + " INTEGER NOT NULL)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    // Returns null when the package has no record
    public AppStatistic findByPackageName(String packageName) {
        // The primary key lets at most one row match, so the first element is the only one.
        List<AppStatistic> found = query(COLUMN_PACKAGE_NAME + " = ?", new String[]{packageName});
        return found.isEmpty() ? null : found.get(0);
    }

    public List<AppStatistic> getAll() {
        return query(null, null);
    }

    public void insert(AppStatistic statistic) {
        SQLiteDatabase db = getWritableDatabase();
        try {
            db.insert(TABLE, null, toValues(statistic));
        } finally {
            db.close();
        }
    }

    // Updates the record with the statistic's package name
    public void update(AppStatistic statistic) {
        SQLiteDatabase db = getWritableDatabase();
        try {
            // Matches by package name only. If no row has that name, nothing is written and no row
            // is added.
            db.update(TABLE, toValues(statistic), COLUMN_PACKAGE_NAME + " = ?", new String[]{statistic.getPackageName()});
        } finally {
            db.close();
        }
    }

    private List<AppStatistic> query(String selection, String[] selectionArgs) {
        List<AppStatistic> statistics = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();
        // Null columns select all three. A null selection, as getAll passes, returns every row in
        // no set order.
        Cursor cursor = db.query(TABLE, null, selection, selectionArgs, null, null, null);
        try {
            while (cursor.moveToNext()) {
                AppStatistic statistic = new AppStatistic();
                statistic.setPackageName(cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_PACKAGE_NAME)));
                statistic.setLastLaunchTime(cursor.getLong(cursor.getColumnIndexOrThrow(COLUMN_LAST_LAUNCH_TIME)));
                statistic.setLaunchCount(cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_LAUNCH_COUNT)));
                statistics.add(statistic);
            }
        } finally {
            // The list is built fully before closing, so callers get plain objects that outlive
            // this connection.
            cursor.close();
            db.close();
        }
        return statistics;
    }

    /**
     * All three fields are always written, so an update replaces the stored count and time with
     * the object's values rather than adding to them.
     */
    private static ContentValues toValues(AppStatistic statistic) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_PACKAGE_NAME, statistic.getPackageName());
        values.put(COLUMN_LAST_LAUNCH_TIME, statistic.getLastLaunchTime());
        values.put(COLUMN_LAUNCH_COUNT, statistic.getLaunchCount());
        return values;
    }
}
