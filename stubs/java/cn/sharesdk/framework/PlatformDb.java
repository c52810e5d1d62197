// Stand-in for cn.sharesdk.framework.PlatformDb, written from this app's calls; not the real SDK.
package cn.sharesdk.framework;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.UUID;

/**
 * 本机在某平台的账号，存在SharedPreferences "sharesdk_<平台名>"。
 * 用户id第一次授权时生成，之后不变；每次授权换新token，30天有效
 */
public class PlatformDb {

    private static final long EXPIRES_MS = 30L * 24 * 3600 * 1000;

    private final SharedPreferences prefs;
    private final String platformName;

    PlatformDb(Context context, String platformName) {
        this.prefs = context.getSharedPreferences("sharesdk_" + platformName, Context.MODE_PRIVATE);
        this.platformName = platformName;
    }

    void authorize() {
        String userId = getUserId();
        if (TextUtils.isEmpty(userId)) {
            userId = UUID.randomUUID().toString().replace("-", "");
        }
        // Both ids are random UUIDs here, while the real ShareSDK stores the user id and token
        // that the platform returns after authorization.
        prefs.edit()
                .putString("userId", userId)
                .putString("token", UUID.randomUUID().toString().replace("-", ""))
                .putLong("expiresTime", System.currentTimeMillis() + EXPIRES_MS)
                .putString("userName", platformName + "用户" + userId.substring(0, 6))
                .apply();
    }

    public String getUserId() {
        return prefs.getString("userId", "");
    }

    public String getToken() {
        return prefs.getString("token", "");
    }

    // 过期时间（毫秒）
    public long getExpiresTime() {
        return prefs.getLong("expiresTime", 0);
    }

    public String getUserName() {
        return prefs.getString("userName", "");
    }

    // 本机账号没有头像和性别
    public String getUserIcon() {
        return "";
    }

    public String getUserGender() {
        return "";
    }
}
