/*
 * Recursive file helpers: deleteFile removes a file or a whole directory tree depth first,
 * getFileSize adds up byte lengths over a tree, and compSize turns a byte count into a two-decimal
 * label in B, KB, MB or GB.
 */
package com.teltetra.common.utils;

import java.io.File;
import java.text.DecimalFormat;

/**
 * 文件工具。
 */
public class FileUtils {

    /**
     * 删除文件；是目录时连同其中的内容一起删除
     */
    public static void deleteFile(File file) {
        if (file == null || !file.exists()) {
            return;
        }
        if (file.isDirectory()) {
            // listFiles returns null when the directory cannot be read; then only the directory
            // itself is tried, and that delete fails if it still has children.
            File[] files = file.listFiles();
            if (files != null) {
                for (File f : files) {
                    deleteFile(f);
                }
            }
        }
        // Children are removed first because File.delete only removes an empty directory; its
        // false result is ignored.
        file.delete();
    }

    /**
     * 文件或目录（含子目录）的大小，单位字节；不存在时为0
     */
    public static long getFileSize(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (!file.isDirectory()) {
            return file.length();
        }
        long size = 0;
        File[] files = file.listFiles();
        if (files != null) {
            for (File f : files) {
                size += getFileSize(f);
            }
        }
        return size;
    }

    /**
     * 字节数转为显示用的大小，如 0 → "0.00B"，1536 → "1.50KB"，3145728 → "3.00MB"
     */
    public static String compSize(long size) {
        DecimalFormat df = new DecimalFormat("0.00");
        if (size < 1024) {
            return df.format((double) size) + "B";
        } else if (size < 1024 * 1024) {
            return df.format(size / 1024.0) + "KB";
        } else if (size < 1024 * 1024 * 1024) {
            return df.format(size / (1024.0 * 1024)) + "MB";
        }
        // Sizes of 1073741824 bytes or more end up here, e.g. 1610612736 gives "1.50GB".
        return df.format(size / (1024.0 * 1024 * 1024)) + "GB";
    }
}
