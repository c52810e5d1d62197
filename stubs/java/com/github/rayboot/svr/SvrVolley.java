// Stand-in for com.github.rayboot.svr.SvrVolley, written from this app's calls; not the real library.
package com.github.rayboot.svr;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HttpStack;
import com.android.volley.toolbox.Volley;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * 全局：请求队列、json解析器、公共请求头
 */
public class SvrVolley {

    private static volatile SvrVolley instance;

    private final Context context;
    private final IJsonParser parser;
    private final RequestQueue queue;
    private volatile Map<String, String> commonHeaders = Collections.emptyMap();

    private SvrVolley(Context context, IJsonParser parser, HttpStack stack) {
        this.context = context;
        this.parser = parser;
        this.queue = Volley.newRequestQueue(context, stack);
    }

    public static void Init(Context context, IJsonParser parser, HttpStack stack) {
        // 再次初始化时停掉旧队列的线程
        if (instance != null) {
            instance.queue.stop();
        }
        instance = new SvrVolley(context.getApplicationContext(), parser, stack);
    }

    public static SvrVolley getInstance() {
        return instance;
    }

    public void setCommonHeaders(Map<String, String> headers) {
        commonHeaders = Collections.unmodifiableMap(new HashMap<>(headers));
    }

    public Map<String, String> getCommonHeaders() {
        return commonHeaders;
    }

    Context getContext() {
        return context;
    }

    IJsonParser getParser() {
        return parser;
    }

    RequestQueue getRequestQueue() {
        return queue;
    }
}
