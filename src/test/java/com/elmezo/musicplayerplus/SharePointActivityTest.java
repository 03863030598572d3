/*
 * Stores songs 1 to 3 of the loaded list in SharePointStore. It then checks the share screen's
 * list and its share-all intent. It also uses the row menu's favourite and share-point buttons,
 * and removes all rows after a confirmation dialog. The list order is Daybreak, Sunrise, Low Hum,
 * not insertion order, and the shared streams must follow the list's order.
 */
package com.elmezo.musicplayerplus;

import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.elmezo.musicplayerplus.database.FavouritesStore;
import com.elmezo.musicplayerplus.database.SharePointStore;
import com.elmezo.musicplayerplus.model.Song;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import static com.elmezo.musicplayerplus.Screens.menu;
import static com.elmezo.musicplayerplus.Screens.titles;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SharePointActivityTest extends AppCase {

    @Test
    public void listsSharesAndRemoves() {
        List<Song> songs = songs();
        // subList(1, 4) takes indices 1, 2 and 3.
        for (Song song : songs.subList(1, 4)) {
            SharePointStore.getInstance(RuntimeEnvironment.getApplication()).addFavorite(song);
        }
        SharePointActivity screen = Robolectric.buildActivity(SharePointActivity.class).setup().get();
        RecyclerView list = screen.findViewById(R.id.songs_rv);
        assertEquals(Arrays.asList("Daybreak", "Sunrise", "Low Hum"), titles(screen, list));

        screen.findViewById(R.id.share).performClick();
        Intent send = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        // Stream order is songs 1, 3, 2, matching the rows.
        assertEquals(Arrays.asList(Uri.fromFile(new File(songs.get(1).getPath())),
                Uri.fromFile(new File(songs.get(3).getPath())), Uri.fromFile(new File(songs.get(2).getPath()))),
                send.getParcelableArrayListExtra(Intent.EXTRA_STREAM));

        // Its song menu adds to favourites (once stored as not favourite) and removes from the list.
        menu(screen, list.getChildAt(1), R.id.addToFav);
        // Row 1 is Sunrise, songs.get(3), which must now be in the favourites store.
        assertTrue(FavouritesStore.getInstance(screen).isFavourite(songs.get(3)));
        // The share_point button removes the song from this list.
        menu(screen, list.getChildAt(1), R.id.share_point);
        assertEquals(Arrays.asList("Daybreak", "Low Hum"), titles(screen, list));

        screen.findViewById(R.id.remove).performClick();
        // Tapping remove alone only opens the dialog; both rows stay until it is confirmed.
        assertEquals(2, titles(screen, list).size());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(Arrays.asList(), titles(screen, list));
        // With no rows left, the info view becomes visible.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.info).getVisibility());
    }
}
