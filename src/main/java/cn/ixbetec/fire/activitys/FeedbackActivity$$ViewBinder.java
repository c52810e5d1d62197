/*
 * Binds FeedbackActivity's text field and submit button to their views by id, casting each to its
 * field type. unbind sets both fields back to null, so nothing may use them until bind runs again.
 */
package cn.ixbetec.fire.activitys;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.ButterKnife;

import cn.ixbetec.fire.R;

public class FeedbackActivity$$ViewBinder<T extends FeedbackActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.etFeedback, "field 'mEtFeedback'");
    target.mEtFeedback = finder.castView(view, R.id.etFeedback, "field 'mEtFeedback'");
    view = finder.findRequiredView(source, R.id.btnAccept, "field 'mBtnAccept'");
    target.mBtnAccept = finder.castView(view, R.id.btnAccept, "field 'mBtnAccept'");
  }

  @Override public void unbind(T target) {
    target.mEtFeedback = null;
    target.mBtnAccept = null;
  }
}
