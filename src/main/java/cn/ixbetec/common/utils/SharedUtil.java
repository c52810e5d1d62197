/*
 * Singleton facade over Remember key-value storage for the login id, the first-launch flag and
 * three push toggles, plus raw string access by key. Login state is defined by the stored uid: a
 * missing or empty value means logged out.
 */
package cn.ixbetec.common.utils;

import android.text.TextUtils;

import com.tumblr.remember.Remember;

/**
 * 本地键值存储（基于Remember）
 */
public class SharedUtil {

    private static final String KEY_UID = "uid";
    private static final String KEY_IS_FIRST = "is_first";
    private static final String KEY_PUSH_OPEN = "push_open";
    private static final String KEY_PUSH_VOICE = "push_voice";
    private static final String KEY_PUSH_VRIBTE = "push_vribte";

    private static SharedUtil instance;

    private SharedUtil() {
    }

    /**
     * Lazy creation is synchronized; the instance holds no fields, so every caller works on the
     * same Remember store.
     */
    public static synchronized SharedUtil getInstance() {
        if (instance == null) {
            instance = new SharedUtil();
        }
        return instance;
    }

    /**
     * 当前登录用户id，未登录为null
     */
    public String getUserId() {
        String uid = Remember.getString(KEY_UID, null);
        // An empty stored value reads back as null, which matches setUserId removing the key when
        // given empty input.
        return TextUtils.isEmpty(uid) ? null : uid;
    }

    /**
     * 保存登录用户id，传空即退出登录
     */
    public void setUserId(String userId) {
        if (TextUtils.isEmpty(userId)) {
            Remember.remove(KEY_UID);
        } else {
            Remember.putString(KEY_UID, userId);
        }
    }

    /**
     * 是否首次启动，只在第一次调用时返回true
     */
    public boolean getIsFrist() {
        // Reading the flag also clears it, so a second call in the same launch already returns
        // false; call it once and keep the result.
        boolean isFirst = Remember.getBoolean(KEY_IS_FIRST, true);
        if (isFirst) {
            Remember.putBoolean(KEY_IS_FIRST, false);
        }
        return isFirst;
    }

    //推送开关
    public boolean getPushOpen() {
        // All three push toggles default to on until the user sets them.
        return Remember.getBoolean(KEY_PUSH_OPEN, true);
    }

    public void setPushOpen(boolean open) {
        Remember.putBoolean(KEY_PUSH_OPEN, open);
    }

    //推送声音
    public boolean getPushVoice() {
        return Remember.getBoolean(KEY_PUSH_VOICE, true);
    }

    public void setPushVoice(boolean voice) {
        Remember.putBoolean(KEY_PUSH_VOICE, voice);
    }

    //推送振动
    public boolean getPushVribte() {
        return Remember.getBoolean(KEY_PUSH_VRIBTE, true);
    }

    public void setPushVribte(boolean vribte) {
        Remember.putBoolean(KEY_PUSH_VRIBTE, vribte);
    }

    public String getValue(String key, String def) {
        return Remember.getString(key, def);
    }

    public void setValue(String key, String value) {
        Remember.putString(key, value);
    }
}
