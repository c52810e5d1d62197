// Stand-in for com.activeandroid.ActiveAndroid, written from this app's calls; not the real library.
package com.activeandroid;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Bundle;

import java.util.HashSet;
import java.util.Set;

/**
 * 打开数据库（manifest的meta-data AA_DB_NAME / AA_DB_VERSION），表在第一次用到时按注解建立
 */
public final class ActiveAndroid {

    private static SQLiteOpenHelper helper;
    private static final Set<Class<?>> createdTables = new HashSet<>();

    private ActiveAndroid() {
    }

    public static synchronized void initialize(Context context) {
        String name = "Application.db";
        int version = 1;
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle meta = ai.metaData;
            if (meta != null) {
                if (meta.get("AA_DB_NAME") != null) {
                    name = String.valueOf(meta.get("AA_DB_NAME"));
                }
                if (meta.get("AA_DB_VERSION") != null) {
                    version = Integer.parseInt(String.valueOf(meta.get("AA_DB_VERSION")));
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        helper = new SQLiteOpenHelper(context.getApplicationContext(), name, null, version) {
            @Override
            public void onCreate(SQLiteDatabase db) {
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        createdTables.clear();
    }

    /**
     * 取得数据库，并保证该模型的表存在
     */
    static synchronized SQLiteDatabase getDatabase(TableInfo table) {
        SQLiteDatabase db = helper.getWritableDatabase();
        // Tables are created lazily, once per class per initialize, and onUpgrade is empty;
        // ActiveAndroid creates all tables in onCreate and runs migrations on upgrade, so new
        // columns never reach existing tables.
        if (createdTables.add(table.type)) {
            db.execSQL(table.createSql());
        }
        return db;
    }
}
