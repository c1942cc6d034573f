/*
 * Reads a Cursor into one map of column name to value and then closes it. toMap guards the cursor,
 * readCursor walks every row and readRow converts a row by column type.
 */
package com.oplus.instant.router.util;

import android.database.Cursor;

import java.util.HashMap;
import java.util.Map;

public class ResponseUtil {

    /**
     * Integer columns become Long, float Double, blob byte[], and null columns are left out rather
     * than stored.
     */
    private static Map<String, Object> readRow(Cursor cursor) {
        Map<String, Object> map = new HashMap<>();
        String[] columnNames = cursor.getColumnNames();
        for (String columnName : columnNames) {
            int columnIndex = cursor.getColumnIndex(columnName);
            switch (cursor.getType(columnIndex)) {
                case Cursor.FIELD_TYPE_NULL:
                    break;
                case Cursor.FIELD_TYPE_STRING:
                    map.put(columnName, cursor.getString(columnIndex));
                    break;
                case Cursor.FIELD_TYPE_INTEGER:
                    map.put(columnName, cursor.getLong(columnIndex));
                    break;
                case Cursor.FIELD_TYPE_FLOAT:
                    map.put(columnName, cursor.getDouble(columnIndex));
                    break;
                case Cursor.FIELD_TYPE_BLOB:
                    map.put(columnName, cursor.getBlob(columnIndex));
                    break;
                default:
                    break;
            }
        }
        return map;
    }

    private static Map<String, Object> readCursor(Cursor cursor) {
        Map<String, Object> map = new HashMap<>();
        if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
            do {
                // All rows merge into one map, so a later non-null value overwrites an earlier one
                // for the same column: rows {a:1,b:"x"} then {a:2,b:null} give {a:2,b:"x"}.
                map.putAll(readRow(cursor));
            } while (cursor.moveToNext());
        }
        return map;
    }

    public static Map<String, Object> toMap(Cursor cursor) {
        // A null or already-closed cursor gives null, while an open cursor with no rows gives an
        // empty map.
        if (cursor == null || cursor.isClosed()) {
            return null;
        }
        try {
            return readCursor(cursor);
        } catch (Throwable e) {
            Logger.logThrowable("ResponseUtil", e);
        } finally {
            try {
                cursor.close();
            } catch (Throwable e) {
                Logger.logThrowable("ResponseUtil", e);
            }
        }
        return null;
    }
}
