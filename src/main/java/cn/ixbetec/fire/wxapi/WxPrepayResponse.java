package cn.ixbetec.fire.wxapi;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

/**
 * 服务端返回的微信支付预支付信息
 */
@JsonObject
public class WxPrepayResponse {

    @JsonField
    public String prepayId;

    @JsonField
    public String nonceStr;

    @JsonField
    public long timestamp;

    @JsonField
    public String packageValue;

    @JsonField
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
