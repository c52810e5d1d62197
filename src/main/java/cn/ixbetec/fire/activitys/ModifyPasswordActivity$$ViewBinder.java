/*
 * Links the four widgets of the password-change layout to the fields of a ModifyPasswordActivity.
 * bind looks each id up in the source, casts the view to the field's declared type and stores it.
 * unbind clears the same four fields. The activity's ButterKnife.bind call in onCreate runs bind,
 * so the fields are usable only after that call.
 */
package cn.ixbetec.fire.activitys;

import android.view.View;
import android.widget.Button;

import butterknife.ButterKnife;

import cn.ixbetec.fire.R;
import cn.ixbetec.fire.views.EditTextWithDel;

public class ModifyPasswordActivity$$ViewBinder<T extends ModifyPasswordActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // When an id is missing, findRequiredView fails with an error naming the quoted field, so a
    // layout without any of these ids fails here rather than leaving a null field.
    view = finder.findRequiredView(source, R.id.modifypwd_old_password, "field 'mModifypwdOldPassword'");
    target.mModifypwdOldPassword = finder.castView(view, R.id.modifypwd_old_password, "field 'mModifypwdOldPassword'");
    view = finder.findRequiredView(source, R.id.modifypwd_password, "field 'mModifypwdPassword'");
    target.mModifypwdPassword = finder.castView(view, R.id.modifypwd_password, "field 'mModifypwdPassword'");
    view = finder.findRequiredView(source, R.id.modifypwd_submit_password, "field 'mModifypwdSubmitPassword'");
    target.mModifypwdSubmitPassword = finder.castView(view, R.id.modifypwd_submit_password, "field 'mModifypwdSubmitPassword'");
    view = finder.findRequiredView(source, R.id.modifypwd_submit, "field 'mModifypwdSubmit'");
    target.mModifypwdSubmit = finder.castView(view, R.id.modifypwd_submit, "field 'mModifypwdSubmit'");
  }

  @Override public void unbind(T target) {
    target.mModifypwdOldPassword = null;
    target.mModifypwdPassword = null;
    target.mModifypwdSubmitPassword = null;
    target.mModifypwdSubmit = null;
  }
}
