/*
 * Turns UploadService status broadcasts into three callbacks for subclasses. register and
 * unregister go through LocalBroadcastManager, so only broadcasts from this process arrive. Every
 * task's broadcasts reach every registered receiver, so subclasses compare uploadId with the tasks
 * they track.
 */
package cn.ixbetec.fire.oss.uploadservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

/**
 * 接收UploadService的进度、出错和完成广播（应用内广播）
 */
public abstract class AbstractUploadServiceReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String uploadId = intent.getStringExtra(UploadService.UPLOAD_ID);
        // A missing status reads as 0 and matches no case, so that broadcast is ignored.
        switch (intent.getIntExtra(UploadService.STATUS, 0)) {
            case UploadService.STATUS_IN_PROGRESS:
                onProgress(uploadId, intent.getIntExtra(UploadService.PROGRESS, 0));
                break;
            case UploadService.STATUS_ERROR:
                // UploadService sends the exception as a Serializable extra, so it is cast back
                // here; the service adds it to every error broadcast.
                onError(uploadId, (Exception) intent.getSerializableExtra(UploadService.ERROR_EXCEPTION));
                break;
            case UploadService.STATUS_COMPLETED:
                onCompleted(uploadId);
                break;
        }
    }

    public void register(Context context) {
        LocalBroadcastManager.getInstance(context)
                .registerReceiver(this, new IntentFilter(UploadService.BROADCAST_ACTION));
    }

    /**
     * Pass the same context's receiver that was registered, or it keeps getting callbacks after
     * its screen is gone.
     */
    public void unregister(Context context) {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
    }

    public abstract void onProgress(String uploadId, int progress);

    public abstract void onError(String uploadId, Exception exception);

    public abstract void onCompleted(String uploadId);
}
