/*
 * Runs the player's main screen: tabs for songs, artists and albums, a navigation drawer, and a
 * bar that shows the current song with play/pause and next buttons. onCreate wires the views,
 * shows the last saved song, sets up analytics, registers a connectivity receiver, and loads every
 * song into PlayQueue when the shared PlaybackController has no current song. While the activity
 * is in the foreground it listens to PlaybackNotifier, and onEvent redraws the bar from the
 * controller's own state rather than from the event data. PlaybackController, PlaybackNotifier and
 * PlayQueue are reached through getInstance or static fields, so changes made here are visible to
 * other screens.
 */
package com.elmezo.musicplayerplus;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.orhanobut.dialogplus.DialogPlus;
import com.elmezo.musicplayerplus.adapter.TabsPagerAdapter;
import com.elmezo.musicplayerplus.ads.AdHelper;
import com.elmezo.musicplayerplus.application.AppController;
import com.elmezo.musicplayerplus.utils.CommonUtils;
import com.elmezo.musicplayerplus.database.PresetStore;
import com.elmezo.musicplayerplus.database.SharePointStore;
import com.elmezo.musicplayerplus.fragment.AlbumsFragment;
import com.elmezo.musicplayerplus.fragment.ArtistsFragment;
import com.elmezo.musicplayerplus.fragment.SongsFragment;
import com.elmezo.musicplayerplus.mediaControl.PlayQueue;
import com.elmezo.musicplayerplus.mediaControl.PlaybackController;
import com.elmezo.musicplayerplus.mediaControl.PlaybackNotifier;
import com.elmezo.musicplayerplus.mediaControl.SongLoader;
import com.elmezo.musicplayerplus.model.Song;
import com.elmezo.musicplayerplus.util.CircleTransform;
import com.elmezo.musicplayerplus.util.NetworkUtils;
import com.elmezo.musicplayerplus.util.Prefs;
import com.image.blur.FastBlur;
import com.orhanobut.dialogplus.ViewHolder;
import com.google.android.gms.ads.AdView;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

/**
 * Acts as the drawer's item listener and as a PlaybackNotifier listener, so the registration calls
 * below pass this activity itself.
 */
public class MainActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener, PlaybackNotifier.Listener {

    Toolbar toolbar;
    ViewPager viewPager;
    TabLayout tabLayout;
    /**
     * The small round thumbnail in the song bar; showSongInfo fills it through Glide with a circle
     * transform.
     */
    ImageView songThumb;
    TextView songTitle;
    TextView songArtist;
    ImageButton playPauseButton;
    ImageButton nextButton;
    NavigationView navigationView;
    /**
     * themeImage and navThemeImage always receive the same blurred bitmap, one behind the main
     * layout and one in the drawer header.
     */
    ImageView themeImage;
    ImageView navThemeImage;

    FirebaseAnalytics analytics;

    /**
     * Copy of the controller's queue index, taken each time registerPlayerListeners runs from
     * onResume.
     */
    int currentIndex;
    /**
     * Request code of the overlay-permission screen that the settings dialog opens.
     */
    private int settingsRequestCode = 1;

    /**
     * Tabs appear in the order the fragments are added: songs, then artists, then albums, each
     * titled from a string resource.
     */
    private void setupViewPager(ViewPager viewPager) {
        TabsPagerAdapter tabsPagerAdapter = new TabsPagerAdapter(getSupportFragmentManager());
        tabsPagerAdapter.addFragment(new SongsFragment(), getResources().getString(R.string.fragment_songs));
        tabsPagerAdapter.addFragment(new ArtistsFragment(), getResources().getString(R.string.fragment_artists));
        tabsPagerAdapter.addFragment(new AlbumsFragment(), getResources().getString(R.string.fragment_albums));
        viewPager.setAdapter(tabsPagerAdapter);
    }

    /**
     * Passing false refreshes whether or not the controller has a current song. Passing true
     * refreshes only when a song is current. In both cases showSongInfo gets the controller's
     * current song, not a song from the caller, and only when there is one.
     */
    private void updatePlayButton(boolean playing) {
        // The play/pause icon is chosen from isPaused even when no song is current, which is the
        // case passing false allows.
        if (PlaybackController.getInstance().getCurrentSong() != null || !playing){
            if (PlaybackController.getInstance().isPaused()){
                playPauseButton.setImageResource(R.drawable.ic_bt_play);
            } else {
                playPauseButton.setImageResource(R.drawable.ic_bt_pause);
            }
            if (PlaybackController.getInstance().getCurrentSong() != null)
                showSongInfo(PlaybackController.getInstance().getCurrentSong());
        }
    }

    /**
     * Opens the full player screen; the song bar, the thumbnail and the drawer's now-playing item
     * all lead here.
     */
    private void openNowPlaying(){
        Intent intent = new Intent(getApplicationContext(), SingleSongActivity.class);
        startActivity(intent);
    }

    private void initAnalytics() {
        // Logs one select-content event with a random item id and the SDK level plus device name,
        // then sets collection, session timing and user identity.
        analytics = FirebaseAnalytics.getInstance(this);

        // The device id is read through the application context but the permission is checked
        // against this activity.
        TelephonyManager telephonyManager = ((TelephonyManager) AppController.appContext.getSystemService(Context.TELEPHONY_SERVICE));
        // Without the phone permission the id can't be read, and the rest of setup must still run.
        String deviceUniqueID = android.support.v4.content.ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_PHONE_STATE)
                == android.content.pm.PackageManager.PERMISSION_GRANTED ? telephonyManager.getDeviceId() : null;

        String androidVersion = String.valueOf(Build.VERSION.SDK_INT);
        String androidDevice = Build.DEVICE;

        Bundle bundle = new Bundle();
        // Math.random() is in [0, 1), so the id lies in [0, Integer.MAX_VALUE) and is not stable
        // across launches.
        bundle.putInt(FirebaseAnalytics.Param.ITEM_ID, (int) (Math.random() * Integer.MAX_VALUE));
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, androidVersion+"\n"+"Device Name : "+androidDevice);

        analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
        analytics.setAnalyticsCollectionEnabled(true);
        // Firebase takes these durations in milliseconds: 20000 is twenty seconds for a session to
        // count, 500 is half a second of inactivity before it times out.
        analytics.setMinimumSessionDuration(20000);
        analytics.setSessionTimeoutDuration(500);
        // deviceUniqueID is null without the phone permission, so the user id is then set to null.
        analytics.setUserId(deviceUniqueID);
        analytics.setUserProperty("UserName", androidDevice);
    }



    /**
     * Registered in onCreate and removed in onDestroy, so every connectivity broadcast in between
     * that finds the device online opens the update dialog again.
     */
    public BroadcastReceiver connectivityReceiver = new BroadcastReceiver(){
        @Override
        public void onReceive(Context context, Intent intent) {
            if (NetworkUtils.isOnline(getApplicationContext())){
                MainActivity.this.showUpdateDialog();
            }
        }
    };



    /**
     * Builds a chained object with titles, button labels, flags, a count and three callbacks, then
     * triggers it with the final call; each callback only writes its arguments to the log.
     */
    private void showUpdateDialog() {
        try {
            new a.a.a.a_2.b_2(this)
                    .d("New Version Found")
                    .a("Update Found")
                    .b("Yes")
                    .c("No")
                    .b(true)
                    .a(true)
                    .a(5)
                    .a(new a.a.a.a_2.b_2.c_2() {
                        @Override
                        public void a(boolean isSuccessful, String appUpdateStatus) {
                            Log.v("onUpdateClick", String.valueOf(isSuccessful));
                            Log.v("onUpdateClick", appUpdateStatus);
                        }
                    })
                    .a(new a.a.a.a_2.b_2.b_3() {
                        @Override
                        public void a(boolean isSuccessful, String appLatestVersion) {
                            Log.v("onUpdateClick", String.valueOf(isSuccessful));
                            Log.v("onUpdateClick", appLatestVersion);
                        }
                    })
                    .a(new a.a.a.a_2.b_2.a_3() {
                        @Override
                        public void a() {
                            Log.v("onCancelClick", "Cancelled");
                        }
                    })
                    .a();
        }catch (Exception e){
            //do nothing
        }
    }

    private void initViews() {
        toolbar = findViewById(R.id.toolbar);
        viewPager = findViewById(R.id.pager);
        tabLayout = findViewById(R.id.tabLayout);
        songThumb = findViewById(R.id.main_song_thumb);
        themeImage = findViewById(R.id.main_iv_theme);
        songTitle = findViewById(R.id.main_song_title);
        songArtist = findViewById(R.id.main_song_artist);
        playPauseButton = findViewById(R.id.playPause);
        nextButton = findViewById(R.id.playNext);
        navigationView = findViewById(R.id.nav_view);
        // The drawer header is taken as child 0 of the navigation view; the blurred theme in the
        // header is found inside it.
        navThemeImage = navigationView.getHeaderView(0).findViewById(R.id.nav_iv_theme);
        //show toolbar
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Music Player");

        setupViewPager(viewPager);
        // The adapter is set first so that setupWithViewPager can create one tab per fragment
        // using the adapter's titles.
        tabLayout.setupWithViewPager(viewPager);

        AdView adView = findViewById(R.id.ad_view);
        AdHelper.loadBannerAd(getApplicationContext(), adView);

        CommonUtils.updateStorageTitle(this);
        navigationView.setNavigationItemSelectedListener(this);

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // The toggle ties the toolbar's hamburger icon to the drawer; syncState draws the icon for
        // the drawer's current open or closed state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();
    }

    private void resumePlayback() {
        // On the very first launch the controller is stopped once and the flag is cleared, so this
        // branch runs only once per install.
        if (Prefs.isFirstRun(this)) {
            PlaybackController.getInstance().stop(getApplicationContext(), true, true);
            Prefs.setFirstRun(this, false);
        }
        Song currentSong = PlaybackController.getInstance().getCurrentSong();
        // A paused song is left out here; the bar for it comes from restoreLastSong in onCreate or
        // from later events.
        if (currentSong != null && !PlaybackController.getInstance().isPaused()){
            showSongInfo(currentSong);
            updatePlayButton(false);
        }
    }

    private void restoreLastSong() {
        // Reads the last song saved by PlayQueue, so the bar can show something before the
        // controller has a current song.
        Song currentSong = PlayQueue.getLastSong(getApplicationContext());
        if (currentSong != null){
            showSongInfo(currentSong);
            updatePlayButton(false);
        }
    }

    /**
     * The listener is set on SongLoader statically before load is called. The loaded list replaces
     * PlayQueue.songs wholesale, and the song at index 0, if any, starts playing.
     */
    private void loadSongs() {
        SongLoader songLoader = SongLoader.getInstance();
        SongLoader.setSongsListener(new SongLoader.SongsListener() {
            @Override
            public void onSongsLoaded(ArrayList<Song> songs) {
                PlayQueue.songs = songs;
                // An empty device library leaves the queue empty and starts nothing, so the bar
                // keeps whatever restoreLastSong showed.
                Song firstSong = songs.isEmpty() ? null : songs.get(0);
                if (firstSong != null) PlaybackController.getInstance().play(firstSong);
            }
        });
        // The arguments -1, SongSource.All and "" ask SongLoader for every song; results arrive
        // through the listener set just above.
        songLoader.load(this, -1, SongLoader.SongSource.All, "");
    }

    @Override
    public void onEvent(int event, Object... args) {
        // Only these three events change the bar; progress and volume events, though registered,
        // pass through with no effect.
        if (event == PlaybackNotifier.EVENT_QUEUE_CHANGED
                || event == PlaybackNotifier.EVENT_SONG_CHANGED
                || event == PlaybackNotifier.EVENT_PLAY_STATE) {
            boolean playing = false;
            // For a play-state event args[1] carries the playing flag; for example, an
            // EVENT_PLAY_STATE with args[1] true makes updatePlayButton(true), which redraws only
            // if a song is current.
            if (event == PlaybackNotifier.EVENT_PLAY_STATE && (boolean) args[1]) playing = true;
            updatePlayButton(playing);
        }
    }

    /**
     * Fills the bar and both theme images for the given song; album art is fetched from the song
     * up to three times on the art path.
     */
    public void showSongInfo(Song song){
        songTitle.setText(song.getTitle());
        songArtist.setText(song.getArtist());
        if (song.getAlbumArt(getApplicationContext()) != null){
            String artworkUri = "content://media/external/audio/media/"+song.getId()+"/albumart";
            Glide.with(this)
                    .load(artworkUri)
                    .placeholder(R.drawable.ic_musical_symbol)
                    .error(R.drawable.ic_musical_symbol)
                    .bitmapTransform(new CircleTransform(getApplicationContext()))
                    .into(songThumb);
            themeImage.setImageBitmap(FastBlur.blur(song.getAlbumArt(getApplicationContext()), 20));
            navThemeImage.setImageBitmap(FastBlur.blur(song.getAlbumArt(getApplicationContext()), 20));
        } else {
            // Without album art the bundled theme bitmap serves as both the blurred background
            // and, after PNG encoding, the round thumbnail.
            Bitmap themeBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.theme_1);
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_musical_symbol);
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            // Glide is handed bytes here, so the theme bitmap is PNG-encoded first; PNG is
            // lossless and ignores the quality value of 100.
            themeBitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);

            Glide.with(this)
                    .load(stream.toByteArray())
                    .asBitmap()
                    .placeholder(R.drawable.ic_musical_symbol)
                    .error(R.drawable.ic_musical_symbol)
                    .transform(new CircleTransform(getApplicationContext()))
                    .into(songThumb);
            themeImage.setImageBitmap(FastBlur.blur(themeBitmap, 20));
            navThemeImage.setImageBitmap(FastBlur.blur(themeBitmap, 20));
        }
    }

    /**
     * Starts the given activity with an explicit intent built on the application context; no flags
     * or extras are added.
     */
    void openActivity(Class activityClass) {
        Intent intent = new Intent(getApplicationContext(), activityClass);
        startActivity(intent);
    }

    /**
     * No handling here; this activity reacts to playback only through onEvent.
     */
    @Override
    public void onUpdate(Object... args) {}

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Each id is tested separately rather than in an else-if chain, but an item has one id, so
        // at most one branch runs.
        if (item.getItemId() == R.id.menu_equalizer) {
            openActivity(EqualizerActivity.class);
        }

        if (item.getItemId() == R.id.menu_favourite) {
            openActivity(FavouritesActivity.class);
        }

        if (item.getItemId() == R.id.menu_now_playing) {
            openNowPlaying();
        }

        if (item.getItemId() == R.id.menu_search) {
            openActivity(SearchActivity.class);
        }

        // The cutter and downloader items also finish this activity after starting their target,
        // so back from there does not return here.
        if (item.getItemId() == R.id.menu_mp3_cutter) {
            openActivity(AllSongsActivity.class);
            finish();
        }
        if (item.getItemId() == R.id.menu_yt_mp3) {
            openActivity(DownloaderActivity.class);
            finish();
        }

        if (item.getItemId() == R.id.menu_share) {
            shareApp();
        }

        if (item.getItemId() == R.id.menu_settings) {
            CommonUtils.showSettingsDialog(this);
        }

        if (item.getItemId() == R.id.menu_about) {
            openActivity(AboutActivity.class);
        }

        if(item.getItemId() == R.id.menu_share_point){
            openActivity(SharePointActivity.class);
        }

        // The drawer is closed after every item, including ids matched by no branch, and returning
        // true marks the item as selected.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);

        return true;
    }

    /**
     * Each action handler ends by calling dialog.dismiss(), the same call the close button makes.
     */
    public void showSongMenu(final Song song){
        // setCancelable(false) means taps outside and back presses do not close the dialog; only
        // the buttons below dismiss it.
        final DialogPlus dialog = DialogPlus.newDialog(this)
                .setContentHolder(new ViewHolder(R.layout.dialog_more))
                .setContentBackgroundResource(android.R.color.transparent)
                .setCancelable(false)
                .create();

        dialog.show();

        // The views are looked up after show() and set up one by one; each action runs before its
        // dismiss call.
        dialog.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.setRing).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonUtils.showRingtoneDialog(MainActivity.this, song);
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.details).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonUtils.showDetailsDialog(MainActivity.this, song);
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonUtils.shareTrack(MainActivity.this, song);
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.addToFav).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The value 1 is passed both to setFavourite and to the toast helper after this
                // song is marked.
                PlaybackController.getInstance().setFavourite(getApplicationContext(), song, 1);
                CommonUtils.showAddedToast(getApplicationContext(), v, 1);
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.addToList).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Appends the song to the end of the shared queue directly, without going through
                // PlaybackController.
                PlayQueue.songs.add(song);
                CommonUtils.showAddedToast(getApplicationContext(), v, 1);
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.share_point).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stores the song through SharePointStore's addFavorite on the application
                // context, separate from the player favourites above.
                SharePointStore.getInstance(getApplicationContext()).addFavorite(song);
                CommonUtils.showAddedToast(getApplicationContext(), v, 1);
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.mp3Cutter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Playback is paused before the editor opens, so the two do not play over each
                // other; the editor receives the song's file path under the key "song".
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
     * Must register the same five event types that unregisterPlayerListeners removes. It is called
     * from onResume and undone in onPause, so events reach this activity only while it is in the
     * foreground. currentIndex is refreshed from the controller's queue index on each call.
     */
    public void registerPlayerListeners(){
            // Reading the index before adding listeners means the value is set even if an event
            // arrives at once.
            currentIndex = PlaybackController.getInstance().getCurrentIndex();

            PlaybackNotifier.getInstance().addListener(this, PlaybackNotifier.EVENT_PLAY_STATE);
            PlaybackNotifier.getInstance().addListener(this, PlaybackNotifier.EVENT_SONG_CHANGED);
            PlaybackNotifier.getInstance().addListener(this, PlaybackNotifier.EVENT_QUEUE_CHANGED);
            PlaybackNotifier.getInstance().addListener(this, PlaybackNotifier.EVENT_PROGRESS);
            PlaybackNotifier.getInstance().addListener(this, PlaybackNotifier.EVENT_VOLUME);
    }

    public void unregisterPlayerListeners(){
        // Removing all five types again here keeps the notifier from calling this activity after
        // onPause or onDestroy.
        PlaybackNotifier.getInstance().removeListener(this, PlaybackNotifier.EVENT_PLAY_STATE);
        PlaybackNotifier.getInstance().removeListener(this, PlaybackNotifier.EVENT_SONG_CHANGED);
        PlaybackNotifier.getInstance().removeListener(this, PlaybackNotifier.EVENT_QUEUE_CHANGED);
        PlaybackNotifier.getInstance().removeListener(this, PlaybackNotifier.EVENT_PROGRESS);
        PlaybackNotifier.getInstance().removeListener(this, PlaybackNotifier.EVENT_VOLUME);
    }

    public void shareApp() {
        // The store link goes through Html.fromHtml and is then joined to the text as a plain
        // string.
        String shareBody = "Hey, download this app!\n" + (Html.fromHtml("https://play.google.com/store/apps/details?id="+ getApplicationContext().getPackageName()));
        Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));
        sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
        // createChooser lets the user pick any app that accepts plain text, titled "Share Via".
        startActivity(Intent.createChooser(sharingIntent, "Share Via"));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Check which request we're responding to
        if (requestCode == settingsRequestCode) {
            // The floating service is toggled only when the screen opened with settingsRequestCode
            // returns RESULT_OK; other results leave it as it was.
            if (resultCode == Activity.RESULT_OK) {
                CommonUtils.toggleFloatingService(getApplicationContext());
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // finishAffinity closes this activity and those below it in the task that share its
        // affinity, rather than just returning.
        finishAffinity();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nav_base);
        // An exception at any step in this block is caught and ignored, so steps after the failing
        // one, such as button listeners, do not run.
        try {
            initViews();
            // The last saved song is shown before loading, so a restart keeps the previous song in
            // the bar until something new plays.
            restoreLastSong();

            initAnalytics();
            CommonUtils.showRatingDialog(this);

            // The default equalizer presets are inserted on each creation; what happens to
            // existing rows is up to PresetStore.
            PresetStore.getInstance(getApplicationContext()).insertDefaultPresets();
            IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
            this.registerReceiver(connectivityReceiver, intentFilter);

            // Songs are loaded only when nothing is current, which also starts the first song;
            // returning with a song already set skips this.
            if (PlaybackController.getInstance().getCurrentSong() == null) loadSongs();

            playPauseButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With no current song a tap loads the library, which starts the first song,
                    // instead of toggling.
                    if (PlaybackController.getInstance().getCurrentSong() != null){
                        if (PlaybackController.getInstance().isPaused()){
                            PlaybackController.getInstance().play(PlaybackController.getInstance().getCurrentSong());
                            // The icon is set at once here, and onEvent may set it again when the
                            // controller reports the state change.
                            playPauseButton.setImageResource(R.drawable.ic_bt_pause);
                        } else {
                            PlaybackController.getInstance().pause(PlaybackController.getInstance().getCurrentSong());
                            playPauseButton.setImageResource(R.drawable.ic_bt_play);
                        }
                    } else {
                        loadSongs();
                    }
                }
            });

            nextButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A non-empty queue with no current song makes this button do nothing; an
                    // empty queue triggers a full load.
                    if (PlayQueue.songs.size() > 0) {
                        if (PlaybackController.getInstance().getCurrentSong() != null){
                            PlaybackController.getInstance().playNext();
                        }
                    } else{
                        loadSongs();
                    }
                }
            });

            // The whole song bar, as well as the thumbnail below, opens the now-playing screen.
            findViewById(R.id.click).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openNowPlaying();
                }
            });

            songThumb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openNowPlaying();
                }
            });
        } catch (Exception e){
            //do nothing
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_search, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        // Listeners are removed again even though onPause already did so; the notifier then simply
        // has nothing to drop.
        unregisterPlayerListeners();
        // The floating service is toggled, not explicitly stopped, so the result depends on its
        // state at this moment.
        CommonUtils.toggleFloatingService(getApplicationContext());
        // A paused song is stopped with the same two true flags used on first run; a playing song
        // keeps going after this activity is gone.
        if (PlaybackController.getInstance().isPaused()){
            PlaybackController.getInstance().stop(getApplicationContext(), true, true);
        }
        // Matches the registerReceiver call in onCreate, so no connectivity broadcast reaches a
        // destroyed activity.
        unregisterReceiver(connectivityReceiver);
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        boolean result;
        // Only the search id is handled here; every other item, such as the drawer toggle, falls
        // back to the default handling.
        if (item.getItemId() == R.id.menu_search) {
            openActivity(SearchActivity.class);
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Unregistering after super.onPause stops playback events from reaching the bar while
        // another screen is on top.
        unregisterPlayerListeners();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Listeners are added before resumePlayback, so a change that happens while the bar is
        // being refreshed still gets through.
        registerPlayerListeners();
        resumePlayback();
    }
}
