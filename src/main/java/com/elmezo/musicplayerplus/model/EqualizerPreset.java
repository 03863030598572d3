/*
 * Holds one equalizer preset, filled through the full constructor and then only read, since the
 * class has getters and no setters.
 */
package com.elmezo.musicplayerplus.model;

/**
 * A row of the Presets table: five band levels on a 0..100 scale, kept as text.
 */
public class EqualizerPreset {
    private int presetId;
    private String presetName;
    /**
     * The five levels stay strings, so callers parse them before use; the getters return them
     * unchanged.
     */
    private String preset1, preset2, preset3, preset4, preset5;
    private int opt;

    /**
     * Leaves every field at its default: presetId and opt are 0, the name and all five levels
     * null.
     */
    public EqualizerPreset() {
    }

    public EqualizerPreset(int presetId, String presetName, String preset1, String preset2,
                           String preset3, String preset4, String preset5, int opt) {
        this.presetId = presetId;
        this.presetName = presetName;
        this.preset1 = preset1;
        this.preset2 = preset2;
        this.preset3 = preset3;
        this.preset4 = preset4;
        this.preset5 = preset5;
        this.opt = opt;
    }

    public int getPresetId() {
        return presetId;
    }

    public String getPresetName() {
        return presetName;
    }

    public String getPreset1() {
        return preset1;
    }

    public String getPreset2() {
        return preset2;
    }

    public String getPreset3() {
        return preset3;
    }

    public String getPreset4() {
        return preset4;
    }

    public String getPreset5() {
        return preset5;
    }

    public int getOpt() {
        return opt;
    }
}
