/*
 * Lists the files and folders under a fixed start path, lets the user tick entries, and then
 * copies or moves the ticked paths into a folder chosen through the system document-tree picker.
 * The paths to transfer are read from the static list Constains.absolutepath, and tick state lives
 * in FileAdapter.directoryModelsArrayListFileterd. A copy or move button sets ismove and opens the
 * picker, and onActivityResult checks free space and then starts a TransferFile task. That task
 * writes through DocumentFile when the picked tree is the SD card root, and through plain java.io
 * paths otherwise, reporting into a dialog built by setupDialog and sharing its stop and failure
 * flags with this activity's fields. Runtime permission handling gates setupView, and a side
 * drawer offers feedback, rating, sharing and link items.
 */
package com.ixneno.filesto.sdcard.Activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.app.SearchManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityCompat;
import android.support.v4.provider.DocumentFile;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.codemybrainsout.ratingdialog.RatingDialog;
import com.daimajia.numberprogressbar.NumberProgressBar;
import com.ixneno.filesto.sdcard.Adapter.DrawerItemCustomAdapter;
import com.ixneno.filesto.sdcard.Adapter.FileAdapter;
import com.ixneno.filesto.sdcard.Model.DirectoryModel;
import com.ixneno.filesto.sdcard.Model.ObjectDrawerItem;
import com.ixneno.filesto.sdcard.R;
import com.ixneno.filesto.sdcard.Utils.Constains;
import com.ixneno.filesto.sdcard.Utils.FileOperation;
import com.ixneno.filesto.sdcard.Utils.File_Size;
import com.ixneno.filesto.sdcard.Utils.RealSdCardPath;
import com.ixneno.filesto.sdcard.Utils.RecycleItemClick;
import com.ixneno.filesto.sdcard.Utils.Utills;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class MainActivity extends AppCompatActivity implements RecycleItemClick {

    /**
     * Request code used both for the runtime permission request and for the app settings screen
     * opened by show_alert; a result with this code makes onActivityResult call requestPermission
     * again.
     */
    public static final int REQUEST = 1001;
    SearchView searchView;
    FileAdapter fileAdapter;
    DocumentFile pickedDir;
    DirectoryModel directoryModel;
    RecyclerView lview;
    TextView folder, file, fullpath, fileper, folderper, filesize, text;
    NumberProgressBar fileprog, folderprog;
    Button Canel, stop;
    /**
     * Kept so the stop button can cancel the running transfer and setupBackView can cancel a
     * pending size and count load.
     */
    AsyncTask transferFile, loadRemaindata;
    CardView back, movefile, copyfile;
    Dialog dialog;
    LinearLayout progresslayout, backlayout;
    public ProgressBar progress;
    View view;
    ArrayList<DirectoryModel> directoryModelArrayList;
    /**
     * True for move, false for copy; set by the two buttons just before the picker opens, and read
     * by TransferFile to decide whether sources are deleted and how the list is refreshed
     * afterwards.
     */
    boolean ismove = false;
    String[] PERMISSIONS = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
    };
    /**
     * Filesystem path resolved from the picked tree URI, used as the parent folder in the java.io
     * branch; while it is null the transfer loop skips every item but still advances
     * progresscount.
     */
    String destinationPath;
    /**
     * Name split at its last dot by transferFile, used by sameFileCopy to build numbered names.
     */
    String[] tokens = null;
    int filecount = 0;
    /**
     * Number of top-level items already processed in the current transfer; drives the folder
     * progress bar and is reset only in setupDialog.
     */
    double progresscount = 0;
    /**
     * Suffix counter and base name for numbered folder names when a destination folder already
     * exists.
     */
    int directoryCount = 0;
    String directoryName = null;
    /**
     * Set by the stop button; every copy step checks it, so a stop takes effect at the next check
     * rather than mid-write.
     */
    boolean isstop = false;
    /**
     * Set when copying the current item fails, so a move keeps that item's source.
     */
    boolean isfailed = false;
    /**
     * Free bytes measured once in onCreate on Lollipop and later; on older versions both stay 0
     * and are still used by the space check in onActivityResult.
     */
    long availableSdcardSpace = 0, availableInternalSpace = 0;
    AlertDialog mMyDialog;
    String title = "If you enjoy using FilestoSD - Easy Transfer Files to SD Card App, would you mind taking a moment to rate it? It won’t take more than a minute.";
    String playStoreUrl = "https://play.google.com/store/apps/details?id=com.ixneno.filesto.sdcard";

    /**
     * Stored so the background task can tell whether the pick was the SD card root and choose its
     * write path.
     */
    Uri treeUri = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // setupView runs inside requestPermission only when storage access is already held, so the
        // list views may still be unbound after onCreate returns.
        requestPermission();
        setupDrawer();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            availableSdcardSpace = getExternalSdCardSize();
            // Internal free space is measured on the primary external storage path, which is the
            // destination for the java.io branch.
            availableInternalSpace = getSystemSpaceInfo(getApplicationContext(), Environment.getExternalStorageDirectory().getPath());
        }
    }

    /**
     * Builds a fresh progress dialog for each transfer and resets both bars and progresscount, so
     * the folder percentage starts from zero every time. Stop cancels the task, closes the dialog
     * and sets isstop; the finish state is switched on later by onPostExecute.
     */
    private void setupDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        view = LayoutInflater.from(MainActivity.this).inflate(R.layout.filetransferdialog, null, false);
        folder = view.findViewById(R.id.folder);
        file = view.findViewById(R.id.file);
        folderprog = view.findViewById(R.id.folderprog);
        fileprog = view.findViewById(R.id.fileprog);
        text = view.findViewById(R.id.text);
        progresslayout = view.findViewById(R.id.progresslayout);
        Canel = view.findViewById(R.id.Canel);
        stop = view.findViewById(R.id.stop);
        builder.setView(view);
        dialog = builder.create();
        fileprog.setMax(100);
        fileprog.setProgress(0);
        folderprog.setMax(100);
        progresscount = 0;
        folderprog.setProgress(0);
        // Each window tweak is wrapped so a failure there does not stop the dialog from being
        // built.
        try {
            dialog.getWindow().setLayout(ActionBar.LayoutParams.FILL_PARENT, ActionBar.LayoutParams.WRAP_CONTENT);
        } catch (Exception e) {
            e.getStackTrace();
        }
        try {
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        } catch (Exception e) {
            e.getMessage();
        }
        // Starts in the running state: stop visible, the result text and Canel hidden.
        text.setVisibility(View.GONE);
        Canel.setVisibility(View.GONE);
        stop.setVisibility(View.VISIBLE);
        // Back presses and outside touches cannot close it, so only the stop or Canel button ends
        // the dialog.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        Canel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        stop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // cancel(true) alone does not end the copy loops; they poll isstop, which is set
                // here as well.
                transferFile.cancel(true);
                dialog.dismiss();
                isstop = true;
            }
        });

    }

    /**
     * Binds the list screen, creates the adapter and lists the start path; it is called after
     * storage permission is confirmed, and each call creates a new adapter.
     */
    private void setupView() {
        lview = findViewById(R.id.lview1);
        backlayout = findViewById(R.id.backlayout);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        lview.setLayoutManager(layoutManager);
        movefile = findViewById(R.id.movefile);
        copyfile = findViewById(R.id.copyfile);
        filesize = findViewById(R.id.filesize);
        back = findViewById(R.id.back);
        fullpath = findViewById(R.id.fullpath);
        progress = findViewById(R.id.progress);
        setSupportActionBar(findViewById(R.id.toolbar));
        fileAdapter = new FileAdapter(MainActivity.this, MainActivity.this, this);
        populateRecyclerViewValues(Constains.FILEPATH);

        // Both buttons lead to the same picker; only ismove differs, and it must be set before the
        // result arrives because onActivityResult starts the transfer straight away.
        movefile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ismove = true;
                getSdCardPath();
            }
        });
        copyfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ismove = false;
                getSdCardPath();
            }
        });
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setupBackView();
            }
        });

    }

    /**
     * Rebuilds the model list from the direct children of folderPath on the UI thread, each entry
     * unticked, and shows it at once. File counts and sizes are filled in later by LoadRemainData.
     * For example, a folder with three entries shows three rows immediately, and their totals
     * appear once the background task finishes. The start path hides the back bar, and any other
     * path shows it with the full path text.
     */
    public void populateRecyclerViewValues(final String folderPath) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (folderPath.equals(Constains.FILEPATH)) {
                    backlayout.setVisibility(View.GONE);
                } else {
                    fullpath.setText(folderPath);
                    backlayout.setVisibility(View.VISIBLE);
                }
                // The selection-size label is reset to zero whenever a folder is listed.
                filesize.setText("0");
                directoryModelArrayList = new ArrayList<>();
                File[] dirFiles = new File(folderPath).listFiles();
                // listFiles returns null for a path that is not a readable directory; then the
                // list stays empty and no background load is scheduled, but the empty list still
                // reaches the adapter.
                if (dirFiles != null) {
                    for (int i = 0; i < dirFiles.length; ++i) {
                        directoryModel = new DirectoryModel(dirFiles[i].getPath(), dirFiles[i].getName(), false);
                        directoryModelArrayList.add(directoryModel);
                    }
                    // The count and size load starts 700 ms after the listing is shown, and each
                    // call replaces the loadRemaindata handle that setupBackView cancels.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            loadRemaindata = new LoadRemainData().execute();
                        }
                    }, 700);
                }
                setAdapter();
            }
        });
    }

    private void setAdapter() {
        if (directoryModelArrayList != null) {
            fileAdapter.setListContent(directoryModelArrayList);
            lview.setAdapter(fileAdapter);
        }
    }

    /**
     * Handles the document-tree picker result: it stores the picked tree, its resolved path and
     * its URI, takes persistable read and write access, and sums the sizes of all selected paths.
     * The sum must be strictly below the free space of the target, which is the SD card when the
     * tree is the card root and internal storage otherwise. For example, a 2 GB selection against
     * 1.5 GB free shows the no-space toast and starts nothing. A result with REQUEST re-runs the
     * permission check.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        if (requestCode == Constains.SD_CARD_CODE && resultCode == Activity.RESULT_OK) {
            Uri treeUri = resultData.getData();
            pickedDir = DocumentFile.fromTreeUri(this, treeUri);
            destinationPath = RealSdCardPath.getFullPathFromTreeUri(treeUri, this);
            this.treeUri = treeUri;
            grantUriPermission(
                    getPackageName(), treeUri,
                    Intent.FLAG_GRANT_READ_URI_PERMISSION |
                            Intent.FLAG_GRANT_WRITE_URI_PERMISSION
            );
            // Persistable permission keeps the tree writable through DocumentFile beyond this
            // single result.
            getContentResolver().takePersistableUriPermission(
                    treeUri,
                    Intent.FLAG_GRANT_READ_URI_PERMISSION |
                            Intent.FLAG_GRANT_WRITE_URI_PERMISSION
            );
            long cuurentFileSize = 0;
            if (Constains.absolutepath != null && Constains.absolutepath.size() > 0) {
                for (int i = 0; i < Constains.absolutepath.size(); ++i) {
                    cuurentFileSize = cuurentFileSize + FileOperation.getFileFolderSize(new File(Constains.absolutepath.get(i)));
                }
            }
            // The same root check chooses the write path in doInBackground, so the space figure
            // used here matches the storage that is actually written.
            if (Utills.checkIfSDCardRoot(treeUri)) {
                if (cuurentFileSize < availableSdcardSpace) {
                    setupDialog();
                    // onActivityResult already runs on the main thread, so this runnable executes
                    // at once, after setupDialog has built the dialog that onPreExecute shows.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            transferFile = new TransferFile(new WeakReference<Activity>(MainActivity.this)).execute();
                        }
                    });
                } else
                    Toast.makeText(getApplicationContext(), R.string.nospace, Toast.LENGTH_LONG).show();
            } else {
                if (cuurentFileSize < availableInternalSpace) {
                    setupDialog();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            transferFile = new TransferFile(new WeakReference<Activity>(MainActivity.this)).execute();
                        }
                    });
                } else {
                    Toast.makeText(getApplicationContext(), R.string.nospace, Toast.LENGTH_LONG).show();
                }
            }
        }
        // Coming back from the settings screen opened by show_alert re-checks the permissions and
        // binds the views if they are now granted.
        if (requestCode == REQUEST) {
            requestPermission();

        }
    }

    @Override
    public void onClick(long size, int postion, boolean isChecked) {
        // isChecked is the item's current checked state, so this toggles it. The position indexes
        // the adapter's filtered list, not directoryModelArrayList.
        if (isChecked) {
            FileAdapter.directoryModelsArrayListFileterd.get(postion).setChecked(false);
        } else {
            FileAdapter.directoryModelsArrayListFileterd.get(postion).setChecked(true);
        }
        // The size argument is shown as the running selection total; this method only formats it
        // and does not compute it.
        filesize.setText(File_Size.getFileSize(size));
        fileAdapter.notifyDataSetChanged();
    }

    @Override
    public void onBackPressed() {
        setupBackView();
    }

    /**
     * A pending count and size load is cancelled first so it does not report on a list that is
     * being replaced. When fileAdapter.goBack() returns true, the task is sent to the background
     * instead of the activity finishing.
     */
    void setupBackView() {
        if (loadRemaindata != null)
            loadRemaindata.cancel(true);
        if (fileAdapter.goBack())
            moveTaskToBack(true);
    }


    /**
     * The picker opens only when something is selected and the current listing is not empty;
     * TransferFile relies on that check when it reads the last processed source.
     */
    void getSdCardPath() {
        if (Constains.absolutepath.size() > 0 && directoryModelArrayList.size() > 0) {
            startActivityForResult(new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE), Constains.SD_CARD_CODE);
        } else {
            Toast.makeText(getApplicationContext(), "no file selected", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * From Marshmallow on, storage access is requested at run time when it is missing; otherwise,
     * and on older versions, the views are bound right away.
     */
    public void requestPermission() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            if (!hasPermissions(MainActivity.this, PERMISSIONS)) {
                requestPermissions(PERMISSIONS, REQUEST);
            } else {
                setupView();
            }
        } else {
            setupView();
        }

    }

    /**
     * Returns false at the first permission that is not granted, and true below Marshmallow or
     * when the context or list is null.
     */
    private static boolean hasPermissions(Context context, String... permissions) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context != null && permissions != null) {
            for (String permission : permissions) {
                if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Sorts the outcome into allowed: 0 means all granted and binds the views, 1 means at least
     * one denial where a rationale can still be shown so the request is repeated, and 2 means a
     * denial marked not to be asked again, which opens the settings alert and stops the scan. For
     * example, read granted and write denied with a rationale available gives 1 and asks again.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            case REQUEST: {

                int allowed = 0;

                for (final String permission : permissions) {

                    // indexOf returns the first matching entry, which equals the loop position as
                    // long as the permission names are distinct.
                    int ix = Arrays.asList(permissions).indexOf(permission);
                    if (grantResults[ix] == PackageManager.PERMISSION_DENIED) {
                        boolean showRationale;
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                            showRationale = true;
                        } else {
                            showRationale = shouldShowRequestPermissionRationale(permission);
                        }
                        if (!showRationale) {
                            allowed = 2;
                            show_alert(REQUEST);
                            break;
                        } else {
                            allowed = 1;
                        }

                    }
                }

                if (allowed == 1) {
                    ActivityCompat.requestPermissions(MainActivity.this, PERMISSIONS, REQUEST);
                } else if (allowed == 0) {
                    setupView();
                }
            }
            break;
        }
    }

    /**
     * Non-cancellable alert whose only button opens this app's system settings page with the given
     * request code, so returning from it lands in onActivityResult.
     */
    public void show_alert(final int REQUEST_VALUE) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(
                "This application requires permission. Please ensure that this is enabled in settings, then press the back button to continue");
        builder.setCancelable(false);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                final Intent i = new Intent();
                i.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                i.setData(Uri.fromParts("package", getPackageName(), null));
                startActivityForResult(i, REQUEST_VALUE);
                mMyDialog.dismiss();
            }
        });
        mMyDialog = builder.show();
    }


    /**
     * Fills in the file count and total size of each listed entry off the main thread; an entry
     * that throws is logged and skipped, and the adapter is refreshed on the main thread when all
     * are done.
     */
    class LoadRemainData extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... voids) {
            if (directoryModelArrayList != null && directoryModelArrayList.size() > 0) {
                for (int i = 0; i < directoryModelArrayList.size(); ++i) {
                    try {
                        directoryModelArrayList.get(i).setHowmanyfiles(FileOperation.getfilescount(new File(directoryModelArrayList.get(i).getPath())));
                        directoryModelArrayList.get(i).setTotalSize(FileOperation.getFileFolderSize(new File(directoryModelArrayList.get(i).getPath())));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            fileAdapter.notifyDataSetChanged();
            super.onPostExecute(aVoid);
        }
    }

    /**
     * Runs one copy or move of every selected path off the main thread, updating the dialog
     * through runOnUiThread and publishProgress. It shares isstop, isfailed, progresscount and the
     * naming counters with the activity, so only one transfer should run at a time.
     */
    class TransferFile extends AsyncTask<String, String, String> {
        WeakReference<Activity> weakReference;

        public TransferFile(WeakReference<Activity> weakReference) {
            this.weakReference = weakReference;
        }

        /**
         * isstop is cleared here so a stop from an earlier transfer does not end this one before
         * it starts.
         */
        protected void onPreExecute() {
            super.onPreExecute();
            isstop = false;
            runOnUiThread(new Runnable() {
                public void run() {
                    dialog.show();
                }
            });
        }

        @Override
        protected String doInBackground(String... strings) {
            // Iterates the shared selection list directly; the copy branch clears it on the main
            // thread only after the loop has finished.
            Iterator<String> it = Constains.absolutepath.iterator();
            Log.d("absolutesize", "" + Constains.absolutepath.size());
            File source = null;
            // isstop is checked before each top-level item, so a stop skips the remaining
            // selection.
            while (it.hasNext() && !isstop) {
                String path = it.next();
                source = new File(path);
                if (destinationPath != null) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Uses the count of items finished before this one; with four selected
                            // items, the third shows 2 / 4 × 100 = 50 %.
                            double percent = (progresscount / Constains.absolutepath.size()) * 100;
                            folderprog.setProgress((int) percent);
                        }
                    });
                    // A single value updates only the folder label in onProgressUpdate.
                    publishProgress(source.getName());
                    // Below KitKat nothing is written, but progresscount still advances for each
                    // item.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        // Reset per top-level item so a failure marks only the item being
                        // processed, and the deletion check below only sees that item's result.
                        isfailed = false;
                        try {
                            if (!isstop) {
                                // SD root picks are written through DocumentFile into pickedDir;
                                // other picks become a java.io File of the same name under
                                // destinationPath, where transferProcess numbers the name if it
                                // already exists.
                                if (Utills.checkIfSDCardRoot(treeUri)) {//sdcard root pick true
                                    createDocument(source, pickedDir);
                                } else {//internal
                                    try {
                                        transferProcess(source, new File(destinationPath + File.separator + new File(path).getName()));
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        } finally {
                            // a stopped or failed transfer keeps its source
                            if (ismove && !isstop && !isfailed) {
                                try {
                                    deleteAllFolder(source);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }
                progresscount = progresscount + 1;
            }
            // source holds the last item taken from the list, and the view refresh uses its parent
            // folder. This relies on Constains.absolutepath not being empty, which getSdCardPath
            // checks before the picker opens.
            if (ismove) {
                File finalSource = source;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        String s = finalSource.getParentFile().getAbsolutePath();
                        Log.d("pathssss", s);
                        try {
                            fileAdapter.forMoveNotifyView(s);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            } else {
                // After a copy all ticks are cleared, the size label is reset and the selection
                // list is emptied, so the next selection starts fresh; after a move that refresh
                // is left to forMoveNotifyView.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        for (int i = 0; i < FileAdapter.directoryModelsArrayListFileterd.size(); ++i) {
                            FileAdapter.directoryModelsArrayListFileterd.get(i).setChecked(false);
                        }
                        filesize.setText("0");
                        Constains.absolutepath.clear();
                        fileAdapter.notifyDataSetChanged();
                    }
                });
            }
            return null;
        }


        @Override
        protected void onPostExecute(String s) {
            // Switches the dialog to its finished state: result text and Canel shown, stop and the
            // progress bars hidden. AsyncTask calls onCancelled instead of this after a stop, and
            // the stop button has already closed the dialog by then.
            super.onPostExecute(s);
            ((MainActivity) weakReference.get()).text.setVisibility(View.VISIBLE);
            ((MainActivity) weakReference.get()).stop.setVisibility(View.GONE);
            ((MainActivity) weakReference.get()).Canel.setVisibility(View.VISIBLE);
            ((MainActivity) weakReference.get()).progresslayout.setVisibility(View.INVISIBLE);
        }

        @Override
        protected void onProgressUpdate(String... values) {
            // The first value sets the folder label and is skipped when empty, the second sets the
            // file label; for example publishProgress("", "a.jpg") keeps the folder name and shows
            // a.jpg.
            super.onProgressUpdate(values);
            if (values.length > 0) {
                if (!values[0].isEmpty())
                    ((MainActivity) weakReference.get()).folder.setText(values[0]);
            }
            if (values.length > 1)
                ((MainActivity) weakReference.get()).file.setText(values[1]);
        }

        /**
         * Mirrors a file or folder tree into the DocumentFile destination: each folder is created
         * by name, then its children are handled recursively, and files go to createFileDocument.
         * A folder that cannot be listed sets isfailed and ends that branch. This path has no
         * numbered-name step of its own.
         */
        private void createDocument(File source, DocumentFile destinationDir) {
            if (!isstop) {
                if (source.isDirectory()) {
                    DocumentFile newDir = destinationDir.createDirectory(source.getName());
                    String[] childs = source.list();
                    if (childs == null) {
                        isfailed = true;
                        return;
                    }
                    for (String child : childs) {
                        File childFile = new File(source, child);
                        if (childFile.isDirectory()) {
                            createDocument(childFile, newDir);
                        } else {
                            createFileDocument(childFile, newDir);
                        }
                    }
                } else
                    createFileDocument(source, destinationDir);
            }
        }

        /**
         * Looks up the MIME type from the lowercased extension of the file URI; with no or unknown
         * extension MimeTypeMap returns null.
         */
        public String mimeType(Uri uri) {
            String extension = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
            return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase());
        }

        /**
         * Creates the document and streams the file into it in 16 KB chunks, updating the file bar
         * after each chunk. For a 40000-byte file the bar reads 40 %, 81 % and then 100 % after
         * the three reads. Any I/O error, including one on close, sets isfailed so a move keeps
         * the source; both streams are closed in finally.
         */
        public void createFileDocument(final File sourceLocation, DocumentFile documentFile) {
            OutputStream outStream = null;
            InputStream inStream = null;
            try {
                if (!isstop) {
                    inStream = new FileInputStream(sourceLocation);
                    DocumentFile newFile = documentFile.createFile(mimeType(Uri.fromFile(sourceLocation)), sourceLocation.getName());
                    outStream = getContentResolver().openOutputStream(newFile.getUri());
                    byte[] buffer = new byte[16384]; // Adjust if you want larger buffer
                    // An empty file ends the loop on its first read, before any division by size.
                    long progresssize = 0;
                    long size = sourceLocation.length();
                    Log.d("filename", sourceLocation.getPath());
                    int read;
                    while ((read = inStream.read(buffer)) != -1) {
                        progresssize = progresssize + read;
                        final long finalProgresssize = progresssize;
                        outStream.write(buffer, 0, read);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                fileprog.setProgress((int) ((finalProgresssize * 100) / size));
                            }
                        });
                        publishProgress("", sourceLocation.getName());
                    }
                    outStream.flush();
                }
            } catch (FileNotFoundException e) {
                isfailed = true;
                e.printStackTrace();
            } catch (IOException e) {
                isfailed = true;
                e.printStackTrace();
            } finally {
                try {
                    if (inStream != null) inStream.close();
                    if (outStream != null) outStream.close();
                } catch (IOException e) {
                    isfailed = true;
                    e.printStackTrace();
                }
            }
        }


        /**
         * Dispatches a folder to transferDirectory and a file to transferFile; IOException is
         * caught and logged here, so it never reaches the caller despite the throws clause.
         */
        public void transferProcess(File source, File destination) throws IOException {
            if (!isstop) {

                try {
                    if (source.isDirectory()) {
                        // directoryCount and directoryName are reset for every folder, including
                        // nested ones reached through transferDirectory. transferDirectory reads
                        // them before it descends.
                        directoryCount = 0;
                        String path = destination.getParentFile().getAbsolutePath();
                        directoryName = destination.getName();
                        transferDirectory(source, destination, path);
                    } else {
                        transferFile(source, destination);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * When the destination folder exists, tries path/name(1), path/name(2) and so on until a
         * free name is found, then creates it and copies each child through transferProcess. For
         * example, with Photos and Photos(1) already present, the copy goes into Photos(2). Unlike
         * file names, the folder suffix has no space before the bracket. A source that cannot be
         * listed sets isfailed and nothing is created.
         */
        private void transferDirectory(File source, File destination, String path) throws IOException {
            if (!isstop) {

                if (destination.exists()) {//for folder
                    directoryCount = directoryCount + 1;
                    String newpath = path + File.separator + directoryName + "(" + directoryCount + ")";
                    transferDirectory(source, new File(newpath), path);
                } else {
                    String[] files = source.list();
                    if (files == null) {
                        isfailed = true;
                        return;
                    }
                    destination.mkdir();

                    for (String file : files) {
                        transferProcess(new File(source, file), new File(destination, file));
                    }
                }
            }

        }

        /**
         * Resets the numbering counter and splits the name at its last dot before delegating to
         * sameFileCopy. For example, song.mp3 gives song and mp3, archive.tar.gz gives archive.tar
         * and gz, and README stays whole.
         */
        private void transferFile(File source, File destination) throws IOException {
            if (!isstop) {
                int position = destination.getName().lastIndexOf(".");
                String path = destination.getParentFile().getAbsolutePath();
                Log.d("filename", "" + destination);

                filecount = 0;
                tokens = destination.getName().split("\\.(?=[^\\.]+$)");
                sameFileCopy(source, destination, path);
            }
        }


        /**
         * Picks a free name by recursion: if song.mp3 exists it tries song (1).mp3, then song
         * (2).mp3, until one is absent. A name without a dot gets only the numbered suffix. It
         * then copies in 1 KB chunks with per-chunk progress, and any I/O error sets isfailed so a
         * move keeps the source.
         */
        void sameFileCopy(File source, File destination, String path) {
            if (destination.exists()) {//for files
                filecount = filecount + 1;
                String newPath = path + File.separator + tokens[0] + " (" + filecount + ")" + (tokens.length > 1 ? "." + tokens[1] : "");
                sameFileCopy(source, new File(newPath), path);
            } else {
                InputStream in = null;
                OutputStream out = null;
                try {
                    in = new FileInputStream(source);
                    out = new FileOutputStream(destination);

                    // Transfer bytes from in to out
                    byte[] buf = new byte[1024];
                    int len;
                    long progresssize = 0;
                    long size = source.length();
                    while ((len = in.read(buf)) != -1) {
                        progresssize = progresssize + len;
                        final long finalProgresssize = progresssize;
                        out.write(buf, 0, len);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                fileprog.setProgress((int) ((finalProgresssize * 100) / size));
                            }
                        });

                        publishProgress("", source.getName());
                    }
                    out.flush();

                } catch (FileNotFoundException e) {
                    isfailed = true;
                    e.printStackTrace();
                } catch (IOException e) {
                    isfailed = true;
                    e.printStackTrace();
                } finally {
                    try {
                        if (in != null) in.close();
                        if (out != null) out.close();
                    } catch (IOException e) {
                        isfailed = true;
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Deletes depth first, removing children before their folder, because File.delete fails on a
     * folder that still has entries. Delete results are not checked, and the caller in
     * doInBackground catches any exception thrown here.
     */
    private void deleteAllFolder(File dir) {//allfolder
        if (dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                if (new File(dir, children[i]).isDirectory()) {
                    deleteAllFolder(new File(dir, children[i]));
                } else {

                    new File(dir, children[i]).delete();
                }
            }
            dir.delete();
        } else {
            dir.delete();
        }

    }

    /**
     * Scans /storage for the first entry that Environment reports as removable and returns its
     * free bytes, or 0 when none is found. isExternalStorageRemovable throws for paths that are
     * not storage volumes, so each check is caught and logged.
     */
    long getExternalSdCardSize() {
        File sdcard = null;
        String rootPath = (new File("/storage")).getAbsolutePath();
        File file = new File(rootPath);
        String sdCardPath = "";
        if (file.exists()) {
            for (File volume : file.listFiles()) {
                if (volume.exists()) {
                    try {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && Environment.isExternalStorageRemovable(volume)) {
                            sdCardPath = volume.getAbsolutePath();
                            break;
                        }
                    } catch (Exception ex) {
                        Log.e("TAG", ex.toString());
                    }
                }
            }
        }
        if (!sdCardPath.isEmpty()) {
            sdcard = new File(sdCardPath);
            if (sdcard.exists()) {
                return getSystemSpaceInfo(getApplicationContext(), sdcard.getPath());
            } else
                return 0;
        } else
            return 0;
    }

    /**
     * Free space is block size times available blocks; for example 4096-byte blocks with 1,000,000
     * available give 4,096,000,000 bytes.
     */
    public static long getSystemSpaceInfo(Context context, String path) {
        StatFs stat = new StatFs(path);

        long blockSize = stat.getBlockSize();
        long availableBlocks = stat.getAvailableBlocks();
        return blockSize * availableBlocks;
    }

    /**
     * The search field filters the adapter on every keystroke and on submit; returning false
     * leaves the default SearchView handling in place.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.mainmenu, menu);
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        searchView.setMaxWidth(Integer.MAX_VALUE);
        SearchView.SearchAutoComplete searchTextView = searchView.findViewById(R.id.search_src_text);
        searchTextView.setHintTextColor(getResources().getColor(R.color.white));
        searchTextView.setTextColor(getResources().getColor(R.color.white));
        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            public boolean onClose() {
                return false;
            }
        });
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextSubmit(String query) {
                fileAdapter.getFilter().filter(query);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                fileAdapter.getFilter().filter(newText);
                return false;
            }


        });

        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

        }
        return super.onOptionsItemSelected(item);
    }

    DrawerLayout leftDrawer;

    /**
     * Each drawer row carries a case key, and a click switches on that key; only the feedback,
     * rate and share cases close the drawer afterwards.
     */
    private void setupDrawer() {
        leftDrawer = findViewById(R.id.drawer_layout);
        final RelativeLayout leftDrawerLayout = findViewById(R.id.leftDrawerLayout);
        ImageView leftDrawerIcon = findViewById(R.id.leftDrawerIcon);
        leftDrawerIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                leftDrawer.openDrawer(Gravity.START);
            }
        });

        final List<ObjectDrawerItem> dataList = new ArrayList<ObjectDrawerItem>();

        dataList.add(new ObjectDrawerItem("Feedback", R.drawable.feedback, "feedback"));
        dataList.add(new ObjectDrawerItem("Rate the app", R.drawable.rateapp, "rateapp"));
        dataList.add(new ObjectDrawerItem("Share with friends", R.drawable.share, "share"));
        dataList.add(new ObjectDrawerItem("Privacy Policy", R.drawable.privarcy, "privarcy"));
        dataList.add(new ObjectDrawerItem("Terms of Service", R.drawable.terms, "terms"));


        DrawerItemCustomAdapter drawerLeftCustomAdapter = new DrawerItemCustomAdapter(this, R.layout.listview_drawer_item_row, dataList);
        ListView upperLeftDrawerListView = findViewById(R.id.upperLeftDrawerList);

        upperLeftDrawerListView.setAdapter(drawerLeftCustomAdapter);
        upperLeftDrawerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                ObjectDrawerItem item = dataList.get(i);
                switch (item.getScase()) {
                    case "rateapp":
                        showDialog();
                        leftDrawer.closeDrawer(leftDrawerLayout);
                        break;
                    case "share":
                        shareapp();
                        leftDrawer.closeDrawer(leftDrawerLayout);
                        break;
                    case "feedback":
                        EmailUs("");
                        leftDrawer.closeDrawer(leftDrawerLayout);
                        break;
                    case "privarcy":
                        uriparse(DisclosurActivity1.strPrivacyUri);
                        break;
                    case "terms":

                        uriparse(DisclosurActivity1.strTermsUri);
                        break;


                }


            }
        });


    }

    /**
     * Shares a plain-text description with the store link built from this package name through a
     * chooser; any failure is only logged.
     */
    @SuppressLint("WrongConstant")
    public void shareapp() {
        try {
            Intent sharingIntent = new Intent(Intent.ACTION_SEND);
            sharingIntent.setType("text/plain");
            sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "FileToSd");
            sharingIntent.putExtra(Intent.EXTRA_TEXT, "FilestoSD - Easy Transfer Files to SD Card" + "Transfer your files, Videos, photos or download from your device to SD card\n" +
                    "- Move/Transfer your photos, videos, music, zip files, and all other downloads from your phone memory\n" +
                    "- Easy to search Files & folders\n" +
                    "- Transfer files & Folders to SD card\n" +
                    "- Tap (COPY TO or MOVE TO)" + "\n\n" + "https://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName());
            startActivity(Intent.createChooser(sharingIntent, "Share via"));
        } catch (Exception e) {
            Log.d("", e.toString());
        }
    }

    /**
     * Opens a mail composer with a subject naming the app and package, and with the device maker,
     * model and Android version appended to the message; failures are only logged.
     */
    public void EmailUs(String message) {
        try {
            String model = Build.MODEL;
            String manufacturer = Build.MANUFACTURER;
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("mailto:support@example.com"));
            intent.putExtra(Intent.EXTRA_SUBJECT, "Your Suggestion - " + getString(R.string.app_name) + "(" + getPackageName() + ")");
            intent.putExtra(Intent.EXTRA_TEXT, message + "\n\nDevice Manufacturer : " + manufacturer
                    + "\n" + "Device Model : " + model + "\nAndroid Version : " + Build.VERSION.RELEASE);
            startActivityForResult(intent, 9);
        } catch (Exception e) {
            Log.d("", e.toString());
        }
    }

    /**
     * The shownever preference is written only when the rating form is submitted; once set, a
     * toast is shown instead of the dialog.
     */
    private void showDialog() {
        final SharedPreferences sharedpreferences = getApplicationContext().getSharedPreferences("com.ixneno.filesto.sdcard", Context.MODE_PRIVATE);
        final RatingDialog ratingDialog = new RatingDialog.Builder(this)
                .session(1)
                .title(title)
                .threshold(4.0f)
                .icon(getResources().getDrawable(R.mipmap.ic_launcher))
                .titleTextColor(R.color.colorPrimaryDark)
                .negativeButtonText("Never")
                .positiveButtonTextColor(R.color.colorPrimary)
                .negativeButtonTextColor(R.color.colorPrimary)
                .formTitle("Submit Feedback")
                .formHint("Tell us where we can improve")
                .formSubmitText("Submit")
                .formCancelText("Cancel")
                .ratingBarColor(R.color.colorPrimary)
                .playstoreUrl(playStoreUrl)
                .onRatingBarFormSumbit(new RatingDialog.Builder.RatingDialogFormListener() {
                    @Override
                    public void onFormSubmitted(String feedback) {
                        EmailUs(feedback);
                        SharedPreferences.Editor editor = sharedpreferences.edit();
                        editor.putBoolean("shownever", true);
                        editor.commit();
                    }
                }).build();

        boolean shownever = sharedpreferences.getBoolean("shownever", false);
        if (shownever) {
            Toast.makeText(this, "Already Submitted", Toast.LENGTH_SHORT).show();
        } else
            ratingDialog.show();


    }


    /**
     * Opens the link in any app that can view it, in a separate document without history; when no
     * such app exists a toast is shown.
     */
    public void uriparse(String s) {
        Uri uri = Uri.parse(s);
        Intent showPrivacy = new Intent(Intent.ACTION_VIEW, uri);
        showPrivacy.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                Intent.FLAG_ACTIVITY_MULTIPLE_TASK |
                Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        try {
            startActivity(showPrivacy);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(getApplicationContext(), "No app found to open the link", Toast.LENGTH_SHORT).show();
        }
    }


}
