/*
 * Abstract contract for bookkeeping of upload tasks, keyed by task ID and listed per client ID,
 * covering per-file progress, completion and failure; it holds no state or logic of its own.
 */
package cn.ixbetec.fire.oss.uploadservice;

public abstract class Recorder {

    public abstract void addTask(UploadTaskInfo task);

    public abstract int getTaskFileCount(String taskID);

    public abstract String getCurrentTaskId();

    public abstract void oneFileProgress(String taskID, int current, int total);

    public abstract int oneFileCompleted(String taskID, String filePath);

    public abstract void oneFileFailure(String filePath);

    public abstract String[] getTaskIDs(String clientID);

    public abstract void deleteTask(String taskID);

    abstract public void clear();

}
