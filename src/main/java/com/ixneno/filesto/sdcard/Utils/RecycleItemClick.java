package com.ixneno.filesto.sdcard.Utils;

/**
 * Told by FileAdapter when a row is ticked or unticked.
 */
public interface RecycleItemClick {
    /**
     * @param size      total size of the selection after the tap
     * @param postion   the row's position in FileAdapter.directoryModelsArrayListFileterd
     * @param isChecked the row's checked state before the tap
     */
    void onClick(long size, int postion, boolean isChecked);
}
