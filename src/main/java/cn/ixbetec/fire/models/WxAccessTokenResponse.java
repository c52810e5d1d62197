/*
 * Reply of the WeChat access_token endpoint. The field names match the JSON keys because
 * @JsonField without a name uses the field name.
 */
package cn.ixbetec.fire.models;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

/**
 * 微信 access_token 接口返回
 */
@JsonObject
public class WxAccessTokenResponse {

    @JsonField
    public String access_token;

    //有效期，秒
    @JsonField
    public long expires_in;

    @JsonField
    public String openid;

    //0为成功
    @JsonField
    public int errcode;

    @JsonField
    public String errmsg;

    public WxAccessTokenResponse() {
    }

    public String getAccess_token() {
        return access_token;
    }

    public long getExpires_in() {
        return expires_in;
    }

    public String getOpenid() {
        return openid;
    }

    public int getErrcode() {
        return errcode;
    }

    public String getErrmsg() {
        return errmsg;
    }
}
