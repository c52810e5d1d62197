/*
 * Binds btnLeft of a BlackDetailActivity from its source view and sends clicks on it, through a
 * debouncing listener, to clickLeftReturn; unbind clears the field again.
 */
package cn.ixbetec.fire.activitys;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.ixbetec.fire.R;

public class BlackDetailActivity$$ViewBinder<T extends BlackDetailActivity> implements ButterKnife.ViewBinder<T> {

  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // If the view is missing, the error names the field and method given in this string.
    view = finder.findRequiredView(source, R.id.btn_left, "field 'btnLeft' and method 'clickLeftReturn'");
    target.btnLeft = finder.castView(view, R.id.btn_left, "field 'btnLeft'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickLeftReturn();
      }
    });
  }

  @Override
  public void unbind(T target) {
    target.btnLeft = null;
  }
}
