/*
 * Mutable event: index starts as null and must be set before posting; it is kept as a string.
 */
package cn.ixbetec.fire.events;

/**
 * 服务器上删除了的曝光，列表按index移除
 */
public class RefreshNetExposureEvent {
    private String index;

    public String getIndex() {
        return index;
    }

    public void setIndex(String index) {
        this.index = index;
    }
}
