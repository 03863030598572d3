/*
 * Static read/write pairs for app settings, all kept in one private SharedPreferences file named
 * after the package. Each setter writes through an editor with apply(), which updates the
 * in-memory values at once and writes to disk in the background, so a getter called right after
 * sees the new value. Each getter supplies its own default for a key that was never written. Some
 * methods need an Activity and others any Context, but all of them reach the same file.
 */
package com.elmezo.musicplayerplus.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

public class Prefs {

    public static void setPreset(Activity activity,int preset){
        // apply() does not report write failures; commit() would be needed for a result.
        SharedPreferences sp = activity.getSharedPreferences(activity.getPackageName(),Context.MODE_PRIVATE);
        SharedPreferences.Editor e = sp.edit();
        e.putInt("preset",preset);
        e.apply();
    }

    public static int getPreset(Context c){
        // While size (the equalizer switch) is off, the stored preset is ignored and 4 (Flat) is
        // returned, which is also the default.
        if(!isEqualizerEnabled(c)){
            return 4;
        }else{
            SharedPreferences sp = c.getSharedPreferences(c.getPackageName(),Context.MODE_PRIVATE);
            return sp.getInt("preset",4);
        }
    }

    public static void setFirstRun(Activity a,boolean firstRun){
        SharedPreferences sp = a.getSharedPreferences(a.getPackageName(),Context.MODE_PRIVATE);
        SharedPreferences.Editor e = sp.edit();
        e.putBoolean("is_first",firstRun);
        e.apply();
    }
    public static boolean isFirstRun(Activity a){
        SharedPreferences sp =a.getSharedPreferences(a.getPackageName(),Context.MODE_PRIVATE);
        // Defaults to true, so every launch counts as a first run until setFirstRun stores false.
        return sp.getBoolean("is_first",true);
    }

    public static void setPosition(Activity activity,int position){
        SharedPreferences sp = activity.getSharedPreferences(activity.getPackageName(),Context.MODE_PRIVATE);
        SharedPreferences.Editor e = sp.edit();
        e.putInt("position",position);
        e.apply();
    }

    public static int getPosition(Activity activity){
        SharedPreferences sp = activity.getSharedPreferences(activity.getPackageName(),Context.MODE_PRIVATE);
        // Returns 3 when no position has been stored.
        return sp.getInt("position",3);
    }

    public static void setMp3CutterDone(Context c){
        SharedPreferences sp = c.getSharedPreferences(c.getPackageName(),Context.MODE_PRIVATE);
        SharedPreferences.Editor e = sp.edit();
        // Only true is ever written under this key, so once set the flag stays set for as long as
        // the data remains.
        e.putBoolean("mp3cutter",true);
        e.apply();
    }

    public static boolean isMp3Cutter(Context c){
        SharedPreferences sp = c.getSharedPreferences(c.getPackageName(),Context.MODE_PRIVATE);
        return sp.getBoolean("mp3cutter",false);
    }
    public static void setEqualizerEnabled(Context c,boolean enabled){
        SharedPreferences sp = c.getSharedPreferences(c.getPackageName(),Context.MODE_PRIVATE);
        SharedPreferences.Editor e = sp.edit();
        e.putBoolean("size",enabled);
        e.apply();
    }
    public static boolean isEqualizerEnabled(Context c){
        SharedPreferences sp = c.getSharedPreferences(c.getPackageName(),Context.MODE_PRIVATE);
        // Defaults to false, so the equalizer counts as off until explicitly enabled.
        return sp.getBoolean("size",false);
    }
    public static void setMiniEnabled(Context c,boolean enabled){
        SharedPreferences sp = c.getSharedPreferences(c.getPackageName(),Context.MODE_PRIVATE);
        SharedPreferences.Editor e = sp.edit();
        e.putBoolean("mini",enabled);
        e.apply();
    }
    public static boolean isMini(Context c){
        SharedPreferences sp = c.getSharedPreferences(c.getPackageName(),Context.MODE_PRIVATE);
        // Defaults to false when never written.
        return sp.getBoolean("mini",false);
    }

    public static void setRepeatMode(Context c,int mode){
        SharedPreferences sp = c.getSharedPreferences(c.getPackageName(),Context.MODE_PRIVATE);
        SharedPreferences.Editor e = sp.edit();
        e.putInt("repeat", mode);
        e.apply();
    }

    public static int getRepeatMode(Context c){
        SharedPreferences sp = c.getSharedPreferences(c.getPackageName(),Context.MODE_PRIVATE);
        // Returns 1 when no repeat mode has been stored.
        return sp.getInt("repeat",1);
    }

    public static void incrementRating(Context c){
        SharedPreferences sp = c.getSharedPreferences(c.getPackageName(),Context.MODE_PRIVATE);
        SharedPreferences.Editor e = sp.edit();
        // The current count is read from the same file before the increment.
        int val = getRating(c);
        val++;
        // The counter cycles through 0 to 25: a stored 24 becomes 25, while a stored 25 becomes
        // 26, fails this test and is reset to 0.
        if(val <=25) {
            e.putInt("rating", val);
        }else{
            e.putInt("rating", 0);
        }
        e.apply();
    }

    public static int getRating(Context c){
        SharedPreferences sp = c.getSharedPreferences(c.getPackageName(),Context.MODE_PRIVATE);
        return sp.getInt("rating",0);
    }
}
