// Stand-in for com.activeandroid.query.Delete, written from this app's calls; not the real library.
package com.activeandroid.query;

import com.activeandroid.Model;

/**
 * new Delete().from(X.class).where("col = ?", arg).execute()
 */
public final class Delete {

    public From from(Class<? extends Model> type) {
        return new From(type, true);
    }
}
