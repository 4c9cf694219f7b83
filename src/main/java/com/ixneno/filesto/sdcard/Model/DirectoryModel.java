/*
 * Holds one listing entry: its path and display name, fixed at construction, plus a checked flag
 * and a file count and total size that can be set later.
 */
package com.ixneno.filesto.sdcard.Model;

/**
 * One entry of the listing. The file count and total size stay -1 until LoadRemainData fills them.
 */
public class DirectoryModel {
    private String path;
    private String name;
    private boolean checked;
    /**
     * -1 marks a value not computed yet; FileAdapter shows such a count or size as blank text.
     */
    private int howmanyfiles = -1;
    private long totalSize = -1;

    public DirectoryModel(String path, String name, boolean checked) {
        this.path = path;
        this.name = name;
        this.checked = checked;
    }

    public String getPath() {
        return path;
    }

    public String getName() {
        return name;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public int getHowmanyfiles() {
        return howmanyfiles;
    }

    public void setHowmanyfiles(int howmanyfiles) {
        this.howmanyfiles = howmanyfiles;
    }

    public long getTotalSize() {
        return totalSize;
    }

    public void setTotalSize(long totalSize) {
        this.totalSize = totalSize;
    }
}
