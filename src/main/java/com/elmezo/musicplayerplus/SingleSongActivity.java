/*
 * Shows and controls the song that the shared PlaybackController singleton reports as current: its
 * title, round thumbnail, blurred backdrop, progress, duration, play state, favourite flag and
 * repeat mode. onCreate builds the views, binds whatever song is current, then asks SongLoader for
 * all songs and plays the one whose path matches a file: URI in the launching intent. While the
 * activity is resumed it listens to PlaybackNotifier events and redraws through refreshUi or
 * updateProgress, and onPause removes those listeners. Buttons act on the controller and
 * PlayQueue, vertical flings step the music stream volume, and a dialog lists the queue.
 */
package com.elmezo.musicplayerplus;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.GestureDetectorCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.elmezo.musicplayerplus.adapter.SingleSongAdapter;
import com.elmezo.musicplayerplus.ads.AdHelper;
import com.elmezo.musicplayerplus.util.CircleTransform;
import com.elmezo.musicplayerplus.util.PlayerSettings;
import com.elmezo.musicplayerplus.util.Prefs;
import com.elmezo.musicplayerplus.mediaControl.PlayQueue;
import com.elmezo.musicplayerplus.mediaControl.PlaybackController;
import com.elmezo.musicplayerplus.mediaControl.PlaybackNotifier;
import com.elmezo.musicplayerplus.mediaControl.SongLoader;
import com.elmezo.musicplayerplus.model.Song;
import com.elmezo.musicplayerplus.ui.equalizerView.EqualizerView;
import com.elmezo.musicplayerplus.utils.CommonUtils;
import com.image.blur.FastBlur;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

/**
 * Activity to display a single song
 */
public class SingleSongActivity extends AppCompatActivity implements PlaybackNotifier.Listener {

    Toolbar toolbar;
    ImageView thumb;
    ImageButton playPauseButton;
    ImageButton nextButton;
    ImageButton prevButton;
    ImageButton favouriteButton;
    ImageButton repeatButton;
    SeekBar progressBar;
    EqualizerView equalizerView;

    TextView startText, endText;
    TextView volumeText;

    GestureDetectorCompat gestureDetector;

    /**
     * Captures the controller's state each time registerListeners runs from onResume.
     */
    int savedState;

    /**
     * Kept as a field so the dialog toolbar's back click can dismiss the instance that
     * showPlaylistDialog built most recently.
     */
    public Dialog playlistDialog;

    /**
     * Builds a new dialog on every call from activity_playlist, fills its list with the PlayQueue
     * queue through SingleSongAdapter, loads a banner ad, sets a blurred backdrop and shows it.
     */
    void showPlaylistDialog()
    {
        playlistDialog = new Dialog(this);
        playlistDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        playlistDialog.setContentView(R.layout.activity_playlist);
        playlistDialog.setCancelable(true);
        // The transparent window background lets the layout's own backdrop show through, and the
        // window spans the screen width with its height wrapping the content.
        playlistDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        playlistDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

        // The adapter receives the queue as it is when the dialog opens; onEvent does nothing for
        // EVENT_QUEUE_CHANGED, so an open dialog keeps this list.
        SingleSongAdapter singleSongAdapter = new SingleSongAdapter(this,PlayQueue.getQueue(getApplicationContext()));

        Toolbar toolbar=(Toolbar) playlistDialog.findViewById(R.id.toolbar);
        toolbar.setTitle("Play List");

        toolbar.setNavigationIcon(R.drawable.ic_action_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playlistDialog.dismiss();
            }
        });

        ListView lv = (ListView) playlistDialog.findViewById(R.id.songs_rv);
        lv.setAdapter(singleSongAdapter);

        AdView adView =(AdView) playlistDialog.findViewById(R.id.ad_view);
        AdHelper.loadBannerAd(getApplicationContext(), adView);

        ImageView themeView = (ImageView)playlistDialog.findViewById(R.id.main_iv_theme);

        // The dialog uses the song playing now, not the one bound in the activity. With no song
        // (nothing played yet) or no album art it falls back to the bundled theme_1 image.
        Song song = PlaybackController.getInstance().getCurrentSong();
        if(song != null && song.getAlbumArt(getApplicationContext()) != null){
            // The blur argument 20 is the same one used in bindSong and SplashActivity, so these
            // backdrops look alike.
            themeView.setImageBitmap(FastBlur.blur(song.getAlbumArt(getApplicationContext()), 20));
        }
        else{
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
                    R.drawable.theme_1);
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            themeView.setImageBitmap(FastBlur.blur(bitmap, 20));
        }

        playlistDialog.show();

    }

    private void updateProgress(Song song) {
        if (progressBar != null) {
            // audioProgress is scaled by 100 for the seek bar, the inverse of the division by 100
            // in onStopTrackingTouch; 0.42 sets the bar to 42. Callers must pass a non-null song
            // because its fields are read directly.
            progressBar.setProgress((int) (song.audioProgress * 100));
            // audioProgressSec is formatted as whole seconds: 125 becomes "2:05", with the seconds
            // zero-padded to two digits.
            String position = String.format("%d:%02d", song.audioProgressSec / 60, song.audioProgressSec % 60);
            startText.setText(position);
        }
    }

    /**
     * Reads the current song and redraws progress, the play/pause icon, the title and art through
     * bindSong, the duration text and the equalizer.
     */
    private void refreshUi(boolean moveToNext) {
        Song song = PlaybackController.getInstance().getCurrentSong();

        // Skipped when no song is current.
        if (song != null) {
            updateProgress(song);

            if(PlaybackController.getInstance().isPaused())
                playPauseButton.setImageResource(R.drawable.ic_bt_play);
            else
                playPauseButton.setImageResource(R.drawable.ic_bt_pause);

            bindSong(song);

            // The duration is formatted like audioProgressSec, as whole seconds: 185 becomes
            // "3:05", and 0 shows "-:--".
            long duration = Long.valueOf(song.getDuration());
            endText.setText(duration != 0 ? String.format("%d:%02d", duration / 60, duration % 60) : "-:--");
            updateEqualizer();

        }

    }

    /**
     * Sets a listener on SongLoader and then starts a load of all songs. When the songs arrive,
     * each one is compared with the path of a file: intent URI, and a match becomes
     * PlayQueue.currentSong, stops the current playback, saves its path as the last song,
     * refreshes the UI and starts playing.
     */
    private void playFromIntent() {
        SongLoader uiLoader = SongLoader.getInstance();
        SongLoader.setSongsListener(new SongLoader.SongsListener(){

            @Override
            public void onSongsLoaded(ArrayList<Song> listSongs) {
                for(Song s:listSongs){
                    try {
                        Uri intentUri = getIntent().getData();
                        // With no intent data, as when the activity is opened from inside the app,
                        // nothing in the loop runs.
                        if (intentUri != null && intentUri.getScheme().equalsIgnoreCase("file")) {
                            String path = intentUri.getPath();
                            Log.v("SONG",path);
                            if(s.getPath().equals(path)){
                                PlayQueue.currentSong=s;
                                if (!TextUtils.isEmpty(path)) {
                                    // The current playback is stopped before the UI is refreshed
                                    // and the matched song is played, so the old song is not left
                                    // running under the new one.
                                    PlaybackController.getInstance().stop(getApplicationContext(), true, true);
                                    PlayQueue.saveLastSongPath(getApplicationContext(), path);
                                    refreshUi(false);
                                    PlaybackController.getInstance().play(s);
                                }
                            }
                            if(intentUri.getScheme().equalsIgnoreCase("http")){
                                Log.i("TAG", intentUri.getPath());
                            }
                            if(intentUri.getScheme().equalsIgnoreCase("content")){
                                Log.i("TAG", intentUri.getPath());
                            }

                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }
        });
        // The listener is set before the load starts, so the results reach onSongsLoaded even if
        // load delivers them at once.
        uiLoader.load(this, -1L, SongLoader.SongSource.All, "");


    }


    /**
     * Binds the view fields, installs the toolbar with an up arrow, sets the favourite and repeat
     * icons from controller state, applies the saved PlayerSettings, schedules an interstitial ad
     * and calls toggleFloatingService. It must run before refreshCurrentSong and before any
     * listener that touches these fields.
     */
    private void initViews() {

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        thumb = (ImageView) findViewById(R.id.main_song_thumb);
        playPauseButton = (ImageButton) findViewById(R.id.playPause);
        nextButton = (ImageButton) findViewById(R.id.playNext);
        prevButton = (ImageButton) findViewById(R.id.playPrev);
        favouriteButton = (ImageButton) findViewById(R.id.favourite);
        repeatButton = (ImageButton) findViewById(R.id.repeat);
        progressBar = (SeekBar) findViewById(R.id.progress);
        equalizerView= (EqualizerView)findViewById(R.id.equalizer_view);
        // updateEqualizer dereferences equalizerView, so it can only run once that field has been
        // assigned.
        updateEqualizer();
        startText = (TextView) findViewById(R.id.start);
        endText = (TextView) findViewById(R.id.end);
        volumeText = (TextView) findViewById(R.id.volume);
        gestureDetector = new GestureDetectorCompat(this, new VolumeGestureListener());

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The filled heart is shown only when isFavourite returns true for the current song.
        int icon = PlaybackController.getInstance().isFavourite(getApplicationContext(), PlaybackController.getInstance().getCurrentSong()) == true ? R.drawable.ic_favorite_fill : R.drawable.ic_favourite;
        favouriteButton.setImageResource(icon);

        // Repeat mode 0 shows the active icon, 2 shows repeat-one and any other value shows the
        // plain icon; the repeat button's click handler uses the same mapping.
        if(PlaybackController.getInstance().repeatMode == 0)
            repeatButton.setImageResource(R.drawable.ic_repeat_active);
        else if(PlaybackController.getInstance().repeatMode == 2)
            repeatButton.setImageResource(R.drawable.ic_repeat_one);
        else
            repeatButton.setImageResource(R.drawable.ic_repeat);

        PlaybackController.getInstance().setSettings(PlayerSettings.load(getApplicationContext()));

        // The Handler is created on the UI thread, so the ad request is posted to the main looper
        // 1000 ms after initViews.
        Handler handler =new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                InterstitialAd interstitialAd = new InterstitialAd(getApplicationContext());
                AdHelper.loadInterstitialAd(getApplicationContext(), interstitialAd);
            }
        }, 1000L);

        // Paired with the call at the end of onDestroy.
        CommonUtils.toggleFloatingService(getApplicationContext());
    }

    /**
     * While paused, the bars are stopped (only if they are animating) and hidden; otherwise they
     * are animated and shown.
     */
    private void updateEqualizer(){
        if(PlaybackController.getInstance().isPaused()){
            if(equalizerView.isAnimating())
                equalizerView.stopBars();
            equalizerView.setVisibility(View.GONE);
        }else{
            equalizerView.animateBars();
            equalizerView.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Flips the stored flag: a favourite song is written as 0 and any other song as 1, and the
     * icon and toast follow the new value. Callers check that a current song exists first.
     */
    private void toggleFavourite() {
        boolean isFavSong = PlaybackController.getInstance().isFavourite(getApplicationContext(), PlaybackController.getInstance().getCurrentSong());
        // 0 means the song is no longer a favourite and 1 means it now is; setFavourite and
        // showAddedToast both take this int.
        int favNow = isFavSong == true ? 0 : 1;
        int icon = favNow == 1 ? R.drawable.ic_favorite_fill : R.drawable.ic_favourite;
        PlaybackController.getInstance().setFavourite(getApplicationContext(), PlaybackController.getInstance().getCurrentSong(), favNow);
        favouriteButton.setImageResource(icon);
        CommonUtils.showAddedToast(getApplicationContext(),favouriteButton,favNow);

    }

    /**
     * Does nothing when no song is current, so the layout's default title and art stay in place.
     */
    private void refreshCurrentSong() {
        Song currentSong = PlaybackController.getInstance().getCurrentSong();
        if (currentSong != null) {
            bindSong(currentSong);
            refreshUi(false);
        }
    }

    @Override
    public void onEvent(int event, Object... args) {
        if (event == PlaybackNotifier.EVENT_PLAY_STATE || event == PlaybackNotifier.EVENT_SONG_CHANGED || event == PlaybackNotifier.EVENT_SONG_END) {
            // Because of the short-circuit, args[1] is read only for EVENT_SONG_END, which must
            // carry a Boolean at index 1. EVENT_QUEUE_CHANGED is subscribed to but matches neither
            // branch.
            refreshUi(event == PlaybackNotifier.EVENT_SONG_END && (Boolean) args[1]);
        } else if (event == PlaybackNotifier.EVENT_PROGRESS) {
            // A progress tick redraws only the seek bar and the elapsed time, not the art or the
            // buttons.
            updateProgress(PlaybackController.getInstance().getCurrentSong());
        }

    }

    @Override
    public void onUpdate(Object... args) {

    }

    /**
     * Sets the toolbar title, loads a circle-cropped thumbnail through Glide and sets a blurred
     * backdrop. Art from getAlbumArt drives both images; without art, the bundled theme_1 image is
     * used for both.
     */
    public void bindSong(Song song) {
        toolbar.setTitle(song.getTitle());

        ImageView themeView = (ImageView) findViewById(R.id.main_iv_theme);


        if(song.getAlbumArt(getApplicationContext()) != null){
            String artworkUri = "content://media/external/audio/media/"
                    + song.getId() + "/albumart";
            Glide.with(this)
                    .load(artworkUri)
                    .placeholder(R.drawable.ic_list_album)
                    .error(R.drawable.ic_list_album)
                    .bitmapTransform(
                            new CircleTransform(getApplicationContext())
                    )
                    .into(thumb);
            themeView.setImageBitmap(FastBlur.blur(song.getAlbumArt(getApplicationContext()), 20));
        }else{

            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.theme_1);
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            // theme_1 is encoded to PNG bytes so that Glide can load it as a bitmap and apply the
            // same CircleTransform used for real album art.
            byte[] imageByteArray = stream.toByteArray();

            Glide.with(this)
                    .load(imageByteArray)
                    .asBitmap()
                    .placeholder(R.drawable.ic_list_album)
                    .error(R.drawable.ic_list_album)
                    .transform(
                            new CircleTransform(getApplicationContext())
                    )
                    .into(thumb);
            themeView.setImageBitmap(FastBlur.blur(bitmap, 20));
        }
    }

    /**
     * Subscribes to the five playback events. It is called from onResume and mirrored by
     * unregisterListeners in onPause and onDestroy.
     */
    public void registerListeners() {
        savedState = PlaybackController.getInstance().getState();

        PlaybackNotifier.getInstance().addListener(this,PlaybackNotifier.EVENT_SONG_END);
        PlaybackNotifier.getInstance().addListener(this,PlaybackNotifier.EVENT_SONG_CHANGED);
        PlaybackNotifier.getInstance().addListener(this,PlaybackNotifier.EVENT_PLAY_STATE);
        PlaybackNotifier.getInstance().addListener(this,PlaybackNotifier.EVENT_PROGRESS);
        PlaybackNotifier.getInstance().addListener(this,PlaybackNotifier.EVENT_QUEUE_CHANGED);

    }

    public void unregisterListeners() {
        PlaybackNotifier.getInstance().removeListener(this,PlaybackNotifier.EVENT_SONG_END);
        PlaybackNotifier.getInstance().removeListener(this,PlaybackNotifier.EVENT_SONG_CHANGED);
        PlaybackNotifier.getInstance().removeListener(this,PlaybackNotifier.EVENT_PLAY_STATE);
        PlaybackNotifier.getInstance().removeListener(this,PlaybackNotifier.EVENT_PROGRESS);
        PlaybackNotifier.getInstance().removeListener(this,PlaybackNotifier.EVENT_QUEUE_CHANGED);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initViews must come before refreshCurrentSong because binding writes to the view fields,
        // and playFromIntent runs last so an intent song replaces whatever was bound.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_song);

        initViews();
        refreshCurrentSong();
        playFromIntent();

        playPauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (PlaybackController.getInstance().getCurrentSong() != null){
                    if (PlaybackController.getInstance().isPaused()) {
                        PlaybackController.getInstance().play(PlaybackController.getInstance().getCurrentSong());
                        // The icon is set immediately; any EVENT_PLAY_STATE that follows redraws
                        // it again through refreshUi.
                        playPauseButton.setImageResource(R.drawable.ic_bt_pause);
                    } else {
                        PlaybackController.getInstance().pause(PlaybackController.getInstance().getCurrentSong());
                        playPauseButton.setImageResource(R.drawable.ic_bt_play);
                    }
                }else{
                    CommonUtils.showNoSongMessage(getApplicationContext());
                }
                updateEqualizer();


            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With an empty PlayQueue.songs a message is shown; with songs in the queue but no
                // current song, the tap does nothing.
                if (PlayQueue.songs.size() > 0) {
                    if (PlaybackController.getInstance().getCurrentSong() != null) {
                        PlaybackController.getInstance().playNext();
                    }
                }else{
                    CommonUtils.showNoSongMessage(getApplicationContext());
                }
                updateEqualizer();

            }
        });

        prevButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (PlayQueue.songs.size() > 0) {
                    if (PlaybackController.getInstance().getCurrentSong() != null) {
                        PlaybackController.getInstance().playPrevious();
                    }
                } else {
                    CommonUtils.showNoSongMessage(getApplicationContext());
                }
                updateEqualizer();

            }
        });

        favouriteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (PlaybackController.getInstance().getCurrentSong() != null) {
                    toggleFavourite();
                }
            }
        });
        findViewById(R.id.share).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                if (PlaybackController.getInstance().getCurrentSong() != null) {
                    CommonUtils.shareTrack(SingleSongActivity.this,PlaybackController.getInstance().getCurrentSong());
                }
            }
        });
        findViewById(R.id.setRing).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                if (PlaybackController.getInstance().getCurrentSong() != null) {
                    CommonUtils.showRingtoneDialog(SingleSongActivity.this,PlaybackController.getInstance().getCurrentSong());
                }
            }
        });
        findViewById(R.id.mp3Cutter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(PlaybackController.getInstance().getCurrentSong()!=null){
                    if(!PlaybackController.getInstance().isPaused()){
                        // Playback is paused before the editor opens, and the song's file path is
                        // passed as the "song" extra.
                        PlaybackController.getInstance().pause(PlaybackController.getInstance().getCurrentSong());
                    }
                    Intent intent = new Intent(getApplicationContext(), RingdroidEditActivity.class);
                    intent.putExtra("song",PlaybackController.getInstance().getCurrentSong().getPath());
                    startActivity(intent);
                }
            }
        });

        repeatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The mode is reloaded from Prefs before it is cycled, so the cycle starts from
                // the stored value: 1 becomes 0, 0 becomes 2, and anything else becomes 1. The
                // icons follow the same mapping as initViews.
                PlaybackController.getInstance().repeatMode = Prefs.getRepeatMode(getApplicationContext());

                if(PlaybackController.getInstance().repeatMode == 1){
                    PlaybackController.getInstance().repeatMode = 0;
                    repeatButton.setImageResource(R.drawable.ic_repeat_active);
                }
                else if(PlaybackController.getInstance().repeatMode == 0){
                    PlaybackController.getInstance().repeatMode = 2;
                    repeatButton.setImageResource(R.drawable.ic_repeat_one);
                }
                else{
                    PlaybackController.getInstance().repeatMode = 1;
                    repeatButton.setImageResource(R.drawable.ic_repeat);
                }

                CommonUtils.showRepeatToast(getApplicationContext(), view, PlaybackController.getInstance().repeatMode);
            }
        });

        // A one-element array lets the anonymous listener update a value captured as final; only
        // the last progress is used, when the finger lifts.
        final int[] seekProgress = new int[1];
        progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                seekProgress[0] = progress;
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The float cast comes before the division, so progress 42 seeks to 0.42 instead
                // of integer 0.
                PlaybackController.getInstance().seekTo(PlaybackController.getInstance().getCurrentSong(), (float) seekProgress[0] / 100);
            }
        });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.menu_single, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        // Listeners are removed first so that no event reaches this activity while it is being
        // torn down.
        unregisterListeners();
        // Only paused playback is stopped here; a song that is playing keeps playing after the
        // activity is destroyed.
        if (PlaybackController.getInstance().isPaused()) {
            PlaybackController.getInstance().stop(getApplicationContext(), true, true);
        }
        super.onDestroy();
        CommonUtils.toggleFloatingService(getApplicationContext());

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up and the playlist item report that they are handled; every other item is passed to the
        // superclass.
        boolean handled = true;
        if(item.getItemId() == android.R.id.home){
            onBackPressed();
        }else if(item.getItemId() == R.id.menu_playlist){
            showPlaylistDialog();
        }
        else {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Mirrors registerListeners in onResume, so events reach the activity only while it is in
        // the foreground.
        unregisterListeners();
    }

    @Override
    protected void onResume() {
        super.onResume();
        registerListeners();
        // Redraws here because events sent while the activity was paused were missed.
        refreshCurrentSong();
        updateEqualizer();

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector sees only touches that no child view consumes, and the superclass result is
        // still returned.
        gestureDetector.onTouchEvent(event);
        return super.onTouchEvent(event);
    }


    /**
     * A fling raises STREAM_MUSIC by one step when it ends higher on screen than it started and
     * lowers it by one step when it ends lower, clamped to 0 and the stream maximum. The flag 0
     * means no system volume panel appears. The new level is then shown for 3 seconds.
     */
    private class VolumeGestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            int maxVolume = PlaybackController.getInstance().audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            int currentVolume = PlaybackController.getInstance().audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            // Screen Y grows downward, so an upward fling ends at a smaller Y. At the maximum
            // nothing changes, but the level is still shown.
            if (e2.getY() < e1.getY() && currentVolume < maxVolume) {
                PlaybackController.getInstance().audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume + 1, 0);
            }
            if (e2.getY() > e1.getY() && currentVolume > 0) {
                PlaybackController.getInstance().audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume - 1, 0);
            }
            // This shows the level after the change: at 7, an upward fling sets and displays 8.
            volumeText.setText(String.valueOf(PlaybackController.getInstance().audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)));
            volumeText.setVisibility(View.VISIBLE);
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    volumeText.setVisibility(View.GONE);
                }
            }, 3000L);
            return true;


        }
    }
}
