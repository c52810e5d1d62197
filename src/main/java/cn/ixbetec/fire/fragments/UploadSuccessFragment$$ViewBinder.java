/*
 * Connects the views of an UploadSuccessFragment layout to the fragment's fields. bind finds each
 * required id in the source and casts it to the field's type. unbind sets the same five fields
 * back to null. The fragment binds on every onCreateView and unbinds in onDestroyView.
 */
package cn.ixbetec.fire.fragments;

import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.ixbetec.fire.R;

public class UploadSuccessFragment$$ViewBinder<T extends cn.ixbetec.fire.fragments.UploadSuccessFragment> implements ButterKnife.ViewBinder<T> {
  /** Looks up views for {@code bind}. */
  @Override
  public void bind(final ButterKnife.Finder finder, final T target,
      Object source) {
    View view;
    // With findRequiredView, a missing id makes the bind fail rather than leave the field null.
    view = finder.findRequiredView(source, R.id.recyclerView, "field 'recyclerView'");
    target.recyclerView = finder.castView(view, R.id.recyclerView, "field 'recyclerView'");
    view = finder.findRequiredView(source, R.id.layout_no_data, "field 'layoutNoData'");
    target.layoutNoData = finder.castView(view, R.id.layout_no_data, "field 'layoutNoData'");
    // pbLoading is declared as a plain View, so no cast is needed.
    view = finder.findRequiredView(source, R.id.layout_loading, "field 'pbLoading'");
    target.pbLoading = view;
    view = finder.findRequiredView(source, R.id.tv_sug_msg, "field 'tvSugMsg'");
    target.tvSugMsg = finder.castView(view, R.id.tv_sug_msg, "field 'tvSugMsg'");
    view = finder.findRequiredView(source, R.id.iv_empty_logo, "field 'ivEmptyLogo'");
    target.ivEmptyLogo = finder.castView(view, R.id.iv_empty_logo, "field 'ivEmptyLogo'");
  }

  /** Resets state of the target to unbind() the target. */
  @Override
  public void unbind(T target) {
    // The fragment's network callback tests pbLoading for null to detect this reset before
    // touching views.
    target.recyclerView = null;
    target.layoutNoData = null;
    target.pbLoading = null;
    target.tvSugMsg = null;
    target.ivEmptyLogo = null;
  }
}
