/*
 * WeChat user profile reply. It also carries the token and expiry that the client attaches after
 * parsing, so one object holds everything needed to log in.
 */
package cn.ixbetec.fire.models;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

/**
 * 微信用户信息接口返回
 */
@JsonObject
public class WxLoginInfoResponse {

    @JsonField
    public String openid;

    @JsonField
    public String nickname;

    //1男，2女
    @JsonField
    public int sex;

    @JsonField
    public String headimgurl;

    @JsonField
    public String unionid;

    //0为成功
    @JsonField
    public int errcode;

    @JsonField
    public String errmsg;

    //以下两项不在json里，由客户端拿到token后设置
    private String accessToken;

    /**
     * Held as a String, while WxAccessTokenResponse gives expires_in as a long, so the caller
     * converts it when setting.
     */
    private String expiry_in;

    public WxLoginInfoResponse() {
    }

    public String getOpenid() {
        return openid;
    }

    public String getNickname() {
        return nickname;
    }

    public int getSex() {
        return sex;
    }

    public String getHeadimgurl() {
        return headimgurl;
    }

    public String getUnionid() {
        return unionid;
    }

    public int getErrcode() {
        return errcode;
    }

    public String getErrmsg() {
        return errmsg;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getExpiry_in() {
        return expiry_in;
    }

    public void setExpiry_in(String expiry_in) {
        this.expiry_in = expiry_in;
    }
}
