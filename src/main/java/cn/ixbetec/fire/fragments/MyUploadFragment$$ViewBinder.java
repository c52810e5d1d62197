/*
 * Binds MyUploadFragment's login button, name and header views, the two tab labels and the view
 * pager, casting each to its field type. The login button and both tab labels get
 * DebouncingOnClickListener callbacks that call login, clickExposureNet and clickExposureLocal on
 * the target. unbind only nulls the six fields.
 */
package cn.ixbetec.fire.fragments;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.ixbetec.fire.R;
import cn.ixbetec.fire.views.IndexViewPager;

public class MyUploadFragment$$ViewBinder<T extends MyUploadFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // A missing id throws, and the message names both the field and the click method bound to it.
    view = finder.findRequiredView(source, R.id.login, "field 'mLogin' and method 'login'");
    target.mLogin = finder.castView(view, R.id.login, "field 'mLogin'");
    // DebouncingOnClickListener shares one enabled flag across all its instances: after a click
    // runs, further clicks on any such view, performClick calls included, are dropped until a
    // runnable it posts to the view re-enables them.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.login();
        }
      });
    view = finder.findRequiredView(source, R.id.mine_name, "field 'mMineName'");
    target.mMineName = finder.castView(view, R.id.mine_name, "field 'mMineName'");
    view = finder.findRequiredView(source, R.id.exposure_net, "field 'mExposureNet' and method 'clickExposureNet'");
    target.mExposureNet = finder.castView(view, R.id.exposure_net, "field 'mExposureNet'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.clickExposureNet();
        }
      });
    view = finder.findRequiredView(source, R.id.exposure_local, "field 'mExposureLocal' and method 'clickExposureLocal'");
    target.mExposureLocal = finder.castView(view, R.id.exposure_local, "field 'mExposureLocal'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.clickExposureLocal();
        }
      });
    view = finder.findRequiredView(source, R.id.mine_header, "field 'mMineHeader'");
    target.mMineHeader = finder.castView(view, R.id.mine_header, "field 'mMineHeader'");
    view = finder.findRequiredView(source, R.id.viewpager, "field 'viewpager'");
    target.viewpager = finder.castView(view, R.id.viewpager, "field 'viewpager'");
  }

  @Override public void unbind(T target) {
    target.mLogin = null;
    target.mMineName = null;
    target.mExposureNet = null;
    target.mExposureLocal = null;
    target.mMineHeader = null;
    target.viewpager = null;
  }
}
