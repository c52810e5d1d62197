/*
 * Set-password reply that carries only the common fields.
 */
package cn.ixbetec.fire.models;

import com.bluelinelabs.logansquare.annotation.JsonObject;

/**
 * 设置密码结果
 */
@JsonObject
public class SetPasswordResponse extends BaseResponse {

    public SetPasswordResponse() {
    }
}
