/*
 * One exposure record, parsed from JSON by LoganSquare and passed between screens as a Parcelable.
 * Parcel reading and writing must visit the same twelve fields with the same types in the same
 * order.
 */
package cn.ixbetec.fire.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

/**
 * 一条曝光
 */
@JsonObject
public class DynamicItem implements Parcelable {

    //曝光id
    @JsonField
    public String index;

    //车牌
    @JsonField
    public String plate;

    //城市
    @JsonField
    public String areaCode;

    @JsonField
    public String address;

    //曝光类型
    @JsonField
    public String exposureType;

    //描述
    @JsonField
    public String detail;

    //时间，秒
    @JsonField
    public long timestamp;

    //录音地址
    @JsonField
    public String voiceUrl;

    //录音时长，秒
    @JsonField
    public double voiceLength;

    //被踩次数
    @JsonField
    public int disgustingNum;

    //自己是否踩过，1踩过
    @JsonField
    public int isDisgusting;

    //黑榜：被曝光次数
    @JsonField
    public int exposureTimes;

    public DynamicItem() {
    }

    //读的顺序要和writeToParcel一致
    private DynamicItem(Parcel in) {
        index = in.readString();
        plate = in.readString();
        areaCode = in.readString();
        address = in.readString();
        exposureType = in.readString();
        detail = in.readString();
        timestamp = in.readLong();
        voiceUrl = in.readString();
        voiceLength = in.readDouble();
        disgustingNum = in.readInt();
        isDisgusting = in.readInt();
        exposureTimes = in.readInt();
    }

    /**
     * 0 because no file descriptors are written into the parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Adding a field means adding a write here and a read at the same position in the Parcel
     * constructor. One mismatch shifts every later value, for example reading voiceUrl as a long.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(index);
        dest.writeString(plate);
        dest.writeString(areaCode);
        dest.writeString(address);
        dest.writeString(exposureType);
        dest.writeString(detail);
        dest.writeLong(timestamp);
        dest.writeString(voiceUrl);
        dest.writeDouble(voiceLength);
        dest.writeInt(disgustingNum);
        dest.writeInt(isDisgusting);
        dest.writeInt(exposureTimes);
    }

    /**
     * Android finds this field by the name CREATOR to rebuild items, and it uses newArray for
     * arrays of them.
     */
    public static final Parcelable.Creator<DynamicItem> CREATOR = new Creator<DynamicItem>() {
        @Override
        public DynamicItem createFromParcel(Parcel source) {
            return new DynamicItem(source);
        }

        @Override
        public DynamicItem[] newArray(int size) {
            return new DynamicItem[size];
        }
    };
}
