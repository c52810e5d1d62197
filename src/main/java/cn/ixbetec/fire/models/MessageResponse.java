/*
 * One page of messages. currentPage and totalPage let the caller decide whether to request another
 * page.
 */
package cn.ixbetec.fire.models;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

import java.util.List;

/**
 * 消息列表
 */
@JsonObject
public class MessageResponse extends BaseResponse {

    //解析出来是ArrayList，后续页会追加进去
    @JsonField
    public List<MessageObj> messages;

    /**
     * Compare with totalPage; currentPage equal to totalPage means no further page.
     */
    @JsonField
    public int currentPage;

    @JsonField
    public int totalPage;

    public MessageResponse() {
    }

    public List<MessageObj> getMessages() {
        return messages;
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public int getTotalPage() {
        return totalPage;
    }
}
