/*
 * Marks the first and fourth loaded songs as favourites, opens the favourites screen and expects
 * exactly those two titles. It then taps the first row's menu favourite button, which takes that
 * song off the list.
 */
package com.elmezo.musicplayerplus;

import android.support.v7.widget.RecyclerView;

import com.elmezo.musicplayerplus.mediaControl.PlaybackController;
import com.elmezo.musicplayerplus.model.Song;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

import static com.elmezo.musicplayerplus.Screens.menu;
import static com.elmezo.musicplayerplus.Screens.titles;
import static org.junit.Assert.assertEquals;

public class FavouritesActivityTest extends AppCase {

    @Test
    public void listsFavouritesAndRemovesOne() {
        List<Song> songs = songs();
        // The last argument 1 marks the song favourite; both calls go through the shared
        // controller before the screen opens.
        PlaybackController.getInstance().setFavourite(RuntimeEnvironment.getApplication(), songs.get(0), 1);
        PlaybackController.getInstance().setFavourite(RuntimeEnvironment.getApplication(), songs.get(3), 1);
        FavouritesActivity screen = Robolectric.buildActivity(FavouritesActivity.class).setup().get();
        RecyclerView list = screen.findViewById(R.id.songs_rv);
        assertEquals(Arrays.asList("Chirp", "Sunrise"), titles(screen, list));

        // On an already favourite row, addToFav removes it.
        menu(screen, list.getChildAt(0), R.id.addToFav);
        assertEquals(Arrays.asList("Sunrise"), titles(screen, list));
    }
}
