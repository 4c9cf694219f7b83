package com.ixneno.filesto.sdcard.Utils;

import android.net.Uri;
import android.provider.DocumentsContract;

public class Utills {
    /**
     * True when the tree is the root of a volume other than the primary one, such as an SD card.
     */
    public static boolean checkIfSDCardRoot(Uri uri) {
        String id = DocumentsContract.getTreeDocumentId(uri);
        return id.endsWith(":") && !id.startsWith("primary:");
    }
}
