// Stand-in for com.github.rayboot.svr.IJsonParser, written from this app's calls; not the real library.
package com.github.rayboot.svr;

/**
 * 把响应体解析成对象，失败时返回null
 */
public interface IJsonParser {
    <T> T parseJson(String json, Class<T> clazz);
}
