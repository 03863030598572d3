/*
 * Reads the repeat mode and preset from Prefs in one step and keeps them as a snapshot, so later
 * preference changes need a new load.
 */
package com.elmezo.musicplayerplus.util;

import android.content.Context;

/**
 * The stored player settings that PlaybackController.setSettings applies.
 */
public class PlayerSettings {
    private int repeatMode;
    private int preset;

    /**
     * Each call reads Prefs anew.
     */
    public static PlayerSettings load(Context context) {
        PlayerSettings settings = new PlayerSettings();
        settings.repeatMode = Prefs.getRepeatMode(context);
        settings.preset = Prefs.getPreset(context);
        return settings;
    }

    public int getRepeatMode() {
        return repeatMode;
    }

    public int getPreset() {
        return preset;
    }
}
