package com.syvivel.common.utils;

import android.content.Context;
import android.text.format.Formatter;

import androidx.documentfile.provider.DocumentFile;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

/**
 * 文件工具类
 */
public class MyFileUtils {

    /**
     * 是否是存在的文件 (not a folder)
     */
    public static boolean isFile(String path) {
        // False for folders, missing paths, null and "".
        return StrUtils.isNotEmpty(path) && new File(path).isFile();
    }

    public static boolean isNotFile(String path) {
        return !isFile(path);
    }

    /**
     * 文件后缀, lower-cased and without the dot: "/a/b.MP3" gives "mp3". Null when the name has no
     * dot or the path is null.
     */
    public static String getPrefix(String path) {
        if (path == null) {
            return null;
        }
        // With no slash, lastIndexOf gives -1, so the name starts at 0 and is the whole path.
        String name = path.substring(path.lastIndexOf("/") + 1);
        int index = name.lastIndexOf(".");
        // Only the last part of the path is searched, so "/a.b/c" gives null. A trailing dot gives
        // "".
        if (index < 0) {
            return null;
        }
        return name.substring(index + 1).toLowerCase();
    }

    /**
     * 文件名 without folder and suffix: "/a/b.c.mp3" gives "b.c".
     */
    public static String getRealFileName(String path) {
        if (path == null) {
            return null;
        }
        String name = path.substring(path.lastIndexOf("/") + 1);
        int index = name.lastIndexOf(".");
        // index > 0 keeps a name that starts with a dot whole: "/a/.nomedia" gives ".nomedia".
        return index > 0 ? name.substring(0, index) : name;
    }

    /**
     * folder/name.suffix, or with "(1)", "(2)" ... after the name when that file exists. A null
     * suffix gives a name without a dot.
     */
    public static String getNoRepeatPath(String folder, String name, String suffix) {
        String end = suffix == null ? "" : "." + suffix;
        String path = folder + File.separator + name + end;
        // The first free name is returned, but it is not reserved; a file can still appear at that
        // path before it is used.
        for (int i = 1; new File(path).exists(); i++) {
            path = folder + File.separator + name + "(" + i + ")" + end;
        }
        return path;
    }

    /**
     * 文件大小 for display, e.g. "1.5 MB".
     */
    public static String getFileSizeName(Context context, long size) {
        return Formatter.formatFileSize(context, size);
    }

    /**
     * 文件夹下的文件与文件夹个数, 0 for a missing folder.
     */
    public static int getFileIndex(String path) {
        String[] list = new File(path).list();
        // list is null when the path is not a folder or cannot be read.
        return list == null ? 0 : list.length;
    }

    /**
     * 复制文件, creating the target's folder. False when the copy fails.
     */
    public static boolean copyFile(String from, String to) {
        try (InputStream in = new FileInputStream(from)) {
            return copy(in, to);
        } catch (IOException e) {
            ALog.e("copyFile: {}", e.toString());
            return false;
        }
    }

    /**
     * 复制文档文件 (e.g. one picked through the storage access framework) to a path.
     */
    public static boolean copyFile(Context context, DocumentFile documentFile, String to) {
        try (InputStream in = context.getContentResolver().openInputStream(documentFile.getUri())) {
            return in != null && copy(in, to);
        } catch (IOException e) {
            ALog.e("copyFile: {}", e.toString());
            return false;
        }
    }

    private static boolean copy(InputStream in, String to) throws IOException {
        File parent = new File(to).getParentFile();
        if (parent != null) {
            // The mkdirs result is not checked; a folder that could not be made shows up as an
            // IOException when the target is opened.
            parent.mkdirs();
        }
        try (OutputStream out = new FileOutputStream(to)) {
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
        }
        // Reached only when every byte was written. An exception leaves a partial target and is
        // caught by the copyFile callers.
        return true;
    }

    /**
     * 按顺序合并文件 into outPath.
     */
    public static void mergeFiles(List<String> pathList, String outPath) throws IOException {
        // outPath is overwritten. A missing input throws and leaves the output holding the files
        // merged before it.
        try (OutputStream out = new FileOutputStream(outPath)) {
            byte[] buffer = new byte[8192];
            for (String path : pathList) {
                try (InputStream in = new FileInputStream(path)) {
                    int len;
                    while ((len = in.read(buffer)) != -1) {
                        out.write(buffer, 0, len);
                    }
                }
            }
        }
    }

    public static boolean deleteFile(String path) {
        // Folders are not deleted here; deleteDir handles those.
        return isFile(path) && new File(path).delete();
    }

    /**
     * 删除文件夹及其中所有文件
     */
    public static boolean deleteDir(String path) {
        return deleteDir(new File(path));
    }

    private static boolean deleteDir(File dir) {
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                // Children go first, because File.delete fails on a folder that is not empty. A
                // plain file gives null from listFiles and is deleted directly.
                deleteDir(file);
            }
        }
        // False when the top folder remains, for example because a child could not be deleted.
        return dir.delete();
    }

    /**
     * 文件夹大小 (bytes), counting sub folders; 0 for a missing folder.
     */
    public static long calculateFolderSize(String path) {
        return calculateSize(new File(path));
    }

    private static long calculateSize(File file) {
        File[] files = file.listFiles();
        if (files == null) {
            // A path that is not a folder counts as itself, so a file path gives that file's
            // length.
            return file.isFile() ? file.length() : 0;
        }
        long size = 0;
        for (File f : files) {
            size += calculateSize(f);
        }
        return size;
    }

    /**
     * 移动文件夹内容 into another folder (merged with what it holds); a file is renamed, or
     * copied and deleted when renaming fails (e.g. across storage volumes).
     */
    public static void moveFolder(String from, String to) {
        File[] files = new File(from).listFiles();
        if (files == null) {
            return;
        }
        new File(to).mkdirs();
        for (File file : files) {
            File target = new File(to, file.getName());
            if (file.isDirectory()) {
                moveFolder(file.getPath(), target.getPath());
                // Deletes the emptied source folder; it stays if anything inside it failed to
                // move.
                file.delete();
            } else if (!file.renameTo(target) && copyFile(file.getPath(), target.getPath())) {
                file.delete();
            }
        }
    }
}
