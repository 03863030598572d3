package com.elmezo.musicplayerplus.host;

import android.app.Application;
import android.content.pm.PackageManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ContentProviderController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetAddress;

import conversion.ConversionServer;
import mediastore.FolderMediaProvider;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part of a phone that Robolectric lacks: the media store over a folder of MP3 files,
 * each file's length for MediaPlayer, and the conversion service, which the app reaches through the
 * JVM's proxy settings. Call start in each test, before the app's activities, and stop after.
 */
public final class Host {
    public static ConversionServer server;
    private static ContentProviderController<FolderMediaProvider> mediaStore;

    private Host() {
    }

    /**
     * Registers the media store stand-in under the authority "media" over music, gives MediaPlayer
     * each file's length, and starts the conversion stand-in serving the same folder.
     */
    public static void start(File music) throws IOException {
        FolderMediaProvider.setFolder(music);
        mediaStore = Robolectric.buildContentProvider(FolderMediaProvider.class).create("media");
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource source) {
                File file = fileOf(source);
                // An unknown source makes setDataSource fail, as a missing file does on a phone.
                return file.isFile() ? new ShadowMediaPlayer.MediaInfo(
                        (int) FolderMediaProvider.describe(file).getAsLong("duration").longValue(), 0) : null;
            }
        });
        server = new ConversionServer(music);
        String port = String.valueOf(server.start());
        for (String scheme : new String[]{"http", "https"}) {
            System.setProperty(scheme + ".proxyHost", InetAddress.getLoopbackAddress().getHostAddress());
            System.setProperty(scheme + ".proxyPort", port);
        }
    }

    public static void stop() throws IOException {
        for (String scheme : new String[]{"http", "https"}) {
            System.clearProperty(scheme + ".proxyHost");
            System.clearProperty(scheme + ".proxyPort");
        }
        server.stop();
        mediaStore.shutdown();
    }

    /**
     * Grants every permission the manifest asks for, as a user who allowed them all.
     */
    public static void grantPermissions() throws PackageManager.NameNotFoundException {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
    }

    /**
     * The file a path data source names; Robolectric keeps the path in a private field.
     */
    private static File fileOf(DataSource source) {
        try {
            Field field = DataSource.class.getDeclaredField("dataSource");
            field.setAccessible(true);
            return new File((String) field.get(source));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
