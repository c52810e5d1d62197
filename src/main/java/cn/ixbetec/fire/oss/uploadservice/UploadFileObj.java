/*
 * Pairs a local file with the object key it will be stored under. The key is fixed in the
 * constructor from the folder, a random UUID and the file's extension.
 */
package cn.ixbetec.fire.oss.uploadservice;

import java.util.UUID;

/**
 * 一个待上传的文件：本地路径、存储目录和对象名
 */
public abstract class UploadFileObj {

    private String filePath;
    private String objectKey;

    public UploadFileObj(String filePath, String folder) {
        this.filePath = filePath;
        String ext = "";
        int dot = filePath.lastIndexOf('.');
        // Takes an extension only when the last dot comes after the last slash: "/a/rec_1.wav"
        // gives ".wav" and "/a.b/rec" gives none. filePath must not be null.
        if (dot > filePath.lastIndexOf('/')) {
            ext = filePath.substring(dot);
        }
        //对象名在创建时确定，上传前后不变
        this.objectKey = folder + "/" + UUID.randomUUID().toString().replace("-", "") + ext;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getObjectKey() {
        return objectKey;
    }
}
