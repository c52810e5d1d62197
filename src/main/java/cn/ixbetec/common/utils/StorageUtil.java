/*
 * Deletes single files or whole directory trees recursively and reports a failed delete as an
 * IOException.
 */
package cn.ixbetec.common.utils;

import java.io.File;
import java.io.IOException;

/**
 * 文件存储工具
 */
public class StorageUtil {

    /**
     * 删除文件或文件夹
     * 普通文件直接删除；文件夹删除其中全部内容，deleteThisPath为true时连文件夹本身一起删除
     */
    public static void deleteFolderFile(File file, boolean deleteThisPath) throws IOException {
        if (file == null || !file.exists()) {
            return;
        }
        if (file.isDirectory()) {
            // listFiles returns null on an I/O error, so the children are skipped; the later
            // delete of a non-empty directory then returns false and throws.
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    deleteFolderFile(child, true);
                }
            }
            if (!deleteThisPath) {
                return;
            }
        }
        if (!file.delete()) {
            throw new IOException("删除失败：" + file.getAbsolutePath());
        }
    }
}
