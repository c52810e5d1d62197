// Stand-in for cn.sharesdk.framework.PlatformActionListener, written from this app's calls; not the real SDK.
package cn.sharesdk.framework;

import java.util.HashMap;

/**
 * 授权、分享的结果，在主线程回调
 */
public interface PlatformActionListener {

    void onComplete(Platform platform, int action, HashMap<String, Object> res);

    void onError(Platform platform, int action, Throwable t);

    void onCancel(Platform platform, int action);
}
