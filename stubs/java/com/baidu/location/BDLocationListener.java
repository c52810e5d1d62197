// Stand-in for com.baidu.location.BDLocationListener, written from this app's calls; not the real SDK.
package com.baidu.location;

public interface BDLocationListener {

    // 在主线程回调
    void onReceiveLocation(BDLocation location);
}
