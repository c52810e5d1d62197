// Stand-in for com.github.rayboot.svr.Svr, written from this app's calls; not the real library.
package com.github.rayboot.svr;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.VolleyError;

import java.util.Map;

/**
 * 请求构造器：Svr.builder(ctx, Model.class).url(..).requestParams(map).finishListener(..).post2Queue()
 * 默认POST表单；超时wifi 15秒，其他60秒，不重试
 */
public class Svr<T> {

    private final Class<T> clazz;
    private int method = Request.Method.POST;
    private String url;
    private Map<String, String> params;
    private VolleyRequest.FinishListener<T> listener;
    private Object tag;
    private View clickView;

    private Svr(Context context, Class<T> clazz) {
        this.clazz = clazz;
        if (context instanceof INetWork) {
            tag = ((INetWork) context).getVolleyTag();
        }
    }

    public static <T> Svr<T> builder(Context context, Class<T> clazz) {
        return new Svr<>(context, clazz);
    }

    public Svr<T> method(int method) {
        this.method = method;
        return this;
    }

    public Svr<T> url(String url) {
        this.url = url;
        return this;
    }

    public Svr<T> requestParams(Map<String, String> params) {
        this.params = params;
        return this;
    }

    public Svr<T> finishListener(VolleyRequest.FinishListener<T> listener) {
        this.listener = listener;
        return this;
    }

    /** 请求进行时禁用该控件，结束后恢复 */
    public Svr<T> clickView(View view) {
        this.clickView = view;
        return this;
    }

    public void post2Queue() {
        SvrVolley svrVolley = SvrVolley.getInstance();
        if (clickView != null) {
            final View view = clickView;
            final VolleyRequest.FinishListener<T> inner = listener;
            view.setEnabled(false);
            listener = new VolleyRequest.FinishListener<T>() {
                @Override
                public void onFinishResponse(boolean isSuccess, T response, VolleyError error) {
                    view.setEnabled(true);
                    if (inner != null) {
                        inner.onFinishResponse(isSuccess, response, error);
                    }
                }
            };
        }
        VolleyRequest<T> request = new VolleyRequest<>(method, url, clazz, params, listener);
        int timeout = isWifi(svrVolley.getContext()) ? 15000 : 60000;
        request.setRetryPolicy(new DefaultRetryPolicy(timeout, 0, 1f));
        if (tag != null) {
            request.setTag(tag);
        }
        svrVolley.getRequestQueue().add(request);
    }

    private static boolean isWifi(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
    }
}
