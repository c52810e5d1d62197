/*
 * Common fields every server reply model inherits: status decides success, while errorCode and
 * info carry failure detail.
 */
package cn.ixbetec.fire.models;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

import cn.ixbetec.fire.utils.NetConstant;

/**
 * 接口返回的公共字段
 */
@JsonObject
public class BaseResponse {

    //1成功，0失败
    @JsonField
    public int status;

    //0成功，非0为错误码
    @JsonField
    public int errorCode;

    //提示信息
    @JsonField
    public String info;

    public BaseResponse() {
    }

    public int getErrorCode() {
        return errorCode;
    }

    /**
     * Only status is compared with NetConstant.SUCCESS, and errorCode is not consulted here.
     */
    public boolean isSuccess() {
        return status == NetConstant.SUCCESS;
    }
}
