/*
 * Checks the equalizer screen's preset spinner, five band seek bars, enable switch and volume bar.
 * After each change the test requires PlaybackController's bands to equal what the bars show.
 * bands() reads the five progress values into the same Arrays.toString form, so the two compare as
 * strings. Building AboutActivity between switch taps creates another screen, and the test then
 * reads which bands the controller holds.
 */
package com.elmezo.musicplayerplus;

import android.content.Context;
import android.media.AudioManager;
import android.os.SystemClock;
import android.support.v7.widget.SwitchCompat;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.Spinner;

import com.elmezo.musicplayerplus.database.PresetStore;
import com.elmezo.musicplayerplus.mediaControl.PlaybackController;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;

public class EqualizerActivityTest extends AppCase {
    /**
     * Kept in a field so bands() can read the seek bars of the screen under test.
     */
    private EqualizerActivity screen;

    @Test
    public void presetsBandsCustomPresetSwitchAndVolume() {
        // The main screen stores the default presets on its way.
        PresetStore.getInstance(RuntimeEnvironment.getApplication()).insertDefaultPresets();
        screen = show(Robolectric.buildActivity(EqualizerActivity.class).setup().get());
        Spinner presets = screen.findViewById(R.id.presets);
        // Ten entries once the default presets are stored, with Flat selected first.
        assertEquals(10, presets.getCount());
        assertEquals("Flat", presets.getSelectedItem());
        assertEquals("[50, 50, 50, 50, 50]", bands());

        // The preset at index 8 must set the bands checked right after.
        presets.setSelection(8);
        show(screen);
        assertEquals("[45, 55, 65, 55, 40]", bands());
        // The controller must hold the same levels as the bars, not only the screen.
        assertEquals(bands(), Arrays.toString(PlaybackController.getInstance().getBands()));

        // The third band dragged to its top and let go: a custom preset that keeps the bands.
        SeekBar band = screen.findViewById(R.id.seekLevel3);
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            // A down and an up at the same point, x 1 and y 0, with no move between; only the
            // touched third band may change.
            band.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, 1, 0, 0));
        }
        show(screen);
        assertEquals("Custom Preset", presets.getSelectedItem());
        // The other four bands keep the index-8 preset's levels; only band three becomes 100.
        assertEquals("[45, 55, 100, 55, 40]", bands());
        assertEquals(bands(), Arrays.toString(PlaybackController.getInstance().getBands()));

        SwitchCompat enable = screen.findViewById(R.id.switch_equ);
        View cover = screen.findViewById(R.id.cover);
        // The screens apply the chosen preset while the switch is on, and Flat while it is off.
        enable.performClick();
        assertEquals(View.GONE, cover.getVisibility());
        Robolectric.buildActivity(AboutActivity.class).setup();
        assertEquals("[45, 55, 100, 55, 40]", Arrays.toString(PlaybackController.getInstance().getBands()));
        enable.performClick();
        assertEquals(View.VISIBLE, cover.getVisibility());
        Robolectric.buildActivity(AboutActivity.class).setup();
        // With the switch off the controller gets all 50s, although the custom preset still holds
        // 100 on band three.
        assertEquals("[50, 50, 50, 50, 50]", Arrays.toString(PlaybackController.getInstance().getBands()));

        ((SeekBar) screen.findViewById(R.id.volume)).setProgress(3);
        // A bar progress of 3 must become a music-stream volume of 3.
        assertEquals(3, ((AudioManager) screen.getSystemService(Context.AUDIO_SERVICE))
                .getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    private String bands() {
        int[] levels = new int[5];
        int[] ids = {R.id.seekLevel1, R.id.seekLevel2, R.id.seekLevel3, R.id.seekLevel4, R.id.seekLevel5};
        for (int i = 0; i < 5; i++) {
            levels[i] = ((SeekBar) screen.findViewById(ids[i])).getProgress();
        }
        return Arrays.toString(levels);
    }
}
