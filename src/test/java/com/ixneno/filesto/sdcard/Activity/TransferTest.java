/*
 * Robolectric tests of copying and moving ticked entries: each test ticks rows, clicks the copy or
 * move card, answers the folder picker with an external-storage tree URI and waits for the
 * activity's transfer task. Destinations are a Dest folder on the primary storage or the root of a
 * second volume, served by an ExternalStorageProvider over a card folder beside the storage root.
 * Overridden openDocument methods make card writes fail or hold the worker at its first file, and
 * ShadowStatFs decides whether the primary storage reports free space.
 */
package com.ixneno.filesto.sdcard.Activity;

import static com.ixneno.filesto.sdcard.Activity.MainActivityTest.delete;
import static com.ixneno.filesto.sdcard.Activity.MainActivityTest.idle;
import static com.ixneno.filesto.sdcard.Activity.MainActivityTest.makeFiles;
import static com.ixneno.filesto.sdcard.Activity.MainActivityTest.names;
import static com.ixneno.filesto.sdcard.Activity.MainActivityTest.row;
import static com.ixneno.filesto.sdcard.Activity.MainActivityTest.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.os.CancellationSignal;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;
import android.view.View;

import com.android.externalstorage.ExternalStorageProvider;
import com.ixneno.filesto.sdcard.R;
import com.ixneno.filesto.sdcard.Utils.Constains;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ContentProviderController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class TransferTest {
    /**
     * Tree URIs are built under this authority so the activity's resolver reaches the provider
     * created in register.
     */
    static final String AUTHORITY = "com.android.externalstorage.documents";
    File root = new File(Constains.FILEPATH);
    File dest = new File(root, "Dest");
    /**
     * A sibling of the storage root, so files written to the card do not show in the root listing.
     */
    File card = new File(root.getParentFile(), "card");

    @Before
    public void setUp() throws IOException {
        makeFiles(root);
        dest.mkdirs();
        card.mkdirs();
        // Reports the primary storage with every block free and available, so transfers there are
        // not refused for space.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 1000, 1000);
    }

    @After
    public void tearDown() {
        delete(root);
        delete(card);
    }

    /**
     * Registers the stand-in for the device's external-storage documents provider, as Android
     * would from its manifest.
     */
    static void register(ExternalStorageProvider provider) {
        ProviderInfo info = new ProviderInfo();
        info.authority = AUTHORITY;
        info.exported = true;
        info.grantUriPermissions = true;
        info.readPermission = info.writePermission = Manifest.permission.MANAGE_DOCUMENTS;
        // Creating through the controller attaches the info, so the provider can be found by its
        // authority.
        ContentProviderController.of(provider).create(info);
    }

    static String read(File file) throws IOException {
        return Files.readString(file.toPath());
    }

    static void tick(MainActivity activity, String... names) {
        for (String name : names) {
            row(activity, name).findViewById(R.id.check).performClick();
            idle();
        }
    }

    /**
     * Clicks the COPY or MOVE card and answers the folder picker with the tree of documentId.
     */
    static void pick(MainActivity activity, int card, String documentId) {
        activity.findViewById(card).performClick();
        // The card click must start ACTION_OPEN_DOCUMENT_TREE for a result under
        // Constains.SD_CARD_CODE.
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, picker.intent.getAction());
        assertEquals(Constains.SD_CARD_CODE, picker.requestCode);
        // Delivers the picked tree to the activity as an OK result, which is what sets the
        // transfer going.
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().setData(DocumentsContract.buildTreeDocumentUri(AUTHORITY, documentId)));
    }

    static void transfer(MainActivity activity, int card, String documentId) throws Exception {
        pick(activity, card, documentId);
        // Waits up to 10 seconds for the worker, then idles so results posted to the main thread
        // run.
        activity.transferFile.get(10, TimeUnit.SECONDS);
        idle();
    }

    /**
     * The ticked notes.txt and Music, with its nested file, stand in the folder with the same bytes.
     */
    static void assertTransferred(File to) throws IOException {
        assertEquals("four", read(new File(to, "notes.txt")));
        assertEquals("abc", read(new File(to, "Music/a.mp3")));
        assertEquals("bytes", read(new File(to, "Music/Sub/b.mp3")));
    }

    @Test
    public void copyIntoAFolderKeepsSourcesAndNumbersClashes() throws Exception {
        MainActivity activity = start();
        tick(activity, "notes.txt", "Music");
        // primary:Dest resolves to the Dest folder under the storage root.
        transfer(activity, R.id.copyfile, "primary:Dest");
        assertTransferred(dest);
        assertTrue(new File(root, "Music/Sub/b.mp3").exists());
        assertEquals(View.VISIBLE, activity.text.getVisibility());
        assertEquals(View.VISIBLE, activity.Canel.getVisibility());
        assertEquals(View.GONE, activity.stop.getVisibility());
        // After a transfer the selection and its shown size are reset.
        assertEquals(List.of(), Constains.absolutepath);
        assertEquals("0", activity.filesize.getText().toString());

        // Copying the same entries again must not overwrite: a file gains " (1)" before its
        // extension and a folder gains "(1)" directly, giving notes (1).txt and Music(1).
        tick(activity, "notes.txt", "Music");
        transfer(activity, R.id.copyfile, "primary:Dest");
        assertEquals("four", read(new File(dest, "notes (1).txt")));
        assertEquals("bytes", read(new File(dest, "Music(1)/Sub/b.mp3")));
    }

    @Test
    public void moveDeletesSourcesAndReloadsTheirFolder() throws Exception {
        MainActivity activity = start();
        tick(activity, "notes.txt", "Music");
        transfer(activity, R.id.movefile, "primary:Dest");
        assertTransferred(dest);
        assertFalse(new File(root, "notes.txt").exists());
        assertFalse(new File(root, "Music").exists());
        // With both sources moved, reloading the root leaves only Dest.
        assertEquals(List.of("Dest"), names(activity));
        assertEquals(List.of(), Constains.absolutepath);
        assertEquals("0", activity.filesize.getText().toString());
    }

    @Test
    public void moveToAnSdCardRootWritesThroughTheDocumentsProvider() throws Exception {
        register(new ExternalStorageProvider(card));
        MainActivity activity = start();
        // Sets availableSdcardSpace directly to 1 << 20, which is 1,048,576, ahead of the card
        // transfer.
        activity.availableSdcardSpace = 1 << 20;

        tick(activity, "notes.txt", "Music");
        // 1234-5678: names the root of a non-primary volume, so the move goes through the
        // documents provider.
        transfer(activity, R.id.movefile, "1234-5678:");
        assertTransferred(card);
        // A completed transfer leaves the progress bar at 100.
        assertEquals(100, activity.fileprog.getProgress());
        assertFalse(new File(root, "Music").exists());
    }

    @Test
    public void moveToAFullCardKeepsSources() throws Exception {
        // Every write to the card fails, as on a full volume.
        register(new ExternalStorageProvider(card) {
            @Override
            public ParcelFileDescriptor openDocument(String documentId, String mode, CancellationSignal signal)
                    throws FileNotFoundException {
                return ParcelFileDescriptor.open(new File("/dev/full"), ParcelFileDescriptor.parseMode(mode));
            }
        });
        MainActivity activity = start();
        activity.availableSdcardSpace = 1 << 20;
        tick(activity, "notes.txt", "Music");
        transfer(activity, R.id.movefile, "1234-5678:");
        // With every write failing, the move keeps each source, nested file included.
        assertTrue(new File(root, "notes.txt").exists());
        assertTrue(new File(root, "Music/Sub/b.mp3").exists());
    }

    @Test
    public void transfersAreRefusedWithoutSelectionOrSpace() {
        // Zero free and available blocks make the primary storage report no space.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 0, 0);
        MainActivity activity = start();
        // With nothing ticked the copy card only shows a toast and starts no picker.
        activity.findViewById(R.id.copyfile).performClick();
        assertEquals("no file selected", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivityForResult());

        tick(activity, "notes.txt");
        pick(activity, R.id.movefile, "primary:Dest");
        assertEquals(activity.getString(R.string.nospace), ShadowToast.getTextOfLatestToast());
        // The space check ends the move before any transfer task is created, so the field stays
        // null and the source remains.
        assertNull(activity.transferFile);
        assertTrue(new File(root, "notes.txt").exists());
    }

    @Test
    public void stopEndsTheTransferAtTheNextItemAndKeepsSources() throws Exception {
        // The card holds the worker in its first file until the test has pressed stop.
        CountDownLatch writing = new CountDownLatch(1);
        // The provider blocks on this semaphore until the test has pressed stop; the latch tells
        // the test the worker has reached its first write.
        Semaphore stopped = new Semaphore(0);
        register(new ExternalStorageProvider(card) {
            @Override
            public ParcelFileDescriptor openDocument(String documentId, String mode, CancellationSignal signal)
                    throws FileNotFoundException {
                writing.countDown();
                stopped.acquireUninterruptibly();
                return super.openDocument(documentId, mode, signal);
            }
        });
        ExecutorService worker = Executors.newSingleThreadExecutor();
        // Running the task on this single thread lets the test wait for it through
        // awaitTermination.
        ShadowPausedAsyncTask.overrideExecutor(worker);
        MainActivity activity = start();
        activity.availableSdcardSpace = 1 << 20;
        tick(activity, "notes.txt", "Music");
        pick(activity, R.id.movefile, "1234-5678:");

        // Stop is pressed only once the worker is inside its first card file, notes.txt, which was
        // ticked first.
        assertTrue(writing.await(10, TimeUnit.SECONDS));
        activity.stop.performClick();
        // Releasing lets notes.txt finish; the stop request then ends the transfer before Music.
        stopped.release();
        worker.shutdown();
        assertTrue(worker.awaitTermination(10, TimeUnit.SECONDS));
        idle();

        // The progress dialog is closed, only the file in progress reached the card, and neither
        // source was deleted.
        assertFalse(activity.dialog.isShowing());
        assertEquals("four", read(new File(card, "notes.txt")));
        assertFalse(new File(card, "Music").exists());
        assertTrue(new File(root, "notes.txt").exists());
        assertTrue(new File(root, "Music/Sub/b.mp3").exists());
    }
}
