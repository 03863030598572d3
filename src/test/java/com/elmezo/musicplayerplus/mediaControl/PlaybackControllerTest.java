package com.elmezo.musicplayerplus.mediaControl;

import android.os.Looper;

import com.elmezo.musicplayerplus.AppCase;
import com.elmezo.musicplayerplus.model.Song;

import org.junit.Test;

import java.time.Duration;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

public class PlaybackControllerTest extends AppCase {

    /**
     * At a song's end: repeat all (0) moves on and wraps after the last song, off (1) moves on
     * but stops after the last, repeat one (2) plays the song again.
     */
    @Test
    public void repeatModesAtSongEnd() {
        ArrayList<Song> songs = songs();
        // Chirp 1080 ms, Daybreak 1584 ms, Low Hum 3096 ms, Sunrise 2088 ms.
        assertEquals("Sunrise then Chirp", playToEnd(songs, 0, 3, 2100));
        assertEquals("Daybreak then Low Hum", playToEnd(songs, 1, 1, 1600));
        assertEquals("Sunrise then nothing", playToEnd(songs, 1, 3, 2100));
        assertEquals("Daybreak then Daybreak", playToEnd(songs, 2, 1, 1600));
    }

    /**
     * A song added to the queue again plays in its turn: previous, next and a song's end go on
     * from the queue position being played, not from the song's first entry.
     */
    @Test
    public void songQueuedTwicePlaysInItsTurn() {
        ArrayList<Song> songs = songs();
        PlaybackController player = PlaybackController.getInstance();
        player.repeatMode = 1;
        player.playSongs(songs, songs.get(3), SongLoader.SongSource.All.ordinal(), -1);
        PlayQueue.songs.add(songs.get(1));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        assertEquals(4, player.getCurrentIndex());
        player.playPrevious();
        assertEquals("Sunrise", player.getCurrentSong().getTitle());
        player.playNext();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        assertFalse(player.isPlaying());
    }

    /**
     * Plays the song at index in that repeat mode, lets it run out, and tells what plays next.
     */
    private static String playToEnd(ArrayList<Song> songs, int mode, int index, long millis) {
        PlaybackController player = PlaybackController.getInstance();
        player.repeatMode = mode;
        player.playSongs(songs, songs.get(index), SongLoader.SongSource.All.ordinal(), -1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        return songs.get(index).getTitle() + " then "
                + (player.isPlaying() ? player.getCurrentSong().getTitle() : "nothing");
    }
}
