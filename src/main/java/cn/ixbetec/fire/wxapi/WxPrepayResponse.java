/*
 * Data holder for the prepay fields the server returns for a WeChat Pay order; the fields are
 * public and each getter returns its field unchanged.
 */
package cn.ixbetec.fire.wxapi;

/**
 * 服务端返回的微信支付预支付信息
 */
public class WxPrepayResponse {

    public String prepayId;
    public String nonceStr;
    public long timestamp;
    public String packageValue;
    public String sign;

    public WxPrepayResponse() {
    }

    public String getPrepayId() {
        return prepayId;
    }

    public String getNonceStr() {
        return nonceStr;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getPackageValue() {
        return packageValue;
    }

    public String getSign() {
        return sign;
    }
}
