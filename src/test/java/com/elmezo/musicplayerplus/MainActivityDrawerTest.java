/*
 * Exercises MainActivity's drawer and connectivity receiver through Robolectric shadows. Each
 * drawer or settings action is checked as the next intent the activity started, the latest dialog,
 * broadcast or toast. The second test sets the update.latestVersion system property before each
 * connectivity broadcast. With 1.0, the same as the about screen's version name, no alert appears,
 * while 1.1 brings up "Update Found". The property is cleared in finally so later tests don't see
 * it.
 */
package com.elmezo.musicplayerplus;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.SwitchCompat;
import android.view.Menu;
import android.widget.TextView;

import com.elmezo.musicplayerplus.floatingView.FloatingViewService;
import com.elmezo.musicplayerplus.mediaControl.PlaybackController;
import com.elmezo.musicplayerplus.util.Prefs;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The drawer's share, about and settings entries, and the update check on a connectivity change.
 */
public class MainActivityDrawerTest extends AppCase {

    @Test
    public void shareAboutAndSettings() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        ShadowActivity screen = shadowOf(main);
        Menu menu = ((NavigationView) main.findViewById(R.id.nav_view)).getMenu();
        menu.performIdentifierAction(R.id.menu_share, 0);
        // The started intent wraps the send intent in EXTRA_INTENT, as a chooser does, so the
        // share is read from there.
        Intent share = screen.getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // Only the ending is fixed: the shared text must finish with the app's store page link.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith(
                "https://play.google.com/store/apps/details?id=com.elmezo.musicplayerplus"));
        menu.performIdentifierAction(R.id.menu_about, 0);
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, screen.getNextStartedActivity()).setup().get();
        assertEquals("1.0", ((TextView) about.findViewById(R.id.versionName)).getText().toString());

        menu.performIdentifierAction(R.id.menu_settings, 0);
        // Settings open as a dialog, so its views are found through the latest shown dialog.
        Dialog settings = ShadowDialog.getLatestDialog();
        SwitchCompat mini = settings.findViewById(R.id.switch_miniplayer);
        // With the overlay permission granted, the first tap turns the mini player on directly.
        ShadowSettings.setCanDrawOverlays(true);
        mini.performClick();
        assertTrue(Prefs.isMini(main));
        // Without the overlay permission, the switch asks for it and keeps the setting.
        ShadowSettings.setCanDrawOverlays(false);
        mini.performClick();
        // The permission screen is started for a result, which the test delivers below.
        Intent overlay = screen.getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, overlay.getAction());
        assertTrue(Prefs.isMini(main));
        // Back from there with the setting on and nothing playing, the mini player starts.
        PlaybackController.getInstance().pause(PlaybackController.getInstance().getCurrentSong());
        // Clearing earlier started services makes the next started service the one caused by this
        // result.
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
        screen.receiveResult(overlay, Activity.RESULT_OK, null);
        assertEquals(FloatingViewService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());

        settings.findViewById(R.id.feedback).performClick();
        Intent mail = screen.getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // Feedback goes through a wrapped intent as well, whose data is a mailto URI.
        assertEquals("mailto:feedback@example.com", mail.getDataString());
        settings.findViewById(R.id.rating).performClick();
        assertEquals("market://details?id=com.elmezo.musicplayerplus", screen.getNextStartedActivity().getDataString());
        // Parallel arrays: each shortcut button and the activity its home-screen shortcut must
        // open.
        int[] buttons = {R.id.scYoutube, R.id.scMP3Cutter};
        Class<?>[] opens = {DownloaderActivity.class, AllSongsActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            settings.findViewById(buttons[i]).performClick();
            List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
            // The newest broadcast must be the shortcut install just sent.
            Intent install = sent.get(sent.size() - 1);
            assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", install.getAction());
            assertEquals(opens[i].getName(), ((Intent) install.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT))
                    .getComponent().getClassName());
            // The toast text is built from the shortcut's own name, so the test doesn't fix either
            // name.
            assertEquals("Shortcut for " + install.getStringExtra(Intent.EXTRA_SHORTCUT_NAME) + " Added",
                    ShadowToast.getTextOfLatestToast());
        }
        settings.findViewById(R.id.equalizer).performClick();
        assertEquals(EqualizerActivity.class.getName(), screen.getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void connectivityChangeOffersOnlyANewerVersion() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        try {
            System.setProperty("update.latestVersion", "1.0");
            main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            idle();
            // An equal version offers nothing.
            assertNull(ShadowAlertDialog.getLatestAlertDialog());
            System.setProperty("update.latestVersion", "1.1");
            main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            idle();
            AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(update.isShowing());
            // The second broadcast, with a higher version, must show the dialog with this message.
            assertEquals("Update Found", shadowOf(update).getMessage().toString());
        } finally {
            System.clearProperty("update.latestVersion");
        }
    }
}
