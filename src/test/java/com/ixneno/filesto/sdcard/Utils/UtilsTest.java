/*
 * Checks that byte counts are formatted in the largest unit that fits, and that external-storage
 * tree URIs resolve to folder paths and SD-card roots.
 */
package com.ixneno.filesto.sdcard.Utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.net.Uri;
import android.provider.DocumentsContract;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {
    /**
     * Builds a tree URI under the external-storage authority, so "volume:path" document ids reach
     * the path helpers as they would on a device.
     */
    static Uri tree(String documentId) {
        return DocumentsContract.buildTreeDocumentUri("com.android.externalstorage.documents", documentId);
    }

    @Test
    public void sizesAreShownInTheLargestUnitThatFits() {
        assertEquals("0", File_Size.getFileSize(0));
        assertEquals("1,023 B", File_Size.getFileSize(1023));
        // 1536 / 1024 = 1.5, so one decimal is kept.
        assertEquals("1.5 KB", File_Size.getFileSize(1536));
        assertEquals("3 GB", File_Size.getFileSize(3L << 30));
        // 1L << 40 bytes is 1024 GB, because GB is the largest unit.
        assertEquals("1,024 GB", File_Size.getFileSize(1L << 40));
    }

    @Test
    public void treesResolveToTheirVolumesFolders() {
        assertEquals(Constains.FILEPATH + "/DCIM", RealSdCardPath.getFullPathFromTreeUri(tree("primary:DCIM"), null));
        // An empty path after the colon resolves to the volume root, with no trailing slash.
        assertEquals(Constains.FILEPATH, RealSdCardPath.getFullPathFromTreeUri(tree("primary:"), null));
        // A non-primary volume id is placed under /storage.
        assertEquals("/storage/1234-5678/Music", RealSdCardPath.getFullPathFromTreeUri(tree("1234-5678:Music"), null));
        assertNull(RealSdCardPath.getFullPathFromTreeUri(null, null));
        // Only an empty path on a non-primary volume counts as the SD-card root.
        assertTrue(Utills.checkIfSDCardRoot(tree("1234-5678:")));
        assertFalse(Utills.checkIfSDCardRoot(tree("1234-5678:Music")));
        assertFalse(Utills.checkIfSDCardRoot(tree("primary:")));
    }
}
