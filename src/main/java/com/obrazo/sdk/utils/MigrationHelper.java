package com.obrazo.sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import androidx.preference.PreferenceManager;

import java.io.File;

/**
 * One-off copy of the client key out of an older database file into shared preferences.
 */
public class MigrationHelper {
    /**
     * Copies the clientKey from an older database into the default shared preferences
     * if no key is stored there yet.
     */
    public void migrateClientKey(Context context, String databaseName, int dbVersion) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);

        // Check if already migrated
        if (preferences.contains("mobileClientKey")) {
            String existingKey = preferences.getString("mobileClientKey", null);
            if (existingKey != null && !existingKey.isEmpty()) {
                // Already migrated, nothing to do
                return;
            }
        }


        // A missing file means a fresh install with nothing to copy.
        File dbFile = context.getDatabasePath(databaseName);
        if (!dbFile.exists()) {
            // No database to migrate from
            return;
        }

        SQLiteDatabase database = null;
        Cursor cursor = null;

        try {
            // Opened read-only so the old database is never changed by the migration.
            database = SQLiteDatabase.openDatabase(dbFile.getAbsolutePath(), null, SQLiteDatabase.OPEN_READONLY);

            // Check database version
            int currentVersion = database.getVersion();
            // Version 0 means an uninitialised database, and versions at or above dbVersion are
            // skipped; e.g. with dbVersion 5 only versions 1 to 4 are read.
            if (currentVersion <= 0 || currentVersion >= dbVersion) {
                // Only valid versions older than dbVersion are migrated
                return;
            }

            // Try to read clientKey from preferences table
            cursor = database.rawQuery("SELECT clientKey FROM preferences LIMIT 1", null);

            // An empty table leaves preferences untouched.
            if (cursor.moveToFirst()) {
                int columnIndex = cursor.getColumnIndex("clientKey");
                if (columnIndex != -1) {
                    String clientKey = cursor.getString(columnIndex);
                    if (clientKey != null && !clientKey.isEmpty()) {
                        preferences.edit().putString("mobileClientKey", clientKey).apply();
                    }
                }
            }

        } catch (Exception e) {
            TimberUtils.logExceptionWithMessage(e, "Error during clientKey backup");
        } finally {
            // Both cleanups run on every path, including the early return on version.
            if (cursor != null) {
                cursor.close();
            }
            if (database != null && database.isOpen()) {
                database.close();
            }
        }
    }
}
