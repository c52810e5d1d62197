// Stand-in for com.activeandroid.query.Select, written from this app's calls; not the real library.
package com.activeandroid.query;

import com.activeandroid.Model;

/**
 * new Select().from(X.class).where("col = ?", arg).orderBy("col DESC").execute() / executeSingle()
 */
public final class Select {

    public From from(Class<? extends Model> type) {
        return new From(type, false);
    }
}
