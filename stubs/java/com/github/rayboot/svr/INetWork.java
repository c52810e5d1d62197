// Stand-in for com.github.rayboot.svr.INetWork, written from this app's calls; not the real library.
package com.github.rayboot.svr;

/**
 * 实现它的Context发出的请求以getVolleyTag()为tag
 */
public interface INetWork {
    String getVolleyTag();
}
