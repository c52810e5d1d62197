/*
 * Builds the common HTTP headers from the stored user id, the device id, the app channel and the
 * version name, and checks connectivity through ConnectivityManager. The headers are rebuilt on
 * every call and reflect the state at that moment, so a caller must apply them again after login
 * state changes, as logout does.
 */
package cn.ixbetec.common.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * 网络工具
 */
public class NetworkUtil {

    /**
     * 全局请求头：用户id、设备id、渠道、版本
     */
    public static Map<String, String> getHttpHeaders() {
        Map<String, String> headers = new HashMap<>();
        String uid = SharedUtil.getInstance().getUserId();
        // A null uid or channel is sent as an empty string, so those header keys are never
        // missing.
        headers.put("uid", uid == null ? "" : uid);
        Context context = IxbeTecUtilInit.getContext();
        headers.put("deviceId", new DeviceUuidFactory(context).getDeviceId());
        String channel = IxbeTecUtilInit.getChannel();
        headers.put("channel", channel == null ? "" : channel);
        String version = "";
        try {
            // If the package lookup fails, the version header stays empty.
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        headers.put("version", version);
        return headers;
    }

    /**
     * 是否有网络连接
     */
    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // No active network returns null, which counts as disconnected.
        return info != null && info.isConnected();
    }
}
