// Stand-in for cn.sharesdk.wechat.utils.WechatHandlerActivity, written from this app's calls; not the real SDK.
package cn.sharesdk.wechat.utils;

import android.app.Activity;

/**
 * 微信回调页的基类；微信发来的消息请求由子类处理
 */
public class WechatHandlerActivity extends Activity {

    public void onGetMessageFromWXReq(WXMediaMessage msg) {
    }

    public void onShowMessageFromWXReq(WXMediaMessage msg) {
    }
}
