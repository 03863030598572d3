/*
 * Shows the songs of one album, artist or genre chosen by the launching intent, with a now-playing
 * bar of play/pause, next and play-all buttons. initViews reads the intent extras and picks a
 * loader by comparing the tagfor value with SongLoader.SongSource ordinals. Each loader installs a
 * callback that replaces the songs field and rebuilds the list adapter when songs arrive. The
 * now-playing bar reads PlaybackController state and is refreshed by PlaybackNotifier events,
 * which arrive between onResume and onPause. The songs field is shared by those callbacks and the
 * play-all button, and showMoreDialog runs per-song actions.
 */
package com.elmezo.musicplayerplus;

import android.annotation.SuppressLint;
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
import android.widget.Toast;

import com.elmezo.musicplayerplus.ads.AdHelper;
import com.elmezo.musicplayerplus.utils.CommonUtils;
import com.elmezo.musicplayerplus.database.SharePointStore;
import com.elmezo.musicplayerplus.mediaControl.PlayQueue;
import com.elmezo.musicplayerplus.mediaControl.PlaybackController;
import com.elmezo.musicplayerplus.mediaControl.PlaybackNotifier;
import com.elmezo.musicplayerplus.mediaControl.SongLoader;
import com.elmezo.musicplayerplus.model.Song;
import com.elmezo.musicplayerplus.util.Constants;
import com.elmezo.musicplayerplus.util.PlayerSettings;
import com.elmezo.musicplayerplus.util.CircleTransform;
import com.image.blur.FastBlur;
import com.google.android.gms.ads.AdView;
import com.bumptech.glide.Glide;
import com.orhanobut.dialogplus.ViewHolder;
import com.orhanobut.dialogplus.DialogPlus;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

public class SingleAlbumArtistsActivity extends AppCompatActivity implements PlaybackNotifier.Listener {
    int playerState;
    ImageView mainSongThumb;
    TextView mainSongTitle, mainSongArtist;

    ImageView albumThumb;
    TextView albumNameView, albumSongsView;

    RecyclerView songsList;
    com.elmezo.musicplayerplus.adapter.SingleAlbumArtistsAdapter songAdapter;

    ImageButton playPauseButton, playNextButton, playAllButton;
    Toolbar toolbar;

    /**
     * Stays -1 when the intent has no extras; no SongSource ordinal is negative, so no loader runs
     * and the list stays empty.
     */
    private long itemId = -1;
    private long tagFor = -1;
    private String albumName = "", titleOne = "";
    /**
     * Replaced by each loader callback rather than filled in place, so the adapter built in
     * initViews keeps the original empty list and must be rebuilt, as the callbacks do. Until a
     * load delivers, play-all sees an empty list and shows the "No Songs" toast.
     */
    ArrayList<Song> songs=new ArrayList<>();

    /**
     * Loads the songs of album albumId. The header art comes from Constants.albumArtUri with the
     * id appended, so unlike the artist and genre loaders it does not wait for the songs.
     */
    private void loadAlbum(long albumId){

        SongLoader songLoader=SongLoader.getInstance();
        // The listener is set through a static call, so it is set before load starts, so that
        // this load's result reaches this screen.
        SongLoader.setSongsListener(new SongLoader.SongsListener() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onSongsLoaded(ArrayList<Song> loadedSongs) {
                songs = loadedSongs;
                songAdapter=new com.elmezo.musicplayerplus.adapter.SingleAlbumArtistsAdapter(SingleAlbumArtistsActivity.this,false,songs);
                SingleAlbumArtistsActivity.this.songsList.setAdapter(songAdapter);
                // Only a non-empty result changes the second header line, e.g. 12 songs give "12
                // Songs"; an empty or null result leaves titleOne showing.
                if (songs != null && songs.size() >= 1) {
                    albumSongsView.setText(songs.size()+" Songs");
                }
            }
        });
        songLoader.load(getApplicationContext(), albumId,
                SongLoader.SongSource.Album,"");

        String albumArtUrl = Constants.albumArtUri + albumId;
        // Glide shows ic_list_album while loading and again if the URI yields no image.
        Glide.with(SingleAlbumArtistsActivity.this).load(albumArtUrl)
                .error(R.drawable.ic_list_album)
                .placeholder(R.drawable.ic_list_album)
                .into(albumThumb);

    }

    /**
     * Artists have no single art URI, so the callback shows the art of the first loaded song; an
     * empty or null result leaves albumThumb untouched and, unlike the album loader, never sets a
     * song count.
     */
    private void loadArtists(long artistId){
        SongLoader songLoader=SongLoader.getInstance();
        SongLoader.setSongsListener(new SongLoader.SongsListener() {
            @Override
            public void onSongsLoaded(ArrayList<Song> loadedSongs) {
                songs = loadedSongs;
                songAdapter=new com.elmezo.musicplayerplus.adapter.SingleAlbumArtistsAdapter(SingleAlbumArtistsActivity.this,false,songs);
                SingleAlbumArtistsActivity.this.songsList.setAdapter(songAdapter);
                if (songs != null && songs.size() >= 1) {
                    String albumArtUrl = "content://media/external/audio/media/" + songs.get(0).getId() + "/albumart";
                    Glide.with(SingleAlbumArtistsActivity.this).load(albumArtUrl)
                            .error(R.drawable.ic_list_album)
                            .placeholder(R.drawable.ic_list_album)
                            .into(albumThumb);
                }
            }
        });
        songLoader.load(getApplicationContext(), artistId,
                SongLoader.SongSource.Artists,"");
    }

    /**
     * Runs whenever updateSong is false, and when it is true only if a song is current. The icon
     * shows play while paused and pause otherwise; the song is shown only when one is current.
     */
    private void updatePlayButton(boolean updateSong) {

        if (PlaybackController.getInstance().getCurrentSong() != null || !updateSong) {

            if (PlaybackController.getInstance().isPaused()) {
                playPauseButton.setImageResource(R.drawable.ic_bt_play);

            } else {
                playPauseButton.setImageResource(R.drawable.ic_bt_pause);
            }
            if (PlaybackController.getInstance().getCurrentSong() != null)
                showSong(PlaybackController.getInstance().getCurrentSong());

        }
    }

    /**
     * Same flow as loadArtists but with the Genres source: header art from the first song, no song
     * count.
     */
    private void loadGenres(long genreId) {

        SongLoader songLoader=SongLoader.getInstance();
        SongLoader.setSongsListener(new SongLoader.SongsListener() {
            @Override
            public void onSongsLoaded(ArrayList<Song> loadedSongs) {
                songs = loadedSongs;
                songAdapter=new com.elmezo.musicplayerplus.adapter.SingleAlbumArtistsAdapter(SingleAlbumArtistsActivity.this,false,songs);
                SingleAlbumArtistsActivity.this.songsList.setAdapter(songAdapter);
                if (songs != null && songs.size() >= 1) {

                    String albumArtUrl = "content://media/external/audio/media/" + songs.get(0).getId() + "/albumart";
                    Glide.with(SingleAlbumArtistsActivity.this).load(albumArtUrl)
                            .error(R.drawable.ic_list_album)
                            .placeholder(R.drawable.ic_list_album)
                            .into(albumThumb);
                }
            }
        });
        songLoader.load(getApplicationContext(), genreId,
                SongLoader.SongSource.Genres,"");
    }

    /**
     * Order matters: songsList and its layout manager must exist before readIntentExtras starts a
     * load whose callback replaces the adapter. setSupportActionBar must run before
     * readIntentExtras calls getSupportActionBar().setTitle, and the header views must be found
     * before it writes them.
     */
    private void initViews() {

        toolbar=(Toolbar) findViewById(R.id.toolbar);
        songsList = (RecyclerView) findViewById(R.id.songs_rv);
        // A LinearLayoutManager with default settings gives a single vertical list.
        LinearLayoutManager lm=new LinearLayoutManager(getApplicationContext());
        songsList.setLayoutManager(lm);

        // Bound to the still-empty songs list, so the screen shows an empty list until a loader
        // callback swaps in a new adapter.
        songAdapter=new com.elmezo.musicplayerplus.adapter.SingleAlbumArtistsAdapter(SingleAlbumArtistsActivity.this,false,songs);
        songsList.setAdapter(songAdapter);

        setSupportActionBar(toolbar);


        mainSongThumb=(ImageView) findViewById(R.id.main_song_thumb);
        mainSongTitle=(TextView) findViewById(R.id.main_song_title);
        mainSongArtist=(TextView) findViewById(R.id.main_song_artist);

        albumThumb=(ImageView) findViewById(R.id.albumThumb);
        albumNameView=(TextView) findViewById(R.id.albumName);
        albumSongsView=(TextView) findViewById(R.id.albumSongs);

        playPauseButton = (ImageButton) findViewById(R.id.playPause);
        playNextButton = (ImageButton) findViewById(R.id.playNext);
        playAllButton = (ImageButton) findViewById(R.id.playAll);

        readIntentExtras();
        // getSupportActionBar is only non-null here because the toolbar was installed above; the
        // up arrow is handled in onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        AdView mAdView = (AdView) findViewById(R.id.ad_view);
        AdHelper.loadBannerAd(getApplicationContext(),mAdView);
    }

    private void refreshNowPlaying() {

        // With no current song nothing changes, so the bar keeps whatever it showed before the
        // screen was paused.
        Song song = PlaybackController.getInstance().getCurrentSong();
        if (song != null) {
            showSong(song);
            updatePlayButton(false);
        }


    }

    /**
     * Expects the keys "id", "tagfor", "albumname" and "title_one". Bundle.getLong returns 0 for a
     * missing key, so a bundle without "tagfor" is matched against whichever SongSource has
     * ordinal 0.
     */
    private void readIntentExtras() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            itemId = bundle.getLong("id");
            tagFor = bundle.getLong("tagfor");
            albumName = bundle.getString("albumname");
            titleOne = bundle.getString("title_one");

            getSupportActionBar().setTitle(albumName);
        }

        // tagfor carries a SongSource ordinal, e.g. SongSource.Album.ordinal() selects loadAlbum;
        // any other value loads nothing.
        if (tagFor==SongLoader.SongSource.Genres.ordinal()){
            loadGenres(itemId);
        }else if (tagFor==SongLoader.SongSource.Album.ordinal()){
            loadAlbum(itemId);
        }else if (tagFor==SongLoader.SongSource.Artists.ordinal()){
            loadArtists(itemId);
        }

        // Settings are pushed into the shared controller here, before any of this screen's buttons
        // can start playback.
        PlaybackController.getInstance().setSettings(PlayerSettings.load(getApplicationContext()));

        // If load delivers before returning, the next line overwrites the song count set by
        // the album listener.
        albumNameView.setText(albumName);
        albumSongsView.setText(titleOne);
    }

    /**
     * EVENT_PLAY_STATE must carry a Boolean at data[1]. The other events pass false, which makes
     * updatePlayButton refresh even with no current song.
     */
    @Override
    public void onEvent(int event, Object... data) {
        if (event == PlaybackNotifier.EVENT_QUEUE_CHANGED || event == PlaybackNotifier.EVENT_SONG_CHANGED || event == PlaybackNotifier.EVENT_PLAY_STATE) {
            // playing is passed as updateSong, so a play-state event that reports playing does not
            // touch the bar while no song is current.
            boolean playing = false;
            if (event == PlaybackNotifier.EVENT_PLAY_STATE) {
                // data[1] is cast and unboxed, so a non-Boolean value throws ClassCastException
                // and a null throws NullPointerException.
                playing = (Boolean) data[1];
            }
            updatePlayButton(playing);
        } else if (event == PlaybackNotifier.EVENT_SONG_END) {
            PlaybackController.getInstance().getCurrentSong();
        }
    }

    /**
     * The song must be non-null. The background gets the art blurred with radius 20, and the
     * thumbnail goes through CircleTransform.
     */
    public void showSong(Song song) {

        mainSongTitle.setText(song.getTitle());
        mainSongArtist.setText(song.getArtist());
        ImageView themeImage=(ImageView) findViewById(R.id.main_iv_theme);
        // getAlbumArt is called again below for the blur, so the art is fetched twice on this
        // path.
        if (song.getAlbumArt(getApplicationContext()) != null) {
            // The thumbnail is loaded by Glide from the media URI, not from the bitmap tested
            // above; if Glide fails, the error drawable shows while the blurred background still
            // uses the bitmap.
            String albumArtUrl = "content://media/external/audio/media/" + song.getId() + "/albumart";
            Glide.with(SingleAlbumArtistsActivity.this).load(albumArtUrl)
                    .error(R.drawable.ic_list_album)
                    .placeholder(R.drawable.ic_list_album)
                    .bitmapTransform(new CircleTransform(getApplicationContext()))
                    .into(mainSongThumb);
            themeImage.setImageBitmap(FastBlur.blur(song.getAlbumArt(getApplicationContext()), 20));

        } else {
            // With no art, theme_1 is encoded to PNG bytes so that Glide can apply the same
            // CircleTransform as the art path.
            Bitmap defaultTheme = BitmapFactory.decodeResource(getResources(), R.drawable.theme_1);
            BitmapFactory.decodeResource(getResources(), R.drawable.ic_musical_symbol);

            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            // PNG is lossless, so the quality value of 100 does not affect the output.
            defaultTheme.compress(Bitmap.CompressFormat.PNG, 100, stream);

            // asBitmap turns this into a bitmap request, so transform accepts the CircleTransform
            // directly, matching bitmapTransform on the URI path.
            Glide.with(SingleAlbumArtistsActivity.this).load(stream.toByteArray())
                    .asBitmap()
                    .error(R.drawable.ic_list_album)
                    .placeholder(R.drawable.ic_list_album)
                    .transform(new CircleTransform(getApplicationContext()))
                    .into(mainSongThumb);

            themeImage.setImageBitmap(FastBlur.blur(defaultTheme, 20));
        }

    }

    /**
     * Required by PlaybackNotifier.Listener; this screen ignores update payloads.
     */
    @Override
    public void onUpdate(Object... data) {

    }

    /**
     * setCancelable(false) means back or an outside tap do not close the dialog; only the close
     * view or one of the actions does, and each action dismisses it after running. The views are
     * looked up after show() and each has its own listener.
     */
    public void showMoreDialog(final Song song) {

        final DialogPlus dialog = DialogPlus.newDialog(SingleAlbumArtistsActivity.this)
                .setContentHolder(new ViewHolder(R.layout.dialog_more))
                .setContentBackgroundResource(android.R.color.transparent)
                .setCancelable(false)
                .create();
        dialog.show();

        View close = dialog.findViewById(R.id.close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        View setRing = dialog.findViewById(R.id.setRing);
        setRing.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CommonUtils.showRingtoneDialog(SingleAlbumArtistsActivity.this, song);
                dialog.dismiss();
            }
        });

        View details = dialog.findViewById(R.id.details);
        details.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CommonUtils.showDetailsDialog(SingleAlbumArtistsActivity.this, song);
                dialog.dismiss();
            }
        });

        View share = dialog.findViewById(R.id.share);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CommonUtils.shareTrack(SingleAlbumArtistsActivity.this, song);
                dialog.dismiss();
            }
        });

        View addToFav = dialog.findViewById(R.id.addToFav);
        addToFav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Marks the song through the shared controller; the toast below confirms the
                // action on the tapped view.
                PlaybackController.getInstance().setFavourite(getApplicationContext(), song, 1);
                CommonUtils.showAddedToast(getApplicationContext(), view, 1);
                dialog.dismiss();
            }
        });

        View addToList = dialog.findViewById(R.id.addToList);
        addToList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Appends straight to the static PlayQueue list; nothing here sends a
                // queue-changed event.
                PlayQueue.songs.add(song);
                CommonUtils.showAddedToast(getApplicationContext(), view, 1);
                dialog.dismiss();
            }
        });
        View sharePoint = dialog.findViewById(R.id.share_point);
        sharePoint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                SharePointStore.getInstance(getApplicationContext()).addFavorite(song);
                CommonUtils.showAddedToast(getApplicationContext(), view, 1);
                dialog.dismiss();
            }
        });

        View mp3Cutter = dialog.findViewById(R.id.mp3Cutter);
        mp3Cutter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Pauses current playback before the editor opens, so audio does not keep playing
                // under the editor.
                if (!PlaybackController.getInstance().isPaused()) {
                    PlaybackController.getInstance().pause(PlaybackController.getInstance().getCurrentSong());
                }

                Intent mp3CutterIntent = new Intent(getApplicationContext(), RingdroidEditActivity.class);
                // The editor receives the song's file path under the extra "song", not the Song
                // object.
                mp3CutterIntent.putExtra("song", song.getPath());
                startActivity(mp3CutterIntent);
                dialog.dismiss();
            }
        });
    }

    /**
     * Starts SingleSongActivity with no extras; both the click view and the thumbnail in the bar
     * use it.
     */
    void openSingleSong() {
        Intent intent = new Intent(getApplicationContext(), SingleSongActivity.class);
        startActivity(intent);
    }

    /**
     * Registered in onResume and removed in onPause, so events only reach this screen while it is
     * in front. EVENT_QUEUE_CHANGED is listed twice; the notifier keeps one registration.
     */
    public void registerListeners() {
        playerState = PlaybackController.getInstance().getState();
        PlaybackNotifier.getInstance().addListener(this, PlaybackNotifier.EVENT_PLAY_STATE);
        PlaybackNotifier.getInstance().addListener(this, PlaybackNotifier.EVENT_SONG_CHANGED);
        PlaybackNotifier.getInstance().addListener(this, PlaybackNotifier.EVENT_QUEUE_CHANGED);
        PlaybackNotifier.getInstance().addListener(this, PlaybackNotifier.EVENT_SONG_END);
        PlaybackNotifier.getInstance().addListener(this, PlaybackNotifier.EVENT_QUEUE_CHANGED);
    }

    /**
     * Mirrors registerListeners event for event; it runs from onPause and again from onDestroy.
     */
    public void unregisterListeners() {
        PlaybackNotifier.getInstance().removeListener(this, PlaybackNotifier.EVENT_PLAY_STATE);
        PlaybackNotifier.getInstance().removeListener(this, PlaybackNotifier.EVENT_SONG_CHANGED);
        PlaybackNotifier.getInstance().removeListener(this, PlaybackNotifier.EVENT_QUEUE_CHANGED);
        PlaybackNotifier.getInstance().removeListener(this, PlaybackNotifier.EVENT_SONG_END);
        PlaybackNotifier.getInstance().removeListener(this, PlaybackNotifier.EVENT_QUEUE_CHANGED);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews, because every findViewById there looks up this
        // layout.
        setContentView(R.layout.activity_single_album);
        initViews();

        // With a current song, the click toggles it and updates the icon at once instead of
        // waiting for a play-state event; with no current song, it starts all songs through
        // CommonUtils.playAllSongs.
        playPauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Song song = PlaybackController.getInstance().getCurrentSong();
                if (song != null) {
                    if (PlaybackController.getInstance().isPaused()) {
                        PlaybackController.getInstance().play(song);
                        playPauseButton.setImageResource(R.drawable.ic_bt_pause);
                    } else {
                        PlaybackController.getInstance().pause(song);
                        playPauseButton.setImageResource(R.drawable.ic_bt_play);
                    }
                } else {
                    CommonUtils.playAllSongs(getApplicationContext());
                }
            }
        });

        playNextButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // A non-empty queue with no current song does nothing; only an empty queue falls
                // back to playing all songs.
                if (PlayQueue.songs.size() > 0) {
                    Song song = PlaybackController.getInstance().getCurrentSong();
                    if (song != null)
                        PlaybackController.getInstance().playNext();
                } else
                    CommonUtils.playAllSongs(getApplicationContext());
            }
        });

        playAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Toggles when the first listed song is already current and playing. Otherwise the
                // whole list plays from its first song, with the source and id passed on, e.g.
                // album id 7 gives playSongs(songs, songs[0], Album ordinal, 7).
                if (songs.size() > 0) {
                    Song song = songs.get(0);
                    if (song != null) {

                        if (PlaybackController.getInstance().isCurrentSong(song) && !PlaybackController.getInstance().isPaused()) {
                            PlaybackController.getInstance().pause(song);
                        } else {
                            PlaybackController.getInstance().playSongs(songs, song,(int) tagFor, (int)itemId);
                        }
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "No Songs", Toast.LENGTH_LONG).show();
                }
            }
        });

        findViewById(R.id.click).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSingleSong();
            }
        });

        mainSongThumb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSingleSong();
            }
        });

        // Called again in onDestroy, so the floating service is toggled on entry and on exit.
        CommonUtils.toggleFloatingService(getApplicationContext());

    }

    @Override
    protected void onDestroy() {
        // Listeners are removed again here even though onPause already removed them.
        unregisterListeners();
        // Playback is stopped only if paused, so leaving the screen while music plays keeps it
        // playing.
        if (PlaybackController.getInstance().isPaused())
            PlaybackController.getInstance().stop(getApplicationContext(), true, true);
        CommonUtils.toggleFloatingService(getApplicationContext());
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean r = false;
        switch (item.getItemId()) {
            // The up arrow enabled in initViews behaves like the back key.
            case android.R.id.home:
                onBackPressed();
                r=true;
                break;
            default:
                r=super.onOptionsItemSelected(item);
        }
        return r;

    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterListeners();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registering before the refresh means changes made while the screen was away are shown at
        // once, and later changes arrive as events.
        registerListeners();
        refreshNowPlaying();
    }
}
