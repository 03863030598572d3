/*
 * Lists every song SongLoader returns in a RecyclerView and shows a mini-player bar for the song
 * held by the PlaybackController singleton. setupViews builds the list, toolbar, mini-player views
 * and banner ad, then starts loadSongs, whose callback swaps in a new adapter. setupViews runs
 * from both onCreate and onResume. The activity follows playback through PlaybackNotifier,
 * registering in onResume and removing itself in onPause; each relevant event redraws the
 * play/pause icon and the title, artist, round thumbnail and blurred background through
 * refreshPlayback and showSong. showSongMenu offers per-song actions in a dialog, and both
 * openEditor and the cutter action pause playback before handing the song path to the editor
 * activity.
 */
package com.elmezo.musicplayerplus;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.Glide;
import com.elmezo.musicplayerplus.adapter.AllSongsAdapter;
import com.elmezo.musicplayerplus.ads.AdHelper;
import com.elmezo.musicplayerplus.database.SharePointStore;
import com.elmezo.musicplayerplus.util.CircleTransform;
import com.elmezo.musicplayerplus.util.Prefs;
import com.elmezo.musicplayerplus.model.Song;
import com.elmezo.musicplayerplus.mediaControl.PlayQueue;
import com.elmezo.musicplayerplus.mediaControl.PlaybackController;
import com.elmezo.musicplayerplus.mediaControl.PlaybackNotifier;
import com.elmezo.musicplayerplus.mediaControl.SongLoader;
import com.elmezo.musicplayerplus.utils.CommonUtils;
import com.image.blur.FastBlur;
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.ViewHolder;
import com.google.android.gms.ads.AdView;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

public class AllSongsActivity extends AppCompatActivity implements PlaybackNotifier.Listener {

    Toolbar toolbar;
    RecyclerView songsRecycler;
    AllSongsAdapter adapter;
    ImageView mainSongThumb;
    TextView mainSongTitle, mainSongArtist;
    ImageButton playPauseButton, playNextButton;

    /**
     * Starts empty so that the first adapter built in setupViews has a list to show. loadSongs
     * replaces this reference with the loader's list rather than filling it in place.
     */
    ArrayList<Song> songs = new ArrayList<>();
    /**
     * Refreshed from the controller each time listeners are registered.
     */
    int currentIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favourites);

        setupViews();

        playPauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // There are three cases. With no current song, the whole library starts through
                // CommonUtils. A playing song is paused and the icon set to ic_bt_pause. A paused
                // or stopped song is resumed and the icon set to ic_bt_play, the same mapping
                // refreshPlayback uses.
                if (PlaybackController.getInstance().getCurrentSong() != null) {
                    if (PlaybackController.getInstance().isPlaying()) {
                        PlaybackController.getInstance().pause(PlaybackController.getInstance().getCurrentSong());
                        playPauseButton.setImageResource(R.drawable.ic_bt_pause);
                    } else {
                        PlaybackController.getInstance().play(PlaybackController.getInstance().getCurrentSong());
                        playPauseButton.setImageResource(R.drawable.ic_bt_play);
                    }
                } else {
                    CommonUtils.playAllSongs(getApplicationContext());
                }
            }
        });

        playNextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With an empty queue, a tap starts the whole library. With songs queued but no
                // current song, a tap does nothing. Only a non-empty queue with a current song
                // advances.
                if (PlayQueue.songs.size() > 0) {
                    if (PlaybackController.getInstance().getCurrentSong() != null) {
                        PlaybackController.getInstance().playNext();
                    }
                } else {
                    CommonUtils.playAllSongs(getApplicationContext());
                }
            }
        });

        // Both this click area and the thumbnail open SingleSongActivity, and neither passes any
        // extras.
        findViewById(R.id.click).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), SingleSongActivity.class);
                startActivity(intent);
            }
        });

        mainSongThumb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), SingleSongActivity.class);
                startActivity(intent);
            }
        });

        CommonUtils.toggleFloatingService(getApplicationContext());
    }

    /**
     * Runs in onCreate and again in every onResume. Each return to the foreground therefore
     * re-finds the views, sets a fresh adapter on the current songs list, reloads the library,
     * reapplies the saved preset and requests a new banner ad.
     */
    private void setupViews() {

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        songsRecycler = (RecyclerView) findViewById(R.id.songs_rv);

        songsRecycler.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        adapter = new AllSongsAdapter(this, false, songs);
        songsRecycler.setAdapter(adapter);

        // setSupportActionBar must come before the getSupportActionBar calls below, because those
        // calls act on this toolbar.
        setSupportActionBar(toolbar);

        mainSongThumb = (ImageView) findViewById(R.id.main_song_thumb);
        mainSongTitle = (TextView) findViewById(R.id.main_song_title);
        mainSongArtist = (TextView) findViewById(R.id.main_song_artist);

        playPauseButton = (ImageButton) findViewById(R.id.playPause);
        playNextButton = (ImageButton) findViewById(R.id.playNext);

        getSupportActionBar().setTitle("MP3 Cutter");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        loadSongs();

        //Apply saved preset
        PlaybackController.getInstance().setPreset(Prefs.getPreset(getApplicationContext()));

        AdView adView = (AdView) findViewById(R.id.ad_view);
        AdHelper.loadBannerAd(getApplicationContext(), adView);
    }

    /**
     * Sets the listener through the static SongLoader.setSongsListener before starting the load.
     * The callback replaces songs and attaches a brand-new adapter instead of notifying the old
     * one. The load asks for SongSource.All, with -1L and an empty string as the other arguments.
     */
    private void loadSongs() {

        SongLoader loader = SongLoader.getInstance();
        SongLoader.setSongsListener(new SongLoader.SongsListener() {
            @Override
            public void onSongsLoaded(ArrayList<Song> loadedSongs) {
                songs = loadedSongs;
                adapter = new AllSongsAdapter(AllSongsActivity.this, false, songs);
                songsRecycler.setAdapter(adapter);
            }
        });
        loader.load(this, -1L, SongLoader.SongSource.All, "");
    }

    /**
     * Passing false makes refreshPlayback redraw the icon unconditionally. With no current song
     * nothing is touched, and the bar keeps its layout defaults.
     */
    private void refreshCurrentSong() {
        Song song = PlaybackController.getInstance().getCurrentSong();
        if (song != null) {
            showSong(song);
            refreshPlayback(false);
        }
    }

    /**
     * isPlaying is true only for a play-state event that reports playback, and in that case the
     * redraw needs a current song. With false, the icon is always redrawn from the controller's
     * own isPlaying, and showSong runs only when a song exists. For example, a queue change with
     * no current song still sets the icon to ic_bt_pause but leaves the text and art alone.
     */
    private void refreshPlayback(boolean isPlaying) {
        if (PlaybackController.getInstance().getCurrentSong() != null || !isPlaying) {
            if (PlaybackController.getInstance().isPlaying()) {
                playPauseButton.setImageResource(R.drawable.ic_bt_play);
            } else {
                playPauseButton.setImageResource(R.drawable.ic_bt_pause);
            }
            if (PlaybackController.getInstance().getCurrentSong() != null)
                showSong(PlaybackController.getInstance().getCurrentSong());
        }
    }

    @Override
    public void onEvent(int eventType, Object... values) {
        if (eventType == PlaybackNotifier.EVENT_SONG_CHANGED
                || eventType == PlaybackNotifier.EVENT_QUEUE_CHANGED
                || eventType == PlaybackNotifier.EVENT_PLAY_STATE) {
            // Play-state events must carry a Boolean at index 1. Song-changed and queue-changed
            // events pass false without reading values, so they always redraw.
            boolean isPlaying = eventType == PlaybackNotifier.EVENT_PLAY_STATE && (Boolean) values[1];
            refreshPlayback(isPlaying);
        } else if (eventType == PlaybackNotifier.EVENT_SONG_END) {
            PlaybackController.getInstance().getCurrentSong();
        }
    }

    @Override
    public void onUpdate(Object... values) {
    }

    public void showSong(Song song) {
        mainSongTitle.setText(song.getTitle());
        mainSongArtist.setText(song.getArtist());
        ImageView themeView = (ImageView) findViewById(R.id.main_iv_theme);

        // With album art, Glide loads the thumbnail from the MediaStore album-art content URI
        // built from the song id and crops it to a circle. The background gets the same art
        // blurred with radius 20.
        if (song.getAlbumArt(getApplicationContext()) != null) {
            String path = "content://media/external/audio/media/" + song.getId() + "/albumart";

            Glide.with(this)
                    .load(path)
                    .placeholder(R.drawable.ic_musical_symbol)
                    .error(R.drawable.ic_musical_symbol)
                    .bitmapTransform(new Transformation[]{new CircleTransform(getApplicationContext())})
                    .into(mainSongThumb);

            Bitmap blurred = FastBlur.blur(song.getAlbumArt(getApplicationContext()), 20);
            themeView.setImageBitmap(blurred);
        } else {
            // Without album art, the theme_1 drawable serves both roles. It is PNG-encoded to a
            // byte array so Glide can load it into the round thumbnail, and the same bitmap is
            // blurred for the background. PNG is lossless, so the encoder ignores the quality
            // value 100.
            Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.theme_1);
            BitmapFactory.decodeResource(getResources(), R.drawable.ic_musical_symbol);
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            bm.compress(Bitmap.CompressFormat.PNG, 100, stream);
            byte[] byteArray = stream.toByteArray();

            Glide.with(this)
                    .load(byteArray)
                    .asBitmap()
                    .placeholder(R.drawable.ic_musical_symbol)
                    .error(R.drawable.ic_musical_symbol)
                    .transform(new Transformation[]{new CircleTransform(getApplicationContext())})
                    .into(mainSongThumb);

            Bitmap blurred = FastBlur.blur(bm, 20);
            themeView.setImageBitmap(blurred);
        }
    }

    /**
     * Pauses the current song unless it is already paused. It then passes the song's file path
     * under the "song" extra to RingdroidEditActivity.
     */
    public void openEditor(Song song) {
        if (!PlaybackController.getInstance().isPaused()) {
            PlaybackController.getInstance().pause(PlaybackController.getInstance().getCurrentSong());
        }
        Intent intent = new Intent(getApplicationContext(), RingdroidEditActivity.class);
        intent.putExtra("song", song.getPath());
        startActivity(intent);
    }

    /**
     * The dialog is created non-cancelable, so it closes only through the close button or after
     * one of the actions. Each action dismisses it once its work is done.
     */
    public void showSongMenu(final Song song) {
        final DialogPlus dialog = DialogPlus.newDialog(this)
                .setContentHolder(new ViewHolder(R.layout.dialog_more))
                .setContentBackgroundResource(android.R.color.transparent)
                .setCancelable(false)
                .create();

        dialog.show();

        dialog.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.findViewById(R.id.addToList).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Appends to the static PlayQueue.songs list, the same list whose size the
                // play-next button checks.
                PlayQueue.songs.add(song);
                CommonUtils.showAddedToast(getApplicationContext(), v, 1);
                dialog.dismiss();
            }
        });

        dialog.findViewById(R.id.setRing).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonUtils.showRingtoneDialog(AllSongsActivity.this, song);
                dialog.dismiss();
            }
        });

        dialog.findViewById(R.id.details).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonUtils.showDetailsDialog(AllSongsActivity.this, song);
                dialog.dismiss();
            }
        });

        dialog.findViewById(R.id.share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonUtils.shareTrack(AllSongsActivity.this, song);
                dialog.dismiss();
            }
        });

        dialog.findViewById(R.id.addToFav).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // After the song is marked as favourite with value 1, loadSongs runs again so the
                // list is rebuilt from the loader.
                PlaybackController.getInstance().setFavourite(getApplicationContext(), song, 1);
                loadSongs();

                CommonUtils.showAddedToast(getApplicationContext(), v, 1);
                dialog.dismiss();
            }
        });

        dialog.findViewById(R.id.share_point).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stores the song through the SharePointStore instance for the application
                // context, separately from the playback controller's favourites.
                SharePointStore.getInstance(getApplicationContext()).addFavorite(song);
                CommonUtils.showAddedToast(getApplicationContext(), v, 1);
                dialog.dismiss();
            }
        });

        dialog.findViewById(R.id.mp3Cutter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Repeats openEditor's steps inline: pause unless already paused, then open
                // RingdroidEditActivity with the song path.
                if (!PlaybackController.getInstance().isPaused()) {
                    PlaybackController.getInstance().pause(PlaybackController.getInstance().getCurrentSong());
                }
                Intent intent = new Intent(getApplicationContext(), RingdroidEditActivity.class);
                intent.putExtra("song", song.getPath());
                startActivity(intent);
                dialog.dismiss();
            }
        });
    }

    /**
     * Pairs with unregisterListeners. onResume adds this activity for five event types and onPause
     * removes the same five, so events reach it only while it is in the foreground. It also
     * records the controller's current index.
     */
    public void registerListeners() {
        currentIndex = PlaybackController.getInstance().getCurrentIndex();
        PlaybackNotifier.getInstance().addListener(this, PlaybackNotifier.EVENT_PLAY_STATE);
        PlaybackNotifier.getInstance().addListener(this, PlaybackNotifier.EVENT_QUEUE_CHANGED);
        PlaybackNotifier.getInstance().addListener(this, PlaybackNotifier.EVENT_SONG_CHANGED);
        PlaybackNotifier.getInstance().addListener(this, PlaybackNotifier.EVENT_SONG_END);
        PlaybackNotifier.getInstance().addListener(this, PlaybackNotifier.EVENT_PROGRESS);
    }

    public void unregisterListeners() {
        PlaybackNotifier.getInstance().removeListener(this, PlaybackNotifier.EVENT_PLAY_STATE);
        PlaybackNotifier.getInstance().removeListener(this, PlaybackNotifier.EVENT_QUEUE_CHANGED);
        PlaybackNotifier.getInstance().removeListener(this, PlaybackNotifier.EVENT_SONG_CHANGED);
        PlaybackNotifier.getInstance().removeListener(this, PlaybackNotifier.EVENT_SONG_END);
        PlaybackNotifier.getInstance().removeListener(this, PlaybackNotifier.EVENT_PROGRESS);
    }

    /**
     * Detaches the listeners and stops any playback still running, with both flags true. It then
     * toggles the floating service again before the superclass teardown.
     */
    @Override
    protected void onDestroy() {
        unregisterListeners();
        if (PlaybackController.getInstance().isPlaying()) {
            PlaybackController.getInstance().stop(getApplicationContext(), true, true);
        }
        CommonUtils.toggleFloatingService(getApplicationContext());
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterListeners();
    }

    @Override
    protected void onResume() {
        super.onResume();
        registerListeners();
        refreshCurrentSong();
        setupViews();
    }

    /**
     * Instead of popping back, starts MainActivity and finishes this activity.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Respond to the action bar's Up/Home button
        boolean canGo = true;
        // Up is routed through onBackPressed, so it behaves exactly like Back. Any other item
        // falls back to the superclass result.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            default:
                canGo = super.onOptionsItemSelected(item);
                break;
        }
        return canGo;
    }

}
