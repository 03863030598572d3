package com.elmezo.musicplayerplus.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.InputStream;

/**
 * One audio file as the media store or one of the stores describes it. duration is in
 * milliseconds; getDuration gives it in whole seconds.
 */
public class Song {
    private int id;
    private long albumId;
    private String title;
    private String artist;
    private String album;
    private String displayName;
    private String path;
    private String albumArt;

    public long duration;
    public long size;
    /**
     * Set by the controller while the song plays: the fraction played (0..1) and the seconds
     * played.
     */
    public float audioProgress;
    public int audioProgressSec;

    public Song(int id, long albumId, String title, String artist, String album, String displayName,
                long duration, String path, String albumArt, long size) {
        this.id = id;
        this.albumId = albumId;
        this.title = title;
        this.artist = artist;
        this.album = album;
        this.displayName = displayName;
        this.duration = duration;
        this.path = path;
        this.albumArt = albumArt;
        this.size = size;
    }

    public int getId() {
        return id;
    }

    public long getAlbumId() {
        return albumId;
    }

    public String getTitle() {
        return title;
    }

    public String getArtist() {
        return artist;
    }

    public String getAlbum() {
        return album;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getPath() {
        return path;
    }

    public String getDuration() {
        return String.valueOf(duration / 1000);
    }

    /**
     * The album art as stored: a content uri string or a file path, possibly empty.
     */
    public String getAlbumArt() {
        return albumArt;
    }

    /**
     * Decodes the album art, or returns null when the song has none or it cannot be read.
     */
    public Bitmap getAlbumArt(Context context) {
        if (albumArt == null || albumArt.isEmpty()) return null;
        if (!albumArt.startsWith("content://")) return BitmapFactory.decodeFile(albumArt);
        InputStream in = null;
        try {
            in = context.getContentResolver().openInputStream(Uri.parse(albumArt));
            return BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            return null;
        } finally {
            // A failure to close does not lose the decoded art.
            try {
                if (in != null) in.close();
            } catch (Exception ignored) {
            }
        }
    }
}
