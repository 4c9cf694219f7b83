package com.ixneno.filesto.sdcard.Utils;

import java.text.DecimalFormat;

public class File_Size {
    private static final String[] UNITS = {"B", "KB", "MB", "GB"};

    /**
     * Bytes as a readable size, such as "8 B" or "1.5 KB"; "0" for nothing.
     */
    public static String getFileSize(long size) {
        if (size <= 0) {
            return "0";
        }
        int unit = Math.min((int) (Math.log10(size) / Math.log10(1024)), UNITS.length - 1);
        return new DecimalFormat("#,##0.#").format(size / Math.pow(1024, unit)) + " " + UNITS[unit];
    }
}
