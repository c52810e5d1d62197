/*
 * Links the three push-setting toggles of a PushActivity layout by id, casting each to
 * ToggleButton. unbind nulls them again. setupToggle in the activity relies on all three being
 * bound.
 */
package cn.ixbetec.fire.activitys;

import android.view.View;
import android.widget.ToggleButton;

import butterknife.ButterKnife;

import cn.ixbetec.fire.R;

public class PushActivity$$ViewBinder<T extends PushActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.push_open, "field 'mPushOpen'");
    target.mPushOpen = finder.castView(view, R.id.push_open, "field 'mPushOpen'");
    view = finder.findRequiredView(source, R.id.push_voice, "field 'mPushVoice'");
    target.mPushVoice = finder.castView(view, R.id.push_voice, "field 'mPushVoice'");
    view = finder.findRequiredView(source, R.id.push_vribte, "field 'mPushVribte'");
    target.mPushVribte = finder.castView(view, R.id.push_vribte, "field 'mPushVribte'");
  }

  @Override public void unbind(T target) {
    target.mPushOpen = null;
    target.mPushVoice = null;
    target.mPushVribte = null;
  }
}
