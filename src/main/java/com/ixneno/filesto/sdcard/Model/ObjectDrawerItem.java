package com.ixneno.filesto.sdcard.Model;

/**
 * One item of the side drawer: its label, icon and the key MainActivity switches on.
 */
public class ObjectDrawerItem {
    private String name;
    private int icon;
    private String scase;

    public ObjectDrawerItem(String name, int icon, String scase) {
        this.name = name;
        this.icon = icon;
        this.scase = scase;
    }

    public String getName() {
        return name;
    }

    public int getIcon() {
        return icon;
    }

    public String getScase() {
        return scase;
    }
}
