// Stand-in for cn.sharesdk.wechat.utils.WXMediaMessage, written from this app's calls; not the real SDK.
package cn.sharesdk.wechat.utils;

public class WXMediaMessage {

    public IMediaObject mediaObject;

    public interface IMediaObject {
    }
}
