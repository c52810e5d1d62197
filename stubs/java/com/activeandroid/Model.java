// Stand-in for com.activeandroid.Model, written from this app's calls; not the real library.
package com.activeandroid;

import android.database.sqlite.SQLiteDatabase;

/**
 * 模型基类：save()新增或更新，delete()按id删除
 * 本类不可序列化：子类的Serializable副本不带id（反序列化时用无参构造，id为null）
 */
public abstract class Model {

    private transient Long mId = null;

    protected Model() {
    }

    final void setId(Long id) {
        mId = id;
    }

    public final Long save() {
        TableInfo table = TableInfo.of(getClass());
        SQLiteDatabase db = ActiveAndroid.getDatabase(table);
        if (mId == null) {
            // insertOrThrow throws SQLException on a constraint failure; ActiveAndroid's save
            // calls insert, which logs it and yields -1.
            mId = db.insertOrThrow("\"" + table.name + "\"", null, table.toValues(this));
        } else {
            db.update("\"" + table.name + "\"", table.toValues(this), TableInfo.ID + " = ?",
                    new String[]{String.valueOf(mId)});
        }
        return mId;
    }

    public final void delete() {
        if (mId == null) {
            return;
        }
        TableInfo table = TableInfo.of(getClass());
        ActiveAndroid.getDatabase(table).delete("\"" + table.name + "\"", TableInfo.ID + " = ?",
                new String[]{String.valueOf(mId)});
        mId = null;
    }
}
