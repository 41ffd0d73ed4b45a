/*
 * Keeps the statistics database in a file named statistics.db under the given directory and counts
 * opens, so concurrent users share one connection. An open checks sqlite_master for the event
 * table and creates it when absent, until a check finds it. EventDao opens and closes it around
 * every statement.
 */
package com.galtavex.sdk.statistics;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.galtavex.sdk.tools.Logger;

import java.io.File;

public final class EventDatabase extends DatabaseHelper {

    /**
     * Number of callers currently holding the database; the underlying connection closes only when
     * this drops to 0.
     */
    private int openCount = 0;
    private String directory;
    /**
     * Becomes true once a check finds the table; until then every successful open repeats the
     * check.
     */
    private boolean tableCreated = false;
    public static final String TABLE_NAME = "event";
    public static final String COL_ID = "_id";
    public static final String COL_EVENT_TYPE = "eventType";
    public static final String COL_ACCOUNT_ID = "accountId";
    public static final String COL_SUB_ACCOUNT_ID = "subAccountId";
    public static final String COL_START_TIME = "startTime";
    public static final String COL_DURATION = "duration";
    public static final String COL_EVENT_ID = "eventId";
    public static final String COL_LABEL = "label";
    public static final String COL_STACK_TRACE = "stackTrace";

    /**
     * Projection order for queries; EventRecord reads columns by these positions.
     */
    public static final String[] COLUMNS = new String[]{
            COL_ID, COL_EVENT_TYPE, COL_ACCOUNT_ID, COL_SUB_ACCOUNT_ID,
            COL_START_TIME, COL_DURATION, COL_EVENT_ID, COL_LABEL, COL_STACK_TRACE

    };


    public EventDatabase(String directory) {
        this.directory = directory;
    }


    private boolean tableExists(final String tableName) {
        boolean result = false;
        Cursor cursor = null;

        try {
            final SQLiteDatabase sqliteDatabase = getDatabase();
            // Counts sqlite_master entries of type table with this name; a count above 0 means the
            // table exists, and an error leaves the result false.
            cursor = sqliteDatabase.rawQuery("select count(*) as c from sqlite_master where type ='table' and name ='" + tableName.trim() + "'", null);
            if (cursor.moveToNext()) {
                final int count = cursor.getInt(0);
                result = (count > 0);
            }
        } catch (final Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return result;
    }

    @Override
    public synchronized SQLiteDatabase openDatabase() {
        openCount++;
        SQLiteDatabase database = super.openDatabase();
        if (database == null) {
            Logger.log("statistics:get database null");
        } else if (!tableCreated) {
            tableCreated = tableExists(TABLE_NAME);
            if (!tableCreated) {
                database.execSQL("CREATE TABLE  " + TABLE_NAME + " (_id INTEGER PRIMARY KEY autoincrement, eventType INTEGER, " +
                        "accountId LONG, subAccountId LONG, startTime LONG, duration INTEGER, eventId TEXT, label TEXT, stackTrace TEXT)");
            }

        }


        return database;
    }

    @Override
    public void createTable(SQLiteDatabase database) {
        try {
            database.execSQL("CREATE TABLE  " + TABLE_NAME + " (_id INTEGER PRIMARY KEY autoincrement, eventType INTEGER, " +
                    "accountId LONG, subAccountId LONG, startTime LONG, duration INTEGER, eventId TEXT, label TEXT, stackTrace TEXT)");
        } catch (SQLException e) {
            if (Logger.isDebugEnabled()) {
                e.printStackTrace();
            }
        }

    }

    @Override
    public synchronized void closeDatabase() {
        openCount--;
        // Clamps at 0 so an extra close cannot push the count negative. Example: two opens give 2;
        // the first close leaves 1 and keeps the connection, the second reaches 0 and closes it.
        if (openCount < 0) {
            openCount = 0;
        }
        if (openCount == 0) {
            super.closeDatabase();
        }
    }

    @Override
    public File getDatabaseFile() {
        return new File(directory, "statistics.db");
    }
}
