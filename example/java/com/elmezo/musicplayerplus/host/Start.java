/*
 * Runs the app under Robolectric the way a phone would start it and prints what the first real
 * screen shows. Host supplies the media store, MediaPlayer lengths and the conversion proxy, and
 * the finally block undoes all of it even when a step throws. The launcher activity is opened, and
 * its permission requests are granted until it asks for nothing new. The main looper's clock is
 * then advanced so the activity it starts can be taken and opened. Finally the clock is stepped
 * until the song list has rows, and they are printed.
 */
package com.elmezo.musicplayerplus.host;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.elmezo.musicplayerplus.R;
import com.elmezo.musicplayerplus.adapter.TabsPagerAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as a phone would, with the songs of a folder (-Dmusic=..., default example/songs)
 * as the device's music: the application (Robolectric creates it from the manifest), the launcher
 * activity, its permission requests answered yes, the activity it opens; then prints what the
 * screen shows. Run: mvn -q test -Dtest=Start -Dmusic=&lt;folder&gt;
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        // Host.start must come before the first activity is built, so the screens' media store
        // queries already see the folder.
        Host.start(new File(System.getProperty("music", "example/songs")));
        try {
            Application app = RuntimeEnvironment.getApplication();
            ShadowLooper looper = shadowOf(Looper.getMainLooper());
            System.out.println("Application: " + app.getClass().getName());

            Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            Activity splash = open(launcher);
            ShadowActivity.PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();
            ShadowActivity.PermissionsRequest answered = null;
            // getLastRequestedPermission keeps returning the same request until the activity makes
            // a new one, so comparing it with the one just answered ends the loop once the result
            // prompts no further request.
            while (request != null && request != answered) {
                System.out.println("It asks for " + Arrays.toString(request.requestedPermissions) + ": allowed");
                shadowOf(app).grantPermissions(request.requestedPermissions);
                // All zeros: PackageManager.PERMISSION_GRANTED for each.
                splash.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                        new int[request.requestedPermissions.length]);
                answered = request;
                request = shadowOf(splash).getLastRequestedPermission();
            }
            // Virtual time on the main looper: tasks posted with delays up to 2.5 s run now, so an
            // activity started by a delayed task is recorded before getNextStartedActivity.
            looper.idleFor(Duration.ofMillis(2500));

            // With no activity started, the intent is null and open fails at getComponent.
            Activity main = open(shadowOf(splash).getNextStartedActivity());
            TabLayout tabs = main.findViewById(R.id.tabLayout);
            ViewPager pager = main.findViewById(R.id.pager);
            // Tab 0's fragment must already have its view after setup; its recycler is the list
            // that is read below.
            RecyclerView songs = ((TabsPagerAdapter) pager.getAdapter()).getItem(0).getView()
                    .findViewById(R.id.recycler);
            // At most 50 rounds of 100 ms (5 s of virtual time), each followed by a layout so new
            // rows are bound; an empty folder runs all 50 and prints "Songs (0):".
            for (int i = 0; i < 50 && (songs.getAdapter().getItemCount() == 0 || songs.getChildCount() == 0); i++) {
                looper.idleFor(Duration.ofMillis(100));
                layOut(main);
            }

            System.out.println("Title: " + ((AppCompatActivity) main).getSupportActionBar().getTitle());
            StringBuilder titles = new StringBuilder();
            for (int i = 0; i < tabs.getTabCount(); i++) {
                titles.append(i == 0 ? "" : " | ").append(tabs.getTabAt(i).getText());
            }
            System.out.println("Tabs: " + titles);
            System.out.println("Songs (" + songs.getAdapter().getItemCount() + "):");
            // Only rows that were laid out exist as children, so songs below the 1920 px screen
            // are counted above but not printed.
            for (int i = 0; i < songs.getChildCount(); i++) {
                View row = songs.getChildAt(i);
                System.out.println("  " + text(row, R.id.songTitle) + " - " + text(row, R.id.songArtistName));
            }
            System.out.println("Player bar: " + text(main.getWindow().getDecorView(), R.id.main_song_title)
                    + " - " + text(main.getWindow().getDecorView(), R.id.main_song_artist));
        } finally {
            Host.stop();
        }
    }

    /**
     * Creates, starts and shows the activity that the intent names, as the system does.
     */
    private static Activity open(Intent intent) throws ClassNotFoundException {
        // asSubclass throws ClassCastException when the named class is not an Activity.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup drives the activity through create, start, resume and making it visible.
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        System.out.println("Opened " + type.getSimpleName());
        layOut(activity);
        return activity;
    }

    /**
     * A layout pass at a phone's size, which binds the rows of lists.
     */
    private static void layOut(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        // Without an explicit measure and layout, the decor view has no size.
        decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 1080, 1920);
    }

    private static String text(View parent, int id) {
        // A view missing from parent makes this throw NullPointerException.
        return String.valueOf(((TextView) parent.findViewById(id)).getText());
    }
}
