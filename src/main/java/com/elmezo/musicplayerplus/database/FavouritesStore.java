/*
 * Reads and writes favourite songs in the Favourites table through the database handle of the
 * application's DatabaseHelper. A song counts as a favourite when its row has isfavorite = 1.
 * Saving with another status keeps the row but hides it from getFavourites and isFavourite. Access
 * normally goes through getInstance, though the constructor is public; every instance shares the
 * static helper taken from AppController. Each method fetches the handle with getDatabase before
 * use, so AppController must have opened the helper first.
 */
package com.elmezo.musicplayerplus.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.elmezo.musicplayerplus.application.AppController;
import com.elmezo.musicplayerplus.model.Song;

public class FavouritesStore {
    private static FavouritesStore instance;
    public Context context;
    private static DatabaseHelper dbHelper = null;
    private  SQLiteDatabase database;

    public static synchronized FavouritesStore getInstance(
            Context argContext) {
        if (instance == null) {
            instance = new FavouritesStore(argContext);
        }
        return instance;
    }

    public  FavouritesStore(Context argContext) {
        context = argContext;
        // The helper is copied from the application once. If AppController had not set it yet, it
        // stays null and is tried again on the next construction.
        if (dbHelper == null) {
            AppController app = (AppController) context
                    .getApplicationContext();
            dbHelper = app.dbHelper;
        }
    }

    private  void closeCursor(Cursor cursor) {
        if (cursor != null) {
            cursor.close();
        }
    }

    /**
     * Returns an open cursor that the caller must close, or null if the query fails.
     */
    public  Cursor getFavourites() {
        Cursor cursor = null;
        try {
            String sql = "Select * from Favourites where isfavorite = 1";
            database = dbHelper.getDatabase();
            cursor = database.rawQuery(sql, null);
        } catch (Exception exc) {
            closeCursor(cursor);
            exc.printStackTrace();
        }
        return cursor;
    }

    public  void saveFavourite(Song songItem, int favoriteStatus) {
        try {
            database = dbHelper.getDatabase();
            database.beginTransaction();
            // INSERT OR REPLACE is keyed on _id, so saving a song again overwrites its row. For
            // example, saving id 7 with status 1 and then with 0 leaves one row with isfavorite 0.
            String INSERT_ROW = "Insert or Replace into Favourites values(?,?,?,?,?,?,?,?,?,?,?);";
            SQLiteStatement sqLiteStatement = database
                    .compileStatement(INSERT_ROW);
            // A null song writes nothing, but the empty transaction is still committed.
            if (songItem != null) {
                try {
                    sqLiteStatement.clearBindings();
                    sqLiteStatement.bindLong(1, songItem.getId());
                    sqLiteStatement.bindLong(2, songItem.getAlbumId());
                    if (songItem.getArtist() != null) {
                        sqLiteStatement.bindString(3, songItem.getArtist());
                    } else {
                        // artist is NOT NULL and bindString rejects null, so a missing artist is
                        // stored as an empty string.
                        sqLiteStatement.bindString(3, "");
                    }
                    sqLiteStatement.bindString(4, songItem.getTitle());
                    sqLiteStatement.bindString(5, songItem.getDisplayName());
                    sqLiteStatement.bindString(6, songItem.getDuration());
                    sqLiteStatement.bindString(7, songItem.getPath());
                    // Progress values are bound as text; SQLite's integer affinity stores
                    // audioProgressSec as a number.
                    sqLiteStatement.bindString(8, songItem.audioProgress + "");
                    sqLiteStatement.bindString(9, songItem.audioProgressSec + "");
                    // lastplaytime is the save time in epoch milliseconds, stored as text.
                    sqLiteStatement.bindString(10, System.currentTimeMillis()
                            + "");
                    sqLiteStatement.bindLong(11, favoriteStatus);
                    sqLiteStatement.execute();
                } catch (Exception exc) {
                    // A bind or execute failure is only printed, and the transaction below is
                    // still marked successful.
                    exc.printStackTrace();
                }
            }

            database.setTransactionSuccessful();
        } catch (Exception e) {
            Log.e("XML:", e.toString());
        } finally {
            database.endTransaction();
        }
    }

    public  boolean isFavourite(Song song) {
        Cursor cursor = null;
        try {
            // The id is concatenated as a number. A null song throws inside the try, so the method
            // returns false.
            String sql = "Select * from Favourites where _id="
                    + song.getId() + " and isfavorite = 1";
            database = dbHelper.getDatabase();
            cursor = database.rawQuery(sql, null);
            if (cursor != null && cursor.getCount() >= 1) {
                closeCursor(cursor);
                return true;
            }
            closeCursor(cursor);
        } catch (Exception exc) {
            closeCursor(cursor);
            exc.printStackTrace();
        }
        return false;
    }

}
