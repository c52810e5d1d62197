// Stand-in for com.github.rayboot.svr.VolleyRequest, written from this app's calls; not the real library.
package com.github.rayboot.svr;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;
import java.util.Map;

/**
 * 表单参数 + 公共请求头，响应体用IJsonParser解析
 */
public class VolleyRequest<T> extends Request<T> {

    public interface FinishListener<T> {
        /**
         * 主线程回调：成功时(true, 解析结果, null)，失败时(false, null, error)
         */
        void onFinishResponse(boolean isSuccess, T response, VolleyError error);
    }

    private final Class<T> clazz;
    private final Map<String, String> params;
    private final FinishListener<T> listener;

    public VolleyRequest(int method, String url, Class<T> clazz, Map<String, String> params,
                         FinishListener<T> listener) {
        super(method, url, null);
        this.clazz = clazz;
        this.params = params;
        this.listener = listener;
        setShouldCache(false);
    }

    @Override
    public Map<String, String> getHeaders() {
        return SvrVolley.getInstance().getCommonHeaders();
    }

    @Override
    protected Map<String, String> getParams() {
        return params;
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        String json;
        try {
            json = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        }
        T obj = SvrVolley.getInstance().getParser().parseJson(json, clazz);
        // 解析为null也算失败
        if (obj == null) {
            return Response.error(new ParseError(response));
        }
        return Response.success(obj, null);
    }

    @Override
    protected void deliverResponse(T response) {
        if (listener != null) {
            listener.onFinishResponse(true, response, null);
        }
    }

    @Override
    public void deliverError(VolleyError error) {
        if (listener != null) {
            listener.onFinishResponse(false, null, error);
        }
    }
}
