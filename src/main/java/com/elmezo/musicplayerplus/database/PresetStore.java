/*
 * Stores and reads equalizer presets in a Presets table of the SQLite database that the
 * AppController's DatabaseHelper provides. savePreset writes one row by insert-or-replace inside a
 * transaction, and insertDefaultPresets seeds ten rows through it. getPreset reads one row by id,
 * and getPresetNames lists the name of each row. The helper sits in a static field that the first
 * constructor call fills, so every instance shares it. The context's application object must be an
 * AppController.
 */
package com.elmezo.musicplayerplus.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.elmezo.musicplayerplus.application.AppController;
import com.elmezo.musicplayerplus.model.EqualizerPreset;

import java.util.ArrayList;

public class PresetStore {

    /**
     * Created lazily by getInstance; the constructor is still public, and every instance it builds
     * shares the same static dbHelper.
     */
    private static PresetStore instance;
    public Context context;
    private SQLiteDatabase db;
    /**
     * Static and set only once, from the first context a constructor receives; later constructors
     * leave it unchanged.
     */
    private static DatabaseHelper dbHelper = null;

    public PresetStore(Context context){
        this.context = context;
        if(dbHelper==null){
            dbHelper = ((AppController)context.getApplicationContext()).dbHelper;
        }
    }


    public static synchronized PresetStore getInstance(Context context) {
        if (instance == null) {
            instance = new PresetStore(context);
        }
        return instance;
    }

    /**
     * Binds eight values by position, so their order must match the table's column order: id,
     * name, the five band strings, then opt. Returns 1 once the transaction is marked successful,
     * and 0 if getting the database, beginning the transaction or compiling throws. An error while
     * binding or executing is caught by the inner handler, so the method still commits and returns
     * 1 in that case.
     */
    public long savePreset(EqualizerPreset preset) {
        long result = 0;
        try {
            db = dbHelper.getDatabase();
            db.beginTransaction();
            // With INSERT OR REPLACE, SQLite deletes any existing row that conflicts on a unique
            // constraint and inserts the new one in its place.
            SQLiteStatement stmt = db.compileStatement("Insert or Replace into Presets values" +
                    "(?,?,?,?,?,?,?,?);");
            try {
                stmt.clearBindings();
                stmt.bindLong(1, preset.getPresetId());
                stmt.bindString(2, preset.getPresetName());
                stmt.bindString(3, preset.getPreset1());
                stmt.bindString(4, preset.getPreset2());
                stmt.bindString(5, preset.getPreset3());
                stmt.bindString(6, preset.getPreset4());
                stmt.bindString(7, preset.getPreset5());
                // opt is stored as its decimal text, so 1 becomes "1"; getPreset reads it back
                // with getInt.
                stmt.bindString(8, String.valueOf(preset.getOpt()));
                stmt.execute();
            } catch(Exception e) {
                e.printStackTrace();
            }
            db.setTransactionSuccessful();
            result = 1;
        } catch (Exception e) {
            Log.e("XML:", e.toString());
        } finally {
            // endTransaction rolls back unless setTransactionSuccessful was reached, and commits
            // otherwise.
            db.endTransaction();
        }
        return result;
    }
    /**
     * Returns the matching row as an EqualizerPreset. If several rows match, the loop overwrites
     * preset, so the last row read wins. If no row matches, the result is a preset with id 0, name
     * and all five bands "0", and opt 1.
     */
    public EqualizerPreset getPreset(int preset_id){

        EqualizerPreset preset = new EqualizerPreset();
        String Query = "Select * from Presets WHERE preset_id = " + preset_id;
        db = dbHelper.getDatabase();
        Cursor cursor = db.rawQuery(Query, null);
        if (cursor.getCount() > 0) {
            try {
                if (cursor.getCount() >= 1) {
                    while (cursor.moveToNext()) {
                        // Columns are looked up by name here, so the read order does not depend on
                        // table layout, unlike the positional binding in savePreset.
                        int _preset_id = cursor.getInt(cursor.getColumnIndex("preset_id"));
                        String name = cursor.getString(cursor.getColumnIndex("preset_name"));
                        String p60 = cursor.getString(cursor.getColumnIndex("preset_1"));
                        String p230 = cursor.getString(cursor.getColumnIndex("preset_2"));
                        String p910 = cursor.getString(cursor.getColumnIndex("preset_3"));
                        String p3600 = cursor.getString(cursor.getColumnIndex("preset_4"));
                        String p14000 = cursor.getString(cursor.getColumnIndex("preset_5"));
                        int opt = cursor.getInt(cursor.getColumnIndex("opt"));
                        preset = new EqualizerPreset(_preset_id, name, p60, p230, p910, p3600, p14000, opt);
                        Log.v("TAG-ADAPTER", preset.getPreset1());
                    }
                }
                // The cursor is closed on the normal path, in the catch, and in the empty branch,
                // so every path releases it.
                cursor.close();
            }
            catch (Exception e) {
                cursor.close();
                e.printStackTrace();
            }

        } else {
            // Fallback for an unknown id: every string is "0" and opt is 1, which callers receive
            // instead of null.
            preset = new EqualizerPreset(0, "0", "0", "0", "0", "0", "0", 1);
            Log.v("TAG-ADAPTER", preset.getPreset1());
            cursor.close();

        }
        return preset;
    }
    /**
     * Collects preset_name from each row in the order the query returns them; no ORDER BY is
     * given. An empty table yields an empty list. The EqualizerPreset built per row is used only
     * for the log line.
     */
    public  ArrayList<String> getPresetNames(){
        EqualizerPreset preset = new EqualizerPreset();
        ArrayList<String> presets = new ArrayList<>();
        String Query = "Select * from Presets";
        db = dbHelper.getDatabase();
        Cursor cursor = db.rawQuery(Query, null);
        if (cursor.getCount() > 0) {
            try {
                if (cursor.getCount() >= 1) {
                    while (cursor.moveToNext()) {
                        int _preset_id = cursor.getInt(cursor.getColumnIndex("preset_id"));
                        String name = cursor.getString(cursor.getColumnIndex("preset_name"));
                        String p60 = cursor.getString(cursor.getColumnIndex("preset_1"));
                        String p230 = cursor.getString(cursor.getColumnIndex("preset_2"));
                        String p910 = cursor.getString(cursor.getColumnIndex("preset_3"));
                        String p3600 = cursor.getString(cursor.getColumnIndex("preset_4"));
                        String p14000 = cursor.getString(cursor.getColumnIndex("preset_5"));
                        int opt = cursor.getInt(cursor.getColumnIndex("opt"));
                        preset = new EqualizerPreset(_preset_id, name, p60, p230, p910, p3600, p14000, opt);
                        Log.v("TAG-ADAPTER", opt+"--"+preset.getPreset1());
                        presets.add(name);
                    }
                }
                cursor.close();
            }
            catch (Exception e) {
                cursor.close();
                e.printStackTrace();
            }

        } else {
            // This placeholder preset is logged but never returned; only the empty list is
            // returned.
            preset = new EqualizerPreset(0, "0", "0", "0", "0", "0", "0", 1);
            Log.v("TAG-ADAPTER", preset.getPreset1());
            cursor.close();

        }
        return presets;
    }

    /**
     * Seeds ten presets with ids 1 to 10, each saved in its own transaction through savePreset.
     * Each band value is a string, so Flat sets all five bands to "50" and Heavy Metal raises the
     * third to "80". Every preset has opt 1.
     */
    public void insertDefaultPresets(){
        EqualizerPreset normal = new EqualizerPreset(1, "Normal", "60", "50", "50", "50", "60",1);
        EqualizerPreset classical = new EqualizerPreset(2,"Classical", "60", "55", "50", "60", "60", 1);
        EqualizerPreset dance = new EqualizerPreset(3, "Dance", "70", "50", "60", "55", "50", 1);
        EqualizerPreset flat = new EqualizerPreset(4, "Flat", "50", "50", "50", "50", "50", 1);
        EqualizerPreset folk = new EqualizerPreset(5, "Folk", "55", "50", "50", "55", "50", 1);
        EqualizerPreset heavyMetal = new EqualizerPreset(6, "Heavy Metal", "60", "50", "80", "60", "50", 1);
        EqualizerPreset hipHop = new EqualizerPreset(7, "Hip Hop", "60", "60", "50", "65", "55", 1);
        EqualizerPreset jazz = new EqualizerPreset(8, "Jazz", "60", "55", "45", "55", "65", 1);
        EqualizerPreset pop = new EqualizerPreset(9, "Pop", "45", "55", "65", "55", "40", 1);
        EqualizerPreset rock = new EqualizerPreset(10, "Rock", "65", "60", "50", "60", "65", 1);
        savePreset(normal);
        savePreset(classical);
        savePreset(dance);
        savePreset(flat);
        savePreset(folk);
        savePreset(heavyMetal);
        savePreset(hipHop);
        savePreset(jazz);
        savePreset(pop);
        savePreset(rock);
    }
}
