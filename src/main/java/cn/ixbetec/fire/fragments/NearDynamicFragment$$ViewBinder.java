/*
 * Connects the views of a NearDynamicFragment layout to the fragment's fields. bind looks up each
 * required view id in the source and casts it to the field's type. unbind sets the same five
 * fields back to null. The fragment binds again each time onCreateView runs and unbinds in
 * onDestroyView, so the fields are null between those two calls.
 */
package cn.ixbetec.fire.fragments;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.ixbetec.fire.R;
import cn.ixbetec.fire.views.refreshload.PullRefreshLoadRecyclerView;

public class NearDynamicFragment$$ViewBinder<T extends cn.ixbetec.fire.fragments.NearDynamicFragment> implements ButterKnife.ViewBinder<T> {
  /** Looks up views for {@code bind}. */
  @Override
  public void bind(final ButterKnife.Finder finder, final T target,
      Object source) {
    View view;
    // The recyclerView field is filled from the ptr_layout id. Because findRequiredView is used, a
    // missing id makes the bind fail rather than leave the field null.
    view = finder.findRequiredView(source, R.id.ptr_layout, "field 'recyclerView'");
    target.recyclerView = finder.castView(view, R.id.ptr_layout, "field 'recyclerView'");
    view = finder.findRequiredView(source, R.id.ll_no_loc, "field 'llNoLoc'");
    target.llNoLoc = finder.castView(view, R.id.ll_no_loc, "field 'llNoLoc'");
    view = finder.findRequiredView(source, R.id.tv_no_data_msg, "field 'tvNoDataMsg'");
    target.tvNoDataMsg = finder.castView(view, R.id.tv_no_data_msg, "field 'tvNoDataMsg'");
    view = finder.findRequiredView(source, R.id.tv_no_data_setting, "field 'tvNoDataSetting'");
    target.tvNoDataSetting = finder.castView(view, R.id.tv_no_data_setting, "field 'tvNoDataSetting'");
    // pbLoading is declared as a plain View, so the found view is stored without a cast.
    view = finder.findRequiredView(source, R.id.layout_loading, "field 'pbLoading'");
    target.pbLoading = view;
  }

  /** Resets state of the target to unbind() the target. */
  @Override
  public void unbind(T target) {
    // These are the same five fields bind fills; the fragment's network callback tests pbLoading
    // for null to notice this reset.
    target.recyclerView = null;
    target.llNoLoc = null;
    target.tvNoDataMsg = null;
    target.tvNoDataSetting = null;
    target.pbLoading = null;
  }
}
