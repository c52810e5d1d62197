/*
 * Holds the local path of a picture the user picked.
 */
package cn.ixbetec.fire.models;

/**
 * 选中的图片（本地路径）
 */
public class PicObj {

    private String url;

    public PicObj() {
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
