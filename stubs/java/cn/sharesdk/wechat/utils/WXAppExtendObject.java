// Stand-in for cn.sharesdk.wechat.utils.WXAppExtendObject, written from this app's calls; not the real SDK.
package cn.sharesdk.wechat.utils;

public class WXAppExtendObject implements WXMediaMessage.IMediaObject {

    public String extInfo;
}
