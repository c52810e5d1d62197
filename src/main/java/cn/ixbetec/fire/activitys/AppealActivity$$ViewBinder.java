/*
 * Wires an AppealActivity to its layout by looking up five views by id in source, casting each one
 * and storing it in the matching field. The left and apply buttons also get debouncing click
 * listeners that call clickLeftFinish and clickAppeal. unbind nulls the same five fields, so the
 * views must not be reached through them afterwards.
 */
package cn.ixbetec.fire.activitys;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.ixbetec.fire.R;

public class AppealActivity$$ViewBinder<T extends AppealActivity> implements ButterKnife.ViewBinder<T> {

  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The description string is what the error names when this required view is absent from the
    // layout.
    view = finder.findRequiredView(source, R.id.btn_left, "field 'btnLeft' and method 'clickLeftFinish'");
    target.btnLeft = finder.castView(view, R.id.btn_left, "field 'btnLeft'");
    // DebouncingOnClickListener drops clicks that arrive in quick succession, so a fast double tap
    // triggers the target method once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickLeftFinish();
      }
    });
    view = finder.findRequiredView(source, R.id.btn_apply, "field 'btnApply' and method 'clickAppeal'");
    target.btnApply = finder.castView(view, R.id.btn_apply, "field 'btnApply'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickAppeal();
      }
    });
    view = finder.findRequiredView(source, R.id.tv_textsize, "field 'tvTextSize'");
    target.tvTextSize = finder.castView(view, R.id.tv_textsize, "field 'tvTextSize'");
    view = finder.findRequiredView(source, R.id.et_appleal_content, "field 'etAppealContent'");
    target.etAppealContent = finder.castView(view, R.id.et_appleal_content, "field 'etAppealContent'");
    view = finder.findRequiredView(source, R.id.gv_pics, "field 'gvPics'");
    target.gvPics = finder.castView(view, R.id.gv_pics, "field 'gvPics'");
  }

  @Override
  public void unbind(T target) {
    // Only the field references are cleared; the click listeners set in bind stay on the views.
    target.btnLeft = null;
    target.btnApply = null;
    target.tvTextSize = null;
    target.etAppealContent = null;
    target.gvPics = null;
  }
}
