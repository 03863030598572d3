// Stand-in for the device's media store (the "media" content provider), built from a folder of MP3 files.
package mediastore;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Lists each .mp3 file under the folder (sub-folders included) as a song: title, artist, album and
 * genre from its ID3v2 tag, else the file name and "&lt;unknown&gt;"; duration from its MPEG frames;
 * album art from a cover image beside it. Answers content://media/&lt;volume&gt;/audio/ media[/id],
 * albums[/id], artists[/id], genres[/id], genres/id/members, and opens albumart/&lt;album id&gt; and
 * media/&lt;id&gt;/albumart. Rows live in an in-memory SQLite database, so queries take the caller's
 * projection, selection and order as they are.
 */
public class FolderMediaProvider extends ContentProvider {
    public static final String UNKNOWN = "<unknown>";
    private static final String[] COVERS = {"cover.jpg", "cover.png", "folder.jpg", "folder.png", "albumart.jpg"};
    private static final int[] MPEG1_KBPS = {0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320};
    private static final int[] MPEG2_KBPS = {0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160};
    private static final int[] MPEG1_RATES = {44100, 48000, 32000};

    private static File folder;
    private SQLiteDatabase db;

    /**
     * The folder the next created provider lists; null lists nothing.
     */
    public static void setFolder(File musicFolder) {
        folder = musicFolder;
    }

    @Override
    public boolean onCreate() {
        // Rows live only in memory here and are rebuilt from the folder each time the provider is
        // created, while Android's media store keeps its database on disk between runs.
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY, _data TEXT, _display_name TEXT, _size INTEGER,"
                + " mime_type TEXT, title TEXT, title_key TEXT, artist TEXT, artist_id INTEGER, artist_key TEXT,"
                + " album TEXT, album_id INTEGER, album_key TEXT, album_art TEXT, genre TEXT, genre_id INTEGER,"
                + " duration INTEGER, date_added INTEGER, is_music INTEGER DEFAULT 1, is_ringtone INTEGER DEFAULT 0,"
                + " is_notification INTEGER DEFAULT 0, is_alarm INTEGER DEFAULT 0, is_podcast INTEGER DEFAULT 0)");
        db.execSQL("CREATE VIEW albums AS SELECT album_id AS _id, album_id, album, album_key, max(artist) AS artist,"
                + " max(artist_id) AS artist_id, count(*) AS numsongs, max(album_art) AS album_art"
                + " FROM audio WHERE is_music != 0 GROUP BY album_id");
        db.execSQL("CREATE VIEW artists AS SELECT artist_id AS _id, artist, artist_key,"
                + " count(DISTINCT album_id) AS number_of_albums, count(*) AS number_of_tracks"
                + " FROM audio WHERE is_music != 0 GROUP BY artist_id");
        db.execSQL("CREATE VIEW genres AS SELECT genre_id AS _id, genre AS name FROM audio"
                + " WHERE genre_id IS NOT NULL GROUP BY genre_id");
        db.execSQL("CREATE VIEW members AS SELECT *, _id AS audio_id FROM audio WHERE genre_id IS NOT NULL");
        if (folder != null) {
            for (File file : mp3Files(folder, new ArrayList<File>())) addRow(describe(file));
        }
        return true;
    }

    private static List<File> mp3Files(File dir, List<File> found) {
        File[] files = dir.listFiles();
        if (files == null) return found;
        Arrays.sort(files);
        for (File f : files) {
            if (f.isDirectory()) mp3Files(f, found);
            else if (f.getName().toLowerCase().endsWith(".mp3")) found.add(f);
        }
        return found;
    }

    /**
     * Table and row filter for a uri: {table, where, its argument}.
     */
    private static String[] route(Uri uri) {
        List<String> p = uri.getPathSegments();
        String id = p.size() > 3 ? p.get(3) : null;
        // Any volume name is accepted here, since the first path segment is never checked, while
        // Android's media provider rejects a volume it does not know.
        String kind = p.size() < 3 || !"audio".equals(p.get(1)) ? "" : p.get(2) + (p.size() > 4 ? "/" + p.get(4) : "");
        switch (kind) {
            case "media": return new String[]{"audio", id == null ? null : "_id = ?", id};
            case "albums": return new String[]{"albums", id == null ? null : "_id = ?", id};
            case "artists": return new String[]{"artists", id == null ? null : "_id = ?", id};
            case "genres": return new String[]{"genres", id == null ? null : "_id = ?", id};
            case "genres/members": return new String[]{"members", "genre_id = ?", id};
            default: throw new UnsupportedOperationException("Unknown uri " + uri);
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String[] r = route(uri);
        if (r[1] != null) {
            selection = selection == null ? r[1] : "(" + selection + ") AND " + r[1];
            selectionArgs = selectionArgs == null ? new String[]{r[2]} : append(selectionArgs, r[2]);
        }
        return db.query(r[0], projection, selection, selectionArgs, null, null, sortOrder,
                uri.getQueryParameter("limit"));
    }

    private static String[] append(String[] args, String arg) {
        String[] all = Arrays.copyOf(args, args.length + 1);
        all[args.length] = arg;
        return all;
    }

    /**
     * Adds a file as the media scanner would: what the file says, overridden by the given values.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        if (!"audio".equals(route(uri)[0]) || uri.getPathSegments().size() > 3) {
            throw new UnsupportedOperationException("Cannot insert into " + uri);
        }
        ContentValues row = describe(new File(values.getAsString(MediaStore.MediaColumns.DATA)));
        row.putAll(values);
        return ContentUris.withAppendedId(uri, addRow(row));
    }

    private long addRow(ContentValues v) {
        v.put("album_id", idFor("album_id", "album", v.getAsString("album")));
        v.put("artist_id", idFor("artist_id", "artist", v.getAsString("artist")));
        if (v.getAsString("genre") != null) v.put("genre_id", idFor("genre_id", "genre", v.getAsString("genre")));
        for (String key : new String[]{"title", "artist", "album"}) {
            v.put(key + "_key", MediaStore.Audio.keyFor(v.getAsString(key)));
        }
        v.put("date_added", System.currentTimeMillis() / 1000);
        return db.insert("audio", null, v);
    }

    /**
     * The id already given to this value of the column, else the next free one.
     */
    private long idFor(String idColumn, String column, String value) {
        return DatabaseUtils.longForQuery(db, "SELECT coalesce(max(CASE WHEN " + column + " = ? THEN " + idColumn
                + " END), max(" + idColumn + ") + 1, 1) FROM audio", new String[]{String.valueOf(value)});
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Updating throws in this stub, while Android's media provider changes the matching rows
        // and returns how many it changed.
        throw new UnsupportedOperationException("update " + uri);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Deleting throws in this stub, while Android's media provider removes the matching rows
        // and returns how many it removed.
        throw new UnsupportedOperationException("delete " + uri);
    }

    @Override
    public void shutdown() {
        db.close();
    }

    @Override
    public String getType(Uri uri) {
        // Every uri gets a null type in this stub, while Android's media provider returns a MIME
        // type for the audio uris it serves.
        return null;
    }

    /**
     * Album art: albumart/&lt;album id&gt; or media/&lt;song id&gt;/albumart, the cover image beside the song.
     */
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        List<String> p = uri.getPathSegments();
        boolean byAlbum = p.size() == 4 && "albumart".equals(p.get(2));
        boolean bySong = p.size() == 5 && "media".equals(p.get(2)) && "albumart".equals(p.get(4));
        if (byAlbum || bySong) {
            Cursor c = db.query("audio", new String[]{"album_art"}, (byAlbum ? "album_id" : "_id")
                    + " = ? AND album_art IS NOT NULL", new String[]{p.get(3)}, null, null, null);
            try {
                if (c.moveToFirst()) {
                    return ParcelFileDescriptor.open(new File(c.getString(0)), ParcelFileDescriptor.MODE_READ_ONLY);
                }
            } finally {
                c.close();
            }
        }
        throw new FileNotFoundException("No album art for " + uri);
    }

    /**
     * The media store's columns for one file, read from the file itself.
     */
    public static ContentValues describe(File file) {
        ContentValues v = new ContentValues();
        String name = file.getName();
        v.put("_data", file.getAbsolutePath());
        v.put("_display_name", name);
        v.put("_size", file.length());
        v.put("mime_type", "audio/mpeg");
        v.put("title", name.replaceFirst("(?i)\\.mp3$", ""));
        v.put("artist", UNKNOWN);
        v.put("album", UNKNOWN);
        for (String cover : COVERS) {
            File art = new File(file.getParentFile(), cover);
            if (art.isFile()) {
                v.put("album_art", art.getAbsolutePath());
                break;
            }
        }
        try {
            byte[] bytes = Files.readAllBytes(file.toPath());
            v.put("duration", durationMs(bytes, readTag(bytes, v)));
        } catch (IOException e) {
            v.put("duration", 0);
        }
        return v;
    }

    /**
     * Puts the tag's title, artist, album and genre into v; returns where the audio starts.
     */
    private static int readTag(byte[] b, ContentValues v) {
        if (b.length < 10 || b[0] != 'I' || b[1] != 'D' || b[2] != '3') return 0;
        int version = b[3];
        int flags = b[5];
        int start = 10 + syncsafe(b, 6);
        int end = Math.min(start, b.length);
        int pos = 10;
        if ((flags & 0x40) != 0) pos += version == 4 ? syncsafe(b, 10) : 4 + int32(b, 10);
        while (pos + 10 <= end && b[pos] != 0) {
            String id = new String(b, pos, 4, StandardCharsets.ISO_8859_1);
            int size = version == 4 ? syncsafe(b, pos + 4) : int32(b, pos + 4);
            pos += 10;
            if (size < 0 || pos + size > end) break;
            String column = id.equals("TIT2") ? "title" : id.equals("TPE1") ? "artist"
                    : id.equals("TALB") ? "album" : id.equals("TCON") ? "genre" : null;
            if (column != null && size > 1) {
                String text = text(b, pos, size);
                // A genre may start with its ID3v1 number, as in "(26)Ambient".
                if (column.equals("genre")) text = text.replaceFirst("^\\(\\d+\\)(?=.)", "");
                if (!text.isEmpty()) v.put(column, text);
            }
            pos += size;
        }
        return start + ((flags & 0x10) != 0 ? 10 : 0);
    }

    /**
     * A text frame's first value; its first byte names the encoding.
     */
    private static String text(byte[] b, int off, int len) {
        Charset cs = b[off] == 1 ? StandardCharsets.UTF_16 : b[off] == 2 ? StandardCharsets.UTF_16BE
                : b[off] == 3 ? StandardCharsets.UTF_8 : StandardCharsets.ISO_8859_1;
        String s = new String(b, off + 1, len - 1, cs);
        int nul = s.indexOf('\0');
        return (nul < 0 ? s : s.substring(0, nul)).trim();
    }

    /**
     * Sums the length of the MPEG audio layer III frames from pos on, skipping bytes that start none.
     */
    public static long durationMs(byte[] b, int pos) {
        double ms = 0;
        while (pos + 4 <= b.length) {
            int h = int32(b, pos);
            int version = (h >>> 19) & 3;
            int layer = (h >>> 17) & 3;
            int rateIndex = (h >>> 10) & 3;
            int bitrateIndex = (h >>> 12) & 15;
            if ((h >>> 21) != 0x7FF || version == 1 || layer != 1 || rateIndex == 3 || bitrateIndex == 0
                    || bitrateIndex == 15) {
                pos++;
                continue;
            }
            boolean mpeg1 = version == 3;
            // MPEG 2 halves the MPEG 1 sample rates, MPEG 2.5 quarters them.
            int rate = MPEG1_RATES[rateIndex] >> (mpeg1 ? 0 : version == 2 ? 1 : 2);
            int bitrate = (mpeg1 ? MPEG1_KBPS : MPEG2_KBPS)[bitrateIndex] * 1000;
            pos += (mpeg1 ? 144 : 72) * bitrate / rate + ((h >>> 9) & 1);
            ms += (mpeg1 ? 1152 : 576) * 1000.0 / rate;
        }
        return Math.round(ms);
    }

    private static int int32(byte[] b, int i) {
        return (b[i] & 0xFF) << 24 | (b[i + 1] & 0xFF) << 16 | (b[i + 2] & 0xFF) << 8 | (b[i + 3] & 0xFF);
    }

    private static int syncsafe(byte[] b, int i) {
        return (b[i] & 0x7F) << 21 | (b[i + 1] & 0x7F) << 14 | (b[i + 2] & 0x7F) << 7 | (b[i + 3] & 0x7F);
    }
}
