/*
 * Fills each row of the side drawer's list from an ObjectDrawerItem: a row view is inflated from
 * the layout given to the constructor only when the list offers no recycled view, and its icon and
 * name are then set from the item at that position.
 */
package com.ixneno.filesto.sdcard.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixneno.filesto.sdcard.Model.ObjectDrawerItem;
import com.ixneno.filesto.sdcard.R;

import java.util.List;

public class DrawerItemCustomAdapter extends ArrayAdapter<ObjectDrawerItem> {
    private final int layoutResourceId;

    public DrawerItemCustomAdapter(Context context, int layoutResourceId, List<ObjectDrawerItem> data) {
        super(context, layoutResourceId, data);
        this.layoutResourceId = layoutResourceId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row already holds the inflated layout; passing false leaves adding the view
        // to the list itself.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(layoutResourceId, parent, false);
        }
        ObjectDrawerItem item = getItem(position);
        ((ImageView) convertView.findViewById(R.id.icon)).setImageResource(item.getIcon());
        ((TextView) convertView.findViewById(R.id.name)).setText(item.getName());
        return convertView;
    }
}
