/*
 * Connects the city-list screen's layout to its activity: each required view is looked up by id in
 * the source, cast to its field's type and stored on the target, and the back button and location
 * label get debounced click listeners that call the matching activity methods. Unbinding later
 * clears every stored view reference.
 */
package cn.ixbetec.fire.activitys;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.ixbetec.fire.R;
import cn.ixbetec.fire.views.quickindex.SideBar;

public class QuickAddressActivity$$ViewBinder<T extends QuickAddressActivity> implements ButterKnife.ViewBinder<T> {

  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // A required lookup fails with the given description, which names the field and method, when
    // the layout has no view with this id, so a missing view shows up at bind time rather than as
    // a null field later.
    view = finder.findRequiredView(source, R.id.btn_left, "field 'btnLeft' and method 'clickFinishActivity'");
    target.btnLeft = finder.castView(view, R.id.btn_left, "field 'btnLeft'");
    // The listener goes on the found view itself, and debouncing drops a second click that arrives
    // before the first has been handled.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickFinishActivity();
      }
    });
    view = finder.findRequiredView(source, R.id.topbar, "field 'topLayout'");
    target.topLayout = finder.castView(view, R.id.topbar, "field 'topLayout'");
    view = finder.findRequiredView(source, R.id.lv_list, "field 'listView'");
    target.listView = finder.castView(view, R.id.lv_list, "field 'listView'");
    view = finder.findRequiredView(source, R.id.sidebar, "field 'sidebar'");
    target.sidebar = finder.castView(view, R.id.sidebar, "field 'sidebar'");
    view = finder.findRequiredView(source, R.id.dialog, "field 'tvDialog'");
    target.tvDialog = finder.castView(view, R.id.dialog, "field 'tvDialog'");
    view = finder.findRequiredView(source, R.id.et_search_city, "field 'etSearchCity'");
    target.etSearchCity = finder.castView(view, R.id.et_search_city, "field 'etSearchCity'");
    view = finder.findRequiredView(source, R.id.tv_city, "field 'tvCity'");
    target.tvCity = finder.castView(view, R.id.tv_city, "field 'tvCity'");
    // The same view is used both as the field and as the click target that starts location.
    view = finder.findRequiredView(source, R.id.tv_location, "field 'tvLocation' and method 'clickLocation'");
    target.tvLocation = finder.castView(view, R.id.tv_location, "field 'tvLocation'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickLocation();
      }
    });
  }

  @Override
  public void unbind(T target) {
    // Only the activity's references are cleared, and the click listeners stay attached to the
    // views themselves.
    target.btnLeft = null;
    target.topLayout = null;
    target.listView = null;
    target.sidebar = null;
    target.tvDialog = null;
    target.etSearchCity = null;
    target.tvCity = null;
    target.tvLocation = null;
  }
}
