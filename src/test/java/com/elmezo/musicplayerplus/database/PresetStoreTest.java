/*
 * Checks PresetStore by flattening each EqualizerPreset read back into one line with text(): id,
 * name, five band values and opt.
 */
package com.elmezo.musicplayerplus.database;

import com.elmezo.musicplayerplus.AppCase;
import com.elmezo.musicplayerplus.model.EqualizerPreset;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;

public class PresetStoreTest extends AppCase {

    /**
     * The ten default presets, a preset saved over one with the same id, and the placeholder for an
     * id that holds none.
     */
    @Test
    public void savesAndReadsPresets() {
        PresetStore store = PresetStore.getInstance(RuntimeEnvironment.getApplication());
        store.insertDefaultPresets();
        assertEquals(Arrays.asList("Normal", "Classical", "Dance", "Flat", "Folk", "Heavy Metal", "Hip Hop",
                "Jazz", "Pop", "Rock"), store.getPresetNames());
        // Ids follow the default list from 1, so id 3 is Dance, the third name.
        assertEquals("3 Dance 70 50 60 55 50 1", text(store.getPreset(3)));

        store.savePreset(new EqualizerPreset(11, "Custom Preset", "1", "2", "3", "4", "5", 0));
        // A second save under id 11 overwrites the first. The names grow from ten to eleven, not
        // twelve.
        store.savePreset(new EqualizerPreset(11, "Custom Preset", "10", "20", "30", "40", "100", 0));
        assertEquals("11 Custom Preset 10 20 30 40 100 0", text(store.getPreset(11)));
        assertEquals(11, store.getPresetNames().size());

        // An id with no stored preset yields zeros everywhere except opt, which is 1.
        assertEquals("0 0 0 0 0 0 0 1", text(store.getPreset(12)));
    }

    private static String text(EqualizerPreset p) {
        return p.getPresetId() + " " + p.getPresetName() + " " + p.getPreset1() + " " + p.getPreset2() + " "
                + p.getPreset3() + " " + p.getPreset4() + " " + p.getPreset5() + " " + p.getOpt();
    }
}
