// Stand-in for com.xiaomi.mipush.sdk.MiPushClient, written from this app's calls; not the real SDK.
package com.xiaomi.mipush.sdk;

import android.content.Context;

/**
 * 推送客户端：不连推送服务，只把被要求的设置记在下面的静态字段里（可读，测试用）
 */
public class MiPushClient {

    // registerPush后为true，unregisterPush后为false
    public static boolean registered;
    // setAlias设的别名，unregisterPush后为null
    public static String alias;
    // setLocalNotificationType设的类型（1声音、2振动，可相或），-1表示没设过
    public static int localNotificationType = -1;

    /**
     * appId and appKey are ignored, while the real SDK uses them to register with the Mi push
     * service.
     */
    public static void registerPush(Context context, String appId, String appKey) {
        registered = true;
    }

    public static void setAlias(Context context, String alias, String category) {
        MiPushClient.alias = alias;
    }

    public static void unregisterPush(Context context) {
        registered = false;
        alias = null;
    }

    public static void setLocalNotificationType(Context context, int notifyType) {
        localNotificationType = notifyType;
    }
}
