// Part of the stand-in for com.activeandroid (written from this app's calls; not the real library):
// runs the queries built by com.activeandroid.query.
package com.activeandroid;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

public final class QueryRunner {

    private QueryRunner() {
    }

    public static <T extends Model> List<T> select(Class<? extends Model> type, String where,
                                                   String[] args, String orderBy, String limit) {
        TableInfo table = TableInfo.of(type);
        List<T> list = new ArrayList<>();
        Cursor cursor = ActiveAndroid.getDatabase(table).query("\"" + table.name + "\"", null,
                where, args, null, null, orderBy, limit);
        try {
            while (cursor.moveToNext()) {
                // Each row gives a new object; ActiveAndroid returns the cached instance when that
                // id was already loaded.
                list.add(table.<T>fromCursor(cursor));
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    public static int delete(Class<? extends Model> type, String where, String[] args) {
        TableInfo table = TableInfo.of(type);
        return ActiveAndroid.getDatabase(table).delete("\"" + table.name + "\"", where, args);
    }
}
