/*
 * Reply holding exposure lists. Several endpoints share it, and each fills one of the three lists.
 * A caller reads the getter that matches its request; any list missing from the JSON stays null.
 */
package cn.ixbetec.fire.models;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

import java.util.List;

/**
 * 曝光列表（动态、黑榜、我的曝光、搜索）
 */
@JsonObject
public class DynamicResponse extends BaseResponse {

    //动态、黑榜
    @JsonField
    public List<DynamicItem> myDinamics;

    //我的曝光
    @JsonField
    public List<DynamicItem> myExposure;

    //搜索结果
    @JsonField
    public List<DynamicItem> exposures;

    public DynamicResponse() {
    }

    public List<DynamicItem> getMyDinamics() {
        return myDinamics;
    }

    public List<DynamicItem> getMyExposure() {
        return myExposure;
    }

    public List<DynamicItem> getExposures() {
        return exposures;
    }
}
