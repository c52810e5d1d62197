/*
 * Recording to upload, keyed under the given folder.
 */
package cn.ixbetec.fire.models;

import cn.ixbetec.fire.oss.uploadservice.UploadFileObj;

/**
 * 上传的录音
 */
public class UploadAudioFile extends UploadFileObj {

    public UploadAudioFile(String filePath, String folder) {
        super(filePath, folder);
    }
}
