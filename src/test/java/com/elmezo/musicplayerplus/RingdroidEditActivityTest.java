package com.elmezo.musicplayerplus;

import android.content.Intent;
import android.database.Cursor;
import android.provider.MediaStore;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.elmezo.musicplayerplus.util.Prefs;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The MP3 cutter, from the drawer's list of songs to the saved part; and its cut at frame boundaries.
 * The sample songs are MPEG2 layer III at 24 kbit/s and 16 kHz: frames of 108 bytes and 36 ms.
 */
public class RingdroidEditActivityTest extends AppCase {

    @Test
    public void listOpensCutterThatSavesTheChosenPart() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.menu_mp3_cutter, 0);
        AllSongsActivity list = Robolectric.buildActivity(AllSongsActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        idle();
        RecyclerView songs = list.findViewById(R.id.songs_rv);
        songs.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        songs.layout(0, 0, 1080, 1920);
        songs.getChildAt(0).findViewById(R.id.item).performClick();
        Intent open = shadowOf(list).getNextStartedActivity();
        File song = new File(music, "chirp.mp3");
        assertEquals(song.getPath(), open.getStringExtra("song"));

        RingdroidEditActivity cutter = Robolectric.buildActivity(RingdroidEditActivity.class, open).setup().get();
        EditText start = cutter.findViewById(R.id.ringdroid_start), end = cutter.findViewById(R.id.ringdroid_end);
        assertEquals("1", end.getText().toString());
        File cut = new File(music, "chirp_cut.mp3");
        start.setText("0.8");
        end.setText("0.2");
        cutter.findViewById(R.id.ringdroid_save).performClick();
        assertEquals("The end must be after the start", ShadowToast.getTextOfLatestToast());
        assertFalse(cut.exists());
        assertFalse(Prefs.isMp3Cutter(cutter));

        // Frames 6 to 22 start within [0.2 s, 0.8 s): 17 frames, 612 ms.
        start.setText("0.2");
        end.setText("0.8");
        cutter.findViewById(R.id.ringdroid_save).performClick();
        byte[] all = Files.readAllBytes(song.toPath());
        assertArrayEquals(Arrays.copyOfRange(all, 173 + 6 * 108, 173 + 23 * 108), Files.readAllBytes(cut.toPath()));
        try (Cursor row = cutter.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{"duration"}, "_data = ?", new String[]{cut.getAbsolutePath()}, null)) {
            assertTrue(row.moveToFirst());
            assertEquals(612, row.getLong(0), 1);
        }
        assertTrue(Prefs.isMp3Cutter(cutter));

        // A second cut, from 0: frames 0 to 22 in a file of its own; the first cut stays.
        start.setText("0");
        cutter.findViewById(R.id.ringdroid_save).performClick();
        assertEquals(17 * 108, cut.length());
        assertEquals(23 * 108, new File(music, "chirp_cut2.mp3").length());
    }

    /**
     * The list opened with nothing current (as its home-screen shortcut does) still opens the cutter.
     */
    @Test
    public void listWithNothingPlayingOpensCutter() {
        AllSongsActivity list = show(Robolectric.buildActivity(AllSongsActivity.class).setup().get());
        ((RecyclerView) list.findViewById(R.id.songs_rv)).getChildAt(0).findViewById(R.id.item).performClick();
        assertEquals(RingdroidEditActivity.class.getName(),
                shadowOf(list).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void cutTakesWholeFramesAfterTheTag() throws Exception {
        File in = new File(music, "low-hum.mp3"), out = temp.newFile("cut.mp3");
        byte[] all = Files.readAllBytes(in.toPath());
        int audio = 162;  // the ID3 tag's 10-byte header and 152 bytes
        double length = RingdroidEditActivity.seconds(in);
        assertEquals(86 * 0.036, length, 1e-9);

        // From the start to the song's length: every frame, and nothing of the tag.
        assertEquals(86, RingdroidEditActivity.cutMp3(in, out, 0, length));
        assertArrayEquals(Arrays.copyOfRange(all, audio, all.length), Files.readAllBytes(out.toPath()));
        // Past the end: no frame.
        assertEquals(0, RingdroidEditActivity.cutMp3(in, out, length, length + 1));
        assertEquals(0, out.length());
    }
}
