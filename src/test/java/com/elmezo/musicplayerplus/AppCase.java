package com.elmezo.musicplayerplus;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import com.elmezo.musicplayerplus.database.FavouritesStore;
import com.elmezo.musicplayerplus.database.MostPlayStore;
import com.elmezo.musicplayerplus.database.PresetStore;
import com.elmezo.musicplayerplus.database.SharePointStore;
import com.elmezo.musicplayerplus.host.Host;
import com.elmezo.musicplayerplus.mediaControl.PlayQueue;
import com.elmezo.musicplayerplus.mediaControl.PlaybackController;
import com.elmezo.musicplayerplus.mediaControl.PlaybackNotifier;
import com.elmezo.musicplayerplus.mediaControl.SongLoader;
import com.elmezo.musicplayerplus.model.Song;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.stream.Stream;

import static org.robolectric.Shadows.shadowOf;

/**
 * Each test is a new start of the app's process on a phone whose music is a copy of example/songs:
 * the app's singletons are cleared, as a new process would have them, and the host's stand-ins run.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppCase {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();
    protected File music;

    @Before
    public void startHost() throws Exception {
        newProcess();
        music = temp.newFolder("music");
        Path from = Paths.get("example/songs");
        try (Stream<Path> files = Files.walk(from)) {
            for (Path p : (Iterable<Path>) files::iterator) {
                Path to = music.toPath().resolve(from.relativize(p).toString());
                if (Files.isDirectory(p)) Files.createDirectories(to); else Files.copy(p, to);
            }
        }
        Host.start(music);
        Host.grantPermissions();
    }

    /**
     * Clears the app's singletons and the play queue, as a new start of the process has them;
     * preferences, databases and files stay.
     */
    protected static void newProcess() throws IllegalAccessException {
        for (Class<?> c : new Class<?>[]{FavouritesStore.class, MostPlayStore.class, PresetStore.class,
                SharePointStore.class, PlaybackController.class, PlaybackNotifier.class, SongLoader.class}) {
            for (Field f : c.getDeclaredFields()) {
                if (java.lang.reflect.Modifier.isStatic(f.getModifiers()) && !f.getType().isPrimitive()
                        && !java.lang.reflect.Modifier.isFinal(f.getModifiers())) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
        PlayQueue.songs = new ArrayList<>();
        PlayQueue.currentSong = null;
    }

    @After
    public void stopHost() throws IOException {
        Host.stop();
    }

    /**
     * The device's songs in the order the songs tab lists them: Chirp, Daybreak, Low Hum, Sunrise.
     */
    protected static ArrayList<Song> songs() {
        ArrayList<Song> songs = new ArrayList<>();
        SongLoader.setSongsListener(songs::addAll);
        SongLoader.getInstance().load(RuntimeEnvironment.getApplication(), -1, SongLoader.SongSource.All, "");
        idle();
        return songs;
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs the due tasks, then lays the activity out at a phone's size, which binds list rows.
     */
    protected static <T extends Activity> T show(T activity) {
        idle();
        View decor = activity.getWindow().getDecorView();
        decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 1080, 1920);
        return activity;
    }
}
