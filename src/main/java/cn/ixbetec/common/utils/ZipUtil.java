/*
 * Packs a list of files into one flat zip archive, and unpacks an archive into a directory. zip
 * copies each source into an entry named after its file name alone. unzip strips each entry's
 * first path segment, creates any missing parent directories, and overwrites existing files.
 * Entries whose canonical path falls outside the target directory are skipped.
 */
package cn.ixbetec.common.utils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class ZipUtil {

    private static final int BUFFER_SIZE = 1024;

    /**
     * 压缩文件
     *
     * @param srcFiles 需要打包的文件
     * @param zipFile  打包后的路径
     * @throws IOException
     */
    public static void zip(String[] srcFiles, String zipFile) throws IOException {
        // The archive file is created or truncated before any source is read. out is closed in the
        // finally block even when a source fails.
        ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(zipFile)));
        try {
            byte[] buf = new byte[BUFFER_SIZE];
            for (int i = 0; i < srcFiles.length; i++) {
                FileInputStream in = new FileInputStream(srcFiles[i]);
                BufferedInputStream origin = new BufferedInputStream(in, BUFFER_SIZE);
                try {
                    // Only the text after the last '/' is kept, so '/sd/pics/a.jpg' becomes
                    // 'a.jpg'. A second source with the same file name makes putNextEntry throw.
                    ZipEntry entry = new ZipEntry(srcFiles[i].substring(srcFiles[i].lastIndexOf("/") + 1));
                    out.putNextEntry(entry);
                    int count;
                    // Copies in BUFFER_SIZE chunks until read returns -1. The next putNextEntry,
                    // or close, ends this entry.
                    while ((count = origin.read(buf, 0, BUFFER_SIZE)) != -1)
                        out.write(buf, 0, count);
                } finally {
                    origin.close();
                }
            }
        } finally {
            out.close();
        }
    }

    /**
     * 压缩包解压
     *
     * @param zipFile 压缩包
     * @param unzipDir 解压后文件路径
     * @throws IOException
     */
    public static void unzip(String zipFile, String unzipDir) throws IOException {
        try {
            File f = new File(unzipDir);
            if (!f.isDirectory()) {
                f.mkdirs();
            }
            ZipInputStream zipIn = new ZipInputStream(new FileInputStream(zipFile));
            try {
                ZipEntry ze = null;
                while ((ze = zipIn.getNextEntry()) != null) {
                    // Prints each stripped entry name to standard output.
                    System.out.println(unzipDir + "*******************" + ze.getName().substring(ze.getName().indexOf("/") + 1));
                    // This drops the first path segment, if any: entry 'book/img/a.jpg' with
                    // unzipDir '/sd/out' becomes '/sd/out/img/a.jpg', and entry 'a.jpg' '/sd/out/a.jpg'.
                    String entryName = unzipDir + "/" + ze.getName().substring(ze.getName().indexOf("/") + 1);
                    // Entry 'book/../../x' becomes unzipDir/../../x, which resolves outside
                    // unzipDir, so it is skipped without being written.
                    if (!isInsideDir(f, new File(entryName))) {
                        continue;
                    }
                    // A directory entry only creates its directory and writes no data.
                    if (ze.isDirectory()) {
                        File decompressDirFile = new File(entryName);
                        if (!decompressDirFile.exists()) {
                            decompressDirFile.mkdirs();
                        }
                        if (!decompressDirFile.isDirectory()) {
                            decompressDirFile.mkdirs();
                        }
                    } else {

                        // The parent is everything before the last '/'. There is always a '/'
                        // because one is added after unzipDir.
                        String fileDir = entryName.substring(0, entryName.lastIndexOf("/"));
                        File dirFile = new File(fileDir);
                        if (!dirFile.exists()) {
                            dirFile.mkdirs();
                        }
                        File file = new File(entryName);
                        if (!file.exists()) {
                            file.createNewFile();
                        }
                        // Opened with append set to false, so an existing file is overwritten.
                        FileOutputStream fout = new FileOutputStream(entryName, false);
                        try {
                            int realLength;
                            byte b[] = new byte[4096];
                            // zipIn.read returns only the current entry's bytes and -1 at its end,
                            // so the loop stops at each entry boundary.
                            while ((realLength = zipIn.read(b)) > 0) {
                                fout.write(b, 0, realLength);
                            }
                            zipIn.closeEntry();
                        } finally {
                            fout.close();
                        }
                    }
                }
            } finally {
                zipIn.close();
            }
        } catch (Exception e) {
            // Any failure is printed and reaches the caller; entries written before the failure
            // stay on disk.
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * Compares canonical paths, using the base plus a separator as the prefix. So '/sd/out2' does
     * not count as inside '/sd/out', while '/sd/out' itself does.
     */
    private static boolean isInsideDir(File baseDir, File target) throws IOException {
        String basePath = baseDir.getCanonicalPath();
        String targetPath = target.getCanonicalPath();
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        return targetPath.equals(basePath) || targetPath.startsWith(prefix);
    }
}
