/*
 * Drives the now-playing screen under Robolectric and checks both the screen and the shared
 * PlaybackController after each step. A screen is opened either from the main screen's player bar
 * or from a file VIEW intent. The tests then click views by id and read back the toolbar title,
 * each button's icon (by the resource id that created its drawable) and the controller's playback
 * state. Animations are switched off before each test, so the steps run against a clock that only
 * the test moves.
 */
package com.elmezo.musicplayerplus;

import android.animation.ValueAnimator;
import android.content.Intent;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SeekBar;

import com.elmezo.musicplayerplus.mediaControl.PlaybackController;
import com.elmezo.musicplayerplus.model.Song;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SingleSongActivityTest extends AppCase {
    /**
     * The screen's bars animate without end, and each frame of it moves the host's clock on, so
     * that songs would end while the test idles: animations are switched off, as a phone's
     * developer setting does.
     */
    @Before
    public void noAnimations() {
        // setDurationScale is not public API, so it is reached by reflection; a scale of 0 makes
        // each animator jump straight to its end instead of running frames.
        ReflectionHelpers.callStaticMethod(ValueAnimator.class, "setDurationScale", ClassParameter.from(float.class, 0f));
    }

    /**
     * Every step reads this one singleton, so a repeat mode or current song set earlier in a test
     * is still in force in the later assertions.
     */
    private static PlaybackController player() {
        return PlaybackController.getInstance();
    }

    /**
     * The player's controls: play/pause, next, previous, seek, the repeat cycle, the
     * favourite toggle and a fling that changes the volume.
     */
    @Test
    public void controls() {
        SingleSongActivity screen = openNowPlaying();
        assertEquals("Chirp", ((Toolbar) screen.findViewById(R.id.toolbar)).getTitle());
        // openNowPlaying leaves the first song playing, so the first click pauses and the button
        // switches to the play icon.
        click(screen, R.id.playPause);
        assertFalse(player().isPlaying());
        assertEquals(R.drawable.ic_bt_play, icon(screen, R.id.playPause));
        click(screen, R.id.playPause);
        assertTrue(player().isPlaying());
        // Next moves from Chirp to Daybreak, and the toolbar title follows the current song.
        click(screen, R.id.playNext);
        assertEquals("Daybreak", player().getCurrentSong().getTitle());
        assertEquals("Daybreak", ((Toolbar) screen.findViewById(R.id.toolbar)).getTitle());
        click(screen, R.id.playPrev);
        // The first previous goes back to Chirp; the second wraps from the first song to Sunrise,
        // the last of the four queued.
        click(screen, R.id.playPrev);
        assertEquals("Sunrise", player().getCurrentSong().getTitle());
        idle();

        SeekBar bar = screen.findViewById(R.id.progress);
        bar.setProgress(50);
        // setProgress alone does not seek, so the listener's onStopTrackingTouch is called as a
        // finished drag would call it, and the screen seeks from the bar's progress then.
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        idle();
        // Progress 50 seeks to half the duration in integer milliseconds; for Sunrise, 2088 / 2
        // gives 1044.
        assertEquals(player().mediaPlayer.getDuration() / 2, player().mediaPlayer.getCurrentPosition());
        assertEquals(50, bar.getProgress());

        assertEquals(R.drawable.ic_repeat, icon(screen, R.id.repeat));
        // The cycle starts at off (1, plain icon): clicks give repeat all (0, active icon), then
        // repeat one (2), then off again. The two arrays are read in parallel by click number.
        int[] modes = {0, 2, 1};
        int[] icons = {R.drawable.ic_repeat_active, R.drawable.ic_repeat_one, R.drawable.ic_repeat};
        for (int i = 0; i < 3; i++) {
            click(screen, R.id.repeat);
            assertEquals(modes[i], player().repeatMode);
            assertEquals(icons[i], icon(screen, R.id.repeat));
        }

        // Each click flips both the stored flag, checked with the screen as context, and the icon;
        // the second click undoes the first.
        click(screen, R.id.favourite);
        assertTrue(player().isFavourite(screen, player().getCurrentSong()));
        assertEquals(R.drawable.ic_favorite_fill, icon(screen, R.id.favourite));
        click(screen, R.id.favourite);
        assertFalse(player().isFavourite(screen, player().getCurrentSong()));
        assertEquals(R.drawable.ic_favourite, icon(screen, R.id.favourite));

        AudioManager audio = player().audioManager;
        int volume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
        long t = SystemClock.uptimeMillis();
        // All three events share the down time t, and the finger moves from y 1500 up to 500
        // within 20 ms, an upward fling. It raises the music stream by exactly one step and shows
        // the volume view.
        for (MotionEvent e : new MotionEvent[]{MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 500, 1500, 0),
                MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 500, 1000, 0),
                MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 500, 500, 0)}) {
            screen.onTouchEvent(e);
        }
        assertEquals(volume + 1, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.volume).getVisibility());
    }

    /**
     * The screen's other actions: the play list dialog shows the queue, share sends the
     * song's file, and the ringtone dialog's Yes adds it to the media store as the ringtone.
     */
    @Test
    public void playListShareAndRingtone() {
        SingleSongActivity screen = openNowPlaying();
        Song song = player().getCurrentSong();
        // clickMenuItem returns true only when the menu held the item and the click was handled.
        assertTrue(shadowOf(screen).clickMenuItem(R.id.menu_playlist));
        assertTrue(screen.playlistDialog.isShowing());
        // The list shows the whole queue, one row for each of the four songs.
        assertEquals(4, ((ListView) screen.playlistDialog.findViewById(R.id.songs_rv)).getAdapter().getCount());

        click(screen, R.id.share);
        // The started intent carries the actual send intent under EXTRA_INTENT, as a chooser does,
        // so the send is unwrapped first.
        Intent send = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // Both sides are wrapped in File so the check compares the path alone, not the URI's
        // scheme.
        assertEquals(new File(song.getPath()), new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()));

        // setRing only opens a confirmation dialog; nothing is written until its positive button
        // is pressed.
        click(screen, R.id.setRing);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // The default ringtone setting must now point at a media store row whose _data is the
        // song's path and whose is_ringtone is 1.
        Uri ringtone = RingtoneManager.getActualDefaultRingtoneUri(screen, RingtoneManager.TYPE_RINGTONE);
        Cursor row = screen.getContentResolver().query(ringtone,
                new String[]{"_data", "is_ringtone"}, null, null, null);
        assertTrue(row.moveToFirst());
        assertEquals(song.getPath(), row.getString(0));
        assertEquals(1, row.getInt(1));
        row.close();
        assertEquals("Chirp set as ringtone", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Another app opens an audio file (a file:// VIEW intent), and that song plays; a file
     * the media store doesn't list plays nothing: the play list still opens, empty, and share and
     * the ringtone dialog do nothing.
     */
    @Test
    public void opensAudioFileFromAnotherApp() throws Exception {
        // The file exists on disk but the media store lists no such song, so nothing matches and
        // no song becomes current.
        File unlisted = temp.newFile("unlisted.mp3");
        SingleSongActivity screen = show(Robolectric.buildActivity(SingleSongActivity.class, view(unlisted)).setup().get());
        assertNull(player().getCurrentSong());
        assertTrue(shadowOf(screen).clickMenuItem(R.id.menu_playlist));
        assertEquals(0, ((ListView) screen.playlistDialog.findViewById(R.id.songs_rv)).getAdapter().getCount());
        click(screen, R.id.share);
        click(screen, R.id.setRing);
        // Neither share nor setRing starts an activity, and no dialog opens after the play list's:
        // it is still the latest one.
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertEquals(screen.playlistDialog, ShadowDialog.getLatestDialog());

        Intent view = view(new File(music, "low-hum.mp3"));
        // The manifest must route a file VIEW intent of type audio/mpeg to this screen.
        assertEquals(SingleSongActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(view, 0).activityInfo.name);
        screen = show(Robolectric.buildActivity(SingleSongActivity.class, view).setup().get());
        assertEquals("Low Hum", player().getCurrentSong().getTitle());
        assertTrue(player().isPlaying());
        assertEquals("Low Hum", ((Toolbar) screen.findViewById(R.id.toolbar)).getTitle());
    }

    /**
     * setDataAndType sets both parts at once, because calling setData and setType one after the
     * other would clear the part set first.
     */
    private static Intent view(File file) {
        return new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(file), "audio/mpeg");
    }

    /**
     * The now playing screen as the main screen's player bar opens it, with the device's songs
     * queued and the first one playing.
     */
    private SingleSongActivity openNowPlaying() {
        // Robolectric does not launch the activities a screen starts. The player bar's intent is
        // therefore read back and used to build the now-playing screen.
        MainActivity main = show(Robolectric.buildActivity(MainActivity.class).setup().get());
        main.findViewById(R.id.click).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        return show(Robolectric.buildActivity(SingleSongActivity.class, intent).setup().get());
    }

    private static void click(SingleSongActivity screen, int id) {
        screen.findViewById(id).performClick();
    }

    private static int icon(SingleSongActivity screen, int id) {
        // Robolectric's drawable shadow records the resource id the drawable came from, so icons
        // are compared as resource ids.
        return shadowOf(((ImageButton) screen.findViewById(id)).getDrawable()).getCreatedFromResId();
    }
}
