/*
 * Drives an equalizer screen with five vertical band sliders, a media-volume slider, a preset
 * spinner and an on/off switch, all writing through the shared PlaybackController singleton and
 * saving choices in Prefs. onCreate makes sure the controller has a MediaPlayer and calls
 * setupViews to bind views and apply the stored preset. It then sets up the AudioManager and
 * attaches the slider and spinner listeners. Preset ids in PresetStore start at 1 while spinner
 * positions start at 0, so position p maps to id p+1. Releasing any band slider saves the current
 * values as preset 11 and moves the spinner to the last entry.
 */
package com.elmezo.musicplayerplus;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.Spinner;

import com.elmezo.musicplayerplus.ads.AdHelper;
import com.elmezo.musicplayerplus.database.PresetStore;
import com.elmezo.musicplayerplus.mediaControl.PlaybackController;
import com.elmezo.musicplayerplus.model.EqualizerPreset;
import com.elmezo.musicplayerplus.util.Prefs;
import com.elmezo.musicplayerplus.ui.VerticalSeekBar.VerticalSeekBar;
import com.elmezo.musicplayerplus.ui.newKnob.AnalogController;
import com.elmezo.musicplayerplus.utils.CommonUtils;
import com.google.android.gms.ads.AdView;

public class EqualizerActivity extends AppCompatActivity implements OnSeekBarChangeListener {
    /**
     * One slider per band, indexed 0 to 4. setupViews fills the array and onCreate then gives each
     * slider a listener, so setupViews must run before the listener loop.
     */
    VerticalSeekBar[] bandSliders = new VerticalSeekBar[5];
    VerticalSeekBar volumeBar;
    Toolbar toolbar;
    SwitchCompat equalizerSwitch;
    Button coverButton;
    /**
     * Set true when a band slider is released, and back to false when a spinner entry is chosen.
     */
    boolean customizing = false;
    AnalogController[] knobs = new AnalogController[2];
    Spinner presetSpinner;
    @Override
    public void onBackPressed() {
            // Back always opens MainActivity and finishes this screen in place of the default back
            // behaviour; the toolbar's up arrow also routes here.
            startActivity(new Intent(getApplicationContext(), MainActivity.class));
            finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_equalizer);
        // The MediaPlayer is created, if absent, before setupViews runs, because setupViews pushes
        // the stored preset to PlaybackController through applyPreset.
        if (PlaybackController.getInstance().mediaPlayer == null) {
            PlaybackController.getInstance().mediaPlayer = new MediaPlayer();
        }
        setupViews();
        // The AudioManager must be in place before the next lines read the music stream's range
        // and level.
        if (PlaybackController.getInstance().audioManager == null) {
            PlaybackController.getInstance().audioManager = (AudioManager)
                    getSystemService(Context.AUDIO_SERVICE);
        }

        // The slider range equals the stream's volume index range, so slider progress is passed
        // straight through as a volume index.
        volumeBar.setMax(PlaybackController.getInstance().audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
       volumeBar.setProgress(PlaybackController.getInstance().audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));

        volumeBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                // Flag 0 changes the volume without asking for the system volume UI. This also
                // runs on programmatic progress changes, such as when onKeyDown resyncs the bar.
                PlaybackController.getInstance().audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
                Log.v("sound", progress + "");

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // Band values run from 0 to 100 on every slider.
        for (short i = 0; i < bandSliders.length; i++) {
            bandSliders[i].setMax(100);
            // A final copy of the loop index lets each anonymous listener keep its own band
            // number.
            final short bandIndex = i;
            bandSliders[i].setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                    // fromUser is not checked. Once listeners are attached, programmatic
                    // setProgress calls from applyPreset and saveCustomPreset also push their
                    // values to the controller.
                    PlaybackController.getInstance().setBand(bandIndex, progress);
                    Log.v("band", String.valueOf(progress));
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    // Releasing a slider turns the current slider values into the custom preset,
                    // id 11.
                    customizing = true;
                    saveCustomPreset();
                    Log.v("band123", String.valueOf(123));
                }
            });
        }
        presetSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // setPreset first receives the zero-based position. applyPreset then calls it
                // again with position+1, so the controller ends with the preset id; position 0
                // ends as id 1.
                PlaybackController.getInstance().setPreset(position);
                applyPreset((short) (position+1));
                customizing = false;
                // The spinner position is stored separately from the preset id that applyPreset
                // stores.
                Prefs.setPosition(EqualizerActivity.this,position);

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // With no selection, 3 is used alike as the controller preset, the preset id and
                // the stored position.
                PlaybackController.getInstance().setPreset(3);
                applyPreset((short) 3);
                Prefs.setPosition(EqualizerActivity.this,3);

            }
        });

    }

    /**
     * Stores the five slider values as text in preset 11 ("Custom Preset"). The stored preset id
     * is set to 11 before the save is attempted. Slider reloads and the spinner move happen only
     * when savePreset returns a value above -1.
     */
    private void saveCustomPreset() {

        Prefs.setPreset(this, 11);

        // The five band values are stored as decimal strings, band 0 first; a slider at 42 becomes
        // "42".
        EqualizerPreset preset = new EqualizerPreset(11,"Custom Preset",String.valueOf(bandSliders[0].getProgress()),String.valueOf(bandSliders[1].getProgress()),String.valueOf(bandSliders[2].getProgress()),String.valueOf(bandSliders[3].getProgress()),String.valueOf(bandSliders[4].getProgress()),0);

        Log.v("Saved_Bands:",String.valueOf(PlaybackController.getInstance().getBands()[2]));

        if (PresetStore.getInstance(getApplicationContext()).savePreset(preset) > -1) {
            // Parsing the strings just built sets each slider back to its own value, for example
            // 42 to "42" to 42.
            bandSliders[0].setProgress(Integer.parseInt(preset.getPreset1()));
            bandSliders[0].refresh();
            bandSliders[1].setProgress(Integer.parseInt(preset.getPreset2()));
            bandSliders[1].refresh();

            bandSliders[2].setProgress(Integer.parseInt(preset.getPreset3()));
            bandSliders[2].refresh();

            bandSliders[3].setProgress(Integer.parseInt(preset.getPreset4()));
            bandSliders[3].refresh();

            bandSliders[4].setProgress(Integer.parseInt(preset.getPreset5()));
            bandSliders[4].refresh();

            // applyPreset(11) reads preset 11 back from the store, stores id 11 again and hands it
            // to the controller.
            applyPreset((short) 11);
            // Position 10 is the spinner index that the position+1 mapping turns into id 11.
            Prefs.setPosition(this, 10);

            // Select the last entry of the preset list
            presetSpinner.setAdapter(new ArrayAdapter<String>(getApplicationContext(), R.layout.spinner_item, new PresetStore(getApplicationContext()).getPresetNames()));
            // Each getPresetNames call here builds a new PresetStore. The last index is the size
            // minus one, so 11 names give index 10. If the selection changes, the spinner listener
            // applies id index+1.
            presetSpinner.setSelection(new PresetStore(getApplicationContext()).getPresetNames().size() - 1);
        }

    }
    /**
     * Loads the preset from PresetStore, records its id in Prefs and the controller, and moves the
     * five sliders to its band values in order. The store must return a preset for the id and its
     * five fields must parse as integers, or the call throws.
     */
    public void applyPreset(short presetid) {
        Log.v("IDDD", presetid + "");
        Prefs.setPreset(this, presetid);
        EqualizerPreset preset = PresetStore.getInstance(getApplicationContext()).getPreset(presetid);
        PlaybackController.getInstance().setPreset(presetid);

        bandSliders[0].setProgress(Integer.parseInt(preset.getPreset1()));
        bandSliders[0].refresh();
        bandSliders[1].setProgress(Integer.parseInt(preset.getPreset2()));
        bandSliders[1].refresh();

        bandSliders[2].setProgress(Integer.parseInt(preset.getPreset3()));
        bandSliders[2].refresh();

        bandSliders[3].setProgress(Integer.parseInt(preset.getPreset4()));
        bandSliders[3].refresh();

        bandSliders[4].setProgress(Integer.parseInt(preset.getPreset5()));
        bandSliders[4].refresh();

    }
    private void setupViews() {

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Equalizer");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        volumeBar = findViewById(R.id.volume);

        bandSliders[0] = (VerticalSeekBar) findViewById(R.id.seekLevel1);
        bandSliders[1] = (VerticalSeekBar) findViewById(R.id.seekLevel2);
        bandSliders[2] = (VerticalSeekBar) findViewById(R.id.seekLevel3);
        bandSliders[3] = (VerticalSeekBar) findViewById(R.id.seekLevel4);
        bandSliders[4] = (VerticalSeekBar) findViewById(R.id.seekLevel5);


        knobs[0] = (AnalogController) findViewById(R.id.controllerBass);

        knobs[1] = (AnalogController) findViewById(R.id.controller3D);

        equalizerSwitch = (SwitchCompat) findViewById(R.id.switch_equ);
        coverButton = (Button) findViewById(R.id.cover);
        presetSpinner = (Spinner) findViewById(R.id.presets);

        ArrayAdapter<String> adapter =
                new ArrayAdapter<String>(getApplicationContext(), R.layout.spinner_item, new PresetStore(getApplicationContext()).getPresetNames());

        presetSpinner.setAdapter(adapter);
        // The stored spinner position and the stored preset id are restored separately.
        presetSpinner.setSelection(Prefs.getPosition(this));
        //Set the last spinner-remembered preset
        applyPreset((short) Prefs.getPreset(getApplicationContext()));

        equalizerSwitch.setChecked(Prefs.isEqualizerEnabled(this));

        // The cover button is hidden while the equalizer is enabled and shown with the off text
        // while it is disabled; the switch listener below repeats this rule.
        if (Prefs.isEqualizerEnabled(getApplicationContext())) {

            coverButton.setVisibility(View.GONE);
            coverButton.setText(R.string.equalizer_on);
        } else {
            coverButton.setVisibility(View.VISIBLE);
            coverButton.setText(R.string.equalizer_off);
        }

        equalizerSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // The new state is saved before the button is updated.
                Prefs.setEqualizerEnabled(EqualizerActivity.this, isChecked);
                if (isChecked) {

                    coverButton.setVisibility(View.GONE);
                    coverButton.setText(R.string.equalizer_on);
                } else {
                    coverButton.setVisibility(View.VISIBLE);
                    coverButton.setText(R.string.equalizer_off);
                }
            }

        });

        AdView ad = findViewById(R.id.ad_view);
        // The ad view starts hidden and is then passed to AdHelper for loading.
        ad.setVisibility(View.GONE);
        AdHelper.loadBannerAd(getApplicationContext(), ad);
        // The service is toggled once here during onCreate and once in onDestroy, so the two calls
        // pair up for each screen instance.
        CommonUtils.toggleFloatingService(getApplicationContext());

    }


    @Override
    protected void onDestroy() {
        CommonUtils.toggleFloatingService(getApplicationContext());
        super.onDestroy();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int i, boolean fromUser) {

        // Only volumeBar is acted on; its progress is written as the music volume index, the same
        // rule the volume slider's own listener uses.
        if (seekBar == volumeBar) {
            PlaybackController.getInstance().audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, i, 0);

        }

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Both volume keys do the same work, resyncing the bar with the stream's range and level,
        // and super still receives every key.
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            volumeBar.setMax(PlaybackController.getInstance().audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
            volumeBar.setProgress(PlaybackController.getInstance().audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
            volumeBar.refresh();

        }


        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            volumeBar.setMax(PlaybackController.getInstance().audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
            volumeBar.setProgress(PlaybackController.getInstance().audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
            volumeBar.refresh();

        }

        return super.onKeyDown(keyCode, event);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret;
        int itemTag = item.getItemId();
        // The toolbar up arrow goes through onBackPressed, so it too opens MainActivity.
        if (itemTag == android.R.id.home)  {
            onBackPressed();
            ret = true;
        }else{
            ret = super.onOptionsItemSelected(item);
        }
        return ret;
    }

}
