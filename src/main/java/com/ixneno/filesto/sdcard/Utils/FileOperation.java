package com.ixneno.filesto.sdcard.Utils;

import java.io.File;

public class FileOperation {
    /**
     * Bytes of a file, or of every file under a folder.
     */
    public static long getFileFolderSize(File file) {
        long size = 0;
        File[] files = file.listFiles();
        if (files == null) {
            return file.length();
        }
        for (File child : files) {
            size += getFileFolderSize(child);
        }
        return size;
    }

    /**
     * Number of files under a folder, nested ones included; 0 for a file.
     */
    public static int getfilescount(File file) {
        int count = 0;
        File[] files = file.listFiles();
        if (files != null) {
            for (File child : files) {
                count += child.isDirectory() ? getfilescount(child) : 1;
            }
        }
        return count;
    }
}
