/*
 * Copies the four form views of ForgetRegisterActivity out of the source into the target's fields,
 * and clears those fields again on unbind. Each id is looked up with findRequiredView, so an
 * absent view stops binding with an error naming the quoted field. castView then converts the
 * found View to the field's declared type.
 */
package cn.ixbetec.fire.activitys;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.ixbetec.fire.R;
import cn.ixbetec.fire.views.EditTextWithDel;

public class ForgetRegisterActivity$$ViewBinder<T extends cn.ixbetec.fire.activitys.ForgetRegisterActivity>
    implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.forgetpwd_mobile_email, "field 'mForgetpwdMobileEmail'");
    target.mForgetpwdMobileEmail = finder.castView(view, R.id.forgetpwd_mobile_email, "field 'mForgetpwdMobileEmail'");
    view = finder.findRequiredView(source, R.id.forgetpwd_verification_code, "field 'mForgetpwdVerificationCode'");
    target.mForgetpwdVerificationCode = finder.castView(view, R.id.forgetpwd_verification_code, "field 'mForgetpwdVerificationCode'");
    view = finder.findRequiredView(source, R.id.forgetpwd_get_verification_code, "field 'mForgetpwdGetVerificationCode'");
    target.mForgetpwdGetVerificationCode = finder.castView(view, R.id.forgetpwd_get_verification_code, "field 'mForgetpwdGetVerificationCode'");
    view = finder.findRequiredView(source, R.id.forgetpwd_submit, "field 'mForgetpwdSubmit'");
    target.mForgetpwdSubmit = finder.castView(view, R.id.forgetpwd_submit, "field 'mForgetpwdSubmit'");
  }

  /**
   * Only nulls the fields and leaves the views untouched, so it belongs where the activity no
   * longer uses them.
   */
  @Override public void unbind(T target) {
    target.mForgetpwdMobileEmail = null;
    target.mForgetpwdVerificationCode = null;
    target.mForgetpwdGetVerificationCode = null;
    target.mForgetpwdSubmit = null;
  }
}
