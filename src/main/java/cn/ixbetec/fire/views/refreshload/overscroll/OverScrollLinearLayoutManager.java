/*
 * Plain vertical LinearLayoutManager built from the given RecyclerView's context; it adds nothing
 * to its parent class.
 */
package cn.ixbetec.fire.views.refreshload.overscroll;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 *
 * 纵向LinearLayoutManager
 *
 */
public class OverScrollLinearLayoutManager extends LinearLayoutManager {

    public OverScrollLinearLayoutManager(RecyclerView recyclerView) {
        super(recyclerView.getContext());
    }
}
