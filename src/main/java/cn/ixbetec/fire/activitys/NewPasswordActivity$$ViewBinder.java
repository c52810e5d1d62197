/*
 * Links the phone-number label, both password fields and the submit button of the set-password
 * layout to the fields of a NewPasswordActivity. bind finds each required id in the source, casts
 * the view to the field's type and assigns it. unbind nulls the same four fields. The activity's
 * onCreate reads these fields right after ButterKnife.bind, so they must all resolve there.
 */
package cn.ixbetec.fire.activitys;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.ixbetec.fire.R;
import cn.ixbetec.fire.views.EditTextWithDel;

public class NewPasswordActivity$$ViewBinder<T extends NewPasswordActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.newpwd_mobile, "field 'mNewpwdMobile'");
    // The cast target is the field's declared TextView, so the view behind this id has to be a
    // TextView or a subclass.
    target.mNewpwdMobile = finder.castView(view, R.id.newpwd_mobile, "field 'mNewpwdMobile'");
    view = finder.findRequiredView(source, R.id.newpwd_password, "field 'mNewpwdPassword'");
    target.mNewpwdPassword = finder.castView(view, R.id.newpwd_password, "field 'mNewpwdPassword'");
    view = finder.findRequiredView(source, R.id.newpwd_submit_password, "field 'mNewpwdSubmitPassword'");
    target.mNewpwdSubmitPassword = finder.castView(view, R.id.newpwd_submit_password, "field 'mNewpwdSubmitPassword'");
    view = finder.findRequiredView(source, R.id.newpwd_submit, "field 'mNewpwdSubmit'");
    target.mNewpwdSubmit = finder.castView(view, R.id.newpwd_submit, "field 'mNewpwdSubmit'");
  }

  @Override public void unbind(T target) {
    target.mNewpwdMobile = null;
    target.mNewpwdPassword = null;
    target.mNewpwdSubmitPassword = null;
    target.mNewpwdSubmit = null;
  }
}
