// Stand-in for com.baidu.location.BDLocation, written from this app's calls; not the real SDK.
package com.baidu.location;

import android.location.Address;

/**
 * 一次定位结果。城市和地址来自Geocoder，查不到时为null。
 * 没有城市代码表：城市名就当城市代码，所以知道城市时getCityCode不为空
 */
public class BDLocation {

    private final double latitude;
    private final double longitude;
    private String city;
    private String cityCode;
    private String addrStr;

    BDLocation(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    void setAddress(Address address) {
        // 直辖市可能只有省一级
        city = address.getLocality() != null ? address.getLocality() : address.getAdminArea();
        // The real Baidu BDLocation gives its own numeric city code, not the city name.
        cityCode = city;
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
            sb.append(address.getAddressLine(i));
        }
        addrStr = sb.toString();
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getCity() {
        return city;
    }

    public String getCityCode() {
        return cityCode;
    }

    public String getAddrStr() {
        return addrStr;
    }
}
