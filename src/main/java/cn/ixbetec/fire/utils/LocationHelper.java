/*
 * Wraps a Baidu LocationClient that requests a fix every second, with address details and GPS on
 * and simulated GPS off. Fixes go to the listener passed to the constructor, and startLocation and
 * stopLocation start and stop the client.
 */
package cn.ixbetec.fire.utils;

import android.content.Context;

import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

/**
 * 定位，参数同QuickAddressActivity；要地址，因为监听要读城市
 */
public class LocationHelper {

    private LocationClient locationClient;

    public LocationHelper(Context context, BDLocationListener listener) {
        LocationClientOption option = new LocationClientOption();
        // Scan span is in milliseconds, so 1000 asks for a repeated fix each second.
        option.setScanSpan(1000);
        option.setIsNeedAddress(true);
        option.setOpenGps(true);
        option.SetIgnoreCacheException(false);
        option.setEnableSimulateGps(false);

        // The application context keeps the client from holding the calling Activity.
        locationClient = new LocationClient(context.getApplicationContext());
        locationClient.setLocOption(option);
        locationClient.registerLocationListener(listener);
    }

    public void startLocation() {
        locationClient.start();
    }

    public void stopLocation() {
        locationClient.stop();
    }
}
