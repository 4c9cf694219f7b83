package com.ixneno.filesto.sdcard.Utils;

import android.os.Environment;

import java.util.ArrayList;

public class Constains {
    /**
     * The external storage folder, root of the listing.
     */
    public static final String FILEPATH = Environment.getExternalStorageDirectory().getPath();
    /**
     * Request code of the folder picker.
     */
    public static final int SD_CARD_CODE = 42;
    /**
     * Paths of the selected entries, in the order they were ticked.
     */
    public static ArrayList<String> absolutepath = new ArrayList<>();
}
