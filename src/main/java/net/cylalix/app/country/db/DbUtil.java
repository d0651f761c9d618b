/*
 * Bind overloads skip null values, so callers must clear a statement's bindings first for a null
 * to reach the row as NULL. The read helpers check isNull before fetching, so NULL columns come
 * back as null rather than 0 or false.
 */
package net.cylalix.app.country.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

/** Null-aware column binding and reading shared by the DAOs of this schema. */
class DbUtil {

    static void bind(SQLiteStatement stmt, int index, String value) {
        if (value != null) {
            stmt.bindString(index, value);
        }
    }

    static void bind(SQLiteStatement stmt, int index, Long value) {
        if (value != null) {
            stmt.bindLong(index, value);
        }
    }

    static void bind(SQLiteStatement stmt, int index, Integer value) {
        if (value != null) {
            stmt.bindLong(index, value);
        }
    }

    static void bind(SQLiteStatement stmt, int index, Boolean value) {
        if (value != null) {
            // true binds 1 and false binds 0, which matches how getBoolean decodes the column.
            stmt.bindLong(index, value ? 1L : 0L);
        }
    }

    static String getString(Cursor cursor, int index) {
        return cursor.isNull(index) ? null : cursor.getString(index);
    }

    static Long getLong(Cursor cursor, int index) {
        return cursor.isNull(index) ? null : cursor.getLong(index);
    }

    static Integer getInt(Cursor cursor, int index) {
        return cursor.isNull(index) ? null : cursor.getInt(index);
    }

    static Boolean getBoolean(Cursor cursor, int index) {
        // Reads the column as a short, and any nonzero value, such as 2, gives true.
        return cursor.isNull(index) ? null : cursor.getShort(index) != 0;
    }
}
