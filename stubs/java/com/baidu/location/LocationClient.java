// Stand-in for com.baidu.location.LocationClient, written from this app's calls; not the real SDK.
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 定位：每次start()取Android LocationManager里gps、network两个provider中较新的最近位置；
 * 要地址时在后台线程用Geocoder（中文）查城市和地址。结果在主线程交给注册的监听，stop()之后不再交。
 * 没有最近位置（或没有定位权限）时不回调。scanSpan不小于1000时同SDK一样按此间隔反复定位，直到stop()。
 * 坐标是Android的WGS84，不转百度坐标
 */
public class LocationClient {

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> listeners = new ArrayList<>();
    private LocationClientOption option = new LocationClientOption();
    private volatile boolean started;
    private final Runnable scan = new Runnable() {
        @Override
        public void run() {
            locate();
        }
    };

    public LocationClient(Context context) {
        this.context = context;
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void start() {
        started = true;
        mainHandler.removeCallbacks(scan);
        locate();
    }

    private void locate() {
        if (option.scanSpan >= 1000) {
            mainHandler.postDelayed(scan, option.scanSpan);
        }
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location fix = null;
        try {
            for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                // Only the cached fix is read and no new one is requested, so repeated scans may
                // repeat one location; the SDK actively locates.
                Location l = lm.getLastKnownLocation(provider);
                if (l != null && (fix == null || l.getTime() > fix.getTime())) {
                    fix = l;
                }
            }
        } catch (SecurityException e) {
            // 没有定位权限
            return;
        }
        // With no fix nothing is delivered, whereas the SDK still calls back with an error
        // location type.
        if (fix != null) {
            deliver(fix);
        }
    }

    public void stop() {
        started = false;
        mainHandler.removeCallbacks(scan);
    }

    private void deliver(Location fix) {
        final BDLocation location = new BDLocation(fix.getLatitude(), fix.getLongitude());
        if (!option.isNeedAddress) {
            post(location);
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    List<Address> list = new Geocoder(context, Locale.CHINA)
                            .getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                    if (list != null && !list.isEmpty()) {
                        location.setAddress(list.get(0));
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                post(location);
            }
        }).start();
    }

    private void post(final BDLocation location) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!started) {
                    return;
                }
                for (BDLocationListener listener : new ArrayList<>(listeners)) {
                    listener.onReceiveLocation(location);
                }
            }
        });
    }
}
