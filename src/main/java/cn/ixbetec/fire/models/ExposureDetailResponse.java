/*
 * Reply for one exposure's details, carried in the eb field.
 */
package cn.ixbetec.fire.models;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

/**
 * 曝光详情
 */
@JsonObject
public class ExposureDetailResponse extends BaseResponse {

    @JsonField
    public DynamicItem eb;

    public ExposureDetailResponse() {
    }
}
