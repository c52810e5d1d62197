/*
 * Makes Volley's HurlStack open its HttpURLConnections through OkHttp. Each stack builds one
 * OkHttpClient, and createConnection passes every URL to its OkUrlFactory, so the rest of
 * HurlStack's request handling is unchanged.
 */
package cn.ixbetec.fire.utils;

import com.android.volley.toolbox.HurlStack;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.OkUrlFactory;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Volley 使用 OkHttp 建立连接
 */
public class OkHttpStack extends HurlStack {

    private final OkUrlFactory mFactory;

    public OkHttpStack() {
        mFactory = new OkUrlFactory(new OkHttpClient());
    }

    @Override
    protected HttpURLConnection createConnection(URL url) throws IOException {
        return mFactory.open(url);
    }
}
