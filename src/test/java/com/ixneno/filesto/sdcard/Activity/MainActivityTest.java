package com.ixneno.filesto.sdcard.Activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixneno.filesto.sdcard.R;
import com.ixneno.filesto.sdcard.Utils.Constains;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    File root = new File(Constains.FILEPATH);

    @Before
    public void setUp() throws IOException {
        root.mkdirs();
        write(new File(root, "Music/song.mp3"), 3);
        write(new File(root, "notes.txt"), 5);
    }

    static void write(File file, int bytes) throws IOException {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[bytes]);
        }
    }

    static MainActivity start() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    static List<String> names(MainActivity activity) {
        RecyclerView list = activity.findViewById(R.id.lview1);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.name)).getText().toString());
        }
        Collections.sort(names);
        return names;
    }

    @Test
    public void startShowsTheRootListingAndTheDrawer() {
        MainActivity activity = start();
        assertEquals(List.of("Music", "notes.txt"), names(activity));
        assertEquals("0", activity.filesize.getText().toString());
        assertEquals(5, ((ListView) activity.findViewById(R.id.upperLeftDrawerList)).getAdapter().getCount());
    }
}
