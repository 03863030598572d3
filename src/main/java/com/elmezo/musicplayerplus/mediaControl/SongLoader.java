package com.elmezo.musicplayerplus.mediaControl;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import com.elmezo.musicplayerplus.database.FavouritesStore;
import com.elmezo.musicplayerplus.database.SharePointStore;
import com.elmezo.musicplayerplus.model.Song;
import com.elmezo.musicplayerplus.util.Constants;
import com.elmezo.musicplayerplus.utils.CommonUtils;

import java.io.File;
import java.util.ArrayList;

/**
 * Reads song lists from the media store and the app's stores. The query runs inside load; the
 * result is always handed over later on the main thread, to the listener that was set when load
 * was called.
 */
public class SongLoader {

    /**
     * Ordinals travel as intent extras ("tagfor"), so the order must not change.
     */
    public enum SongSource {All, Favorite, SharePoint, Album, Artists, Genres}

    public interface SongsListener {
        void onSongsLoaded(ArrayList<Song> songs);
    }

    private static SongLoader instance;
    private static SongsListener songsListener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static synchronized SongLoader getInstance() {
        if (instance == null) {
            instance = new SongLoader();
        }
        return instance;
    }

    public static void setSongsListener(SongsListener listener) {
        songsListener = listener;
    }

    /**
     * id is the album, artist or genre id for those sources and is ignored by the others.
     */
    public void load(Context context, long id, SongSource source, String filter) {
        final SongsListener listener = songsListener;
        final ArrayList<Song> songs;
        String[] args = {String.valueOf(id)};
        Uri media = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        switch (source) {
            case Favorite:
                songs = readFavourites(FavouritesStore.getInstance(context).getFavourites());
                break;
            case SharePoint:
                songs = readSharePoint(SharePointStore.getInstance(context).getFavorites());
                break;
            case Album:
                songs = queryMedia(context, media, "album_id = ?", args, "_id");
                break;
            case Artists:
                songs = queryMedia(context, media, "artist_id = ?", args, "_id");
                break;
            case Genres:
                songs = queryMedia(context, MediaStore.Audio.Genres.Members.getContentUri("external", id),
                        null, null, MediaStore.Audio.Genres.Members.AUDIO_ID);
                break;
            default:
                songs = queryMedia(context, media, null, null, "_id");
                break;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onSongsLoaded(songs);
            }
        });
    }

    /**
     * Music in the media store at uri, sorted by title; idColumn names the song id column.
     */
    static ArrayList<Song> queryMedia(Context context, Uri uri, String selection, String[] args, String idColumn) {
        String[] projection = {idColumn, "title", "artist", "album", "album_id", "_display_name",
                "duration", "_data", "_size"};
        String where = MediaStore.Audio.Media.IS_MUSIC + " != 0" + (selection == null ? "" : " AND " + selection);
        Cursor c = CommonUtils.query(context, uri, projection, where, args, "title");
        ArrayList<Song> songs = new ArrayList<>();
        if (c == null) return songs;
        while (c.moveToNext()) {
            long albumId = c.getLong(4);
            songs.add(new Song(c.getInt(0), albumId, c.getString(1), c.getString(2), c.getString(3),
                    c.getString(5), c.getLong(6), c.getString(7), Constants.albumArtUri + albumId, c.getLong(8)));
        }
        c.close();
        return songs;
    }

    /**
     * Favourites columns: _id, album_id, artist, title, display_name, duration (seconds), path, ...
     */
    private static ArrayList<Song> readFavourites(Cursor c) {
        ArrayList<Song> songs = new ArrayList<>();
        if (c == null) return songs;
        while (c.moveToNext()) {
            long albumId = c.getLong(1);
            songs.add(new Song(c.getInt(0), albumId, c.getString(3), c.getString(2), "", c.getString(4),
                    Long.parseLong(c.getString(5)) * 1000, c.getString(6), Constants.albumArtUri + albumId, 0));
        }
        c.close();
        return songs;
    }

    /**
     * SharePointStore.addFavorite writes by position: _id, album_id, album art, title, artist,
     * album, path, duration, size, so the rows are read back in that order.
     */
    private static ArrayList<Song> readSharePoint(Cursor c) {
        ArrayList<Song> songs = new ArrayList<>();
        if (c == null) return songs;
        while (c.moveToNext()) {
            String path = c.getString(6);
            songs.add(new Song(c.getInt(0), c.getLong(1), c.getString(3), c.getString(4), c.getString(5),
                    new File(path).getName(), Long.parseLong(c.getString(7)), path, c.getString(2), c.getLong(8)));
        }
        c.close();
        return songs;
    }
}
