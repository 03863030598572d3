package com.elmezo.musicplayerplus.mediaControl;

import android.content.Context;
import android.provider.MediaStore;

import com.elmezo.musicplayerplus.model.Song;
import com.elmezo.musicplayerplus.util.Constants;

import java.util.ArrayList;

/**
 * The play queue and the current song, shared by every screen, and the last played song kept in
 * preferences.
 */
public class PlayQueue {
    public static ArrayList<Song> songs = new ArrayList<>();
    public static Song currentSong;

    public static ArrayList<Song> getQueue(Context context) {
        return songs;
    }

    public static void saveLastSongPath(Context context, String path) {
        context.getSharedPreferences(Constants.prefsName, Context.MODE_PRIVATE).edit()
                .putString(Constants.lastPlayedSongKey, path).apply();
    }

    /**
     * Looks the saved path up in the media store; null when nothing is saved or the file is no
     * longer listed. With no current song yet, the last song becomes the current one (not
     * playing), so the player bars can show it.
     */
    public static Song getLastSong(Context context) {
        String path = context.getSharedPreferences(Constants.prefsName, Context.MODE_PRIVATE)
                .getString(Constants.lastPlayedSongKey, null);
        if (path == null) return null;
        ArrayList<Song> found = SongLoader.queryMedia(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                "_data = ?", new String[]{path}, "_id");
        if (found.isEmpty()) return null;
        if (currentSong == null) currentSong = found.get(0);
        return found.get(0);
    }
}
