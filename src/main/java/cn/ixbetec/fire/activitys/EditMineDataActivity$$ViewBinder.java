/*
 * Binds the edit-profile screen's views to the target's fields and later releases them. bind finds
 * each required view by resource id in the source and casts it to the field's type, filling eight
 * fields in turn. unbind sets the same eight fields back to null. bind must run before the target
 * touches any of these fields.
 */
package cn.ixbetec.fire.activitys;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.ixbetec.fire.R;

public class EditMineDataActivity$$ViewBinder<T extends EditMineDataActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Each lookup and cast gets a description naming the field, so a failure message points to the
   * field that could not be bound. The local view variable is reused for every lookup.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.mine_header_icon, "field 'mMineHeaderIcon'");
    target.mMineHeaderIcon = finder.castView(view, R.id.mine_header_icon, "field 'mMineHeaderIcon'");
    view = finder.findRequiredView(source, R.id.mine_user_edt, "field 'mMineUserEdt'");
    target.mMineUserEdt = finder.castView(view, R.id.mine_user_edt, "field 'mMineUserEdt'");
    view = finder.findRequiredView(source, R.id.mine_number_edt, "field 'mMineNumberEdt'");
    target.mMineNumberEdt = finder.castView(view, R.id.mine_number_edt, "field 'mMineNumberEdt'");
    view = finder.findRequiredView(source, R.id.arrow_go_right1, "field 'mArrowGoRight1'");
    target.mArrowGoRight1 = finder.castView(view, R.id.arrow_go_right1, "field 'mArrowGoRight1'");
    view = finder.findRequiredView(source, R.id.btn_left, "field 'btnLeft'");
    target.btnLeft = finder.castView(view, R.id.btn_left, "field 'btnLeft'");
    view = finder.findRequiredView(source, R.id.tv_center, "field 'tvCenter'");
    target.tvCenter = finder.castView(view, R.id.tv_center, "field 'tvCenter'");
    view = finder.findRequiredView(source, R.id.btn_right, "field 'btnRight'");
    target.btnRight = finder.castView(view, R.id.btn_right, "field 'btnRight'");
    view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
    target.toolbar = finder.castView(view, R.id.toolbar, "field 'toolbar'");
  }

  /**
   * Clears exactly the fields that bind filled, so after this call the target no longer refers to
   * any of the bound views.
   */
  @Override public void unbind(T target) {
    target.mMineHeaderIcon = null;
    target.mMineUserEdt = null;
    target.mMineNumberEdt = null;
    target.mArrowGoRight1 = null;
    target.btnLeft = null;
    target.tvCenter = null;
    target.btnRight = null;
    target.toolbar = null;
  }
}
