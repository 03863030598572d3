/*
 * Drives the downloader screen with Robolectric. Typing a link and tapping download must end with
 * a success message and a saved file whose bytes equal the served song's. Each bad input must
 * instead show its own message. The recursive shows helper searches the window's view tree for a
 * TextView with a given text. The first test polls it until the message appears, and the second
 * checks it once after a fixed idle.
 */
package com.elmezo.musicplayerplus;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The YouTube MP3 downloader against the conversion stand-in, which serves the songs folder.
 */
public class DownloaderActivityTest extends AppCase {

    @Test
    public void linkDownloadsTheMp3() throws Exception {
        // A title of digits alone names its file too.
        Files.write(new File(music, "1999.mp3").toPath(), new byte[]{1, 9, 9, 9});
        // One activity handles both downloads in turn, so the second link goes through the same
        // screen after the first finished.
        Activity activity = Robolectric.buildActivity(DownloaderActivity.class).setup().get();
        // Each pair holds the id put in the link and the title expected in the message and file
        // name; for example "chirp" must yield "Chirp Downloaded Successfully" and Chirp.mp3.
        for (String[] video : new String[][]{{"chirp", "Chirp"}, {"1999", "1999"}}) {
            ((EditText) activity.findViewById(R.id.edtYtLink)).setText("https://www.youtube.com/watch?v=" + video[0]);
            activity.findViewById(R.id.download).performClick();
            // At most 100 rounds of 100 ms main-looper time; the loop ends quietly on timeout, so
            // a download that never finishes shows up as the byte comparison below failing.
            for (int i = 0; i < 100 && !shows(activity.getWindow().getDecorView(), video[1] + " Downloaded Successfully"); i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                // idleFor only runs main-looper tasks; the real sleep gives work on other threads
                // time to progress between rounds.
                Thread.sleep(20);
            }
            File saved = new File(Environment.getExternalStorageDirectory(), "JetMusicPlayer/Downloads/" + video[1] + ".mp3");
            // For "1999" the expected content is exactly the four bytes written above.
            assertArrayEquals(Files.readAllBytes(new File(music, video[0] + ".mp3").toPath()), Files.readAllBytes(saved.toPath()));
        }
    }

    @Test
    public void eachRefusalShowsItsMessage() {
        Activity activity = Robolectric.buildActivity(DownloaderActivity.class).setup().get();
        EditText link = activity.findViewById(R.id.edtYtLink);
        // The network is only switched off before the third case, so the first two inputs are
        // rejected with connectivity left as the test started.
        String[][] cases = {{"", "Value Required"}, {"www.youtube.com watch", "Enter Valid Link"},
                {"https://youtu.be/chirp", "No Internet Connection"}};
        for (String[] c : cases) {
            if (c[1].startsWith("No")) {
                // The disconnected Wi-Fi entry stays active for the rest of this test.
                shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE))
                        .setActiveNetworkInfo(ShadowNetworkInfo.newInstance(null, ConnectivityManager.TYPE_WIFI,
                                0, true, android.net.NetworkInfo.State.DISCONNECTED));
            }
            link.setText(c[0]);
            activity.findViewById(R.id.download).performClick();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            // The expected message doubles as the failure label.
            assertTrue(c[1], shows(activity.getWindow().getDecorView(), c[1]));
        }
    }

    /**
     * Whether a TextView under view shows the text, as the snackbar's does.
     */
    static boolean shows(View view, String text) {
        // contentEquals compares characters, so styled or non-String text still matches.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return true;
        // Only ViewGroups are searched further, depth first, stopping at the first match.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
        }
        return false;
    }
}
