/*
 * Reports whether the GPS location provider is enabled, by asking the system location service
 * reached through the given Context.
 */
package cn.ixbetec.common.utils;

import android.content.Context;
import android.location.LocationManager;

public class GpsUtil {

    /**
     * 判断Gps是否开启
     *
     * @param context
     * @return boolean
     */
    public static boolean isGpsOpen(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

}
