package com.elmezo.musicplayerplus.mediaControl;

import android.util.SparseArray;

import java.util.ArrayList;

/**
 * Hands playback events to the listeners registered for each event. Listeners may add or remove
 * themselves while an event is delivered.
 */
public class PlaybackNotifier {
    /** args: song, Boolean playing. */
    public static final int EVENT_PLAY_STATE = 1;
    /** args: song. */
    public static final int EVENT_SONG_CHANGED = 2;
    /** args: song. */
    public static final int EVENT_QUEUE_CHANGED = 3;
    /** args: the song that ended, Boolean moved on to the next song. */
    public static final int EVENT_SONG_END = 4;
    /** args: song, whose audioProgress and audioProgressSec are updated. */
    public static final int EVENT_PROGRESS = 5;
    public static final int EVENT_VOLUME = 6;
    /** args: song, Boolean favourite. */
    public static final int EVENT_FAVOURITE_CHANGED = 7;

    public interface Listener {
        void onEvent(int event, Object... args);

        void onUpdate(Object... args);
    }

    private static PlaybackNotifier instance;
    private final SparseArray<ArrayList<Listener>> listeners = new SparseArray<>();

    public static synchronized PlaybackNotifier getInstance() {
        if (instance == null) {
            instance = new PlaybackNotifier();
        }
        return instance;
    }

    public void addListener(Listener listener, int event) {
        ArrayList<Listener> list = listeners.get(event);
        if (list == null) {
            list = new ArrayList<>();
            listeners.put(event, list);
        }
        if (!list.contains(listener)) list.add(listener);
    }

    public void removeListener(Listener listener, int event) {
        ArrayList<Listener> list = listeners.get(event);
        if (list != null) list.remove(listener);
    }

    public void post(int event, Object... args) {
        ArrayList<Listener> list = listeners.get(event);
        if (list == null) return;
        for (Listener listener : new ArrayList<>(list)) {
            listener.onEvent(event, args);
        }
    }
}
