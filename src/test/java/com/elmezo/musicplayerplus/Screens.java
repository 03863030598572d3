package com.elmezo.musicplayerplus;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import static com.elmezo.musicplayerplus.AppCase.idle;


/**
 * What the tests of the list screens read from them: the rows a list shows.
 */
final class Screens {
    private Screens() {
    }

    /**
     * The titles of the rows the list shows (none while it is hidden).
     */
    static List<String> titles(Activity activity, RecyclerView list) {
        AppCase.show(activity);
        List<String> titles = new ArrayList<>();
        for (int i = 0; list.getVisibility() == View.VISIBLE && i < list.getChildCount(); i++) {
            titles.add(text(list.getChildAt(i), R.id.songTitle));
        }
        return titles;
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * Opens the song menu of a row with its more button and taps one of the menu's buttons.
     */
    static void menu(Activity activity, View row, int button) {
        row.findViewById(R.id.li_ib_more).performClick();
        idle();
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The menu is the last view put over the screen's content.
        content.getChildAt(content.getChildCount() - 1).findViewById(button).performClick();
        idle();
    }
}
