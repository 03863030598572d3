/*
 * Owns the app's SQLite schema: four tables, MostPlay, Favourites, Presets and SharePoint, created
 * together in onCreate and all dropped and recreated in onUpgrade. The constructor reads the
 * database name and version from string resources and makes sure the database file exists. After
 * SQLiteOpenHelper has opened or upgraded the schema, openDatabase opens a second read-write
 * handle on the same file, and getDatabase hands that handle to the store classes. close shuts
 * both handles.
 */
package com.elmezo.musicplayerplus.database;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.elmezo.musicplayerplus.R;

public class DatabaseHelper extends SQLiteOpenHelper {
  /**
   * Static, so the name set by the last constructed helper is shared by all instances.
   */
  private static String dbName = "";
  private SQLiteDatabase database;
  private  String dbPath = "";

  public DatabaseHelper(Context context) {
    // The version string must parse as an int, or the constructor throws NumberFormatException.
    // Raising the version triggers onUpgrade.
    super(context, context.getResources().getString(R.string.DataBaseName),
      null, Integer.parseInt(context.getResources().getString(
      R.string.DataBaseName_Version)));
    dbName = context.getResources().getString(R.string.DataBaseName);
    dbPath = context.getDatabasePath(dbName).getPath();
    // Creates the file if it is absent and closes it at once, so openDatabase, which opens without
    // a create flag, can find it.
    context.openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null).close();
  }

  public SQLiteDatabase getDatabase(){
      return database;
  }

  /**
   * On failure the error is only printed and the field keeps its previous value (null on the first
   * call), which getDatabase then returns.
   */
  public void openDatabase(){
    try {
      database = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.OPEN_READWRITE);
    } catch (Exception exp){
        exp.printStackTrace();
    }
  }

  @Override
  public synchronized void close() {
    if(getDatabase() != null) {
      getDatabase().close();
    }
    super.close();
  }

  @Override
  public void onCreate(SQLiteDatabase sqliteDatabase) {
    // All four statements share one try, so a failure skips the tables after it and is only
    // printed.
    try {
      // create table
      sqliteDatabase.execSQL(createMostPlayTableSql());
      sqliteDatabase.execSQL(createFavouritesTableSql());
      sqliteDatabase.execSQL(createPresetsTableSql());
      sqliteDatabase.execSQL(createSharePointTableSql());
    } catch (SQLException exc) {
      exc.printStackTrace();
    }
  }

  public static String createMostPlayTableSql() {
    // Column order matters: MostPlayStore inserts by position with eleven placeholders, and
    // playcount comes last.
    final String sql = "CREATE TABLE MostPlay ("

      // audio details..
      + "_id INTEGER NOT NULL PRIMARY KEY,"
      + "album_id INTEGER NOT NULL,"
      + "artist TEXT NOT NULL,"
      + "title TEXT NOT NULL,"
      + "display_name TEXT NOT NULL,"
      + "duration TEXT NOT NULL,"
      + "path TEXT NOT NULL,"

      + "audioProgress TEXT NOT NULL,"
      + "audioProgressSec INTEGER NOT NULL,"

      // last played details..
      + "lastplaytime TEXT NOT NULL,"

      // play count
      + "playcount INTEGER NOT NULL"
      + ");";

    return sql;
  }

  public static String createFavouritesTableSql() {
    // The first ten columns match MostPlay, with isfavorite in place of playcount. FavouritesStore
    // writes all eleven by position.
    final String sql = "CREATE TABLE Favourites ("
      // audio details..
      + "_id INTEGER NOT NULL PRIMARY KEY,"
      + "album_id INTEGER NOT NULL,"
      + "artist TEXT NOT NULL,"
      + "title TEXT NOT NULL,"
      + "display_name TEXT NOT NULL,"
      + "duration TEXT NOT NULL,"
      + "path TEXT NOT NULL,"

      + "audioProgress TEXT NOT NULL,"
      + "audioProgressSec INTEGER NOT NULL,"

      // last played details..
      + "lastplaytime TEXT NOT NULL,"
      + "isfavorite INTEGER NOT NULL"

      + ");";

    return sql;

  }

  public static String createSharePointTableSql() {
    // Same column layout as Favourites.
    final String sql = "CREATE TABLE SharePoint ("
      // audio details..
      + "_id INTEGER NOT NULL PRIMARY KEY,"
      + "album_id INTEGER NOT NULL,"
      + "artist TEXT NOT NULL,"
      + "title TEXT NOT NULL,"
      + "display_name TEXT NOT NULL,"
      + "duration TEXT NOT NULL,"
      + "path TEXT NOT NULL,"

      + "audioProgress TEXT NOT NULL,"
      + "audioProgressSec INTEGER NOT NULL,"

      // last played details..
      + "lastplaytime TEXT NOT NULL,"
      + "isfavorite INTEGER NOT NULL"

      + ");";

    return sql;
  }

  // Preset table
  public static String createPresetsTableSql() {
    Log.v("dsds","dsds");
    // Only this table is created with IF NOT EXISTS.
    final String sql = "CREATE TABLE IF NOT EXISTS Presets ("
      + "preset_id INTEGER NOT NULL PRIMARY KEY,"
      + "preset_name TEXT DEFAULT NULL,"
      + "preset_1 TEXT DEFAULT NULL,"
      + "preset_2 TEXT DEFAULT NULL,"
      + "preset_3 TEXT DEFAULT NULL,"
      + "preset_4 TEXT DEFAULT NULL,"
      + "preset_5 TEXT DEFAULT NULL,"
      + "opt TEXT DEFAULT NULL"
      + ");";
    return sql;
  }


  @Override
  public void onUpgrade(SQLiteDatabase db, int pOldVersion, int newVersion) {
    try {
      db.execSQL("DROP TABLE IF EXISTS MostPlay");
      db.execSQL("DROP TABLE IF EXISTS Favourites");
      db.execSQL("DROP TABLE IF EXISTS Presets");
      db.execSQL("DROP TABLE IF EXISTS SharePoint");
      onCreate(db);
    } catch (SQLException e) {
      e.printStackTrace();
    }
  }

}
