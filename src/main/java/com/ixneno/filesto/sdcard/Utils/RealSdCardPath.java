package com.ixneno.filesto.sdcard.Utils;

import android.content.Context;
import android.net.Uri;
import android.provider.DocumentsContract;

import java.io.File;

public class RealSdCardPath {
    /**
     * The file-system path of an external-storage documents tree, such as "primary:DCIM" (the
     * external storage folder's DCIM) or "1234-5678:" (the root of that volume under /storage).
     * Null when there is no URI or it names no volume.
     */
    public static String getFullPathFromTreeUri(Uri treeUri, Context con) {
        if (treeUri == null) {
            return null;
        }
        String[] split = DocumentsContract.getTreeDocumentId(treeUri).split(":", 2);
        if (split.length < 2) {
            return null;
        }
        String volumePath = "primary".equals(split[0]) ? Constains.FILEPATH : "/storage/" + split[0];
        return split[1].isEmpty() ? volumePath : volumePath + File.separator + split[1];
    }
}
