/*
 * Loads songs from each SongSource through SongLoader and checks titles and fields against the
 * test library. Each load gets its own Result as the static listener just before it starts. The
 * five later loads are all started before a single idle(). Each list arriving in its own Result
 * therefore shows that a load keeps the listener set when it began.
 */
package com.elmezo.musicplayerplus.mediaControl;

import android.content.Context;

import com.elmezo.musicplayerplus.AppCase;
import com.elmezo.musicplayerplus.database.SharePointStore;
import com.elmezo.musicplayerplus.mediaControl.SongLoader.SongSource;
import com.elmezo.musicplayerplus.model.Song;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;

public class SongLoaderTest extends AppCase {

    /**
     * Each source gives its songs, with the columns read into the right fields, and each result
     * reaches the listener that was set when its load began, though the next load set another.
     */
    @Test
    public void sources() {
        Context context = RuntimeEnvironment.getApplication();
        // get() idles first, so the songs have arrived before they are read.
        ArrayList<Song> all = load(context, SongSource.All, -1).get();
        assertEquals("[Chirp, Daybreak, Low Hum, Sunrise]", titles(all));
        Song daybreak = all.get(1), sunrise = all.get(3);
        // Daybreak has id 2, album 2, 1584 ms and 4960 bytes.
        assertSong(daybreak, 2, 2, "Daybreak", "Ada Lane", "First Light", "daybreak.mp3", 1584, 4960);
        assertEquals(new File(music, "first-light/daybreak.mp3").getAbsolutePath(), daybreak.getPath());
        // Album art is the media store's albumart URI followed by the album id.
        assertEquals("content://media/external/audio/albumart/2", daybreak.getAlbumArt());

        PlaybackController.getInstance().setFavourite(context, daybreak, 1);
        PlaybackController.getInstance().setFavourite(context, all.get(0), 1);
        // Chirp is marked and then cleared, so a flag of 0 removes it and only Daybreak stays a
        // favourite.
        PlaybackController.getInstance().setFavourite(context, all.get(0), 0);
        SharePointStore.getInstance(context).addFavorite(sunrise);

        Result favourites = load(context, SongSource.Favorite, -1);
        Result sharePoint = load(context, SongSource.SharePoint, -1);
        Result album = load(context, SongSource.Album, 2);
        Result artist = load(context, SongSource.Artists, 1);
        Result genre = load(context, SongSource.Genres, 2);
        // One idle delivers all five results, each to the Result passed to its own load call.
        idle();
        assertEquals("[Daybreak]", titles(favourites.songs));
        // Songs read back from favourites carry less: an empty album, 1000 ms and size 0, while
        // id, title, artist and path match.
        assertSong(favourites.songs.get(0), 2, 2, "Daybreak", "Ada Lane", "", "daybreak.mp3", 1000, 0);
        assertEquals(daybreak.getPath(), favourites.songs.get(0).getPath());
        assertEquals("[Sunrise]", titles(sharePoint.songs));
        // Songs read back from share point keep every field, album art included.
        assertSong(sharePoint.songs.get(0), 3, 2, "Sunrise", "Ada Lane", "First Light", "sunrise.mp3", 2088, 6435);
        assertEquals(sunrise.getPath(), sharePoint.songs.get(0).getPath());
        assertEquals(sunrise.getAlbumArt(), sharePoint.songs.get(0).getAlbumArt());
        assertEquals("[Daybreak, Sunrise]", titles(album.songs));
        assertEquals("[Chirp, Low Hum]", titles(artist.songs));
        assertEquals("[Low Hum]", titles(genre.songs));
        // Genre 2 holds Low Hum, whose id 4 matches the id in the full list.
        assertEquals(4, genre.songs.get(0).getId());
    }

    private static void assertSong(Song song, int id, long albumId, String title, String artist, String album,
                                   String displayName, long duration, long size) {
        assertEquals(id, song.getId());
        assertEquals(albumId, song.getAlbumId());
        assertEquals(title, song.getTitle());
        assertEquals(artist, song.getArtist());
        assertEquals(album, song.getAlbum());
        assertEquals(displayName, song.getDisplayName());
        assertEquals(duration, song.duration);
        assertEquals(size, song.size);
    }

    /**
     * Starts a load with a listener of its own; the songs arrive when the main looper runs.
     */
    private static Result load(Context context, SongSource source, long id) {
        Result result = new Result();
        // The listener is static, so it must be set right before its own load; setting it later
        // would not redirect a load already begun.
        SongLoader.setSongsListener(result);
        SongLoader.getInstance().load(context, id, source, "");
        return result;
    }

    private static String titles(ArrayList<Song> songs) {
        ArrayList<String> titles = new ArrayList<>();
        for (Song song : songs) titles.add(song.getTitle());
        return titles.toString();
    }

    /**
     * Keeps the last list handed to it; songs is null until the main looper has delivered a
     * result.
     */
    private static class Result implements SongLoader.SongsListener {
        ArrayList<Song> songs;

        @Override
        public void onSongsLoaded(ArrayList<Song> songs) {
            this.songs = songs;
        }

        /**
         * Idles before reading, so a call right after load sees the finished list.
         */
        ArrayList<Song> get() {
            idle();
            return songs;
        }
    }
}
