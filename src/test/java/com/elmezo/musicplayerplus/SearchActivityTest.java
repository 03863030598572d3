package com.elmezo.musicplayerplus;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.List;

import static com.elmezo.musicplayerplus.Screens.titles;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class SearchActivityTest extends AppCase {
    private ActivityController<SearchActivity> controller;
    private SearchActivity screen;
    private RecyclerView list;
    private EditText field;

    @Before
    public void open() {
        controller = Robolectric.buildActivity(SearchActivity.class).setup();
        screen = controller.get();
        list = screen.findViewById(R.id.songs_rv);
        field = screen.findViewById(R.id.search);
    }

    @Test
    public void typingFiltersAndClearingShowsAll() {
        assertEquals(Arrays.asList("Chirp", "Daybreak", "Low Hum", "Sunrise"), titles(screen, list));
        type("A");
        type("Ad");
        assertEquals(Arrays.asList("Daybreak", "Sunrise"), type("Ada"));
        // Back from another screen, the reloaded list still answers the text in the field.
        controller.pause().stop().restart().start().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("Daybreak", "Sunrise"), type(null));
        assertEquals(Arrays.asList(), type("Adam"));
        assertEquals(Arrays.asList("Chirp", "Daybreak", "Low Hum", "Sunrise"), type(""));
    }

    /**
     * A song matches when its title, artist or album holds the text, in any case; each search runs
     * over the whole list, not over the last result.
     */
    @Test
    public void filterRule() {
        assertEquals(Arrays.asList("Sunrise"), type("RISE"));
        assertEquals(Arrays.asList("Daybreak", "Sunrise"), type("first li"));
    }

    /**
     * Puts the text, if any, in the search field and returns the titles the list shows once the filter,
     * which runs on its own thread, has answered.
     */
    private List<String> type(String text) {
        if (text != null) field.setText(text);
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            if (looper != Looper.getMainLooper()) shadowOf(looper).idle();
        }
        return titles(screen, list);
    }
}
