/*
 * Robolectric tests of MainActivity's main screen: startup and permission handling, folder
 * browsing and back navigation, background filling of counts and sizes, ticking rows, and the
 * search filter. Each test builds a small tree under the external storage root first and deletes
 * it afterwards; the static helpers are shared with the drawer and transfer tests. Rows are found
 * by reading the name text of the RecyclerView's laid-out children, so helpers see only attached
 * rows, and the main looper is advanced by hand through idle.
 */
package com.ixneno.filesto.sdcard.Activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.ixneno.filesto.sdcard.Adapter.FileAdapter;
import com.ixneno.filesto.sdcard.R;
import com.ixneno.filesto.sdcard.Utils.Constains;
import com.ixneno.filesto.sdcard.Utils.File_Size;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Constains.FILEPATH is fixed when Constains loads, so every test works in the same root
     * folder.
     */
    File root = new File(Constains.FILEPATH);

    @Before
    public void setUp() throws IOException {
        makeFiles(root);
    }

    /**
     * The listing's root: a folder Music holding files of 3 and 5 bytes, one of them nested, and a
     * file of 4 bytes; nothing selected.
     */
    static void makeFiles(File root) throws IOException {
        // Music therefore holds 2 files totalling 8 bytes, and ticking both root entries comes to
        // 4 + 8 = 12 bytes, the figures the tests assert.
        write(new File(root, "Music/a.mp3"), "abc");
        write(new File(root, "Music/Sub/b.mp3"), "bytes");
        write(new File(root, "notes.txt"), "four");
        // The selection is static, so it would otherwise carry over from an earlier test in the
        // same process.
        Constains.absolutepath.clear();
    }

    @After
    public void tearDown() {
        delete(root);
    }

    /**
     * Children go first because File.delete fails on a folder that still has entries.
     */
    static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }

    static void write(File file, String text) throws IOException {
        // Creates missing parent folders, e.g. Music and Music/Sub for b.mp3, before writing.
        file.getParentFile().mkdirs();
        Files.writeString(file.toPath(), text);
    }

    static MainActivity start() {
        Application app = RuntimeEnvironment.getApplication();
        // Granting before the activity is built lets startup list the root instead of asking for
        // permissions.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // setup runs the lifecycle to resumed; idle then runs posted work and the first layout so
        // rows exist as children.
        idle();
        return activity;
    }

    /**
     * Runs what the main thread has due, and the next frame's layout.
     */
    static void idle() {
        // Advances the paused main looper's clock by 20 ms, running each task due in that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // Polls up to 500 times, sleeping 10 ms and idling each time, so it waits about 5 seconds
        // at most; it returns without failing if done never holds, leaving the next assertion to
        // report it.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle();
        }
        idle();
    }

    static View row(MainActivity activity, String name) {
        RecyclerView list = activity.findViewById(R.id.lview1);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (text(list.getChildAt(i), R.id.name).equals(name)) {
                return list.getChildAt(i);
            }
        }
        // Listing the names present makes a missing row's failure readable.
        throw new AssertionError("no row " + name + " in " + names(activity));
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    static List<String> names(MainActivity activity) {
        RecyclerView list = activity.findViewById(R.id.lview1);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(text(list.getChildAt(i), R.id.name));
        }
        // Sorted so assertions do not depend on the order the listing shows rows in.
        Collections.sort(names);
        return names;
    }

    @Test
    public void startShowsTheRootListingAndTheDrawer() {
        MainActivity activity = start();
        assertEquals(List.of("Music", "notes.txt"), names(activity));
        // With nothing selected the size reads "0", the text File_Size gives for zero bytes.
        assertEquals("0", activity.filesize.getText().toString());
        assertEquals(5, ((ListView) activity.findViewById(R.id.upperLeftDrawerList)).getAdapter().getCount());
    }

    @Test
    public void permissionsAreAskedForUntilGranted() {
        String[] both = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // Built without granting, so startup must request both storage permissions and create no
        // adapter yet.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(activity);
        ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
        assertEquals(MainActivity.REQUEST, request.requestCode);
        assertArrayEquals(both, request.requestedPermissions);
        assertNull(activity.fileAdapter);

        int[] denied = {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED};
        ShadowPackageManager packageManager = shadowOf(activity.getPackageManager());
        // While a rationale may still be shown, a denial must lead to a new request.
        packageManager.setShouldShowRequestPermissionRationale(both[0], true);
        packageManager.setShouldShowRequestPermissionRationale(both[1], true);
        activity.onRequestPermissionsResult(MainActivity.REQUEST, both, denied);
        assertNotSame(request, request = shadow.getLastRequestedPermission());

        // Once no rationale is offered, a denial must not request again but show a dialog whose
        // positive button opens the app's settings page for a result.
        packageManager.setShouldShowRequestPermissionRationale(both[0], false);
        activity.onRequestPermissionsResult(MainActivity.REQUEST, both, denied);
        assertSame(request, shadow.getLastRequestedPermission());
        shadow.clearNextStartedActivities();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        ShadowActivity.IntentForResult settings = shadow.getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.intent.getAction());
        assertEquals("package:com.ixneno.filesto.sdcard", settings.intent.getDataString());
        assertEquals(MainActivity.REQUEST, settings.requestCode);

        // Coming back from settings without a result makes the activity ask once more; granting
        // then lists the root.
        shadow.receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        assertNotSame(request, shadow.getLastRequestedPermission());
        shadowOf(activity.getApplication()).grantPermissions(both);
        activity.onRequestPermissionsResult(MainActivity.REQUEST, both,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        idle();
        assertEquals(List.of("Music", "notes.txt"), names(activity));
    }

    @Test
    public void browsingOpensFoldersAndGoesBack() {
        MainActivity activity = start();
        View backlayout = activity.findViewById(R.id.backlayout);
        // Clicking the row runs FileAdapter's item click, which opens Music through
        // populateRecyclerViewValues.
        row(activity, "Music").performClick();
        idle();
        assertEquals(List.of("Sub", "a.mp3"), names(activity));
        assertEquals(new File(root, "Music").getPath(), activity.fullpath.getText().toString());
        assertEquals(View.VISIBLE, backlayout.getVisibility());

        activity.findViewById(R.id.back).performClick();
        idle();
        assertEquals(List.of("Music", "notes.txt"), names(activity));
        assertEquals(View.GONE, backlayout.getVisibility());

        // Back from a subfolder returns to the root; a second back at the root moves the task to
        // the background without finishing the activity.
        row(activity, "Music").performClick();
        activity.onBackPressed();
        idle();
        assertEquals(List.of("Music", "notes.txt"), names(activity));
        assertFalse(shadowOf(activity).isTaskMovedToBack());
        activity.onBackPressed();
        assertTrue(shadowOf(activity).isTaskMovedToBack());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void entryDetailsAreFilledInTheBackground() throws Exception {
        MainActivity activity = start();
        // 700 ms of main-thread time lets the activity start its background loading; get then
        // waits for that work before rows are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        activity.loadRemaindata.get();
        idle();
        View music = row(activity, "Music");
        // Music holds a.mp3 and the nested b.mp3, so the recursive count is 2 and the size 3 + 5 =
        // 8 bytes.
        assertEquals("2 files", text(music, R.id.count));
        assertEquals(File_Size.getFileSize(8), text(music, R.id.size));
        assertEquals(File_Size.getFileSize(4), text(row(activity, "notes.txt"), R.id.size));
    }

    @Test
    public void tickingRowsSelectsThemAndShowsTheirSize() {
        MainActivity activity = start();
        row(activity, "notes.txt").findViewById(R.id.check).performClick();
        idle();
        row(activity, "Music").findViewById(R.id.check).performClick();
        idle();
        // The selection keeps tick order, and the size reads 4 + 8 = 12 bytes.
        assertEquals(List.of(new File(root, "notes.txt").getPath(), new File(root, "Music").getPath()), Constains.absolutepath);
        assertEquals(File_Size.getFileSize(12), activity.filesize.getText().toString());

        // Unticking Music removes only its path, leaving 4 bytes and only notes.txt checked.
        row(activity, "Music").findViewById(R.id.check).performClick();
        idle();
        assertEquals(List.of(new File(root, "notes.txt").getPath()), Constains.absolutepath);
        assertEquals(File_Size.getFileSize(4), activity.filesize.getText().toString());
        assertTrue(((CheckBox) row(activity, "notes.txt").findViewById(R.id.check)).isChecked());
        assertFalse(((CheckBox) row(activity, "Music").findViewById(R.id.check)).isChecked());

        // Opening a folder clears the selection, so the shown size falls back to "0".
        row(activity, "Music").performClick();
        assertEquals(List.of(), Constains.absolutepath);
        assertEquals("0", activity.filesize.getText().toString());
    }

    @Test
    public void searchFiltersRowsByNameIgnoringCase() throws InterruptedException {
        MainActivity activity = start();
        // Taking the second name from the adapter keeps the test free of listing order; dropping
        // its first letter and upper-casing the rest checks substring and case-insensitive
        // matching.
        String second = FileAdapter.directoryModelsArrayListFileterd.get(1).getName();
        activity.searchView.setQuery(second.substring(1).toUpperCase(), false);
        // Filtering runs off the main thread, so the test polls until the filtered list holds the
        // single match.
        idleUntil(() -> FileAdapter.directoryModelsArrayListFileterd.size() == 1);
        assertEquals(List.of(second), names(activity));

        // Ticking inside the search result selects the matching entry, since positions index the
        // filtered list.
        row(activity, second).findViewById(R.id.check).performClick();
        assertEquals(List.of(new File(root, second).getPath()), Constains.absolutepath);

        // An empty query matches every name and restores both rows.
        activity.searchView.setQuery("", false);
        idleUntil(() -> FileAdapter.directoryModelsArrayListFileterd.size() == 2);
        assertEquals(List.of("Music", "notes.txt"), names(activity));
    }
}
