/*
 * Picture to upload, keyed under the given folder.
 */
package cn.ixbetec.fire.models;

import cn.ixbetec.fire.oss.uploadservice.UploadFileObj;

/**
 * 上传的图片
 */
public class UploadFile extends UploadFileObj {

    public UploadFile(String filePath, String folder) {
        super(filePath, folder);
    }
}
