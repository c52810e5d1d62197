/*
 * Connects the search screen's layout to its activity. Each required view is looked up by id in
 * the source, cast to the matching field type and stored on the target, and the search icon and
 * the cancel button get debounced listeners that call clickSearch and clickCancel. Unbinding
 * clears every stored reference.
 */
package cn.ixbetec.fire.activitys;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.ixbetec.fire.R;

public class SearchActivity$$ViewBinder<T extends SearchActivity> implements ButterKnife.ViewBinder<T> {

  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // A missing required view fails here with the description text, at bind time rather than as a
    // null field later.
    view = finder.findRequiredView(source, R.id.recyclerView, "field 'recyclerView'");
    target.recyclerView = finder.castView(view, R.id.recyclerView, "field 'recyclerView'");
    view = finder.findRequiredView(source, R.id.iv_search, "field 'ivSearch' and method 'clickSearch'");
    target.ivSearch = finder.castView(view, R.id.iv_search, "field 'ivSearch'");
    // Debouncing drops a repeat tap made before the first is handled, so one tap sends one search
    // request.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickSearch();
      }
    });
    view = finder.findRequiredView(source, R.id.et_search_content, "field 'etSearchContent'");
    target.etSearchContent = finder.castView(view, R.id.et_search_content, "field 'etSearchContent'");
    view = finder.findRequiredView(source, R.id.btn_cancel, "field 'btnCancel' and method 'clickCancel'");
    target.btnCancel = finder.castView(view, R.id.btn_cancel, "field 'btnCancel'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickCancel();
      }
    });
    view = finder.findRequiredView(source, R.id.layout_no_data, "field 'layout_no_data'");
    target.layout_no_data = finder.castView(view, R.id.layout_no_data, "field 'layout_no_data'");
    view = finder.findRequiredView(source, R.id.tv_sug_msg, "field 'tv_sug_msg'");
    target.tv_sug_msg = finder.castView(view, R.id.tv_sug_msg, "field 'tv_sug_msg'");
    view = finder.findRequiredView(source, R.id.tv_dynamic_count, "field 'tvDynamicCount'");
    target.tvDynamicCount = finder.castView(view, R.id.tv_dynamic_count, "field 'tvDynamicCount'");
    view = finder.findRequiredView(source, R.id.ll_dynamic_content, "field 'llDynamicContent'");
    target.llDynamicContent = finder.castView(view, R.id.ll_dynamic_content, "field 'llDynamicContent'");
    // The loading view needs no cast because its field is declared as a plain View.
    view = finder.findRequiredView(source, R.id.layout_loading, "field 'pb_loading'");
    target.pb_loading = view;
  }

  @Override
  public void unbind(T target) {
    // Only the activity's references are cleared, and the two click listeners stay on their views.
    target.recyclerView = null;
    target.ivSearch = null;
    target.etSearchContent = null;
    target.btnCancel = null;
    target.layout_no_data = null;
    target.tv_sug_msg = null;
    target.tvDynamicCount = null;
    target.llDynamicContent = null;
    target.pb_loading = null;
  }
}
