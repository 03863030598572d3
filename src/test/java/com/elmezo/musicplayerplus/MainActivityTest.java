/*
 * Runs the main screen against the songs Host serves from the music folder. It covers the songs
 * tab, a row tap, the player bar's pause and next, and a new start that restores the last song in
 * the bar without playing it. The second test restarts Host on an emptied folder. The screen then
 * loads no songs, and tapping play must leave no current song.
 */
package com.elmezo.musicplayerplus;

import android.Manifest;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageButton;

import java.io.File;

import com.elmezo.musicplayerplus.mediaControl.PlayQueue;
import com.elmezo.musicplayerplus.mediaControl.PlaybackController;

import com.elmezo.musicplayerplus.host.Host;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static com.elmezo.musicplayerplus.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainActivityTest extends AppCase {

    /**
     * The songs tab lists the device's songs, a tap plays the list from that song, the
     * player bar pauses and skips, and a new start of the app shows the last song in the bar.
     */
    @Test
    public void songsTabPlaysAndNewStartShowsLastSong() throws Exception {
        MainActivity main = show(Robolectric.buildActivity(MainActivity.class).setup().get());
        RecyclerView list = main.findViewById(R.id.recycler);
        String[] titles = {"Chirp", "Daybreak", "Low Hum", "Sunrise"};
        // Exactly four rows, in the order given.
        assertEquals(4, list.getChildCount());
        for (int i = 0; i < 4; i++) assertEquals(titles[i], text(list.getChildAt(i), R.id.songTitle));

        // The third row is Low Hum; the whole list of four goes into the queue, not only the
        // tapped song.
        list.getChildAt(2).findViewById(R.id.item).performClick();
        PlaybackController player = PlaybackController.getInstance();
        assertEquals("Low Hum", player.getCurrentSong().getTitle());
        assertTrue(player.isPlaying());
        assertEquals(4, PlayQueue.songs.size());
        assertEquals("Low Hum", text(main.getWindow().getDecorView(), R.id.main_song_title));

        main.findViewById(R.id.playPause).performClick();
        assertFalse(player.isPlaying());
        // After pause, the button's drawable must come from the play icon resource.
        assertEquals(R.drawable.ic_bt_play, shadowOf(((ImageButton) main.findViewById(R.id.playPause))
                .getDrawable()).getCreatedFromResId());
        // Next from Low Hum at index 2 gives Sunrise at index 3 and resumes playing although it
        // was paused.
        main.findViewById(R.id.playNext).performClick();
        assertEquals("Sunrise", player.getCurrentSong().getTitle());
        assertTrue(player.isPlaying());
        assertEquals("Sunrise", text(main.getWindow().getDecorView(), R.id.main_song_title));

        // The new start is one without the phone permission, which the user took back.
        newProcess();
        // Both the app permission and the telephony shadow's flag are denied, so the restart runs
        // without phone-state access.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE))
                .setReadPhoneStatePermission(false);
        MainActivity again = show(Robolectric.buildActivity(MainActivity.class).setup().get());
        assertEquals("Sunrise", text(again.getWindow().getDecorView(), R.id.main_song_title));
        // The bar shows the restored song's artist as well as its title.
        assertEquals("Ada Lane", text(again.getWindow().getDecorView(), R.id.main_song_artist));
        // Restored into the bar but paused until play is tapped.
        assertFalse(PlaybackController.getInstance().isPlaying());
        again.findViewById(R.id.playPause).performClick();
        assertTrue(PlaybackController.getInstance().isPlaying());
    }

    /**
     * A phone with no music: the main screen opens with an empty list, and play starts nothing.
     */
    @Test
    public void emptyLibraryPlaysNothing() throws Exception {
        Host.stop();
        // Only top-level files are deleted; the next line empties the first-light folder, whose
        // songs would otherwise remain.
        for (File f : music.listFiles()) if (f.isFile()) f.delete();
        for (File f : new File(music, "first-light").listFiles()) f.delete();
        Host.start(music);
        MainActivity main = show(Robolectric.buildActivity(MainActivity.class).setup().get());
        // The adapter count is checked, so an empty list passes regardless of layout.
        assertEquals(0, ((RecyclerView) main.findViewById(R.id.recycler)).getAdapter().getItemCount());
        main.findViewById(R.id.playPause).performClick();
        idle();
        // Play with an empty library must not set a current song.
        assertNull(PlaybackController.getInstance().getCurrentSong());
    }
}
