/*
 * Keeps upload task state in memory for the upload service. Per task it stores the files still to
 * send, the original file count, the client that started the task and the latest progress of the
 * file in flight; it also keeps a set of failed paths. addTask fills all the per-task maps,
 * oneFileCompleted shrinks a task's pending set, and deleteTask drops the task's entries. Every
 * method is synchronized on the instance, so the maps change together as seen by any thread.
 */
package cn.ixbetec.fire.utils;

import cn.ixbetec.fire.oss.uploadservice.Recorder;
import cn.ixbetec.fire.oss.uploadservice.UploadFileObj;
import cn.ixbetec.fire.oss.uploadservice.UploadTaskInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 内存中的上传任务记录：每个任务的待传文件和当前文件进度
 * 客户端id为发起任务的页面类名；上传线程和主线程都会调用，方法都加锁
 */
public class SimpleRecorder extends Recorder {

    // 按加入顺序，最早未完成的就是正在上传的
    private final LinkedHashMap<String, Set<String>> pending = new LinkedHashMap<>();
    /**
     * File count as of addTask; unlike pending, it never shrinks when files complete.
     */
    private final Map<String, Integer> fileCounts = new HashMap<>();
    private final Map<String, String> clients = new HashMap<>();
    /**
     * Latest {current, total} pair for the file now uploading in each task; it is removed when
     * that file completes.
     */
    private final Map<String, int[]> progress = new HashMap<>();
    /**
     * Failed paths are not tied to a task, so deleteTask leaves them in place and only clear
     * empties this set.
     */
    private final Set<String> failures = new HashSet<>();

    @Override
    public synchronized void addTask(UploadTaskInfo task) {
        Set<String> paths = new HashSet<>();
        for (UploadFileObj file : task.getFiles()) {
            paths.add(file.getFilePath());
        }
        // Duplicate paths in one task collapse to one entry here but still count in fileCounts.
        // Adding an id that already exists replaces its entries but keeps its original position in
        // the LinkedHashMap.
        pending.put(task.getUploadId(), paths);
        fileCounts.put(task.getUploadId(), task.getFiles().size());
        clients.put(task.getUploadId(), task.getClientId());
    }

    @Override
    public synchronized int getTaskFileCount(String taskID) {
        Integer count = fileCounts.get(taskID);
        return count == null ? 0 : count;
    }

    @Override
    public synchronized String getCurrentTaskId() {
        // Returns the first key in insertion order. A task stays first until deleteTask removes
        // it, even after all its files complete, and null is returned when no task remains.
        return pending.isEmpty() ? null : pending.keySet().iterator().next();
    }

    @Override
    public synchronized void oneFileProgress(String taskID, int current, int total) {
        // Each report overwrites the previous pair for that task.
        progress.put(taskID, new int[]{current, total});
    }

    @Override
    public synchronized int oneFileCompleted(String taskID, String filePath) {
        // An unknown or already deleted task reports 0 files left. Otherwise the result is the
        // size left after removing the path; for example, a 3-file task with one file completed
        // returns 2.
        Set<String> paths = pending.get(taskID);
        if (paths == null) {
            return 0;
        }
        paths.remove(filePath);
        progress.remove(taskID);
        return paths.size();
    }

    @Override
    public synchronized void oneFileFailure(String filePath) {
        failures.add(filePath);
    }

    @Override
    public synchronized String[] getTaskIDs(String clientID) {
        List<String> ids = new ArrayList<>();
        for (Map.Entry<String, String> entry : clients.entrySet()) {
            // Uses an exact string match, so every task must have been added with a non-null
            // client id.
            if (entry.getValue().equals(clientID)) {
                ids.add(entry.getKey());
            }
        }
        // Returns an empty array, never null, when the client has no tasks; the order follows
        // HashMap iteration.
        return ids.toArray(new String[ids.size()]);
    }

    @Override
    public synchronized void deleteTask(String taskID) {
        pending.remove(taskID);
        fileCounts.remove(taskID);
        clients.remove(taskID);
        progress.remove(taskID);
    }

    @Override
    public synchronized void clear() {
        pending.clear();
        fileCounts.clear();
        clients.clear();
        progress.clear();
        failures.clear();
    }
}
