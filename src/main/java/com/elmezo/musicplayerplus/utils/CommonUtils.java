/*
 * Static helpers shared by the app's screens: content-provider queries with an optional row limit,
 * localized count text, setting a song as ringtone, the settings, details and rating dialogs,
 * small popups, starting or stopping the floating player, posting work to the main handler, and
 * launcher shortcuts. Persistent choices go through Prefs (mini-player switch, repeat mode, rating
 * counter), and playback is reached through the PlaybackController and PlayQueue singletons.
 * buildTrackCountText reuses one static Formatter and its StringBuilder, clearing the builder
 * before each use. Most dialogs share one pattern: a title-less Dialog at full width, a background
 * of blurred album art or a default theme image, and click handlers that close it.
 */
package com.elmezo.musicplayerplus.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.elmezo.musicplayerplus.AllSongsActivity;
import com.elmezo.musicplayerplus.DownloaderActivity;
import com.elmezo.musicplayerplus.EqualizerActivity;
import com.elmezo.musicplayerplus.R;
import com.elmezo.musicplayerplus.application.AppController;
import com.elmezo.musicplayerplus.util.Prefs;
import com.elmezo.musicplayerplus.floatingView.FloatingViewService;
import com.elmezo.musicplayerplus.mediaControl.PlayQueue;
import com.elmezo.musicplayerplus.mediaControl.PlaybackController;
import com.elmezo.musicplayerplus.mediaControl.SongLoader;
import com.elmezo.musicplayerplus.model.Song;
import com.image.blur.FastBlur;
import com.popup.text.PopupText;

import java.io.File;
import java.util.ArrayList;
import java.util.Formatter;
import java.util.Locale;

public class CommonUtils {
    /**
     * Remembers the last storage state that was logged, so updateStorageTitle logs each new
     * unrecognised state only once.
     */
    private static String lastStorageState;
    /**
     * The formatter writes into this builder; buildTrackCountText clears it with setLength(0)
     * before each format, so text from an earlier call is not carried over.
     */
    private static StringBuilder formatBuilder = new StringBuilder();
    private static Formatter formatter = new Formatter(formatBuilder, Locale.getDefault());
    private static final long[] emptyLongs = new long[0];
    private static final DecelerateInterpolator decelerator = new DecelerateInterpolator();
    private static final AccelerateInterpolator accelerator = new AccelerateInterpolator();
    private static final OvershootInterpolator overshooter = new OvershootInterpolator(4);

    /**
     * A limit of 0 means no limit query parameter is added.
     */
    public static Cursor query(Context context, Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return queryWithLimit(context, uri, projection, selection, selectionArgs, sortOrder, 0);
    }

    /**
     * Returns null when there is no ContentResolver or when the provider throws
     * UnsupportedOperationException, so callers must check for null and close any cursor they get
     * back.
     */
    public static Cursor queryWithLimit(Context context, Uri uri, String[] projection, String	selection,
                                        String[] selectionArgs, String sortOrder, int limit){
        Cursor c = null;
        try {
            ContentResolver resolver = context.getContentResolver();
            if (resolver == null) {
                return null;
            }
            if (limit > 0) {
                uri = uri.buildUpon().appendQueryParameter("limit", "" + limit).build();
            }
            c = resolver.query(uri, projection, selection, selectionArgs, sortOrder);
        } catch (UnsupportedOperationException ex) {
        }
        return c;
    }

    /**
     * With songs true, gives the one-song string for exactly 1 and otherwise the plural format
     * filled with trackCount. With songs false, gives the album plural filled with albumCount plus
     * a separator, and trackCount is ignored.
     */
    public static String buildTrackCountText(Context context, int albumCount, int trackCount, boolean songs) {
        StringBuilder countText = new StringBuilder();
        Resources r = context.getResources();
        if (songs) {
            if (trackCount == 1) {
                countText.append(context.getString(R.string.onesong));
            } else {
                // getQuantityText chooses the plural form for the count, e.g. the "other" form for
                // 3, and the formatter then inserts the number.
                String songsfmt = r.getQuantityText(R.plurals.Nsongs, trackCount).toString();
                formatBuilder.setLength(0);
                formatter.format(songsfmt, Integer.valueOf(trackCount));
                countText.append(formatBuilder);
            }
        } else {
            String albumsfmt = r.getQuantityText(R.plurals.Nalbums, albumCount).toString();
            formatBuilder.setLength(0);
            formatter.format(albumsfmt, Integer.valueOf(albumCount));
            countText.append(formatBuilder);
            countText.append(context.getString(R.string.albumsongseparator));
        }
        return countText.toString();
    }

    /**
     * Does nothing once the activity is finishing. Only a mounted state changes the title,
     * clearing it.
     */
    public static void updateStorageTitle(Activity activity) {
        if (!activity.isFinishing()) {
            String status = Environment.getExternalStorageState();
            if (Environment.isExternalStorageRemovable()) {
            }
            if (status.equals(Environment.MEDIA_SHARED) || status.equals(Environment.MEDIA_UNMOUNTED)) {
                if (Environment.isExternalStorageRemovable()) {
                }
            } else if (status.equals(Environment.MEDIA_REMOVED)) {
                if (Environment.isExternalStorageRemovable()) {
                }
            } else if (status.equals(Environment.MEDIA_MOUNTED)) {
                activity.setTitle("");
            } else if (!TextUtils.equals(lastStorageState, status)) {
                lastStorageState = status;
                Log.d("TAG", "sd card: " + status);
            }
        }
    }


    /**
     * Asks for confirmation and, on Yes, inserts a MediaStore row for the song's file flagged as a
     * ringtone only, then makes it the default ringtone.
     */
    static public void showRingtoneDialog(final Activity activity, final Song song) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.AppThemeDialog);
        builder.setTitle("Info");
        builder.setMessage("Do you want to set "+song.getTitle()+" as Ringtone");
        builder.setCancelable(true);
        builder.setPositiveButton(Html
                .fromHtml("<font color='#000000'>Yes</font>"),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        try {
                            String path = song.getPath();
                            File file = new File(path);
                            ContentValues values = new ContentValues();
                            values.put(MediaStore.MediaColumns.DATA,
                                    file.getAbsolutePath());
                            values.put(MediaStore.MediaColumns.TITLE,
                                    song.getTitle());
                            values.put(MediaStore.MediaColumns.MIME_TYPE,
                                    "audio/mp3");
                            // File.length() gives 0 when the file does not exist, so a missing
                            // file still produces a row.
                            values.put(MediaStore.MediaColumns.SIZE,
                                    file.length());
                            values.put(MediaStore.Audio.Media.ARTIST,
                                    song.getArtist());
                            values.put(MediaStore.Audio.Media.ALBUM,
                                    song.getAlbum());
                            values.put(MediaStore.Audio.Media.DURATION,
                                    song.getDuration());

                            //For Default Ringtone set true
                            values.put(MediaStore.Audio.Media.IS_RINGTONE, true);

                            values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);

                            values.put(MediaStore.Audio.Media.IS_ALARM, false);

                            values.put(MediaStore.Audio.Media.IS_MUSIC, false);

                            // Chooses the internal or external audio content URI according to
                            // where the path lies.
                            Uri uri = MediaStore.Audio.Media
                                    .getContentUriForPath(file
                                            .getAbsolutePath());

                            Uri newUri = activity
                                    .getContentResolver()
                                    .insert(uri,
                                            values);

                            // On M and later, changing system settings needs a user grant; without
                            // it, the settings screen for this package is opened. API 22 passes
                            // the outer check but not the inner one.
                            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                    if (Settings.System.canWrite(activity)) {
                                        Log.d("settings", "true");
                                    } else {
                                        Log.d("settings", "false");
                                        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                                        intent.setData(Uri.parse("package:" + activity.getPackageName()));
                                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        activity.startActivity(intent);
                                    }
                                }
                            }
                            // Runs even while the grant screen is open, so without permission this
                            // call fails and the exception is only logged.
                            try {
                                RingtoneManager.setActualDefaultRingtoneUri(
                                        activity,
                                        RingtoneManager.TYPE_RINGTONE,
                                        newUri);
                                Toast.makeText(activity, song.getTitle()+" set as ringtone", Toast.LENGTH_SHORT).show();
                            } catch (Exception e) {
                                Log.d("Exception", String.valueOf(e.getMessage()));
                            }
                        } catch (NullPointerException e) {
                            Toast.makeText(activity, "You have to play the song", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
        builder.setNegativeButton("No",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int id) {
                        dialog.dismiss();
                    }
                });

        AlertDialog dialog = builder.create();
        try {
            // A failure to show the dialog is logged instead of being thrown to the caller.
            dialog.show();
        } catch (Exception e) {
            Log.v("TAG", e.toString());
        }
    }

    /**
     * Loads every song in the background through SongLoader. When loading finishes, the queue is
     * replaced with the result and the first song starts; an empty result leaves playback
     * unchanged.
     */
    public static void playAllSongs(Context context){
        SongLoader loader = SongLoader.getInstance();
        SongLoader.setSongsListener(new SongLoader.SongsListener() {
            @Override
            public void onSongsLoaded(ArrayList<Song> songs) {
                PlayQueue.songs = songs;
                Song song = songs.isEmpty() ? null : songs.get(0);
                if(song!=null)
                PlaybackController.getInstance().play(song);

            }
        });
        loader.load(context, -1L, SongLoader.SongSource.All,"");
    }
    /**
     * An action of 1 shows "Added"; any other value shows "Removed", as a one-second popup
     * anchored to the view.
     */
    public static void showAddedToast(Context context, View view, int action){
        String message;

        if(action==1) message = "Added"; else message = "Removed";

        PopupText popup = new PopupText(context);
        popup.setText(message,android.graphics.Color.WHITE,16);
        popup.setAnimationDuration(100);
        popup.setDuration(1000);
        popup.show(view);
    }
    /**
     * Mode 0 is repeat all, 2 is repeat one, and any other value, e.g. 1, is off. The mode is also
     * saved to Prefs here, so callers rely on this call to persist it.
     */
    public static void showRepeatToast(Context context, View view, int repeatMode){
        String message;

        if(repeatMode==0){
            message = "Repeat All:ON";
        }else if(repeatMode==2){
            message = "Repeat One:ON";
        }else {
            message = "Repeat:OFF";
        }
        Prefs.setRepeatMode(context, repeatMode);
        PopupText popup = new PopupText(context);
        popup.setText(message,android.graphics.Color.WHITE,16);
        popup.setAnimationDuration(100);
        popup.setDuration(1000);
        popup.show(view);
    }
    public static void showNoSongMessage(Context context){
        Toast.makeText(context, "No song to play", Toast.LENGTH_SHORT).show();
    }
    /**
     * Builds and shows the settings dialog. The mini-player switch starts from the stored
     * preference.
     */
    public static void showSettingsDialog(final Activity act) {
        final Dialog d = new Dialog(act);
        d.requestWindowFeature(Window.FEATURE_NO_TITLE);
        d.setContentView(R.layout.dialog_settings);
        d.setCancelable(true);
        d.getWindow().setBackgroundDrawable(new ColorDrawable(
                android.graphics.Color.TRANSPARENT));
        d.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        SwitchCompat sw = (SwitchCompat) d.findViewById(R.id.switch_miniplayer);
        sw.setChecked(Prefs.isMini(act));
        sw.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // On M and later without overlay permission, the permission screen opens with
                // request code 1 and the choice is not saved; the preference changes only when
                // permission is already granted or the API is below M.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (!Settings.canDrawOverlays(act)) {
                        Intent permissionIntent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + act.getPackageName()));
                        act.startActivityForResult(permissionIntent, 1);
                    } else {
                        Prefs.setMiniEnabled(act, isChecked);
                    }
                } else {
                    Prefs.setMiniEnabled(act, isChecked);
                }
            }
        });
        Bitmap b = BitmapFactory.decodeResource(act.getResources(), R.drawable.theme_1);
        Song song = PlaybackController.getInstance().getCurrentSong();
        ImageView iv = (ImageView) d.findViewById(R.id.main_iv_theme);
        // Blurs the current song's art with radius 20, or the bundled theme image when no song or
        // art is available.
        if (song != null && song.getAlbumArt(act) != null)
            iv.setImageBitmap(FastBlur.blur(song.getAlbumArt(act), 20));
        else
            iv.setImageBitmap(FastBlur.blur(b, 20));
        d.findViewById(R.id.equalizer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the equalizer and finishes the calling activity.
                act.startActivity(new Intent(act, EqualizerActivity.class));
                act.finish();
            }
        });
        d.findViewById(R.id.feedback).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Sends a mailto intent to the address in a string resource through a chooser;
                    // any failure is logged.
                    String mail = act.getResources().getString(R.string.mail_link);
                    Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" +mail ));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra(Intent.EXTRA_SUBJECT, "Feedback");
                    act.startActivity(Intent.createChooser(intent, "Choose your Option"));
                } catch (Exception e) {
                    Log.e("TAG", "Mail failed", e);
                }
            }
        });
        d.findViewById(R.id.rating).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Opens the store listing for this package; if no app can handle it, the
                    // exception is logged.
                    act.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + act.getPackageName())));
                } catch (Exception e) {
                    Log.e("TAG", "Mail failed", e);
                }
            }
        });
        d.findViewById(R.id.scYoutube).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each button adds a launcher shortcut through createShortcut; the newline splits
                // the label over two lines.
                CommonUtils.createShortcut(act, DownloaderActivity.class, R.mipmap.ic_launcher, "MP3\nDownloader");
            }
        });

        d.findViewById(R.id.scMP3Cutter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonUtils.createShortcut(act, AllSongsActivity.class, R.mipmap.ic_launcher, "MP3\nCutter");
            }
        });

        d.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                d.dismiss();
            }
        });
        d.show();

    }
    public static void shareTrack(Activity act, Song song) {
        final Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("audio/*");
        shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file:///" + song.getPath()));
        act.startActivity(Intent.createChooser(shareIntent, "Share Using"));
    }

    /**
     * Shows title, album, artist, duration and path in a full-width dialog.
     */
    public static void showDetailsDialog(final Activity act, Song song) {
        final Dialog d = new Dialog(act);
        d.requestWindowFeature(Window.FEATURE_NO_TITLE);
        d.setContentView(R.layout.dialog_details);
        d.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        TextView title = (TextView) d.findViewById(R.id.title);
        TextView album = (TextView) d.findViewById(R.id.album);
        TextView artist = (TextView) d.findViewById(R.id.artist);
        TextView durationView = (TextView) d.findViewById(R.id.duration);
        TextView pathView = (TextView) d.findViewById(R.id.path);
        title.setText(song.getTitle());
        album.setText(song.getAlbum());
        artist.setText(song.getArtist());

        Long duration = Long.valueOf(song.getDuration());
        // The value is treated as seconds: 185 gives "3:05" (185 / 60 = 3, 185 % 60 = 5, padded to
        // two digits), and 0 shows "-:--".
        durationView.setText((duration != 0) ? String.format("%d:%02d", (duration / 60), (duration % 60)) : "-:--");

        pathView.setText(song.getPath());
        d.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                d.dismiss();
            }
        });
        d.show();
    }

    /**
     * Increments the rating counter on every call, but shows the dialog only on the call that
     * brings the counter to exactly 25.
     */
    public static void showRatingDialog(final AppCompatActivity act) {
        final Dialog d = new Dialog(act);
        d.requestWindowFeature(Window.FEATURE_NO_TITLE);
        d.setContentView(R.layout.dialog_rating);
        d.setCancelable(true);
        d.getWindow().setBackgroundDrawable(new ColorDrawable(
                android.graphics.Color.TRANSPARENT));
        d.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        Bitmap b = BitmapFactory.decodeResource(act.getResources(), R.drawable.theme_1);
        Song song = PlaybackController.getInstance().getCurrentSong();
        ImageView iv = (ImageView) d.findViewById(R.id.main_iv_theme);
        if (song != null && song.getAlbumArt(act) != null)
            iv.setImageBitmap(FastBlur.blur(song.getAlbumArt(act), 20));
        else
            iv.setImageBitmap(FastBlur.blur(b, 20));

        d.findViewById(R.id.yes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissed before leaving the app so the dialog does not remain over the
                // activity.
                d.dismiss();
                try {
                    act.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + act.getPackageName())));
                } catch (ActivityNotFoundException e) {
                    // No app store on this device.
                    e.printStackTrace();
                }
            }
        });

        d.findViewById(R.id.no).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                d.dismiss();
            }
        });

        d.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                d.dismiss();
            }
        });

        Prefs.incrementRating(act);
        Log.v("RatingNow", Prefs.getRating(act) + "");
        if (Prefs.getRating(act) == 25) d.show();

    }
    public static void toggleFloatingService(Context context) {
        // In the foreground, the floating player starts only while nothing is playing and the
        // mini-player preference is on; otherwise it is stopped.
        if (AppController.isAppInForeground(context)) {
            if (!PlaybackController.getInstance().isPlaying() && Prefs.isMini(context))
                context.startService(new Intent(context, FloatingViewService.class));
            else
                context.stopService(new Intent(context, FloatingViewService.class));
        }
        // Outside the foreground, it is stopped only if it is currently running.
        if (!AppController.isAppInForeground(context) && AppController.isServiceRunning(FloatingViewService.class))
            context.stopService(new Intent(context, FloatingViewService.class));
    }

    /**
     * Both paths queue the action on AppController.mainHandler; a delay of 0 still runs it later,
     * never inline.
     */
    public static void runDelayed(Runnable action, long delayMillis) {
        if (delayMillis == 0) {
            AppController.mainHandler.post(action);
        } else {
            AppController.mainHandler.postDelayed(action, delayMillis);
        }
    }
    /**
     * Builds the launcher's install-shortcut broadcast: the shortcut starts cls with ACTION_MAIN
     * and uses the given icon resource and label. The broadcast returns no result, so the toast
     * appears whether or not a launcher added the shortcut.
     */
    private static void createShortcut(Context context, Class cls, int id, String name) {
        Intent.ShortcutIconResource res = Intent.ShortcutIconResource.fromContext(context, id);

        Intent shortcutIntent = new Intent(context, cls);
        shortcutIntent.setAction(Intent.ACTION_MAIN);

        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
        intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, name);
        intent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, res);
        intent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");

        context.sendBroadcast(intent);
        Toast.makeText(context, "Shortcut for " + name + " Added", Toast.LENGTH_SHORT).show();

    }
}
