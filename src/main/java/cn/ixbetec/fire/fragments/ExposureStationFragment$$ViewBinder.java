/*
 * Binds the six view fields of ExposureStationFragment to the views in a given source, and clears
 * them again. bind looks up each id with findRequiredView, which fails with the quoted field
 * description if the view is absent. castView then casts the view to the field's type. unbind sets
 * the same fields back to null.
 */
package cn.ixbetec.fire.fragments;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.ixbetec.fire.R;

public class ExposureStationFragment$$ViewBinder<T extends ExposureStationFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tv_all_dynamic, "field 'tvAllDynamic'");
    target.tvAllDynamic = finder.castView(view, R.id.tv_all_dynamic, "field 'tvAllDynamic'");
    view = finder.findRequiredView(source, R.id.tv_nearby_dynamic, "field 'tvNearbyDynamic'");
    target.tvNearbyDynamic = finder.castView(view, R.id.tv_nearby_dynamic, "field 'tvNearbyDynamic'");
    view = finder.findRequiredView(source, R.id.tv_hefei_list, "field 'tvLocalList'");
    target.tvLocalList = finder.castView(view, R.id.tv_hefei_list, "field 'tvLocalList'");
    view = finder.findRequiredView(source, R.id.exposure_station, "field 'exposureViewpager'");
    target.exposureViewpager = finder.castView(view, R.id.exposure_station, "field 'exposureViewpager'");
    view = finder.findRequiredView(source, R.id.iv_location, "field 'ivLocation'");
    target.ivLocation = finder.castView(view, R.id.iv_location, "field 'ivLocation'");
    view = finder.findRequiredView(source, R.id.ll_loc_black, "field 'llLocBlack'");
    target.llLocBlack = finder.castView(view, R.id.ll_loc_black, "field 'llLocBlack'");
  }

  @Override
  public void unbind(T target) {
    // ButterKnife.unbind in the fragment's onDestroyView reaches this method, so afterwards any
    // code touching these fields must check for null, as the broadcast receiver and the city
    // lookup do.
    target.tvAllDynamic = null;
    target.tvNearbyDynamic = null;
    target.tvLocalList = null;
    target.exposureViewpager = null;
    target.ivLocation = null;
    target.llLocBlack = null;
  }
}
