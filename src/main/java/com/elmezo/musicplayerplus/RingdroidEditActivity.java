package com.elmezo.musicplayerplus;

import android.content.ContentValues;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.elmezo.musicplayerplus.util.Prefs;

import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * The MP3 cutter. Opened with the song's file path in the "song" extra, it saves the part between
 * a start and an end (in seconds) as "<name>_cut.mp3" (or "<name>_cut2.mp3" and on, where that
 * file exists) in the same folder and adds it to the media store.
 */
public class RingdroidEditActivity extends AppCompatActivity {
    // Bit rates of layer III in kbit/s by index, for MPEG1 and for MPEG2/2.5.
    private static final int[] BITRATES_V1 = {0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320};
    private static final int[] BITRATES_V2 = {0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160};
    // Sample rates by index, for MPEG1, MPEG2 and MPEG2.5.
    private static final int[][] SAMPLE_RATES = {{44100, 48000, 32000}, {22050, 24000, 16000}, {11025, 12000, 8000}};

    private File songFile;
    private EditText startText, endText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ringdroid_edit);
        songFile = new File(getIntent().getStringExtra("song"));
        startText = findViewById(R.id.ringdroid_start);
        endText = findViewById(R.id.ringdroid_end);

        String length;
        try {
            double seconds = seconds(songFile);
            length = String.format("%.1f s", seconds);
            startText.setText("0");
            endText.setText(String.valueOf((int) seconds));
        } catch (IOException e) {
            length = "unreadable";
        }
        ((TextView) findViewById(R.id.ringdroid_song)).setText(
                songFile.getName() + "\n" + songFile.getPath() + "\n" + length);

        findViewById(R.id.ringdroid_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
    }

    // Cuts the chosen part, lists the new file in the media store and records the use of the cutter.
    private void save() {
        double start, end;
        try {
            start = Double.parseDouble(startText.getText().toString());
            end = Double.parseDouble(endText.getText().toString());
        } catch (NumberFormatException e) {
            Toast.makeText(this, "Enter the start and the end in seconds", Toast.LENGTH_SHORT).show();
            return;
        }
        if (end <= start) {
            Toast.makeText(this, "The end must be after the start", Toast.LENGTH_SHORT).show();
            return;
        }
        String name = songFile.getName();
        int dot = name.lastIndexOf('.');
        String base = (dot > 0 ? name.substring(0, dot) : name) + "_cut";
        String title = base;
        File out = new File(songFile.getParentFile(), title + ".mp3");
        for (int i = 2; out.exists(); i++) {
            title = base + i;
            out = new File(songFile.getParentFile(), title + ".mp3");
        }
        try {
            if (cutMp3(songFile, out, start, end) == 0) {
                out.delete();
                Toast.makeText(this, "No audio in that part", Toast.LENGTH_SHORT).show();
                return;
            }
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.DATA, out.getAbsolutePath());
            values.put(MediaStore.MediaColumns.TITLE, title);
            values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mpeg");
            values.put(MediaStore.MediaColumns.SIZE, out.length());
            values.put(MediaStore.Audio.Media.DURATION, (long) (seconds(out) * 1000));
            values.put(MediaStore.Audio.Media.IS_MUSIC, true);
            getContentResolver().insert(MediaStore.Audio.Media.getContentUriForPath(out.getAbsolutePath()), values);
            Prefs.setMp3CutterDone(this);
            Toast.makeText(this, "Saved " + out.getName(), Toast.LENGTH_SHORT).show();
        } catch (IOException e) {
            Toast.makeText(this, "Could not save: " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Writes to out the MPEG audio frames of in whose start time lies in [startSec, endSec), and
     * returns how many were written.
     */
    static int cutMp3(File in, File out, double startSec, double endSec) throws IOException {
        byte[] data = readAll(in);
        OutputStream os = new BufferedOutputStream(new FileOutputStream(out));
        try {
            return (int) walk(data, os, startSec, endSec)[0];
        } finally {
            os.close();
        }
    }

    // The length of an MP3 file in seconds, summed over its frames.
    static double seconds(File file) throws IOException {
        return walk(readAll(file), null, 0, 0)[1];
    }

    private static byte[] readAll(File file) throws IOException {
        byte[] data = new byte[(int) file.length()];
        DataInputStream in = new DataInputStream(new FileInputStream(file));
        try {
            in.readFully(data);
        } finally {
            in.close();
        }
        return data;
    }

    /**
     * Walks the layer III frames after any ID3v2 tag, skipping bytes that start no frame. With an
     * out stream, writes each frame whose start time lies in [startSec, endSec) and stops at endSec.
     * Returns {frames written, seconds walked}.
     */
    private static double[] walk(byte[] data, OutputStream out, double startSec, double endSec) throws IOException {
        int pos = 0;
        if (data.length >= 10 && data[0] == 'I' && data[1] == 'D' && data[2] == '3') {
            // The tag size is syncsafe: 7 bits in each of 4 bytes, after a 10-byte header.
            int size = ((data[6] & 0x7F) << 21) | ((data[7] & 0x7F) << 14) | ((data[8] & 0x7F) << 7) | (data[9] & 0x7F);
            pos = 10 + size + ((data[5] & 0x10) != 0 ? 10 : 0);
        }
        double time = 0;
        int written = 0;
        while (pos + 4 <= data.length) {
            int header = ((data[pos] & 0xFF) << 24) | ((data[pos + 1] & 0xFF) << 16) | ((data[pos + 2] & 0xFF) << 8) | (data[pos + 3] & 0xFF);
            int version = (header >> 19) & 3;  // 3 MPEG1, 2 MPEG2, 0 MPEG2.5, 1 reserved
            int layer = (header >> 17) & 3;    // 1 layer III
            int bitrateIndex = (header >> 12) & 15;
            int rateIndex = (header >> 10) & 3;
            if ((header >>> 21) != 0x7FF || version == 1 || layer != 1 || bitrateIndex == 0 || bitrateIndex == 15 || rateIndex == 3) {
                pos++;
                continue;
            }
            boolean mpeg1 = version == 3;
            int sampleRate = SAMPLE_RATES[mpeg1 ? 0 : version == 2 ? 1 : 2][rateIndex];
            int bitrate = (mpeg1 ? BITRATES_V1 : BITRATES_V2)[bitrateIndex] * 1000;
            int length = (mpeg1 ? 144 : 72) * bitrate / sampleRate + ((header >> 9) & 1);
            if (out != null) {
                if (time >= endSec) {
                    break;
                }
                if (time >= startSec) {
                    out.write(data, pos, Math.min(length, data.length - pos));
                    written++;
                }
            }
            time += (mpeg1 ? 1152.0 : 576.0) / sampleRate;
            pos += length;
        }
        return new double[]{written, time};
    }
}
