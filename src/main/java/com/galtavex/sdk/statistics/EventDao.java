/*
 * Reads and writes event rows through one shared EventDatabase, opening and closing it around each
 * statement so its open count stays balanced. Inserts store count and crash events, queries return
 * the oldest rows, and deletes remove an uploaded id range. Until init has created the database,
 * inserts and deletes do nothing and queries return an empty list. Failures are caught and printed
 * only when debug logging is on.
 */
package com.galtavex.sdk.statistics;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.galtavex.sdk.data.UserInfo;
import com.galtavex.sdk.tools.Logger;

import java.util.ArrayList;
import java.util.List;

public final class EventDao {
    /**
     * Set once by init; later init calls keep the first directory.
     */
    private static EventDatabase database;


    static long insertEvent(int eventType, long startTime, long duration, String eventId, String label, String stackTrace, UserInfo userInfo) {
        // With no user, both account columns are stored as 0.
        long userId = 0;
        long subAccountId = 0;
        if (userInfo != null) {
            userId = userInfo.getId();
            subAccountId = userInfo.getCurrentSubAccountId();

        }
        if (database != null) {
            SQLiteDatabase db = null;
            try {
                db = database.openDatabase();

                // Values bind by position to the listed columns, so the array order must match the
                // column list.
                db.execSQL(String.format("insert into %s(eventType, accountId, subAccountId, startTime, duration, eventId, label, stackTrace) values(?,?,?,?,?,?,?,?)", EventDatabase.TABLE_NAME),
                        new Object[]{eventType, userId, subAccountId, startTime, duration, eventId, label, stackTrace});

            } catch (Exception e) {
                if (Logger.isDebugEnabled()) {
                    e.printStackTrace();
                }
            } finally {
                // Close only when open returned a handle, pairing each close with its open.
                if (db != null) {
                    database.closeDatabase();
                }
            }
        }

        return -1;
    }

    public static List<EventRecord> queryEvents() {
        List<EventRecord> eventRecordList = new ArrayList<>();
        if (database != null) {
            Cursor cursor = null;
            SQLiteDatabase db = null;
            try {
                db = database.openDatabase();
                // Ordered by _id ascending and limited to 50, so each call yields at most the 50
                // oldest rows; EventEngine relies on this order to take the batch id range from
                // the first and last records.
                cursor = db.query(EventDatabase.TABLE_NAME, EventDatabase.COLUMNS, null, null, null, null, "_id", "50");
                if (cursor.moveToFirst()) {
                    while (!cursor.isAfterLast()) {
                        eventRecordList.add(new EventRecord(cursor));
                        cursor.moveToNext();
                    }
                }

            } catch (Throwable e) {
                if (Logger.isDebugEnabled()) {
                    e.printStackTrace();
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }

                if (db != null) {
                    database.closeDatabase();
                }
            }
        }
        return eventRecordList;
    }

    /**
     * Deletes the inclusive range startId to endId, and skips it for a negative startId.
     * Synchronized on the class, so two deletes never run at the same time.
     */
    synchronized static void deleteEvents(int startId, int endId) {
        if (database != null && startId >= 0) {

            SQLiteDatabase db = null;
            try {
                db = database.openDatabase();
                db.delete(EventDatabase.TABLE_NAME, "_id>=? and _id<=?",
                        new String[]{String.valueOf(startId), String.valueOf(endId)});
            } catch (Throwable e) {
                if (Logger.isDebugEnabled()) {
                    e.printStackTrace();
                }
            } finally {
                if (db != null) {
                    database.closeDatabase();
                }
            }
        }
    }

    public static void init(String directory) {
        if (database == null) {
            database = new EventDatabase(directory);
        }

    }

    public static final class EventRecord {
        public int id;
        public int eventType;
        public long accountId;
        public long subAccountId;
        public long startTime;
        public Long duration;
        public String eventId;
        public String label;
        public String stackTrace;

        /**
         * Column indexes follow EventDatabase.COLUMNS, which queryEvents passes as the projection;
         * reordering that array would shift every field read here.
         */
        public EventRecord(Cursor cursor) {
            id = cursor.getInt(0);
            eventType = cursor.getInt(1);
            accountId = cursor.getLong(2);
            subAccountId = cursor.getLong(3);
            startTime = cursor.getLong(4);
            duration = cursor.getLong(5);
            eventId = cursor.getString(6);
            label = cursor.getString(7);
            stackTrace = cursor.getString(8);

        }
    }


}
