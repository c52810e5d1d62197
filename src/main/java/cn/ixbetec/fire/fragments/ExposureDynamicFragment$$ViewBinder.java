/*
 * Binds the views of ExposureDynamicFragment: ptr_layout is cast into recyclerView and
 * layout_loading is stored as a plain View in pbLoading. Each lookup goes through
 * findRequiredView, so a missing id fails with the quoted field name. unbind clears both fields.
 */
package cn.ixbetec.fire.fragments;

import android.view.View;

import butterknife.ButterKnife;

import cn.ixbetec.fire.R;

public class ExposureDynamicFragment$$ViewBinder<T extends ExposureDynamicFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, T target, Object source) {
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
