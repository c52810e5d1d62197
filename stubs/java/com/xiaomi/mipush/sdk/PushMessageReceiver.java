// Stand-in for com.xiaomi.mipush.sdk.PushMessageReceiver, written from this app's calls; not the real SDK.
package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 把推送广播转成子类的回调。
 * 广播：action "com.xiaomi.mipush.RECEIVE_MESSAGE"（ACTION_RECEIVE_MESSAGE），extras:
 * - "content"  String  消息内容（MiPushMessage.getContent）
 * - "notification_clicked"  boolean  true: 用户点了通知 → onNotificationMessageClicked；
 *   没有或false: 透传消息 → onReceivePassThroughMessage
 * - 其他String extra（如 "index"）都放进 MiPushMessage.getExtra()
 * 别的action不处理
 */
public abstract class PushMessageReceiver extends BroadcastReceiver {

    public static final String ACTION_RECEIVE_MESSAGE = "com.xiaomi.mipush.RECEIVE_MESSAGE";
    public static final String EXTRA_CONTENT = "content";
    public static final String EXTRA_NOTIFICATION_CLICKED = "notification_clicked";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!ACTION_RECEIVE_MESSAGE.equals(intent.getAction())) {
            return;
        }
        MiPushMessage message = new MiPushMessage(intent);
        if (intent.getBooleanExtra(EXTRA_NOTIFICATION_CLICKED, false)) {
            onNotificationMessageClicked(context, message);
        } else {
            onReceivePassThroughMessage(context, message);
        }
    }

    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
    }

    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
    }
}
