// Stand-in for cn.sharesdk.framework.ShareSDK, written from this app's calls; not the real SDK.
package cn.sharesdk.framework;

import android.content.Context;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;

/**
 * 平台入口：只有本应用用到的QZone、SinaWeibo、Wechat
 */
public class ShareSDK {

    // 平台配置（assets/ShareSDK.xml）在这里不读，本机账号不需要key
    public static void initSDK(Context context) {
    }

    public static Platform getPlatform(Context context, String name) {
        if (QZone.NAME.equals(name)) {
            return new QZone(context);
        } else if (SinaWeibo.NAME.equals(name)) {
            return new SinaWeibo(context);
        } else if (Wechat.NAME.equals(name)) {
            return new Wechat(context);
        }
        // Only these three names resolve here; the real ShareSDK supports many more platforms.
        return null;
    }
}
