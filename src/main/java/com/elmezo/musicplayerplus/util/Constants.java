/*
 * Shared string keys for intent extras and preferences, a preferences file name and an album-art
 * content URI prefix. The fields are static but not final.
 */
package com.elmezo.musicplayerplus.util;

public class Constants {
    public static String playerKey = "player";
    public static String optionKey = "option";
    public static String modeKey = "mode";
    /**
     * Prefs opens its file under the package name, not this value.
     */
    public static String prefsName = "MusicPlayer";
    public static String lastPlayedSongKey = "last_played_song";
    public static String songListTypeKey ="song_list_type";
    public static String lastAlbumIdKey = "last_alb_id";
    public static String lastPositionKey = "last_position";
    public static String pathKey = "path";
    public static String albumArtUri = "content://media/external/audio/albumart/";
    public static String songIdKey = "song_id";

}
