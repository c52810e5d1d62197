// Stand-in for com.baidu.location.LocationClientOption, written from this app's calls; not the real SDK.
package com.baidu.location;

/**
 * 定位参数。这里只用到isNeedAddress（要不要查城市和地址），其余只是记下
 */
public class LocationClientOption {

    int scanSpan;
    boolean isNeedAddress;
    /**
     * Ignored here; in the SDK this must be true before GPS is used.
     */
    boolean openGps;
    boolean ignoreCacheException;
    boolean enableSimulateGps;

    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }

    public void setIsNeedAddress(boolean isNeedAddress) {
        this.isNeedAddress = isNeedAddress;
    }

    public void setOpenGps(boolean openGps) {
        this.openGps = openGps;
    }

    public void SetIgnoreCacheException(boolean ignore) {
        this.ignoreCacheException = ignore;
    }

    public void setEnableSimulateGps(boolean enable) {
        this.enableSimulateGps = enable;
    }
}
