/*
 * Screen helpers that read the display metrics of the given activity or resources.
 */
package cn.ixbetec.common.utils;

import android.app.Activity;
import android.content.res.Resources;
import android.util.TypedValue;

/**
 * 屏幕相关工具
 */
public class DeviceUtil {

    /**
     * 屏幕宽度（px）
     */
    public static int getScreenWidth(Activity activity) {
        return activity.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * dp转px
     */
    public static int dpToPx(Resources res, int dp) {
        // applyDimension multiplies dp by the display density before rounding, e.g. 3 dp at
        // density 1.5 gives 4.5, rounded to 5 px.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, res.getDisplayMetrics()));
    }
}
