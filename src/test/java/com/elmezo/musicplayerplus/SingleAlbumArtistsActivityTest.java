/*
 * Opens MainActivity's pager and reads the artists and albums tabs through the fragments of
 * TabsPagerAdapter. It checks each row's name and count line. It then taps an album and an artist
 * and builds SingleAlbumArtistsActivity from each started intent. playAll checks that screen's
 * heading and rows, taps play all, and requires the queue to equal the rows in order with the
 * first song playing.
 */
package com.elmezo.musicplayerplus;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;

import com.elmezo.musicplayerplus.adapter.TabsPagerAdapter;
import com.elmezo.musicplayerplus.mediaControl.PlayQueue;
import com.elmezo.musicplayerplus.mediaControl.PlaybackController;
import com.elmezo.musicplayerplus.mediaControl.SongLoader.SongSource;

import org.junit.Test;
import org.robolectric.Robolectric;

import static com.elmezo.musicplayerplus.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SingleAlbumArtistsActivityTest extends AppCase {

    /**
     * The albums and artists tabs list them with their counts, and a tap opens the album's
     * or artist's songs, whose play-all button plays them.
     */
    @Test
    public void albumAndArtistTabsOpenSongsThatPlayAll() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPager pager = main.findViewById(R.id.pager);
        // The pager is set to page 2 and shown before the tab fragments' lists are read.
        pager.setCurrentItem(2);
        show(main);
        // Page 1 holds artists, page 2 albums.
        RecyclerView artists = tab(pager, 1), albums = tab(pager, 2);
        assertEquals("Ada Lane", text(artists.getChildAt(0), R.id.songTitle));
        // The count line pluralises each part: "1 album | 2 songs" here, "2 albums | 2 songs"
        // below, and "- 1 song" for the one-song album.
        assertEquals("1 album | 2 songs", text(artists.getChildAt(0), R.id.songArtistName));
        assertEquals("Ben Ortiz", text(artists.getChildAt(1), R.id.songTitle));
        assertEquals("2 albums | 2 songs", text(artists.getChildAt(1), R.id.songArtistName));
        // Three albums; only rows 1 and 2 are checked.
        assertEquals(3, albums.getChildCount());
        assertEquals("First Light", text(albums.getChildAt(1), R.id.songTitle));
        assertEquals("Ada Lane - 2 songs", text(albums.getChildAt(1), R.id.songArtistName));
        assertEquals("Night Sounds", text(albums.getChildAt(2), R.id.songTitle));
        assertEquals("Ben Ortiz - 1 song", text(albums.getChildAt(2), R.id.songArtistName));

        albums.getChildAt(1).findViewById(R.id.item).performClick();
        Intent opened = shadowOf(main).getNextStartedActivity();
        // The -1 default makes a missing "tagfor" extra fail; the value must be the SongSource
        // ordinal.
        assertEquals(SongSource.Album.ordinal(), opened.getLongExtra("tagfor", -1));
        // First Light holds Daybreak and Sunrise, in that order.
        playAll(opened, "First Light", "Daybreak", "Sunrise");

        artists.getChildAt(1).findViewById(R.id.item).performClick();
        opened = shadowOf(main).getNextStartedActivity();
        assertEquals(SongSource.Artists.ordinal(), opened.getLongExtra("tagfor", -1));
        // The second artist's two albums give one song each, Chirp and Low Hum.
        playAll(opened, "Ben Ortiz", "Chirp", "Low Hum");
    }

    /**
     * Opens the songs screen as the tap asked, checks its list, taps play all and checks the
     * queue and the song playing.
     */
    private static void playAll(Intent opened, String name, String... titles) {
        SingleAlbumArtistsActivity screen = show(Robolectric.buildActivity(SingleAlbumArtistsActivity.class, opened)
                .setup().get());
        assertEquals(name, text(screen.getWindow().getDecorView(), R.id.albumName));
        RecyclerView list = screen.findViewById(R.id.songs_rv);
        // Every song of the album or artist must be a row.
        assertEquals(titles.length, list.getChildCount());
        screen.findViewById(R.id.playAll).performClick();
        assertEquals(titles.length, PlayQueue.songs.size());
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], text(list.getChildAt(i), R.id.songTitle));
            // Row and queue must hold the same title at each index.
            assertEquals(titles[i], PlayQueue.songs.get(i).getTitle());
        }
        // Play all starts from the first row.
        assertEquals(titles[0], PlaybackController.getInstance().getCurrentSong().getTitle());
        assertTrue(PlaybackController.getInstance().isPlaying());
    }

    private static RecyclerView tab(ViewPager pager, int index) {
        // The recycler is read from the view of the fragment getItem returns for that page index.
        return ((TabsPagerAdapter) pager.getAdapter()).getItem(index).getView().findViewById(R.id.recycler);
    }
}
