/*
 * Wraps the WeChat SDK for this app. The constructor creates and registers the API, login sends an
 * authorization request, and requestPay sends a payment built from a prepay response. The order,
 * user, URL and pay-type values are only stored by the longer constructor.
 */
package cn.ixbetec.fire.wxapi;

import android.content.Context;
import android.util.Log;

import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 微信支付
 */
public class WxUtil {
    private IWXAPI api;
    private String orderId, userId, payUrl, payType;
    private Context context;


    public WxUtil(Context context, String orderId, String userId, String payUrl, String payType) {
        this(context);
        this.orderId = orderId;
        this.userId = userId;
        this.payUrl = payUrl;
        this.payType = payType;
    }

    public WxUtil(Context context){
        api = WXAPIFactory.createWXAPI(context, "YOUR_WX_APP_ID");
        api.registerApp("YOUR_WX_APP_ID");
        this.context = context;
    }

    /**
     * 微信登录功能
     */
    public void login() {
        // The scope asks for access to user info. The reply comes back through the SDK, not as a
        // result of sendReq.
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "wechat_sdk_demo";
        api.sendReq(req);
    }

    private void requestPay(WxPrepayResponse prepay) {

        PayReq req = new PayReq();
        req.appId = "YOUR_WX_APP_ID";
        req.partnerId = "YOUR_WX_PARTNER_ID";
        req.prepayId = prepay.getPrepayId();
        req.nonceStr = prepay.getNonceStr();
        // PayReq takes the timestamp as a string, so the prepay value is converted with
        // String.valueOf.
        req.timeStamp = String.valueOf(prepay.getTimestamp());
        req.packageValue = prepay.getPackageValue();
        req.sign = prepay.getSign();
        Log.i("WX appId", req.appId);
        Log.i("WX parterId", req.partnerId);
        api.registerApp("YOUR_WX_APP_ID");
        api.sendReq(req);
    }

}
