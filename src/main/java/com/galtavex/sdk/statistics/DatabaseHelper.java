/*
 * Opens one SQLite database lazily at the file a subclass supplies, calling createTable only when
 * that file did not exist before opening. openDatabase and closeDatabase are synchronized and
 * reopen or drop the held handle, while getDatabase returns it as is, null before the first open
 * or after a close.
 */
package com.galtavex.sdk.statistics;

import android.database.sqlite.SQLiteDatabase;

import java.io.File;

public abstract class DatabaseHelper {
    private SQLiteDatabase database;

    public synchronized SQLiteDatabase openDatabase() {
        if (database == null || !database.isOpen()) {
            File file = getDatabaseFile();
            // Checked before the open, because openOrCreateDatabase creates the file.
            boolean created = !file.exists();
            // The mkdirs result is ignored; a directory that can't be created surfaces as a
            // failure in the open below.
            file.getParentFile().mkdirs();
            database = SQLiteDatabase.openOrCreateDatabase(file, null);
            if (created) {
                createTable(database);
            }
        }
        return database;
    }

    public final SQLiteDatabase getDatabase() {
        return database;
    }

    public synchronized void closeDatabase() {
        if (database != null) {
            database.close();
            database = null;
        }
    }

    public abstract void createTable(SQLiteDatabase database);

    public abstract File getDatabaseFile();
}
