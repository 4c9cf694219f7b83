/*
 * Lists one folder's entries in a RecyclerView and keeps the app-wide selection in
 * Constains.absolutepath. MainActivity hands each listing to setListContent, and rows are bound
 * from the static filtered list, so search results and taps share one index. A tap on a folder
 * clears the selection and asks MainActivity.populateRecyclerViewValues for the new path; a tap on
 * a file or a tick box toggles that path, sums every selected size and tells the RecycleItemClick
 * listener. currentPath tracks the open folder so goBack can climb towards Constains.FILEPATH.
 */
package com.ixneno.filesto.sdcard.Adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.ixneno.filesto.sdcard.Activity.MainActivity;
import com.ixneno.filesto.sdcard.Model.DirectoryModel;
import com.ixneno.filesto.sdcard.R;
import com.ixneno.filesto.sdcard.Utils.Constains;
import com.ixneno.filesto.sdcard.Utils.FileOperation;
import com.ixneno.filesto.sdcard.Utils.File_Size;
import com.ixneno.filesto.sdcard.Utils.RecycleItemClick;

import java.io.File;
import java.util.ArrayList;

/**
 * Shows the listing of one folder. A tap on a folder opens it; a tap on a file or on a tick box
 * selects the entry in Constains.absolutepath and tells the listener.
 */
public class FileAdapter extends RecyclerView.Adapter<FileAdapter.ViewHolder> implements Filterable {
    /**
     * The rows shown: the whole listing, or the part that matches the search.
     */
    public static ArrayList<DirectoryModel> directoryModelsArrayListFileterd = new ArrayList<>();
    /**
     * The unfiltered listing; performFiltering always scans this list rather than the filtered
     * one, so narrowing a query and then widening it brings rows back.
     */
    private ArrayList<DirectoryModel> directoryModelArrayList = new ArrayList<>();
    private final Context context;
    private final MainActivity activity;
    private final RecycleItemClick recycleItemClick;
    /**
     * Starts at the root and changes only through openFolder; goBack compares it with
     * Constains.FILEPATH to decide whether to stop.
     */
    private String currentPath = Constains.FILEPATH;

    public FileAdapter(Context context, MainActivity activity, RecycleItemClick recycleItemClick) {
        this.context = context;
        this.activity = activity;
        this.recycleItemClick = recycleItemClick;
    }

    /**
     * Both fields point to the same list object, so a new listing replaces any earlier search
     * result until the filter runs again.
     */
    public void setListContent(ArrayList<DirectoryModel> list) {
        directoryModelArrayList = list;
        directoryModelsArrayListFileterd = list;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.file_row, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // Positions index the filtered list, the same one getItemCount reports, so the bound row
        // and the tapped row agree while a search is active.
        DirectoryModel model = directoryModelsArrayListFileterd.get(position);
        final File file = new File(model.getPath());
        holder.name.setText(model.getName());
        holder.check.setChecked(model.isChecked());
        // Values below zero are the not-yet-filled default and show as blank; the count shows only
        // for folders, e.g. a folder with 2 nested files reads "2 files" while a file shows
        // nothing.
        holder.count.setText(file.isDirectory() && model.getHowmanyfiles() >= 0 ? model.getHowmanyfiles() + " files" : "");
        holder.size.setText(model.getTotalSize() >= 0 ? File_Size.getFileSize(model.getTotalSize()) : "");
        holder.check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // getAdapterPosition is read at tap time rather than using the bind-time position,
                // since the holder may have been rebound or moved since.
                select(holder.getAdapterPosition());
            }
        });
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Whether the entry is a folder is checked on disk at tap time, through the File
                // captured when the row was bound.
                if (file.isDirectory()) {
                    openFolder(file.getPath());
                } else {
                    select(holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return directoryModelsArrayListFileterd.size();
    }

    /**
     * Adds the row's path to the selection, or removes it when it is ticked already; the listener
     * flips the row's flag.
     */
    private void select(int position) {
        // The flag read here is the state before this tap; it is not changed in this method.
        DirectoryModel model = directoryModelsArrayListFileterd.get(position);
        if (model.isChecked()) {
            Constains.absolutepath.remove(model.getPath());
        } else {
            Constains.absolutepath.add(model.getPath());
        }
        // The total is recomputed from every selected path on each tap, walking folders
        // recursively, e.g. notes.txt (4 bytes) plus Music (3 + 5 bytes) gives 12.
        long size = 0;
        for (String path : Constains.absolutepath) {
            size += FileOperation.getFileFolderSize(new File(path));
        }
        recycleItemClick.onClick(size, position, model.isChecked());
    }

    private void openFolder(String path) {
        // Dropping the selection whenever another folder opens keeps it holding only entries of
        // the folder on screen.
        Constains.absolutepath.clear();
        currentPath = path;
        activity.populateRecyclerViewValues(path);
    }

    /**
     * Opens the parent folder. Returns true, and stays, at the root.
     */
    public boolean goBack() {
        // At the root nothing opens and true tells the caller there is no parent; elsewhere the
        // parent opens through getParent and false means the back step was used.
        if (currentPath.equals(Constains.FILEPATH)) {
            return true;
        }
        openFolder(new File(currentPath).getParent());
        return false;
    }

    /**
     * Reloads the folder the moved entries left, with the selection cleared.
     */
    public void forMoveNotifyView(String path) {
        openFolder(path);
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // Matching is a case-insensitive substring test on the name; an empty query
                // matches every entry and so restores the full listing.
                String query = constraint.toString().toLowerCase();
                ArrayList<DirectoryModel> list = new ArrayList<>();
                for (DirectoryModel model : directoryModelArrayList) {
                    if (model.getName().toLowerCase().contains(query)) {
                        list.add(model);
                    }
                }
                FilterResults results = new FilterResults();
                results.values = list;
                return results;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Runs on the main thread after filtering; swapping the static list makes later
                // binds and taps use positions within the search result.
                directoryModelsArrayListFileterd = (ArrayList<DirectoryModel>) results.values;
                notifyDataSetChanged();
            }
        };
    }

    /**
     * Looks the four row views up once per inflated row, so binding does not search the layout
     * each time.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        final CheckBox check;
        final TextView name, count, size;

        ViewHolder(View itemView) {
            super(itemView);
            check = itemView.findViewById(R.id.check);
            name = itemView.findViewById(R.id.name);
            count = itemView.findViewById(R.id.count);
            size = itemView.findViewById(R.id.size);
        }
    }
}
