/*
 * Binds MessageActivity's recyclerView field to the required view with id ptr_layout and cast to
 * PullRefreshLoadRecyclerView; unbind sets the field back to null.
 */
package cn.ixbetec.fire.activitys;

import android.view.View;

import butterknife.ButterKnife;

import cn.ixbetec.fire.R;
import cn.ixbetec.fire.views.refreshload.PullRefreshLoadRecyclerView;

public class MessageActivity$$ViewBinder<T extends MessageActivity> implements ButterKnife.ViewBinder<T> {
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // The quoted string names the target field for the library's error message when the view
        // is missing or has the wrong type.
        view = finder.findRequiredView(source, R.id.ptr_layout, "field 'recyclerView'");
        target.recyclerView = finder.castView(view, R.id.ptr_layout, "field 'recyclerView'");
    }

    @Override public void unbind(T target) {
        target.recyclerView = null;
    }
}
