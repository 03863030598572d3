/*
 * Lists the songs that SongLoader returns for SongSource.SharePoint, over a blurred background
 * drawn from the current song's album art. From here the user can share every listed file in one
 * send intent, clear the whole list after a confirmation, or open a per-song dialog. The list or
 * the empty-info view is chosen in setupViews from the songs held then, and again when the load
 * callback delivers fresh songs. The activity registers with PlaybackNotifier in onResume and
 * unregisters in onPause. Its events redraw only the background, since this screen has no play
 * controls.
 */
package com.elmezo.musicplayerplus;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.elmezo.musicplayerplus.adapter.SharePointAdapter;
import com.elmezo.musicplayerplus.ads.AdHelper;
import com.elmezo.musicplayerplus.database.SharePointStore;
import com.elmezo.musicplayerplus.util.Prefs;
import com.elmezo.musicplayerplus.mediaControl.PlayQueue;
import com.elmezo.musicplayerplus.mediaControl.PlaybackController;
import com.elmezo.musicplayerplus.mediaControl.PlaybackNotifier;
import com.elmezo.musicplayerplus.mediaControl.SongLoader;
import com.elmezo.musicplayerplus.model.Song;
import com.elmezo.musicplayerplus.utils.CommonUtils;
import com.google.android.gms.ads.AdView;
import com.image.blur.FastBlur;
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.ViewHolder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SharePointActivity extends AppCompatActivity implements com.elmezo.musicplayerplus.mediaControl.PlaybackNotifier.Listener {
    int playIndex;
    Toolbar toolbar;
    RecyclerView songsList;
    /**
     * Replaced by each load callback, and read by the share and remove-all buttons, so those act
     * on the list that was last loaded.
     */
    ArrayList<Song> songs = new ArrayList<>();
    SharePointAdapter adapter;
    TextView emptyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sharepoint);

        setupViews();
        setupListeners();
        CommonUtils.toggleFloatingService(getApplicationContext());
    }

    /**
     * Runs from onCreate and again from onResume, so on first start the views are bound, the
     * adapter built and the load started twice.
     */
    private void setupViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        songsList = (RecyclerView) findViewById(R.id.songs_rv);
        songsList.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        adapter = new SharePointAdapter(SharePointActivity.this, false, songs);
        songsList.setAdapter(adapter);
        emptyView = (TextView) findViewById(R.id.info);
        // This check uses the songs held before the load; on first start the list is empty, so the
        // info view shows until onSongsLoaded answers.
        if (songs.size() > 0) {
            songsList.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        } else {
            songsList.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.title_sharepoint);
        // The reload's result only arrives through the callback set in loadSharePointSongs.
        loadSharePointSongs();

        PlaybackController.getInstance().setPreset(Prefs.getPreset(getApplicationContext()));
        AdView adView = (AdView) findViewById(R.id.ad_view);
        AdHelper.loadBannerAd(getApplicationContext(), adView);
    }

    private void loadSharePointSongs() {
        SongLoader songLoader = SongLoader.getInstance();
        // The listener goes to a static setter on SongLoader, not to the instance fetched above.
        SongLoader.setSongsListener(
                new SongLoader.SongsListener() {
                    @Override
                    public void onSongsLoaded(ArrayList<Song> loadedSongs) {
                        songs = loadedSongs;
                        // A new adapter is built because SharePointAdapter takes its list in the
                        // constructor; the visibility test then repeats the one in setupViews for
                        // the fresh data.
                        adapter = new SharePointAdapter(SharePointActivity.this, false, songs);
                        songsList.setAdapter(adapter);
                        if (songs.size() > 0) {
                            songsList.setVisibility(View.VISIBLE);
                            emptyView.setVisibility(View.GONE);
                        } else {
                            songsList.setVisibility(View.GONE);
                            emptyView.setVisibility(View.VISIBLE);
                        }
                    }
                }
        );
        songLoader.load(SharePointActivity.this, -1, SongLoader.SongSource.SharePoint, "");
    }


    /**
     * This screen has no mini-player controls, so only the blurred background is redrawn, and only
     * while a song is current.
     */
    private void updatePlayState(boolean update) {
        if (PlaybackController.getInstance().getCurrentSong() != null) {
            showSong(PlaybackController.getInstance().getCurrentSong());
        }
    }

    /**
     * Calls showSong and then updatePlayState, which calls showSong again, so the background is
     * blurred twice while a song is current.
     */
    private void refreshCurrentSong() {
        Song currentSong = PlaybackController.getInstance().getCurrentSong();
        if (currentSong != null) {
            showSong(currentSong);
            updatePlayState(false);
        }
    }


    @Override
    public void onEvent(int eventType, Object... eventData) {
        if (eventType == PlaybackNotifier.EVENT_SONG_CHANGED ||
                eventType == PlaybackNotifier.EVENT_QUEUE_CHANGED ||
                eventType == PlaybackNotifier.EVENT_PLAY_STATE) {
            // updatePlayState ignores its argument here, but for EVENT_PLAY_STATE the cast still
            // needs a Boolean at index 1 of eventData.
            updatePlayState(eventType == PlaybackNotifier.EVENT_PLAY_STATE && (boolean) eventData[1]);
        }

    }

    @Override
    public void onUpdate(Object... eventData) {

    }

    public void showSong(Song s) {
        // The default theme is decoded on every call, even when the song has album art.
        Bitmap defaultTheme = BitmapFactory.decodeResource(getResources(), R.drawable.theme_1);
        ImageView iv = (ImageView) findViewById(R.id.main_iv_theme);

        // getAlbumArt is called once for the test and again for the blur; either bitmap is blurred
        // with radius 20.
        if (s.getAlbumArt(getApplicationContext()) != null) {
            iv.setImageBitmap(FastBlur.blur(s.getAlbumArt(getApplicationContext()), 20));
        } else {
            iv.setImageBitmap(FastBlur.blur(defaultTheme, 20));
        }
    }

    public void shareSongs(List<Song> songsToShare) {
        ArrayList<Uri> uris = new ArrayList<Uri>();
        for (Song song : songsToShare) {
            uris.add(Uri.fromFile(new File(song.getPath())));
        }

        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
        shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        shareIntent.setType("*/*");
        shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);

        startActivity(Intent.createChooser(shareIntent, getString(R.string.ids_msg_share)));
    }


    public void showMoreDialog(final Song song) {
        // Built from the SharePoint variant of the layout and not cancelable, so it closes only
        // through close or after one of the actions.
        final DialogPlus dialog = DialogPlus.newDialog(this).setContentHolder(new ViewHolder(R.layout.dialog_more_sharepoint)).setContentBackgroundResource(android.R.color.transparent).setCancelable(false).create();
        dialog.show();
        dialog.findViewById(R.id.close).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                }
        );
        dialog.findViewById(R.id.setRing).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        CommonUtils.showRingtoneDialog(SharePointActivity.this, song);
                        dialog.dismiss();
                    }
                }
        );
        dialog.findViewById(R.id.details).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        CommonUtils.showDetailsDialog(SharePointActivity.this, song);
                        dialog.dismiss();
                    }
                }
        );
        dialog.findViewById(R.id.share).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        CommonUtils.shareTrack(SharePointActivity.this, song);
                        dialog.dismiss();
                    }
                }
        );

        dialog.findViewById(R.id.addToFav).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Marks the song as favourite with flag 1 and reloads this screen's
                        // SharePoint list.
                        PlaybackController.getInstance().setFavourite(getApplicationContext(), song, 1);
                        CommonUtils.showAddedToast(getApplicationContext(), view, 1);
                        loadSharePointSongs();
                        dialog.dismiss();
                    }
                }
        );

        dialog.findViewById(R.id.addToList).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        PlayQueue.songs.add(song);
                        CommonUtils.showAddedToast(getApplicationContext(), view, 1);
                        dialog.dismiss();
                    }
                }
        );
        dialog.findViewById(R.id.share_point).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Takes the song out of the store, shows the toast with flag 0 and
                        // reloads, so the row disappears once the callback answers.
                        SharePointStore.getInstance(getApplicationContext()).removeFavorite(song);
                        CommonUtils.showAddedToast(getApplicationContext(), view, 0);
                        loadSharePointSongs();
                        dialog.dismiss();
                    }
                }
        );
        dialog.findViewById(R.id.mp3Cutter).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Playback is paused before the editor opens; a song that is already
                        // paused is left as it is.
                        if (!PlaybackController.getInstance().isPaused()) {
                            PlaybackController.getInstance().pause(PlaybackController.getInstance().getCurrentSong());
                        }
                        Intent i = new Intent(getApplicationContext(), RingdroidEditActivity.class);
                        i.putExtra("song", song.getPath());
                        startActivity(i);
                        dialog.dismiss();
                    }
                }
        );
    }

    public void setupListeners() {
        findViewById(R.id.share).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Sharing needs at least one loaded song; with none, a toast appears and
                        // no intent is sent.
                        if (songs.size() > 0) {
                            shareSongs(songs);
                        } else {
                            Toast.makeText(SharePointActivity.this, "No Songs in SharePoint", Toast.LENGTH_SHORT).show();
                        }

                    }
                }
        );

        findViewById(R.id.remove).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Asks for confirmation in a dialog that cannot be cancelled, so only Yes
                        // or No closes it.
                        AlertDialog.Builder alert = new AlertDialog.Builder(SharePointActivity.this, R.style.AppThemeDialog);
                        alert.setTitle("Info");
                        alert.setMessage("Do you want to remove all songs from Share Point");
                        alert.setCancelable(false);
                        alert.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Removes every song in the list loaded at the time of the tap,
                                // then reloads once after the loop; with an empty list, Yes only
                                // closes the dialog.
                                if (songs.size() > 0) {
                                    for (Song song : songs) {
                                        SharePointStore.getInstance(getApplicationContext()).removeFavorite(song);
                                    }
                                    loadSharePointSongs();
                                }
                                dialog.dismiss();
                            }
                        });
                        alert.setNegativeButton("No", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        AlertDialog confirmDialog = alert.create();

                        // A failure in show() is caught and logged, so the tap then simply
                        // produces no dialog.
                        try {
                            confirmDialog.show();
                        } catch (Exception e) {
                            Log.v("TAG", e.toString());
                        }
                    }
                }
        );


    }

    /**
     * Run from onResume; unregisterEvents removes the same five event types in onPause and again
     * in onDestroy.
     */
    public void registerEvents() {
        playIndex = PlaybackController.getInstance().getCurrentIndex();
        PlaybackNotifier.getInstance().addListener(this, PlaybackNotifier.EVENT_PLAY_STATE);
        PlaybackNotifier.getInstance().addListener(this, PlaybackNotifier.EVENT_QUEUE_CHANGED);
        PlaybackNotifier.getInstance().addListener(this, PlaybackNotifier.EVENT_SONG_CHANGED);
        PlaybackNotifier.getInstance().addListener(this, PlaybackNotifier.EVENT_SONG_END);
        PlaybackNotifier.getInstance().addListener(this, PlaybackNotifier.EVENT_FAVOURITE_CHANGED);
    }

    public void unregisterEvents() {
        PlaybackNotifier.getInstance().removeListener(this, PlaybackNotifier.EVENT_PLAY_STATE);
        PlaybackNotifier.getInstance().removeListener(this, PlaybackNotifier.EVENT_QUEUE_CHANGED);
        PlaybackNotifier.getInstance().removeListener(this, PlaybackNotifier.EVENT_SONG_CHANGED);
        PlaybackNotifier.getInstance().removeListener(this, PlaybackNotifier.EVENT_SONG_END);
        PlaybackNotifier.getInstance().removeListener(this, PlaybackNotifier.EVENT_FAVOURITE_CHANGED);
    }


    @Override
    protected void onDestroy() {
        unregisterEvents();
        // Only paused playback is stopped when this screen is destroyed; a song that is playing
        // keeps playing.
        if (PlaybackController.getInstance().isPaused())
            PlaybackController.getInstance().stop(getApplicationContext(), true, true);
        // Paired with the call in onCreate, so it runs once as the screen opens and once as it
        // closes.
        CommonUtils.toggleFloatingService(getApplicationContext());
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);

    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterEvents();
    }

    @Override
    protected void onResume() {
        super.onResume();
        registerEvents();
        // The background is redrawn before setupViews runs; setupViews then rebuilds the adapter
        // and starts a new SharePoint load on each resume.
        refreshCurrentSong();
        setupViews();
    }
}
