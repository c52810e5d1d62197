/*
 * Handles Xiaomi push callbacks. A pass-through message's text is put in a Message and sent to the
 * handler FireApp returns; DemoHandler then shows it as a toast on the main thread. Tapping a
 * notification opens the exposure detail screen for the id in its extras.
 */
package cn.ixbetec.fire.push;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import cn.ixbetec.fire.FireApp;
import cn.ixbetec.fire.activitys.DynamicDetailActivity;

import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

/**
 * 小米推送：透传消息的内容交给FireApp的handler显示，点击通知打开消息带的曝光（extra "index"）
 */
public class MiPushMessageReceive extends PushMessageReceiver {

    @Override
    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
        // Message.obtain reuses a pooled Message; only obj is set, so the handler needs no what
        // code.
        Message msg = Message.obtain();
        msg.obj = message.getContent();
        FireApp.getHandler().sendMessage(msg);
    }

    @Override
    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
        String index = message.getExtra().get("index");
        // A missing or empty index opens nothing.
        if (!TextUtils.isEmpty(index)) {
            // A receiver's context is not an Activity, so the new-task flag is passed along for
            // starting the screen.
            DynamicDetailActivity.open(context, Intent.FLAG_ACTIVITY_NEW_TASK, index);
        }
    }

    /**
     * 在主线程把收到的文字toast出来
     */
    public static class DemoHandler extends Handler {

        private Context context;

        public DemoHandler(Context context) {
            // Bound to the main looper whatever thread creates it, so toasts appear on the UI
            // thread.
            super(Looper.getMainLooper());
            this.context = context;
        }

        @Override
        public void handleMessage(Message msg) {
            // Null or empty text shows no toast.
            if (msg.obj != null && !TextUtils.isEmpty(msg.obj.toString())) {
                Toast.makeText(context, msg.obj.toString(), Toast.LENGTH_LONG).show();
            }
        }
    }
}
