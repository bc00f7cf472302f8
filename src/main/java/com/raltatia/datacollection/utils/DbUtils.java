/*
 * Keeps a table from growing without bound by deleting its oldest rows, by _id, once it passes a
 * limit, then compacting the database file.
 */
package com.raltatia.datacollection.utils;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

public class DbUtils {

    public static void trimTable(Database database, String tableName, long maxRows) {
        if (database == null) return;
        long rowCount = 0;
        try {

            String maxRowsQuery = "select count(*) from " + tableName;

            SQLiteStatement statement = database.getDatabase().compileStatement(maxRowsQuery);
            rowCount = statement.simpleQueryForLong();


        } catch (Exception e) {
            // ignored
        }
        // A failed count leaves rowCount at 0, so nothing is trimmed.
        if (rowCount > maxRows) {
            // Offset of the first kept row: with 1200 rows and maxRows 1000 it is 700, so the rows
            // before the 701st _id go and 500 remain, that is maxRows / 2.
            long maxIdToDelete = rowCount - (maxRows / 2);
            String trimQuery = "delete from "+tableName+" where _id < " +
                    "(select _id from " +
                    tableName+
                    " order by _id asc limit "+maxIdToDelete+", 1)";


            execSql(database.getDatabase(), trimQuery);
            // vacuum rebuilds the file so the pages freed by the delete are given back.
            execSql(database.getDatabase(), "vacuum;");
        }
    }

    /**
     * Errors from the statement are swallowed, so callers get no sign of failure.
     */
    public static void execSql(SQLiteDatabase database, String query) {
        try {
            database.execSQL(query);
        } catch (Exception e) {
            // ignored
        }
    }
}
