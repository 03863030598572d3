/*
 * Runs each song-menu action on the songs tab's second row, Daybreak, and checks where its effect
 * lands. The effects go to a details dialog, a share intent, the favourites store, the play queue,
 * the share-point store, a ringtone dialog and the cutter screen. Opening the main screen has
 * already queued the songs in list order, so the row and queue entry 1 are the same song.
 */
package com.elmezo.musicplayerplus;

import android.content.Intent;
import android.database.Cursor;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.elmezo.musicplayerplus.adapter.TabsPagerAdapter;
import com.elmezo.musicplayerplus.database.FavouritesStore;
import com.elmezo.musicplayerplus.database.SharePointStore;
import com.elmezo.musicplayerplus.mediaControl.PlayQueue;
import com.elmezo.musicplayerplus.mediaControl.PlaybackController;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import static com.elmezo.musicplayerplus.Screens.menu;
import static com.elmezo.musicplayerplus.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The song menu, opened by a song row's more button in the main screen's songs tab.
 */
public class SongMenuTest extends AppCase {

    @Test
    public void songMenuActs() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The list is reached through the pager adapter's first fragment before show(main), and
        // its rows are read only after showing.
        RecyclerView list = ((TabsPagerAdapter) ((ViewPager) main.findViewById(R.id.pager)).getAdapter())
                .getItem(0).getView().findViewById(R.id.recycler);
        show(main);
        View row = list.getChildAt(1);
        assertEquals("Daybreak", text(row, R.id.songTitle));
        String path = music + "/first-light/daybreak.mp3";

        menu(main, row, R.id.details);
        View details = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // The five fields are joined with bars so one assertion reports them all; 1584 ms shows as
        // 0:01, whole seconds only.
        assertEquals("Daybreak|First Light|Ada Lane|0:01|" + path, text(details, R.id.title) + "|"
                + text(details, R.id.album) + "|" + text(details, R.id.artist) + "|"
                + text(details, R.id.duration) + "|" + text(details, R.id.path));

        menu(main, row, R.id.share);
        Intent send = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND + " audio/*", send.getAction() + " " + send.getType());
        assertTrue(send.getParcelableExtra(Intent.EXTRA_STREAM).toString().endsWith(path));

        menu(main, row, R.id.addToFav);
        assertTrue(FavouritesStore.getInstance(main).isFavourite(PlayQueue.songs.get(1)));

        // Add to list appends, so the new entry sits at the old size, here right after the
        // existing songs.
        int queued = PlayQueue.songs.size();
        menu(main, row, R.id.addToList);
        assertEquals(queued + 1, PlayQueue.songs.size());
        assertEquals(path, PlayQueue.songs.get(queued).getPath());

        menu(main, row, R.id.share_point);
        Cursor shared = SharePointStore.getInstance(main).getFavorites();
        assertTrue(shared.moveToNext());
        // Column 6 of the share-point cursor holds the song's path.
        assertEquals(path, shared.getString(6));
        shared.close();

        menu(main, row, R.id.setRing);
        // This menu item only asks: the dialog names the song and nothing is set.
        assertEquals("Do you want to set Daybreak as Ringtone",
                text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), android.R.id.message));

        // Playback is on before the cutter opens and off after, so opening the cutter pauses the
        // player. The cutter receives the path in the "song" extra.
        assertTrue(PlaybackController.getInstance().isPlaying());
        menu(main, row, R.id.mp3Cutter);
        Intent cutter = shadowOf(main).getNextStartedActivity();
        assertEquals(RingdroidEditActivity.class.getName(), cutter.getComponent().getClassName());
        assertEquals(path, cutter.getStringExtra("song"));
        assertFalse(PlaybackController.getInstance().isPlaying());
    }
}
