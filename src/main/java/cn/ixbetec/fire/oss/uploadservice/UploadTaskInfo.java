/*
 * One upload task as UploadService sees it: an id, a copy of its files and the notification
 * settings. The caller builds it, calls setNotificationConfig and passes it to startUploadService.
 * The service then reads the package-private notification and recorder fields directly.
 */
package cn.ixbetec.fire.oss.uploadservice;

import android.content.Context;

import java.util.ArrayList;

/**
 * 一个上传任务：任务id、要上传的文件和通知栏的设置
 */
public class UploadTaskInfo {

    private Context context;
    private String clientId;
    private String uploadId;
    private ArrayList<UploadFileObj> files;
    // 通知栏
    int iconRes;
    String title;
    String message;
    String completedMsg;
    String errorMsg;
    boolean autoClearOnSuccess;
    // 提交时的记录器，任务进行中换了记录器也不影响此任务
    Recorder recorder;

    public UploadTaskInfo(Context context, String uploadId, ArrayList<UploadFileObj> files) {
        // 客户端id为发起任务的页面类名
        this.clientId = context.getClass().getName();
        // Only the application context is kept, so a task waiting in the service's static map does
        // not hold the calling screen.
        this.context = context.getApplicationContext();
        this.uploadId = uploadId;
        // 复制一份，调用方之后清空列表也不影响
        this.files = new ArrayList<>(files);
    }

    /**
     * Call before startUploadService; the service reads these fields for every notification it
     * shows for the task.
     */
    public void setNotificationConfig(int iconRes, String title, String message, String completedMsg,
                                      String errorMsg, boolean autoClearOnSuccess) {
        this.iconRes = iconRes;
        this.title = title;
        this.message = message;
        this.completedMsg = completedMsg;
        this.errorMsg = errorMsg;
        this.autoClearOnSuccess = autoClearOnSuccess;
    }

    public Context getContext() {
        return context;
    }

    public String getClientId() {
        return clientId;
    }

    public String getUploadId() {
        return uploadId;
    }

    /**
     * Returns the task's own list rather than a copy, so changes to it reach the service.
     */
    public ArrayList<UploadFileObj> getFiles() {
        return files;
    }
}
