/*
 * Keeps favorite songs in a SharePoint table of the same database that PresetStore uses.
 * addFavorite writes one song row by insert-or-replace, with 1 in the last column. getFavorites
 * returns an open cursor over the rows whose isfavorite is 1, and removeFavorite deletes a row by
 * _id. As in PresetStore, the DatabaseHelper is a static field taken from the AppController on the
 * first construction. getInstance hands out one lazily created shared instance.
 */
package com.elmezo.musicplayerplus.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.elmezo.musicplayerplus.application.AppController;
import com.elmezo.musicplayerplus.model.Song;

public class SharePointStore {




    private static SharePointStore instance;
    public Context context;
    private SQLiteDatabase db;
    private static DatabaseHelper dbHelper = null;

    public SharePointStore(Context context){
        this.context = context;
        if(dbHelper==null){
            dbHelper = ((AppController)context.getApplicationContext()).dbHelper;
        }
    }


    public static synchronized SharePointStore getInstance(Context context) {
        if (instance == null) {
            instance = new SharePointStore(context);
        }
        return instance;
    }

    private void closeCursor(Cursor cursor){
        if(cursor!=null){
            cursor.close();
        }
    }

    /**
     * The caller owns the returned cursor and must close it. The result is null if getting the
     * database or running the query throws.
     */
    public Cursor getFavorites() {
        Cursor c = null;
        try{
            db = dbHelper.getDatabase();
            c = db.rawQuery("Select * from SharePoint where isfavorite = 1", null);
        }catch (Exception e){
            closeCursor(null);
            e.printStackTrace();
        }
        return c;
    }
    public void addFavorite(Song song) {
        try {
            db = dbHelper.getDatabase();
            db.beginTransaction();
            // Eleven values bound by position: song id, album id, album art, title, artist, album,
            // path, duration and size as text, the insert time as text, and 1 in the eleventh
            // column.
            SQLiteStatement stmt = db.compileStatement("Insert or Replace into SharePoint values" +
                    "(?,?,?,?,?,?,?,?,?,?,?);");
            if(song!=null) {
                try {
                    stmt.clearBindings();
                    stmt.bindLong(1, song.getId());
                    stmt.bindLong(2, song.getAlbumId());
                    if (song.getAlbumArt() != null) {
                        stmt.bindString(3, song.getAlbumArt());
                    } else {
                        // bindString does not accept null, so missing album art is stored as an
                        // empty string instead.
                        stmt.bindString(3, "");
                    }
                    stmt.bindString(4, song.getTitle());
                    stmt.bindString(5, song.getArtist());
                    stmt.bindString(6, song.getAlbum());
                    stmt.bindString(7, song.getPath());
                    stmt.bindString(8, ""+song.duration);
                    stmt.bindString(9, ""+song.size);
                    // Current epoch milliseconds are written as decimal text, recording when the
                    // favorite was added.
                    stmt.bindString(10, ""+System.currentTimeMillis());
                    stmt.bindLong(11, 1);
                    stmt.execute();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // The statement is closed before the commit, so its resources are released whether or
            // not execute succeeded.
            stmt.close();
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Log.e("XML:", e.toString());
        } finally {
            db.endTransaction();
        }
    }



    public void removeFavorite(Song song) {
        try {
            db = dbHelper.getDatabase();
            db.beginTransaction();
            // The song id is written into the SQL text itself, so the statement has no parameters
            // and clearBindings has nothing to clear.
            String query = "DELETE FROM SharePoint WHERE _id="+song.getId();
            SQLiteStatement stmt = db.compileStatement(query);
            if(song!=null) {
                try {
                    stmt.clearBindings();
                    stmt.execute();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            stmt.close();
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Log.e("XML:", e.toString());
        } finally {
            db.endTransaction();
        }
    }

}
