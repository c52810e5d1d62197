/*
 * Login reply: the common status fields plus the logged-in user's profile. The profile is a nested
 * JSON object mapped to UserInfo.
 */
package cn.ixbetec.fire.models;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

/**
 * 登录结果
 */
@JsonObject
public class LoginResponse extends BaseResponse {

    @JsonField
    public UserInfo userInfo;

    public LoginResponse() {
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    /**
     * 登录用户信息
     */
    @JsonObject
    public static class UserInfo {

        @JsonField
        public String userId;

        @JsonField
        public String phone;

        @JsonField
        public String plate;

        //头像地址
        @JsonField
        public String avatar;

        @JsonField
        public String nickName;

        public UserInfo() {
        }

        public String getUserId() {
            return userId;
        }

        public String getPhone() {
            return phone;
        }

        public String getPlate() {
            return plate;
        }

        public String getAvatar() {
            return avatar;
        }

        public String getNickName() {
            return nickName;
        }
    }
}
