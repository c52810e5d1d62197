/*
 * Binds eight toolbar, pager and radio views of HomeActivity into the target's fields. It also
 * attaches click handlers to four of them: the search icon, the left and right buttons and the
 * record button, each calling the matching target method. Lookups are required, so a missing id
 * stops binding with an error naming the field and, where one exists, the method.
 */
package cn.ixbetec.fire.activitys;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.ixbetec.fire.R;

public class HomeActivity$$ViewBinder<T extends cn.ixbetec.fire.activitys.HomeActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * target is final so the anonymous listeners below can still call into it after bind returns.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
    target.toolbar = finder.castView(view, R.id.toolbar, "field 'toolbar'");
    view = finder.findRequiredView(source, R.id.home_viewpager, "field 'viewPager'");
    target.viewPager = finder.castView(view, R.id.home_viewpager, "field 'viewPager'");
    view = finder.findRequiredView(source, R.id.radioGroup_home, "field 'radioGroup'");
    target.radioGroup = finder.castView(view, R.id.radioGroup_home, "field 'radioGroup'");
    view = finder.findRequiredView(source, R.id.iv_right, "field 'ivRight' and method 'clickSearch'");
    target.ivRight = finder.castView(view, R.id.iv_right, "field 'ivRight'");
    // DebouncingOnClickListener ignores further clicks that arrive in the same main-loop pass as
    // the one just handled. The same wrapper guards the other three buttons.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.clickSearch();
        }
      });
    view = finder.findRequiredView(source, R.id.btn_left, "field 'btnLeft' and method 'clickLeft'");
    target.btnLeft = finder.castView(view, R.id.btn_left, "field 'btnLeft'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.clickLeft();
        }
      });
    view = finder.findRequiredView(source, R.id.tv_center, "field 'tvCenter'");
    target.tvCenter = finder.castView(view, R.id.tv_center, "field 'tvCenter'");
    view = finder.findRequiredView(source, R.id.btn_right, "field 'btnRight' and method 'clickRight'");
    target.btnRight = finder.castView(view, R.id.btn_right, "field 'btnRight'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.clickRight();
        }
      });
    view = finder.findRequiredView(source, R.id.btn_want_record, "field 'btnWantRecord' and method 'clickRecord'");
    target.btnWantRecord = finder.castView(view, R.id.btn_want_record, "field 'btnWantRecord'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.clickRecord();
        }
      });
  }

  /**
   * Clears the eight fields only; the click listeners set in bind stay attached to the views.
   */
  @Override public void unbind(T target) {
    target.toolbar = null;
    target.viewPager = null;
    target.radioGroup = null;
    target.ivRight = null;
    target.btnLeft = null;
    target.tvCenter = null;
    target.btnRight = null;
    target.btnWantRecord = null;
  }
}
