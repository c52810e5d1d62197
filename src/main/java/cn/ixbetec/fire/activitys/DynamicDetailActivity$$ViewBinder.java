/*
 * Wires the views of DynamicDetailActivity's layout into its fields and attaches click handlers to
 * five of them, then clears those fields on unbind. bind looks up each id under the given source
 * through the ButterKnife Finder, casts it to the field's declared type and stores it on the
 * target. Each description string names the field and method it serves, so a failed lookup or cast
 * can report which binding broke. unbind nulls every field that bind set, so the activity stops
 * holding its views.
 */
package cn.ixbetec.fire.activitys;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.ixbetec.fire.R;
import cn.ixbetec.fire.views.DragChildLayout;

/**
 * The type bound T is DynamicDetailActivity or a subclass, so every field and click method
 * referenced here must stay non-private on that class.
 */
public class DynamicDetailActivity$$ViewBinder<T extends DynamicDetailActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * findRequiredView fails with the given description when the id is missing from the layout, so
   * each id below must exist in the activity's content view before ButterKnife.bind runs. The
   * single local view is reused for each id in turn, and a listener is attached right after the
   * cast while it still points at that view.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.btn_left, "field 'btnLeft' and method 'clickLeftReturn'");
    target.btnLeft = finder.castView(view, R.id.btn_left, "field 'btnLeft'");
    // The debouncing listener drops a second tap that arrives before the first one is handled, so
    // a quick double tap on the back button calls clickLeftReturn once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.clickLeftReturn();
      }
    });
    view = finder.findRequiredView(source, R.id.tv_rule, "field 'tvRule'");
    target.tvRule = finder.castView(view, R.id.tv_rule, "field 'tvRule'");
    view = finder.findRequiredView(source, R.id.tv_number, "field 'tvNumber'");
    target.tvNumber = finder.castView(view, R.id.tv_number, "field 'tvNumber'");
    view = finder.findRequiredView(source, R.id.iv_play_stop, "field 'ivPlayStop' and method 'clickPlayOrStop'");
    target.ivPlayStop = finder.castView(view, R.id.iv_play_stop, "field 'ivPlayStop'");
    // Play and stop share one view; clickPlayOrStop decides from the activity's own flags whether
    // this tap starts, pauses or resumes playback.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.clickPlayOrStop();
      }
    });
    view = finder.findRequiredView(source, R.id.tv_date, "field 'tvDate'");
    target.tvDate = finder.castView(view, R.id.tv_date, "field 'tvDate'");
    view = finder.findRequiredView(source, R.id.tv_address, "field 'tvAddress'");
    target.tvAddress = finder.castView(view, R.id.tv_address, "field 'tvAddress'");
    view = finder.findRequiredView(source, R.id.tv_msg, "field 'tvMsg'");
    target.tvMsg = finder.castView(view, R.id.tv_msg, "field 'tvMsg'");
    view = finder.findRequiredView(source, R.id.tv_center, "field 'tvCenter'");
    target.tvCenter = finder.castView(view, R.id.tv_center, "field 'tvCenter'");
    // The step-on button is bound both as a field, whose text and colour the activity changes, and
    // as the trigger for clickExposureTimes.
    view = finder.findRequiredView(source, R.id.btn_step_on, "field 'btnStepOn' and method 'clickExposureTimes'");
    target.btnStepOn = finder.castView(view, R.id.btn_step_on, "field 'btnStepOn'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.clickExposureTimes();
      }
    });
    view = finder.findRequiredView(source, R.id.btn_apply, "field 'btnApply' and method 'clickApply'");
    target.btnApply = finder.castView(view, R.id.btn_apply, "field 'btnApply'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.clickApply();
      }
    });
    view = finder.findRequiredView(source, R.id.tv_share, "field 'tvShare' and method 'clickShare'");
    target.tvShare = finder.castView(view, R.id.tv_share, "field 'tvShare'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.clickShare();
      }
    });
    view = finder.findRequiredView(source, R.id.seekbar, "field 'seekBar'");
    target.seekBar = finder.castView(view, R.id.seekbar, "field 'seekBar'");
    view = finder.findRequiredView(source, R.id.rl_play, "field 'rlPlay'");
    target.rlPlay = finder.castView(view, R.id.rl_play, "field 'rlPlay'");
    view = finder.findRequiredView(source, R.id.tv_play_time, "field 'tvPlayTime'");
    target.tvPlayTime = finder.castView(view, R.id.tv_play_time, "field 'tvPlayTime'");
    view = finder.findRequiredView(source, R.id.ll_drag_child, "field 'dragChildLayout'");
    target.dragChildLayout = finder.castView(view, R.id.ll_drag_child, "field 'dragChildLayout'");
    // The divider is declared as a plain View, so it is stored directly without a cast.
    view = finder.findRequiredView(source, R.id.v_split2, "field 'vSplit2'");
    target.vSplit2 = view;
  }

  /**
   * The field list here must match the one in bind; a field left out would keep its view reachable
   * after unbind. The listeners stay attached to the views themselves.
   */
  @Override public void unbind(T target) {
    target.btnLeft = null;
    target.tvRule = null;
    target.tvNumber = null;
    target.ivPlayStop = null;
    target.tvDate = null;
    target.tvAddress = null;
    target.tvMsg = null;
    target.tvCenter = null;
    target.btnStepOn = null;
    target.btnApply = null;
    target.tvShare = null;
    target.seekBar = null;
    target.rlPlay = null;
    target.tvPlayTime = null;
    target.dragChildLayout = null;
    target.vSplit2 = null;
  }
}
