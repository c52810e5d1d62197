/*
 * Produces one device identifier per install and caches it in a static field, so every instance
 * after the first returns it without touching storage. The first construction reads a saved id
 * from private shared preferences. If none is saved, it derives a name-based UUID from ANDROID_ID,
 * or a random UUID when ANDROID_ID is empty or the excluded value, and saves the result for later
 * launches.
 */
package cn.ixbetec.common.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.UUID;

/**
 * 设备唯一标识：优先用ANDROID_ID，取不到时生成UUID并保存，之后一直用同一个
 */
public class DeviceUuidFactory {

    private static final String PREFS_FILE = "device_id.xml";
    private static final String PREFS_DEVICE_ID = "device_id";
    //已知的模拟器/问题机型的固定ANDROID_ID，不能用
    private static final String BAD_ANDROID_ID = "9774d56d682e549c";

    private static String deviceId;

    public DeviceUuidFactory(Context context) {
        // The second null check inside the lock stops a thread that was waiting on the lock from
        // generating and saving a second id.
        if (deviceId == null) {
            synchronized (DeviceUuidFactory.class) {
                if (deviceId == null) {
                    SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
                    String id = prefs.getString(PREFS_DEVICE_ID, null);
                    if (id == null) {
                        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
                        if (!TextUtils.isEmpty(androidId) && !BAD_ANDROID_ID.equals(androidId)) {
                            id = UUID.nameUUIDFromBytes(androidId.getBytes()).toString();
                        } else {
                            id = UUID.randomUUID().toString();
                        }
                        prefs.edit().putString(PREFS_DEVICE_ID, id).apply();
                    }
                    deviceId = id;
                }
            }
        }
    }

    public String getDeviceId() {
        return deviceId;
    }
}
