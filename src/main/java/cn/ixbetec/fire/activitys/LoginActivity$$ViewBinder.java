/*
 * Binds LoginActivity's view fields to the views of an inflated layout. bind looks up 22 ids in
 * the given source through the finder, casts each view and stores it in the matching field of
 * target. unbind sets those same 22 fields back to null. Both methods write the fields directly,
 * so they depend on the fields being visible from this package.
 */
package cn.ixbetec.fire.activitys;

import android.view.View;

import butterknife.ButterKnife;

import cn.ixbetec.fire.R;

/**
 * T is bounded by LoginActivity so that bind and unbind can reach its package-private view fields
 * without reflection.
 */
public class LoginActivity$$ViewBinder<T extends cn.ixbetec.fire.activitys.LoginActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Runs through the ids in a fixed order, and each id is required: if one is absent from source,
   * findRequiredView fails with the quoted field description, and no later field is assigned.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // One local is reused for every lookup; each pair of lines overwrites it before the cast.
    View view;
    // The pattern for every pair: the lookup returns a plain View, and castView converts it to the
    // declared type of the field on the left, here ImageView, using the same id and description
    // for its error message.
    view = finder.findRequiredView(source, R.id.login_via_qq, "field 'mLoginViaQq'");
    target.mLoginViaQq = finder.castView(view, R.id.login_via_qq, "field 'mLoginViaQq'");
    view = finder.findRequiredView(source, R.id.login_via_wx, "field 'mLoginViaWx'");
    target.mLoginViaWx = finder.castView(view, R.id.login_via_wx, "field 'mLoginViaWx'");
    view = finder.findRequiredView(source, R.id.login_via_sina, "field 'mLoginViaSina'");
    target.mLoginViaSina = finder.castView(view, R.id.login_via_sina, "field 'mLoginViaSina'");
    view = finder.findRequiredView(source, R.id.login_input_logo, "field 'mLoginInputLogo'");
    target.mLoginInputLogo = finder.castView(view, R.id.login_input_logo, "field 'mLoginInputLogo'");
    view = finder.findRequiredView(source, R.id.login_input_username, "field 'mLoginInputUsername'");
    target.mLoginInputUsername = finder.castView(view, R.id.login_input_username, "field 'mLoginInputUsername'");
    view = finder.findRequiredView(source, R.id.login_input_line_one, "field 'mLoginInputLineOne'");
    target.mLoginInputLineOne = finder.castView(view, R.id.login_input_line_one, "field 'mLoginInputLineOne'");
    view = finder.findRequiredView(source, R.id.login_input_password, "field 'mLoginInputPassword'");
    target.mLoginInputPassword = finder.castView(view, R.id.login_input_password, "field 'mLoginInputPassword'");
    view = finder.findRequiredView(source, R.id.login_input_forgetpwd, "field 'mLoginInputForgetpwd'");
    target.mLoginInputForgetpwd = finder.castView(view, R.id.login_input_forgetpwd, "field 'mLoginInputForgetpwd'");
    view = finder.findRequiredView(source, R.id.login_input_line_two, "field 'mLoginInputLineTwo'");
    target.mLoginInputLineTwo = finder.castView(view, R.id.login_input_line_two, "field 'mLoginInputLineTwo'");
    view = finder.findRequiredView(source, R.id.login_input_submit, "field 'mLoginInputSubmit'");
    target.mLoginInputSubmit = finder.castView(view, R.id.login_input_submit, "field 'mLoginInputSubmit'");
    // castView infers the target type from the assignment, so this same call yields a
    // RelativeLayout for mLoginInputPart and a KeyboardLayout for mLoginMain below.
    view = finder.findRequiredView(source, R.id.login_input_part, "field 'mLoginInputPart'");
    target.mLoginInputPart = finder.castView(view, R.id.login_input_part, "field 'mLoginInputPart'");
    view = finder.findRequiredView(source, R.id.login_logo_one, "field 'mLoginLogoOne'");
    target.mLoginLogoOne = finder.castView(view, R.id.login_logo_one, "field 'mLoginLogoOne'");
    view = finder.findRequiredView(source, R.id.login_logo_two, "field 'mLoginLogoTwo'");
    target.mLoginLogoTwo = finder.castView(view, R.id.login_logo_two, "field 'mLoginLogoTwo'");
    view = finder.findRequiredView(source, R.id.login_username, "field 'mLoginUsername'");
    target.mLoginUsername = finder.castView(view, R.id.login_username, "field 'mLoginUsername'");
    view = finder.findRequiredView(source, R.id.login_line_one, "field 'mLoginLineOne'");
    target.mLoginLineOne = finder.castView(view, R.id.login_line_one, "field 'mLoginLineOne'");
    view = finder.findRequiredView(source, R.id.login_password, "field 'mLoginPassword'");
    target.mLoginPassword = finder.castView(view, R.id.login_password, "field 'mLoginPassword'");
    view = finder.findRequiredView(source, R.id.login_forgetpwd, "field 'mLoginForgetpwd'");
    target.mLoginForgetpwd = finder.castView(view, R.id.login_forgetpwd, "field 'mLoginForgetpwd'");
    view = finder.findRequiredView(source, R.id.login_line_two, "field 'mLoginLineTwo'");
    target.mLoginLineTwo = finder.castView(view, R.id.login_line_two, "field 'mLoginLineTwo'");
    view = finder.findRequiredView(source, R.id.login_submit, "field 'mLoginSubmit'");
    target.mLoginSubmit = finder.castView(view, R.id.login_submit, "field 'mLoginSubmit'");
    view = finder.findRequiredView(source, R.id.goto_register, "field 'mGotoRegister'");
    target.mGotoRegister = finder.castView(view, R.id.goto_register, "field 'mGotoRegister'");
    // LoginActivity.setupLayout attaches its keyboard listener to this field, so it must be
    // assigned before that method runs.
    view = finder.findRequiredView(source, R.id.login_main, "field 'mLoginMain'");
    target.mLoginMain = finder.castView(view, R.id.login_main, "field 'mLoginMain'");
    view = finder.findRequiredView(source, R.id.login_show_part, "field 'mLoginShowPart'");
    target.mLoginShowPart = finder.castView(view, R.id.login_show_part, "field 'mLoginShowPart'");
  }

  /**
   * Clears exactly the fields that bind set, so the target no longer holds references to the views
   * once it is done.
   */
  @Override public void unbind(T target) {
    // The order matches bind, which makes it easy to confirm that no field was missed when one is
    // added or removed.
    target.mLoginViaQq = null;
    target.mLoginViaWx = null;
    target.mLoginViaSina = null;
    target.mLoginInputLogo = null;
    target.mLoginInputUsername = null;
    target.mLoginInputLineOne = null;
    target.mLoginInputPassword = null;
    target.mLoginInputForgetpwd = null;
    target.mLoginInputLineTwo = null;
    target.mLoginInputSubmit = null;
    target.mLoginInputPart = null;
    target.mLoginLogoOne = null;
    target.mLoginLogoTwo = null;
    target.mLoginUsername = null;
    target.mLoginLineOne = null;
    target.mLoginPassword = null;
    target.mLoginForgetpwd = null;
    target.mLoginLineTwo = null;
    target.mLoginSubmit = null;
    target.mGotoRegister = null;
    target.mLoginMain = null;
    target.mLoginShowPart = null;
  }
}
