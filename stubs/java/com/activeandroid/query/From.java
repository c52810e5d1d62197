// Stand-in for com.activeandroid.query.From, written from this app's calls; not the real library.
package com.activeandroid.query;

import com.activeandroid.Model;
import com.activeandroid.QueryRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * 查询或删除的条件，值一律作为SQL参数
 */
public final class From {

    private final Class<? extends Model> type;
    private final boolean delete;
    private final StringBuilder where = new StringBuilder();
    private final List<String> args = new ArrayList<>();
    private String orderBy;

    From(Class<? extends Model> type, boolean delete) {
        this.type = type;
        this.delete = delete;
    }

    /**
     * 多次调用时以AND连接
     */
    public From where(String clause, Object... whereArgs) {
        if (where.length() > 0) {
            where.append(" AND ");
        }
        where.append("(").append(clause).append(")");
        for (Object arg : whereArgs) {
            // Values are bound as text, so a Boolean becomes true or false, where ActiveAndroid
            // binds 1 or 0.
            args.add(arg == null ? null : String.valueOf(arg));
        }
        return this;
    }

    public From orderBy(String orderBy) {
        this.orderBy = orderBy;
        return this;
    }

    /**
     * Select：返回全部结果；Delete：删除并返回空列表
     */
    public <T extends Model> List<T> execute() {
        String w = where.length() > 0 ? where.toString() : null;
        String[] a = args.toArray(new String[0]);
        if (delete) {
            QueryRunner.delete(type, w, a);
            // ActiveAndroid returns null here instead.
            return new ArrayList<>();
        }
        return QueryRunner.select(type, w, a, orderBy, null);
    }

    /**
     * 第一条结果，没有时为null
     */
    public <T extends Model> T executeSingle() {
        List<T> list = QueryRunner.select(type, where.length() > 0 ? where.toString() : null,
                args.toArray(new String[0]), orderBy, "1");
        return list.isEmpty() ? null : list.get(0);
    }
}
