/*
 * Runs upload tasks one at a time on a background thread, sending each file's raw bytes by HTTP
 * PUT to NetConstant.OSS followed by its object key. A caller sets the recorder and then calls
 * startUploadService. That parks the task in the static map and starts the service with only the
 * task id, and onStartCommand takes the task back out and queues it on the executor. While
 * sending, the service reports bytes to the task's recorder, keeps one notification per task, and
 * sends local broadcasts that AbstractUploadServiceReceiver turns into progress, error and
 * completed callbacks.
 */
package cn.ixbetec.fire.oss.uploadservice;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import cn.ixbetec.fire.utils.NetConstant;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 上传服务：在后台线程把任务的每个文件以PUT原始字节的方式存到 NetConstant.OSS + objectKey，
 * 同时更新记录器和通知栏，并以应用内广播发出进度、出错和完成（带任务id）
 */
public class UploadService extends Service {

    /**
     * Action AbstractUploadServiceReceiver registers for; the extras below say which task and what
     * happened.
     */
    public static final String BROADCAST_ACTION = "cn.ixbetec.fire.oss.uploadservice.UploadService.status";
    static final String UPLOAD_ID = "uploadId";
    static final String STATUS = "status";
    static final String PROGRESS = "progress";
    static final String ERROR_EXCEPTION = "errorException";
    /**
     * Values of the STATUS extra; 0 is unused, so a broadcast without the extra matches no case in
     * the receiver.
     */
    static final int STATUS_IN_PROGRESS = 1;
    static final int STATUS_COMPLETED = 2;
    static final int STATUS_ERROR = 3;

    /**
     * startUploadService copies this into each task and calls addTask on it, so setRecorder must
     * run before the first start.
     */
    private static Recorder recorder;
    // 已提交、等服务取走的任务，UploadTaskInfo带着Context，不经Intent传递
    private static final Map<String, UploadTaskInfo> tasks = new ConcurrentHashMap<>();

    // 任务一个一个上传
    private ExecutorService executor;
    private NotificationManager notificationManager;

    public static void setRecorder(Recorder recorder) {
        UploadService.recorder = recorder;
    }

    /**
     * The task goes into the recorder and the map before startService, so its id is already in the
     * map when the intent is handled. The service is started with the task's application context.
     */
    public static void startUploadService(UploadTaskInfo task) {
        task.recorder = recorder;
        recorder.addTask(task);
        tasks.put(task.getUploadId(), task);
        Intent intent = new Intent(task.getContext(), UploadService.class);
        intent.putExtra(UPLOAD_ID, task.getUploadId());
        task.getContext().startService(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // One worker per service instance; onDestroy calls shutdown, which lets a task already
        // queued finish but accepts no more.
        executor = Executors.newSingleThreadExecutor();
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        // remove rather than get, so a task runs at most once. A null intent, or an id no longer
        // in the map, is ignored.
        final UploadTaskInfo task = intent == null ? null : tasks.remove(intent.getStringExtra(UPLOAD_ID));
        if (task == null) {
            // With START_NOT_STICKY the system does not restart the service with a null intent
            // after the process is killed.
            return START_NOT_STICKY;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                upload(task);
                // 只有最后一次启动的任务传完才真正停止
                stopSelf(startId);
            }
        });
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        executor.shutdown();
        super.onDestroy();
    }

    private void upload(UploadTaskInfo task) {
        String id = task.getUploadId();
        // Bytes of all files together, used as the denominator of one overall percentage. A
        // missing file counts as 0 here and fails when it is opened below.
        long total = 0;
        for (UploadFileObj file : task.getFiles()) {
            total += new File(file.getFilePath()).length();
        }
        long done = 0;
        int percent = 0;
        showNotification(task, task.message, 0, true);
        for (UploadFileObj file : task.getFiles()) {
            File local = new File(file.getFilePath());
            HttpURLConnection conn = null;
            InputStream in = null;
            try {
                // Each file gets its own connection, and its URL is the OSS base with the object
                // key appended.
                conn = (HttpURLConnection) new URL(NetConstant.OSS + file.getObjectKey()).openConnection();
                conn.setRequestMethod("PUT");
                conn.setDoOutput(true);
                conn.setConnectTimeout(15000);
                conn.setReadTimeout(30000);
                conn.setRequestProperty("Content-Type", "application/octet-stream");
                // The body streams out as it is written instead of being buffered in memory. The
                // byte count written must equal this length, or the request fails.
                conn.setFixedLengthStreamingMode((int) local.length());
                in = new FileInputStream(local);
                OutputStream out = conn.getOutputStream();
                byte[] buffer = new byte[8192];
                long sent = 0;
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                    sent += len;
                    // The recorder gets per-file progress after every chunk of up to 8192 bytes;
                    // only the overall percentage below is throttled.
                    task.recorder.oneFileProgress(id, (int) sent, (int) local.length());
                    // 总进度变了才通知
                    int now = total > 0 ? (int) ((done + sent) * 100 / total) : 0;
                    if (now != percent) {
                        percent = now;
                        showNotification(task, task.message, percent, true);
                        broadcast(id, STATUS_IN_PROGRESS, percent, null);
                    }
                }
                // Closing the body ends the request; getResponseCode then waits for the server's
                // reply.
                out.close();
                int code = conn.getResponseCode();
                // Any status outside 200 to 299 becomes an IOException, so it takes the same
                // failure path as a network error.
                if (code / 100 != 2) {
                    throw new IOException("upload failed: HTTP " + code);
                }
                // done grows only after a 2xx reply, so the next file's percentage starts from the
                // bytes already accepted.
                done += local.length();
                task.recorder.oneFileCompleted(id, file.getFilePath());
            } catch (Exception e) {
                task.recorder.oneFileFailure(file.getFilePath());
                task.recorder.deleteTask(id);
                showNotification(task, task.errorMsg, 0, false);
                broadcast(id, STATUS_ERROR, percent, e);
                return;
            } finally {
                // Runs on both paths, including after the return above, so each file's stream and
                // connection are released.
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException ignored) {
                    }
                }
                if (conn != null) {
                    conn.disconnect();
                }
            }
        }
        // Reached only when every file got a 2xx reply.
        task.recorder.deleteTask(id);
        if (task.autoClearOnSuccess) {
            // Uses the same hash as showNotification, so this removes the task's progress
            // notification.
            notificationManager.cancel(id.hashCode());
        } else {
            showNotification(task, task.completedMsg, 100, false);
        }
        broadcast(id, STATUS_COMPLETED, 100, null);
    }

    /**
     * One notification per task, keyed by its id's hash, so each call replaces the last. Ongoing
     * ones show a 0 to 100 bar and can't be swiped away; final ones have no bar and clear when
     * tapped.
     */
    private void showNotification(UploadTaskInfo task, String text, int percent, boolean ongoing) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                .setSmallIcon(task.iconRes)
                .setContentTitle(task.title)
                .setContentText(text)
                .setOngoing(ongoing)
                .setAutoCancel(!ongoing);
        if (ongoing) {
            builder.setProgress(100, percent, false);
        }
        notificationManager.notify(task.getUploadId().hashCode(), builder.build());
    }

    private void broadcast(String uploadId, int status, int progress, Exception exception) {
        Intent intent = new Intent(BROADCAST_ACTION);
        intent.putExtra(UPLOAD_ID, uploadId);
        intent.putExtra(STATUS, status);
        intent.putExtra(PROGRESS, progress);
        // The exception is added only on error; Exception is Serializable, so it fits in the
        // Intent.
        if (exception != null) {
            intent.putExtra(ERROR_EXCEPTION, exception);
        }
        // Local broadcast, so only receivers registered with LocalBroadcastManager in this process
        // get it.
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }
}
