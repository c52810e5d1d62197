/*
 * Receives WeChat's replies and turns a successful authorization into user profile data. onCreate
 * hands the incoming intent to the SDK, which calls onResp. An authorization response supplies a
 * code, getAccessToken trades it for an access token and openid, and doGetLoginInfo then fetches
 * the user info. The outcome goes to the static callBack, so setWxLoginCallBack must be called
 * before login starts, and all instances share it.
 */
package cn.ixbetec.fire.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import cn.sharesdk.wechat.utils.WXAppExtendObject;
import cn.sharesdk.wechat.utils.WXMediaMessage;
import cn.sharesdk.wechat.utils.WechatHandlerActivity;
import cn.ixbetec.fire.models.WxAccessTokenResponse;
import cn.ixbetec.fire.models.WxLoginInfoResponse;

import com.android.volley.VolleyError;
import com.github.rayboot.svr.INetWork;
import com.github.rayboot.svr.Svr;
import com.github.rayboot.svr.VolleyRequest;
import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.HashMap;

public class WXEntryActivity extends WechatHandlerActivity implements IWXAPIEventHandler, INetWork {

    //微信接口地址前缀，可用系统属性 fire.wxapi 指向别的服务器
    private static final String WX_API = System.getProperty("fire.wxapi", "https://api.weixin.qq.com/");

    /**
     * Held statically so it outlives any single instance of this activity; the most recent
     * setWxLoginCallBack call replaces it.
     */
    private static WxLoginCallBack callBack;
    private IWXAPI api;
    /**
     * Authorization code from the latest SendAuth response, read by getAccessToken.
     */
    private String code;

    public static void setWxLoginCallBack(WxLoginCallBack call){
        callBack = call;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
        api.handleIntent(getIntent(), this);
        //只是转交微信的回应，不留在登录页上面
        finish();
    }

    @Override
    public void onGetMessageFromWXReq(WXMediaMessage msg) {
        // Opens the app's own launch activity when WeChat forwards a message request.
        Intent iLaunchMyself = getPackageManager().getLaunchIntentForPackage(getPackageName());
        startActivity(iLaunchMyself);
    }

    @Override
    public void onShowMessageFromWXReq(WXMediaMessage msg) {
        // Only app-extension payloads are shown, as a short toast of their extInfo; any other
        // message is ignored.
        if (msg != null && msg.mediaObject != null
                && (msg.mediaObject instanceof WXAppExtendObject)) {
            WXAppExtendObject obj = (WXAppExtendObject) msg.mediaObject;
            Toast.makeText(this, obj.extInfo, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onReq(BaseReq baseReq) {

    }

    @Override
    public void onResp(BaseResp baseResp) {
        // type 1: authorization (SendAuth) response
        if (baseResp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
            // Any other response type is ignored, and no callback fires for it.
            code = ((SendAuth.Resp) baseResp).code;
            getAccessToken();
        }
    }

    /**
     * Depends on code having been set by onResp. An empty code reports failure at once, without
     * sending a request. A network failure and a WeChat errcode other than 0 both end in loginErr,
     * the latter with the server's errmsg.
     */
    public void getAccessToken() {
        if (TextUtils.isEmpty(code)){
            callBack.loginErr("登录失败");
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("appid", "YOUR_WX_APP_ID");
        params.put("secret", "YOUR_WX_APP_SECRET");
        params.put("code", code);
        params.put("grant_type", "authorization_code");
        // The request is queued and answered asynchronously, so this method returns before either
        // callback has run.
        Svr.builder(this, WxAccessTokenResponse.class)
                .url(WX_API + "sns/oauth2/access_token")
                .requestParams(params)
                .finishListener(new VolleyRequest.FinishListener<WxAccessTokenResponse>() {
                    @Override
                    public void onFinishResponse(boolean isSuccess, WxAccessTokenResponse response, VolleyError error) {
                        if (isSuccess) {
                            if (response.getErrcode() == 0){
                                doGetLoginInfo(response.getAccess_token(),response.getOpenid(),response.getExpires_in());
                            }else{
                                callBack.loginErr(response.getErrmsg());
                            }
                        } else {
                            callBack.loginErr("登录失败");
                        }
                    }
                })
                .post2Queue();
    }

    /**
     * Second step of the login: with a non-empty token and openid it requests the user profile. On
     * errcode 0 the profile is given the token and expiry before loginSuc is called; for example,
     * an expires_in of 7200 is stored as the string "7200".
     */
    private void doGetLoginInfo(final String token, String openid, final long timeout){
        if (TextUtils.isEmpty(token) || TextUtils.isEmpty(openid)){
            callBack.loginErr("登录失败");
            return;
        }
        HashMap<String,String> params = new HashMap<>();
        params.put("access_token",token);
        params.put("openid",openid);
        Svr.builder(this, WxLoginInfoResponse.class)
                .url(WX_API + "sns/userinfo")
                .requestParams(params)
                .finishListener(new VolleyRequest.FinishListener<WxLoginInfoResponse>() {
                    @Override
                    public void onFinishResponse(boolean isSuccess, WxLoginInfoResponse response, VolleyError error) {
                        if (isSuccess) {
                            if (response.getErrcode() == 0){
                                response.setAccessToken(token);
                                response.setExpiry_in(String.valueOf(timeout));
                                callBack.loginSuc(response);
                            }else {
                                callBack.loginErr(response.getErrmsg());
                            }
                        } else {
                            callBack.loginErr("登录失败");
                        }
                    }
                })
                .post2Queue();
    }

    @Override
    public String getVolleyTag() {
        return "cn.ixbetec.wxapi.WXEntryActivity";
    }

    /**
     * Receives the end of a login: loginSuc with the filled-in profile, or loginErr with a message
     * from WeChat or a fixed fallback text.
     */
    public interface WxLoginCallBack{
        void loginSuc(WxLoginInfoResponse loginInfo);//成功
        void loginErr(String errMsg);//失败
    }
}
