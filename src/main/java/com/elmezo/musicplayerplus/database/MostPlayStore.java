/*
 * Counts plays per song in the MostPlay table, using the database handle of the application's
 * DatabaseHelper. recordPlay is the entry point: bumpPlayCount first tries to add one to an
 * existing row, and a new row with a count of one is inserted only when none exists. getMostPlayed
 * returns all rows, unsorted, for the caller to read and close. Like FavouritesStore, it shares a
 * static helper taken from AppController and keeps the last fetched handle in the database field.
 */
package com.elmezo.musicplayerplus.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.elmezo.musicplayerplus.application.AppController;
import com.elmezo.musicplayerplus.model.Song;

public class MostPlayStore {

  private static MostPlayStore instance;

  public Context context;

  private static DatabaseHelper dbHelper = null;

  private SQLiteDatabase database;

  public static synchronized MostPlayStore getInstance(Context argContext) {
    if (instance == null) {
      instance = new MostPlayStore(argContext);
    }
    return instance;
  }

  public MostPlayStore(Context argContext) {
    context = argContext;
    if (dbHelper == null) {
      AppController app = (AppController) context.getApplicationContext();
      dbHelper = app.dbHelper;
    }
  }

  private void closeCursor(Cursor cursor) {
    if (cursor != null) {
      cursor.close();
    }
  }

  /**
   * Returns true when a row for songId exists, after writing back its count plus one; for example,
   * playcount 3 becomes 4. Returns false when there is no row or the query fails.
   */
  private boolean bumpPlayCount(int songId) {
    Cursor cursor = null;
    boolean result = false;
    try {
      String sql = "select * from MostPlay where _id=" + songId;
      database = dbHelper.getDatabase();
      cursor = database.rawQuery(sql, null);

      if (cursor != null && cursor.getCount() >= 1) {
        result = true;

        // Moves from before the first row onto the only row the primary key allows.
        cursor.moveToNext();
        updatePlayCount(cursor.getLong(cursor.getColumnIndex("playcount")) + 1, songId);

      }
    } catch (Exception exc) {
      result = false;
      closeCursor(cursor);
      exc.printStackTrace();
    } finally {
      try {
        closeCursor(cursor);
      } catch (Exception exc) {
        closeCursor(cursor);
        exc.printStackTrace();
      }
    }
    return result;
  }

  /**
   * The caller must close the returned cursor; returns null if the query fails.
   */
  public Cursor getMostPlayed() {
    Cursor cursor = null;
    try {
      String sql = "Select * from MostPlay";
      database = dbHelper.getDatabase();
      cursor = database.rawQuery(sql, null);
    } catch (Exception exc) {
      closeCursor(cursor);
      exc.printStackTrace();
    }
    return cursor;
  }

  /**
   * Uses the database field without fetching it, so it depends on an earlier call, such as
   * bumpPlayCount, having set that field. Errors are only printed.
   */
  public void updatePlayCount(long playCount, int songId) {
    try {
      ContentValues cv = new ContentValues();
      cv.put("playcount", playCount);

      database.update("MostPlay", cv, "_id=?",
        new String[]{String.valueOf(songId)});
    } catch (Exception exc) {
      exc.printStackTrace();
    }
  }


  public void recordPlay(Song songItem) {
    // An existing row only gets its play count bumped; no transaction is opened for it
    if(bumpPlayCount(songItem.getId())) return;

    try {
      database = dbHelper.getDatabase();
      database.beginTransaction();
      // Replaces any row with the same _id. The last bound value sets playcount to 1 for a first
      // play, and the next play bumps it to 2.
      String INSERT_ROW = "Insert or Replace into MostPlay values(?,?,?,?,?,?,?,?,?,?,?);";
      SQLiteStatement sqLiteStatement =
        database.compileStatement(INSERT_ROW);

      try {
        sqLiteStatement.clearBindings();
        sqLiteStatement.bindLong(1, songItem.getId());
        sqLiteStatement.bindLong(2, songItem.getAlbumId());
        if (songItem.getArtist() != null) {
          sqLiteStatement.bindString(3, songItem.getArtist());
        } else {
          // artist is a NOT NULL column, so a null artist is stored as an empty string.
          sqLiteStatement.bindString(3, "");
        }
        sqLiteStatement.bindString(4, songItem.getTitle());
        sqLiteStatement.bindString(5, songItem.getDisplayName());
        sqLiteStatement.bindString(6, songItem.getDuration());
        sqLiteStatement.bindString(7, songItem.getPath());
        sqLiteStatement.bindString(8, songItem.audioProgress + "");
        sqLiteStatement.bindString(9, songItem.audioProgressSec + "");
        sqLiteStatement.bindString(10, System.currentTimeMillis() + "");
        sqLiteStatement.bindLong(11, 1);
        sqLiteStatement.execute();
      } catch (Exception exc) {
        // Bind or execute errors are only printed, and the transaction is still committed.
        exc.printStackTrace();
      }

      database.setTransactionSuccessful();
    } catch (Exception e) {
      Log.e("XML:", e.toString());
    } finally {
      database.endTransaction();
    }
  }
}
