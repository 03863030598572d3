/*
 * Keeps a counter in the activity's private preferences file, named after its package, that wraps
 * to 0 once it reaches a stored limit (default 5); incrementCount reads through takeCount, so any
 * reset is written before the increment.
 */
package app.prefs;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

@SuppressLint("CommitPrefEdits")
public class PrefCounter {
    private SharedPreferences prefs;
    private SharedPreferences.Editor editor;

    public PrefCounter(Activity act) {
        this.prefs = act.getSharedPreferences(act.getPackageName(), Context.MODE_PRIVATE);
    }

    private int getLimit() {
        return prefs.getInt("pref", 5);
    }

    public void incrementCount(){
        // With limit 5 and stored count 5, takeCount writes 0 and returns it, so 1 is stored.
        int count = takeCount() + 1;
        editor = prefs.edit();
        editor.putInt("count", count);
        editor.apply();
    }

    public void setPref(int limit){
        this.editor = prefs.edit();
        editor.putInt("pref", limit);
        editor.apply();
    }

    // Returns the stored count, resetting it to 0 once it reaches the limit
    public int takeCount() {
        int count;
        // The limit is read fresh on each call, so a lower setPref value resets larger counts on
        // the next read.
        if(prefs.getInt("count", 0) >= getLimit()) {
            editor = prefs.edit();
            editor.putInt("count", 0);
            editor.apply();
            count = 0;
        } else {
            count = prefs.getInt("count", 0);
        }

        return count;
    }
}
