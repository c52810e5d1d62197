/*
 * Joins all PDU parts of an incoming message into one body and posts only the first matching digit
 * run; a message with no match posts nothing.
 */
package cn.ixbetec.fire.managers.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.telephony.SmsMessage;

import cn.ixbetec.fire.events.EventSms;

import de.greenrobot.event.EventBus;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 收到短信时取出其中的验证码（4到8位数字），以EventSms发出
 */
public class SmsReceiver extends BroadcastReceiver {

    /**
     * The pattern is unanchored, so find also picks a run inside a longer number: in 123456789 it
     * takes the first eight digits, 12345678.
     */
    private static final Pattern CODE = Pattern.compile("\\d{4,8}");

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        if (bundle == null) {
            return;
        }
        Object[] pdus = (Object[]) bundle.get("pdus");
        if (pdus == null) {
            return;
        }
        // 长短信分成多个pdu，拼起来再找
        String format = intent.getStringExtra("format");
        StringBuilder body = new StringBuilder();
        for (Object pdu : pdus) {
            // API 23 and above use the format-aware createFromPdu; older versions only have the
            // single-argument form.
            SmsMessage message = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                    ? SmsMessage.createFromPdu((byte[]) pdu, format)
                    : SmsMessage.createFromPdu((byte[]) pdu);
            // Null messages or bodies are skipped instead of failing the whole broadcast.
            if (message != null && message.getMessageBody() != null) {
                body.append(message.getMessageBody());
            }
        }
        Matcher matcher = CODE.matcher(body);
        if (matcher.find()) {
            EventBus.getDefault().post(new EventSms(matcher.group()));
        }
    }
}
