package com.elmezo.musicplayerplus.mediaControl;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.audiofx.Equalizer;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.elmezo.musicplayerplus.application.AppController;
import com.elmezo.musicplayerplus.database.FavouritesStore;
import com.elmezo.musicplayerplus.database.MostPlayStore;
import com.elmezo.musicplayerplus.database.PresetStore;
import com.elmezo.musicplayerplus.model.EqualizerPreset;
import com.elmezo.musicplayerplus.model.Song;
import com.elmezo.musicplayerplus.util.Constants;
import com.elmezo.musicplayerplus.util.PlayerSettings;
import com.elmezo.musicplayerplus.util.Prefs;

import java.util.ArrayList;

/**
 * Plays PlayQueue through one MediaPlayer, posts PlaybackNotifier events and sends the broadcasts
 * the floating player listens for. Runs on the main thread.
 */
public class PlaybackController {
    private static PlaybackController instance;

    public MediaPlayer mediaPlayer;
    public AudioManager audioManager;
    /**
     * 0 repeats the queue, 1 stops after the last song, 2 repeats the current song.
     */
    public int repeatMode;

    /**
     * True while the player holds the current song ready to start or resume.
     */
    private boolean prepared;
    /**
     * The queue position being played, set where a list is played and moved by next and previous.
     */
    private int currentIndex = -1;
    private Equalizer equalizer;
    /**
     * Band levels on the 0..100 scale, as last set.
     */
    private final int[] bands = new int[5];
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            Song song = PlayQueue.currentSong;
            if (song == null || !isPlaying()) return;
            updateProgress(song, mediaPlayer.getCurrentPosition());
            PlaybackNotifier.getInstance().post(PlaybackNotifier.EVENT_PROGRESS, song);
            handler.postDelayed(this, 1000);
        }
    };

    public static synchronized PlaybackController getInstance() {
        if (instance == null) {
            instance = new PlaybackController();
        }
        return instance;
    }

    private PlaybackController() {
        Context context = AppController.appContext;
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        repeatMode = Prefs.getRepeatMode(context);
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                onSongEnd();
            }
        });
    }

    public Song getCurrentSong() {
        return PlayQueue.currentSong;
    }

    public boolean isPlaying() {
        return mediaPlayer.isPlaying();
    }

    public boolean isPaused() {
        return !isPlaying();
    }

    public boolean isCurrentSong(Song song) {
        return song != null && PlayQueue.currentSong != null && PlayQueue.currentSong.getId() == song.getId();
    }

    /**
     * 0 with no current song, 1 while playing, 2 otherwise.
     */
    public int getState() {
        return PlayQueue.currentSong == null ? 0 : isPlaying() ? 1 : 2;
    }

    /**
     * Position of the current song in the queue: the position being played while it still holds
     * the current song, else the first entry with its id, or -1.
     */
    public int getCurrentIndex() {
        if (currentIndex >= 0 && currentIndex < PlayQueue.songs.size()
                && isCurrentSong(PlayQueue.songs.get(currentIndex))) return currentIndex;
        for (int i = 0; i < PlayQueue.songs.size(); i++) {
            if (isCurrentSong(PlayQueue.songs.get(i))) return i;
        }
        return -1;
    }

    /**
     * Resumes the song when it is the paused current one, otherwise starts it from the beginning;
     * with no song (nothing current yet) it does nothing.
     */
    public void play(Song song) {
        if (song == null) return;
        if (isCurrentSong(song) && prepared) {
            if (isPlaying()) return;
            mediaPlayer.start();
            onPlayStateChanged(true);
        } else {
            start(song);
        }
    }

    public void pause(Song song) {
        if (!isPlaying()) return;
        mediaPlayer.pause();
        onPlayStateChanged(false);
    }

    /**
     * Makes a copy of songs the queue and plays song from it. source and id tell where the list
     * came from (a SongLoader.SongSource ordinal and its id).
     */
    public void playSongs(ArrayList<Song> songs, Song song, int source, int id) {
        PlayQueue.songs = new ArrayList<>(songs);
        currentIndex = songs.indexOf(song);
        start(song);
        PlaybackNotifier.getInstance().post(PlaybackNotifier.EVENT_QUEUE_CHANGED, song);
    }

    /**
     * The next song in the queue, wrapping to the first after the last.
     */
    public void playNext() {
        if (PlayQueue.songs.isEmpty()) return;
        currentIndex = (getCurrentIndex() + 1) % PlayQueue.songs.size();
        start(PlayQueue.songs.get(currentIndex));
    }

    /**
     * The previous song in the queue, wrapping to the last before the first.
     */
    public void playPrevious() {
        int size = PlayQueue.songs.size();
        if (size == 0) return;
        int index = getCurrentIndex();
        currentIndex = index <= 0 ? size - 1 : index - 1;
        start(PlayQueue.songs.get(currentIndex));
    }

    /**
     * Moves the current song to the given fraction of its length (0.4 is 40%).
     */
    public void seekTo(Song song, float fraction) {
        if (!prepared || !isCurrentSong(song)) return;
        int position = (int) (mediaPlayer.getDuration() * fraction);
        mediaPlayer.seekTo(position);
        updateProgress(song, position);
        PlaybackNotifier.getInstance().post(PlaybackNotifier.EVENT_PROGRESS, song);
    }

    /**
     * Stops and resets the player. The current song stays current, at its start, so the screens
     * keep showing it and play starts it again.
     *
     * @param notify     post the play state to the listeners
     * @param closeFloat tell the floating player to close
     */
    public void stop(Context context, boolean notify, boolean closeFloat) {
        handler.removeCallbacks(progressTask);
        mediaPlayer.reset();
        prepared = false;
        Song song = PlayQueue.currentSong;
        if (song != null) {
            song.audioProgress = 0;
            song.audioProgressSec = 0;
            if (notify) PlaybackNotifier.getInstance().post(PlaybackNotifier.EVENT_PLAY_STATE, song, false);
        }
        if (closeFloat) broadcast(context, "musicplayer.close");
    }

    /**
     * status 1 marks the song as a favourite, 0 removes the mark.
     */
    public void setFavourite(Context context, Song song, int status) {
        FavouritesStore.getInstance(context).saveFavourite(song, status);
        PlaybackNotifier.getInstance().post(PlaybackNotifier.EVENT_FAVOURITE_CHANGED, song, status == 1);
    }

    public boolean isFavourite(Context context, Song song) {
        return FavouritesStore.getInstance(context).isFavourite(song);
    }

    /**
     * Applies the five band levels of that PresetStore preset.
     */
    public void setPreset(int presetId) {
        EqualizerPreset preset = PresetStore.getInstance(AppController.appContext).getPreset(presetId);
        String[] levels = {preset.getPreset1(), preset.getPreset2(), preset.getPreset3(),
                preset.getPreset4(), preset.getPreset5()};
        for (short i = 0; i < levels.length; i++) {
            setBand(i, Integer.parseInt(levels[i]));
        }
    }

    /**
     * Sets one equalizer band; level runs from 0 (the band's lowest gain) to 100 (its highest).
     */
    public void setBand(short band, int level) {
        bands[band] = level;
        Equalizer eq = getEqualizer();
        if (eq == null || band >= eq.getNumberOfBands()) return;
        short[] range = eq.getBandLevelRange();
        eq.setBandLevel(band, (short) (range[0] + (range[1] - range[0]) * level / 100));
    }

    /**
     * The five band levels on the 0..100 scale.
     */
    public int[] getBands() {
        return bands;
    }

    public void setSettings(PlayerSettings settings) {
        repeatMode = settings.getRepeatMode();
        setPreset(settings.getPreset());
    }

    /**
     * The equalizer on the player's audio session, made on first use; null where the device has
     * none.
     */
    private Equalizer getEqualizer() {
        if (equalizer == null) {
            try {
                equalizer = new Equalizer(0, mediaPlayer.getAudioSessionId());
                equalizer.setEnabled(true);
            } catch (RuntimeException e) {
                Log.e("PlaybackController", "No equalizer", e);
            }
        }
        return equalizer;
    }

    private void start(Song song) {
        Context context = AppController.appContext;
        handler.removeCallbacks(progressTask);
        PlayQueue.currentSong = song;
        prepared = false;
        song.audioProgress = 0;
        song.audioProgressSec = 0;
        try {
            mediaPlayer.reset();
            mediaPlayer.setDataSource(song.getPath());
            mediaPlayer.prepare();
            prepared = true;
            mediaPlayer.start();
        } catch (Exception e) {
            Log.e("PlaybackController", "Cannot play " + song.getPath(), e);
        }
        PlayQueue.saveLastSongPath(context, song.getPath());
        MostPlayStore.getInstance(context).recordPlay(song);
        PlaybackNotifier.getInstance().post(PlaybackNotifier.EVENT_SONG_CHANGED, song);
        broadcast(context, "musicplayer.song");
        onPlayStateChanged(isPlaying());
    }

    private void updateProgress(Song song, int position) {
        int length = mediaPlayer.getDuration();
        song.audioProgress = length > 0 ? (float) position / length : 0;
        song.audioProgressSec = position / 1000;
    }

    private void onPlayStateChanged(boolean playing) {
        Song song = PlayQueue.currentSong;
        handler.removeCallbacks(progressTask);
        if (playing) handler.post(progressTask);
        PlaybackNotifier.getInstance().post(PlaybackNotifier.EVENT_PLAY_STATE, song, playing);
        broadcast(AppController.appContext, playing ? "musicplayer.play" : "musicplayer.pause");
    }

    /**
     * At a song's end: repeat one plays it again, repeat all moves on and wraps, and off moves on
     * but stops after the last song.
     */
    private void onSongEnd() {
        Song song = PlayQueue.currentSong;
        handler.removeCallbacks(progressTask);
        boolean last = getCurrentIndex() >= PlayQueue.songs.size() - 1;
        boolean moveToNext = repeatMode != 2 && !(repeatMode == 1 && last);
        PlaybackNotifier.getInstance().post(PlaybackNotifier.EVENT_SONG_END, song, moveToNext);
        if (repeatMode == 2) {
            start(song);
        } else if (moveToNext) {
            playNext();
        } else {
            onPlayStateChanged(false);
        }
    }

    /**
     * Tells FloatingViewService about playback: "musicplayer.play", "musicplayer.pause",
     * "musicplayer.close", or any other mode for a new song.
     */
    private void broadcast(Context context, String mode) {
        Intent intent = new Intent(Constants.optionKey);
        intent.putExtra(Constants.modeKey, mode);
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }
}
