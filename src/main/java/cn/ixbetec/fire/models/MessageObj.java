/*
 * One message item from the message list; time is shown as the server sends it, and index may link
 * to an exposure.
 */
package cn.ixbetec.fire.models;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

/**
 * 一条消息
 */
@JsonObject
public class MessageObj {

    //头像地址
    @JsonField
    public String avatar;

    @JsonField
    public String nickName;

    @JsonField
    public String message;

    //时间，原样显示
    @JsonField
    public String time;

    //对应的曝光id，可为空
    @JsonField
    public String index;

    public MessageObj() {
    }

    public String getAvatar() {
        return avatar;
    }

    public String getNickName() {
        return nickName;
    }

    public String getMessage() {
        return message;
    }

    public String getTime() {
        return time;
    }

    public String getIndex() {
        return index;
    }
}
