/*
 * Drives the floating mini player under Robolectric while the shared controller plays the test
 * songs. Button clicks inside floatingRoot change playback directly. Changes made on the
 * controller itself reach the window as broadcasts, which are delivered only after idle(). Each
 * button that closes the window stops the service, so a fresh service is built for each one.
 */
package com.elmezo.musicplayerplus.floatingView;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.elmezo.musicplayerplus.AppCase;
import com.elmezo.musicplayerplus.MainActivity;
import com.elmezo.musicplayerplus.R;
import com.elmezo.musicplayerplus.application.AppController;
import com.elmezo.musicplayerplus.mediaControl.PlayQueue;
import com.elmezo.musicplayerplus.mediaControl.PlaybackController;
import com.elmezo.musicplayerplus.model.Song;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The floating mini player over the playing queue: its buttons, the tap that expands it and the
 * playback broadcasts it follows.
 */
public class FloatingViewServiceTest extends AppCase {

    @Test
    public void buttonsAndBroadcastsDrivePlayback() {
        ArrayList<Song> songs = songs();
        PlaybackController player = PlaybackController.getInstance();
        // Starting the queue at song 0 plays it, so the first play click below pauses.
        player.playSongs(songs, songs.get(0), 0, -1);
        // Only create() is run; the window and its buttons are ready after that alone.
        ServiceController<FloatingViewService> controller = Robolectric.buildService(FloatingViewService.class).create();
        FloatingViewService service = controller.get();
        ImageView play = service.floatingRoot.findViewById(R.id.play_btn);

        play.performClick();
        assertFalse(player.isPlaying());
        assertIcon(R.drawable.ic_bt_play, play);
        play.performClick();
        assertTrue(player.isPlaying());
        assertIcon(R.drawable.ic_bt_pause, play);
        service.floatingRoot.findViewById(R.id.next_btn).performClick();
        // Next then previous moves to queue entry 1 and back to 0.
        assertEquals(PlayQueue.songs.get(1), player.getCurrentSong());
        service.floatingRoot.findViewById(R.id.prev_btn).performClick();
        assertEquals(PlayQueue.songs.get(0), player.getCurrentSong());

        // The controller's broadcasts: pause, play, then close.
        player.pause(player.getCurrentSong());
        // The broadcast is delivered only when idle() runs, and then the icon follows the
        // controller.
        idle();
        assertIcon(R.drawable.ic_bt_play, play);
        player.play(player.getCurrentSong());
        idle();
        assertIcon(R.drawable.ic_bt_pause, play);

        // A collapsed window expands on a tap, and only on a tap, not a drag.
        View root = service.floatingRoot.findViewById(R.id.root_container);
        // The window is forced into its collapsed state so the touches below can expand it.
        service.collapseView.setVisibility(View.VISIBLE);
        service.expandedContainer.setVisibility(View.GONE);
        touch(root, MotionEvent.ACTION_DOWN, 300);
        // A 40 px move between down and up counts as a drag, so the window stays collapsed.
        touch(root, MotionEvent.ACTION_UP, 340);
        assertEquals(View.GONE, service.expandedContainer.getVisibility());
        touch(root, MotionEvent.ACTION_DOWN, 300);
        // A 5 px move counts as a tap and expands the window, so the tap limit lies between 5 and
        // 40 px.
        touch(root, MotionEvent.ACTION_UP, 305);
        assertEquals(View.VISIBLE, service.expandedContainer.getVisibility());
        assertEquals(View.GONE, service.collapseView.getVisibility());

        player.stop(AppController.appContext, true, true);
        idle();
        // Stopping the controller with both flags set broadcasts a close, and the service stops
        // itself.
        assertTrue(shadowOf(service).isStoppedBySelf());
        // The service is destroyed before the next one is built, so only one is alive at a time.
        controller.destroy();

        // Either close button stops it; the open button opens the main screen as well.
        for (int id : new int[]{R.id.close_btn, R.id.close_button, R.id.open_button}) {
            // Each button stops its service, so each gets a fresh one from create().
            controller = Robolectric.buildService(FloatingViewService.class).create();
            controller.get().floatingRoot.findViewById(id).performClick();
            assertTrue(shadowOf(controller.get()).isStoppedBySelf());
            controller.destroy();
        }
        // The service starts activities through the application, so the open button's launch of
        // the main screen is read from the application's shadow.
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
    }

    private static void assertIcon(int drawable, ImageView view) {
        assertEquals(drawable, shadowOf(view.getDrawable()).getCreatedFromResId());
    }

    private static void touch(View view, int action, float x) {
        // Down and event times are both 0 and y is fixed at 500; only x varies, which is all the
        // tap test needs.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, 500, 0));
    }
}
