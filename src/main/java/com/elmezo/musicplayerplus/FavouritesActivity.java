/*
 * Shows the user's favourite songs in a list, with a now-playing bar and a dialog of actions for
 * each song. Favourites arrive asynchronously: loadFavourites sets a callback on SongLoader that
 * swaps in the loaded list, a new adapter and the matching empty-state view. The now-playing bar
 * follows PlaybackController state and is refreshed by PlaybackNotifier events; their listeners
 * are added in onResume and removed in onPause and again in onDestroy. onCreate and onResume both
 * call initViews, so views are rebound and favourites reloaded each time the screen resumes.
 * Creating and destroying the screen each toggle the floating service once.
 */
package com.elmezo.musicplayerplus;

import android.content.Context;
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
import com.elmezo.musicplayerplus.adapter.FavouritesAdapter;
import com.elmezo.musicplayerplus.ads.AdHelper;
import com.elmezo.musicplayerplus.database.SharePointStore;
import com.elmezo.musicplayerplus.mediaControl.PlayQueue;
import com.elmezo.musicplayerplus.mediaControl.PlaybackController;
import com.elmezo.musicplayerplus.mediaControl.PlaybackNotifier;
import com.elmezo.musicplayerplus.mediaControl.SongLoader;
import com.elmezo.musicplayerplus.model.Song;
import com.elmezo.musicplayerplus.util.CircleTransform;
import com.elmezo.musicplayerplus.util.Prefs;
import com.elmezo.musicplayerplus.utils.CommonUtils;
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.ViewHolder;
import com.google.android.gms.ads.AdView;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

public class FavouritesActivity extends AppCompatActivity implements PlaybackNotifier.Listener {
    RecyclerView songsList;
    FavouritesAdapter songAdapter;
    ImageView thumbnail;
    /**
     * The loader callback replaces this list outright rather than filling it in place, and the
     * adapter is rebuilt around the new list.
     */
    ArrayList<Song> favourites = new ArrayList<>();
    TextView titleView, artistView;
    Toolbar toolbar;
    ImageButton playPauseButton, nextButton;
    /**
     * Snapshot of the controller's current index, taken each time the listeners are registered.
     */
    int currentIndex;
    TextView emptyInfoView;

    /**
     * The play/pause icon follows isPaused(), not the playing argument, which only decides whether
     * the block runs. For example, playing=true with no current song leaves the bar untouched.
     */
    private void refreshNowPlaying(boolean playing) {
        Song song = PlaybackController.getInstance().getCurrentSong();
        // The block runs when a song is current, and also whenever playing is false, whether or
        // not a song is current; the song itself is shown only when there is one.
        if (song != null || !playing) {
            if (PlaybackController.getInstance().isPaused()) {
                playPauseButton.setImageResource(R.drawable.ic_bt_play);
            } else {
                playPauseButton.setImageResource(R.drawable.ic_bt_pause);
            }

            if (song != null) showSong(song);
        }
    }

    private void initViews() {
        toolbar = findViewById(R.id.toolbar);

        songsList = findViewById(R.id.songs_rv);
        songsList.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        // The adapter starts with whatever list is held now, which is empty on the first call,
        // until the loader callback replaces it.
        songAdapter = new FavouritesAdapter(this, false, favourites);
        songsList.setAdapter(songAdapter);

        setSupportActionBar(toolbar);

        thumbnail = findViewById(R.id.main_song_thumb);
        titleView = findViewById(R.id.main_song_title);
        artistView = findViewById(R.id.main_song_artist);
        emptyInfoView = findViewById(R.id.info);
        // When there are no favourites, the list is hidden and the info text is shown instead.
        if (favourites.size() > 0) {
            songsList.setVisibility(View.VISIBLE);
            emptyInfoView.setVisibility(View.GONE);
        } else {
            songsList.setVisibility(View.GONE);
            emptyInfoView.setVisibility(View.VISIBLE);
        }

        playPauseButton = findViewById(R.id.playPause);
        nextButton = findViewById(R.id.playNext);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Favourites");

        // Loading must come after the list and info views are found, because the callback touches
        // both.
        loadFavourites();

        // The stored equalizer preset id is reapplied to the controller every time the views are
        // initialised.
        PlaybackController.getInstance().setPreset(Prefs.getPreset(getApplicationContext()));

        AdView ad = findViewById(R.id.ad_view);

        AdHelper.loadBannerAd(getApplicationContext(), ad);

    }

    private void loadFavourites() {
        final SongLoader songLoader = SongLoader.getInstance();
        // The listener is set through a static method, so it replaces any previous listener on the
        // shared loader. It is set before load() so the result reaches this screen.
        SongLoader.setSongsListener(new SongLoader.SongsListener() {
            @Override
            public void onSongsLoaded(ArrayList<Song> songs) {
                // A new adapter is created instead of notifying the old one, because the list
                // reference itself has changed.
                favourites = songs;
                songAdapter = new FavouritesAdapter(FavouritesActivity.this, false, favourites);
                songsList.setAdapter(songAdapter);
                if (favourites.size() > 0) {
                    songsList.setVisibility(View.VISIBLE);
                    emptyInfoView.setVisibility(View.GONE);
                } else {
                    songsList.setVisibility(View.GONE);
                    emptyInfoView.setVisibility(View.VISIBLE);
                }
            }
        });
        songLoader.load(this, -1L, SongLoader.SongSource.Favorite, "");
    }

    private void restoreNowPlaying() {
        // With no current song nothing is drawn. With one, refreshNowPlaying(false) sets the
        // play/pause icon from isPaused and shows the song again.
        Song song = PlaybackController.getInstance().getCurrentSong();
        if (song != null) {
            showSong(song);
            refreshNowPlaying(false);
        }

    }


    @Override
    public void onEvent(int what, Object... extras) {
        // Song-change, progress and play-state events refresh the bar; the other registered events
        // change nothing on screen.
        if (what == PlaybackNotifier.EVENT_SONG_CHANGED || what == PlaybackNotifier.EVENT_PROGRESS || what == PlaybackNotifier.EVENT_PLAY_STATE) {
            // The playing flag is true only for play-state events whose extras[1] is true. Such
            // events must carry a Boolean at index 1; other events never read extras.
            refreshNowPlaying(what == PlaybackNotifier.EVENT_PLAY_STATE && (boolean) extras[1]);
        }

        if (what == PlaybackNotifier.EVENT_QUEUE_CHANGED) {
            Song song = PlaybackController.getInstance().getCurrentSong();

        }
    }

    @Override
    public void onUpdate(Object... extras) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favourites);
        initViews();

        // With a current song, a tap toggles play and pause and swaps the icon at once, without
        // waiting for a play-state event. With no current song, the tap starts all songs through
        // CommonUtils.
        playPauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (PlaybackController.getInstance().getCurrentSong() != null) {
                    if (PlaybackController.getInstance().isPaused()) {
                        PlaybackController.getInstance().play(PlaybackController.getInstance().getCurrentSong());
                        playPauseButton.setImageResource(R.drawable.ic_bt_pause);
                    } else {
                        PlaybackController.getInstance().pause(PlaybackController.getInstance().getCurrentSong());
                        playPauseButton.setImageResource(R.drawable.ic_bt_play);
                    }
                } else {
                    CommonUtils.playAllSongs(getApplicationContext());
                }

            }
        });

        // Three cases: a non-empty queue with a current song skips to the next song; a non-empty
        // queue with no current song does nothing; an empty queue starts all songs.
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (PlayQueue.songs.size() > 0) {
                    if (PlaybackController.getInstance().getCurrentSong() != null) {
                        PlaybackController.getInstance().playNext();
                    }
                } else {
                    CommonUtils.playAllSongs(getApplicationContext());
                }


            }
        });

        // The bar area and the thumbnail both open the single-song screen.
        findViewById(R.id.click).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), SingleSongActivity.class);
                startActivity(intent);
            }
        });

        thumbnail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), SingleSongActivity.class);
                startActivity(intent);
            }
        });

        // Paired with the matching toggle in onDestroy.
        CommonUtils.toggleFloatingService(getApplicationContext());
    }

    @Override
    protected void onDestroy() {
        // Listeners are removed here as well as in onPause.
        unregisterListeners();

        // A paused session is stopped when this screen is destroyed, while a playing one is left
        // running.
        if (PlaybackController.getInstance().isPaused()) {
            PlaybackController.getInstance().stop(getApplicationContext(), true, true);
        }
        CommonUtils.toggleFloatingService(getApplicationContext());
        super.onDestroy();
    }

    /**
     * Fills the now-playing bar with the title and artist, a circular thumbnail, and a background
     * image made by FastBlur.blur with 20. The images come from the song's album art when it has
     * any, and otherwise from bundled drawables.
     */
    public void showSong(Song song) {
        titleView.setText(song.getTitle());
        artistView.setText(song.getArtist());

        final ImageView themeImage = (ImageView) findViewById(R.id.main_iv_theme);

        if (song.getAlbumArt(getApplicationContext()) != null) {
            // Glide reads the thumbnail from the media store's album-art path, built from the song
            // id followed by /albumart.
            String artworkUri = "content://media/external/audio/media/"
                            + song.getId() + "/albumart";

            Glide.with(FavouritesActivity.this)
                    .load(artworkUri)
                    .placeholder(R.drawable.ic_musical_symbol)
                    .error(R.drawable.ic_musical_symbol)
                    .bitmapTransform(new Transformation[]{new CircleTransform(getApplicationContext())}).into(thumbnail);

            themeImage.setImageBitmap(com.image.blur.FastBlur.blur(song.getAlbumArt(getApplicationContext()), 20));

        } else {
            Bitmap defaultTheme = BitmapFactory.decodeResource(getResources(),
                    R.drawable.theme_1);
            Bitmap placeholderAlbumArt = BitmapFactory.decodeResource(getResources(),
                    R.drawable.ic_musical_symbol);
            ByteArrayOutputStream stream = new ByteArrayOutputStream();

            // The default theme is encoded as PNG bytes so that Glide can load it as a bitmap
            // through the same circle transform.
            defaultTheme.compress(Bitmap.CompressFormat.PNG, 100, stream);


            Glide.with(FavouritesActivity.this)
                    .load(stream.toByteArray())
                    .asBitmap()
                    .placeholder(R.drawable.ic_musical_symbol)
                    .error(R.drawable.ic_musical_symbol)
                    .transform(new Transformation[]{new CircleTransform(getApplicationContext())}).into(thumbnail);

            // The background uses the default theme bitmap directly.
            themeImage.setImageBitmap(com.image.blur.FastBlur.blur(defaultTheme, 20));

        }
    }

    /**
     * Per-song actions dialog. Each button performs its action and then calls dismiss() on the dialog.
     */
    public void showMoreDialog(final Song song) {

        // setCancelable(false) leaves the dialog's own buttons as the way to close it.
        final DialogPlus dialog = DialogPlus.newDialog(this)
                .setContentHolder((new ViewHolder(R.layout.dialog_more_fav)))
                .setContentBackgroundResource(android.R.color.transparent)
                .setCancelable(false)
                .create();

        dialog.show();

        dialog.findViewById(R.id.close)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        dialog.dismiss();
                    }
                });

        // Every action works on the song captured when this dialog was built.
        dialog.findViewById(R.id.setRing)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        CommonUtils.showRingtoneDialog(FavouritesActivity.this, song);
                        dialog.dismiss();

                    }
                });

        dialog.findViewById(R.id.details)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CommonUtils.showDetailsDialog(FavouritesActivity.this, song);
                        dialog.dismiss();

                    }
                });

        dialog.findViewById(R.id.share)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CommonUtils.shareTrack(FavouritesActivity.this, song);
                        dialog.dismiss();

                    }
                });

        dialog.findViewById(R.id.addToFav)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Sets the song's favourite status to 0, then reloads the list so the screen
                        // reflects the change.
                        PlaybackController.getInstance().setFavourite(FavouritesActivity.this.getApplicationContext(), song, 0);

                        Context context = FavouritesActivity.this.getApplicationContext();
                        // The third argument is 0 here and 1 for the share-point and queue
                        // actions.
                        CommonUtils.showAddedToast(context, v, 0);

                        loadFavourites();
                        dialog.dismiss();

                    }
                });


        dialog.findViewById(R.id.share_point)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Adds the song to the SharePointStore singleton; the favourites list is
                        // not reloaded for this action.
                        SharePointStore.getInstance(FavouritesActivity.this.getApplicationContext()).addFavorite(song);
                        Context context = FavouritesActivity.this.getApplicationContext();
                        CommonUtils.showAddedToast(context, v, 1);
                        dialog.dismiss();

                    }
                });

        dialog.findViewById(R.id.addToList)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Appends directly to the shared static PlayQueue.songs list, without
                        // checking whether the song is already there.
                        PlayQueue.songs.add(song);
                        Context context = FavouritesActivity.this.getApplicationContext();
                        CommonUtils.showAddedToast(context, v, 1);
                        dialog.dismiss();
                    }
                });

        dialog.findViewById(R.id.mp3Cutter)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Running playback is paused before the editor opens.
                        if (!PlaybackController.getInstance().isPaused()) {
                            PlaybackController.getInstance().pause(PlaybackController.getInstance().getCurrentSong());
                        }

                        Context context = FavouritesActivity.this.getApplicationContext();
                        Intent next = new Intent(context,
                                RingdroidEditActivity.class);

                        // The editor receives the song's file path under the "song" extra.
                        next.putExtra("song", song.getPath());
                        startActivity(next);

                        dialog.dismiss();

                    }
                });

    }

    /**
     * Registers for five event types. Each call must be matched by unregisterListeners, which runs
     * in onPause and onDestroy.
     */
    public void registerListeners() {
        currentIndex = PlaybackController.getInstance().getCurrentIndex();

        PlaybackNotifier.getInstance().addListener(this, PlaybackNotifier.EVENT_PLAY_STATE);
        PlaybackNotifier.getInstance().addListener(this, PlaybackNotifier.EVENT_PROGRESS);
        PlaybackNotifier.getInstance().addListener(this, PlaybackNotifier.EVENT_SONG_CHANGED);
        PlaybackNotifier.getInstance().addListener(this, PlaybackNotifier.EVENT_QUEUE_CHANGED);
        PlaybackNotifier.getInstance().addListener(this, PlaybackNotifier.EVENT_VOLUME);
    }

    public void unregisterListeners() {
        PlaybackNotifier.getInstance().removeListener(this, PlaybackNotifier.EVENT_PLAY_STATE);
        PlaybackNotifier.getInstance().removeListener(this, PlaybackNotifier.EVENT_PROGRESS);
        PlaybackNotifier.getInstance().removeListener(this, PlaybackNotifier.EVENT_SONG_CHANGED);
        PlaybackNotifier.getInstance().removeListener(this, PlaybackNotifier.EVENT_QUEUE_CHANGED);
        PlaybackNotifier.getInstance().removeListener(this, PlaybackNotifier.EVENT_VOLUME);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret;

        int itemTag = item.getItemId();
        // The up arrow maps to the default back behaviour.
        if (itemTag == android.R.id.home) {
            onBackPressed();
            ret = true;
        } else {
            ret = super.onOptionsItemSelected(item);
        }
        return ret;
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterListeners();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Listeners are added first, then the bar is redrawn from the current song using views
        // found by the earlier initViews, and finally the views are rebound and the favourites
        // reloaded.
        registerListeners();
        restoreNowPlaying();
        initViews();
    }
}
