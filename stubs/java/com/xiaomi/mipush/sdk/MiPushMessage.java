// Stand-in for com.xiaomi.mipush.sdk.MiPushMessage, written from this app's calls; not the real SDK.
package com.xiaomi.mipush.sdk;

import android.content.Intent;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

/**
 * 一条推送消息：内容和广播里的String extras
 */
public class MiPushMessage {

    private final String content;
    private final Map<String, String> extra = new HashMap<>();

    MiPushMessage(Intent intent) {
        content = intent.getStringExtra(PushMessageReceiver.EXTRA_CONTENT);
        Bundle extras = intent.getExtras();
        if (extras != null) {
            for (String key : extras.keySet()) {
                if (extras.get(key) instanceof String) {
                    extra.put(key, extras.getString(key));
                }
            }
        }
    }

    public String getContent() {
        return content;
    }

    public Map<String, String> getExtra() {
        return extra;
    }
}
