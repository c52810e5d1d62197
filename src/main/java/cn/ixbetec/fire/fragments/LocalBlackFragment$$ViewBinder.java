/*
 * Binds LocalBlackFragment's two view fields from the inflated root: the pull-to-refresh list
 * under ptr_layout and the loading overlay under layout_loading. unbind nulls them again, and
 * findRequiredView fails with the quoted field description if an id is absent.
 */
package cn.ixbetec.fire.fragments;

import android.view.View;

import butterknife.ButterKnife;

import cn.ixbetec.fire.R;
import cn.ixbetec.fire.views.refreshload.PullRefreshLoadRecyclerView;

public class LocalBlackFragment$$ViewBinder<T extends LocalBlackFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.ptr_layout, "field 'recyclerView'");
    target.recyclerView = finder.castView(view, R.id.ptr_layout, "field 'recyclerView'");
    view = finder.findRequiredView(source, R.id.layout_loading, "field 'pbLoading'");
    target.pbLoading = view;
  }

  @Override public void unbind(T target) {
    target.recyclerView = null;
    target.pbLoading = null;
  }
}
