/*
 * Each test starts from AppCase's fresh process, drives the app through Robolectric and checks a
 * stored count: the start count behind the rating dialog, PrefCounter's value in
 * SharedPreferences, and the MostPlayStore rows for plays.
 */
package com.elmezo.musicplayerplus;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;

import com.elmezo.musicplayerplus.database.MostPlayStore;
import com.elmezo.musicplayerplus.mediaControl.PlaybackController;
import com.elmezo.musicplayerplus.model.Song;
import com.elmezo.musicplayerplus.util.Prefs;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

import app.prefs.PrefCounter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The counters: the rating dialog's calls, PrefCounter, and the play counts of MostPlayStore.
 */
public class CountersTest extends AppCase {

    @Test
    public void ratingDialogShowsOnTheTwentyFifthStart() {
        // Each start of the main screen counts; 23 are counted already.
        for (int i = 1; i < 24; i++) Prefs.incrementRating(RuntimeEnvironment.getApplication());
        // The 24th start brings the count to 24, one short of showing the dialog.
        Robolectric.buildActivity(MainActivity.class).setup();
        assertNull(ShadowDialog.getLatestDialog());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Dialog rating = ShadowDialog.getLatestDialog();
        assertTrue(rating.isShowing());
        // Choosing yes closes the dialog and opens the store page for the app's package.
        rating.findViewById(R.id.yes).performClick();
        assertFalse(rating.isShowing());
        assertEquals("market://details?id=com.elmezo.musicplayerplus",
                shadowOf(activity).getNextStartedActivity().getDataString());
        // The count wraps to 0, so the next start shows nothing.
        Robolectric.buildActivity(MainActivity.class).setup();
        // The latest dialog is still the one from the 25th start, which proves the 26th start
        // showed none.
        assertEquals(rating, ShadowDialog.getLatestDialog());
    }

    @Test
    public void prefCounterWrapsAtItsLimit() {
        PrefCounter counter = new PrefCounter(Robolectric.buildActivity(AboutActivity.class).setup().get());
        counter.setPref(3);
        // The counter writes to the preferences file named after the package under the key count;
        // -1 marks a missing value.
        SharedPreferences stored = RuntimeEnvironment.getApplication()
                .getSharedPreferences("com.elmezo.musicplayerplus", Context.MODE_PRIVATE);
        // With a limit of 3 the stored count runs 1, 2, 3 and restarts at 1 on the fourth
        // increment.
        int[] expected = {1, 2, 3, 1};
        for (int count : expected) {
            counter.incrementCount();
            assertEquals(count, stored.getInt("count", -1));
        }
    }

    @Test
    public void eachStartCountsAPlay() {
        ArrayList<Song> songs = songs();
        PlaybackController player = PlaybackController.getInstance();
        // Three starts follow: the first song, the next, then the first again, so the first song
        // counts 2, the second 1, and only these two have rows.
        player.playSongs(songs, songs.get(0), 0, -1);
        player.playNext();
        player.playPrevious();
        try (Cursor counts = MostPlayStore.getInstance(RuntimeEnvironment.getApplication()).getMostPlayed()) {
            assertEquals(2, counts.getCount());
            while (counts.moveToNext()) {
                int id = counts.getInt(counts.getColumnIndex("_id"));
                assertEquals(id == songs.get(0).getId() ? 2 : 1, counts.getInt(counts.getColumnIndex("playcount")));
            }
        }
    }
}
