package com.raltatia.datacollection.utils;

import android.database.sqlite.SQLiteDatabase;

/**
 * Gives access to an open SQLite database.
 */
public interface Database {

    SQLiteDatabase getDatabase();
}
