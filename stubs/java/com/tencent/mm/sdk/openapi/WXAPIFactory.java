// Stand-in for com.tencent.mm.sdk.openapi.WXAPIFactory, written from this app's calls; not the real SDK.
package com.tencent.mm.sdk.openapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelmsg.SendAuth;

import org.json.JSONObject;

import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;
import java.util.UUID;

/**
 * 代替微信客户端回答：sendReq(SendAuth.Req)像微信那样打开应用的 <包名>.wxapi.WXEntryActivity，
 * Intent带回应，extras:
 * - "wx_command_type"  int  ConstantsAPI.COMMAND_SENDAUTH
 * - "wx_auth_code"  String  微信服务器发的一次性授权码：后台线程请求 <fire.wxapi>sns/oauth2/authorize
 *   （appid，account=本机登录的微信账号，第一次用时生成，存在SharedPreferences "wechat"），要不到时为null
 * - "wx_auth_state"  String  请求里的state
 * handleIntent把这样的Intent变成onResp(SendAuth.Resp)。其他请求（如支付）不回答，sendReq返回false
 */
public class WXAPIFactory {

    public static final String EXTRA_COMMAND_TYPE = "wx_command_type";
    public static final String EXTRA_AUTH_CODE = "wx_auth_code";
    public static final String EXTRA_AUTH_STATE = "wx_auth_state";

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new LocalWXAPI(context, appId);
    }

    private static class LocalWXAPI implements IWXAPI {

        private final Context context;
        private String appId;

        LocalWXAPI(Context context, String appId) {
            this.context = context;
            this.appId = appId;
        }

        @Override
        public boolean registerApp(String appId) {
            this.appId = appId;
            return true;
        }

        @Override
        public boolean sendReq(BaseReq req) {
            if (!(req instanceof SendAuth.Req)) {
                // Every request except login, payment included, ends here with false, where the
                // SDK would pass it on to the WeChat app.
                return false;
            }
            final Intent intent = new Intent();
            intent.setClassName(context.getPackageName(), context.getPackageName() + ".wxapi.WXEntryActivity");
            intent.putExtra(EXTRA_COMMAND_TYPE, ConstantsAPI.COMMAND_SENDAUTH);
            intent.putExtra(EXTRA_AUTH_STATE, ((SendAuth.Req) req).state);
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            final String account = account();
            // The code comes from a plain HTTP call on a new thread, then the entry activity is
            // started on the main thread; the SDK instead opens the WeChat app, and the answer
            // comes back from it.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    intent.putExtra(EXTRA_AUTH_CODE, authorize(account));
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            context.startActivity(intent);
                        }
                    });
                }
            }).start();
            return true;
        }

        private String account() {
            SharedPreferences prefs = context.getSharedPreferences("wechat", Context.MODE_PRIVATE);
            if (!prefs.contains("account")) {
                prefs.edit().putString("account", UUID.randomUUID().toString().replace("-", "")).apply();
            }
            return prefs.getString("account", "");
        }

        private String authorize(String account) {
            try (InputStream in = new URL(System.getProperty("fire.wxapi", "https://api.weixin.qq.com/")
                    + "sns/oauth2/authorize?appid=" + URLEncoder.encode(appId, "UTF-8") + "&account=" + account)
                    .openStream()) {
                return new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next()).optString("code", null);
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            if (intent == null || intent.getIntExtra(EXTRA_COMMAND_TYPE, 0) != ConstantsAPI.COMMAND_SENDAUTH) {
                return false;
            }
            SendAuth.Resp resp = new SendAuth.Resp();
            resp.code = intent.getStringExtra(EXTRA_AUTH_CODE);
            resp.state = intent.getStringExtra(EXTRA_AUTH_STATE);
            handler.onResp(resp);
            return true;
        }
    }
}
