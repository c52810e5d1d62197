/*
 * Binds LocalExposureFragment's list under recyclerView and the no-data panel under
 * layout_no_data, cast to the field types, and nulls both on unbind; a missing id makes
 * findRequiredView fail with the quoted field description.
 */
package cn.ixbetec.fire.fragments;

import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;

import cn.ixbetec.fire.R;

public class LocalExposureFragment$$ViewBinder<T extends LocalExposureFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.recyclerView, "field 'recyclerView'");
    target.recyclerView = finder.castView(view, R.id.recyclerView, "field 'recyclerView'");
    view = finder.findRequiredView(source, R.id.layout_no_data, "field 'layoutNoData'");
    target.layoutNoData = finder.castView(view, R.id.layout_no_data, "field 'layoutNoData'");
  }

  /**
   * The nulled recyclerView is what LocalExposureFragment's load callback checks to drop late
   * results.
   */
  @Override public void unbind(T target) {
    target.recyclerView = null;
    target.layoutNoData = null;
  }
}
