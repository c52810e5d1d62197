/*
 * Binds ExposureDetailActivity's view fields to the views in its layout. bind looks up each id in
 * the source, casts the view to the field's type and stores it on the target. unbind sets the same
 * six fields back to null. The nine type buttons go into one list, ordered exposure_type1 to
 * exposure_type9, and that is the order the activity's loops visit them.
 */
package cn.ixbetec.fire.activitys;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.ixbetec.fire.R;

public class ExposureDetailActivity$$ViewBinder<T extends ExposureDetailActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Every lookup is required, so the layout must already be in the source. Each description
   * string, such as "field 'mExposureNumber'", only labels the failure ButterKnife reports when an
   * id is missing or has the wrong type.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.exposure_number, "field 'mExposureNumber'");
    target.mExposureNumber = finder.castView(view, R.id.exposure_number, "field 'mExposureNumber'");
    view = finder.findRequiredView(source, R.id.exposure_text_number, "field 'mExposureTextNumber'");
    target.mExposureTextNumber = finder.castView(view, R.id.exposure_text_number, "field 'mExposureTextNumber'");
    view = finder.findRequiredView(source, R.id.exposure_desc, "field 'mExposureDesc'");
    target.mExposureDesc = finder.castView(view, R.id.exposure_desc, "field 'mExposureDesc'");
    view = finder.findRequiredView(source, R.id.exposure_area, "field 'mExposureArea'");
    target.mExposureArea = finder.castView(view, R.id.exposure_area, "field 'mExposureArea'");
    view = finder.findRequiredView(source, R.id.exposure_located, "field 'mExposureLocated'");
    target.mExposureLocated = finder.castView(view, R.id.exposure_located, "field 'mExposureLocated'");
    // All nine buttons must exist. setButtonState, choiceButton and clickType all iterate this
    // list.
    target.buttons = ButterKnife.Finder.listOf(
        finder.<Button>findRequiredView(source, R.id.exposure_type1, "field 'buttons'"), 
        finder.<Button>findRequiredView(source, R.id.exposure_type2, "field 'buttons'"), 
        finder.<Button>findRequiredView(source, R.id.exposure_type3, "field 'buttons'"), 
        finder.<Button>findRequiredView(source, R.id.exposure_type4, "field 'buttons'"), 
        finder.<Button>findRequiredView(source, R.id.exposure_type5, "field 'buttons'"), 
        finder.<Button>findRequiredView(source, R.id.exposure_type6, "field 'buttons'"), 
        finder.<Button>findRequiredView(source, R.id.exposure_type7, "field 'buttons'"), 
        finder.<Button>findRequiredView(source, R.id.exposure_type8, "field 'buttons'"), 
        finder.<Button>findRequiredView(source, R.id.exposure_type9, "field 'buttons'"));
  }

  /**
   * Once this runs, no code may touch the bound fields until bind runs again.
   */
  @Override public void unbind(T target) {
    target.mExposureNumber = null;
    target.mExposureTextNumber = null;
    target.mExposureDesc = null;
    target.mExposureArea = null;
    target.mExposureLocated = null;
    target.buttons = null;
  }
}
