/*
 * Shows a searchable list of the songs SongLoader returns for SongSource.All, under a mini-player
 * bar with a thumbnail, title, artist, play/pause and next buttons, and a blurred background.
 * Typing in the search field filters the current SearchAdapter, clearing the field reloads the
 * full list, and showResults switches between the list and the prompt once the filter answers. The
 * activity registers with PlaybackNotifier in onResume and unregisters in onPause. While
 * registered, song, queue and play-state events redraw the bar through updatePlayState and
 * showSong. Each reload replaces both songs and adapter, so later filter calls go to the newest
 * adapter.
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
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.elmezo.musicplayerplus.adapter.SearchAdapter;
import com.elmezo.musicplayerplus.ads.AdHelper;
import com.elmezo.musicplayerplus.database.SharePointStore;
import com.elmezo.musicplayerplus.util.CircleTransform;
import com.elmezo.musicplayerplus.util.Prefs;
import com.elmezo.musicplayerplus.mediaControl.PlayQueue;
import com.elmezo.musicplayerplus.mediaControl.PlaybackController;
import com.elmezo.musicplayerplus.mediaControl.PlaybackNotifier;
import com.elmezo.musicplayerplus.mediaControl.SongLoader;
import com.elmezo.musicplayerplus.model.Song;
import com.elmezo.musicplayerplus.utils.CommonUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.google.android.gms.ads.AdView;
import com.image.blur.FastBlur;
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.ViewHolder;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

public class SearchActivity extends AppCompatActivity implements com.elmezo.musicplayerplus.mediaControl.PlaybackNotifier.Listener {
    int playIndex;
    Toolbar toolbar;
    RecyclerView songsList;
    /**
     * Replaced, not refilled, by the loader callback; the adapter built in initViews holds the
     * list that was current when it was built.
     */
    ArrayList<Song> songs = new ArrayList<>();
    SearchAdapter adapter;
    ImageView thumb;
    TextView title, artist, prompt;
    ImageButton playPause, playNext;
    EditText search;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        // Keeps the keyboard closed when the screen opens, even though the layout holds an
        // EditText.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        initViews();
        // The icon is set at once from the state before the toggle: a paused song is played and
        // shows the pause icon, a playing song is paused and shows the play icon.
        playPause.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (PlaybackController.getInstance().getCurrentSong() != null) {

                            if (PlaybackController.getInstance().isPaused()) {
                                PlaybackController.getInstance().play(PlaybackController.getInstance().getCurrentSong());
                                playPause.setImageResource(R.drawable.ic_bt_pause);
                            } else {
                                PlaybackController.getInstance().pause(PlaybackController.getInstance().getCurrentSong());
                                playPause.setImageResource(R.drawable.ic_bt_play);
                            }
                        } else {
                            // With no current song there is nothing to toggle, so only the shared
                            // "no song" message appears.
                            CommonUtils.showNoSongMessage(getApplicationContext());
                        }
                    }
                }
        );
        playNext.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Next needs a non-empty PlayQueue and a current song; if the queue has
                        // songs but none is current, the tap does nothing and shows no message.
                        if (PlayQueue.songs.size() > 0) {
                            if (PlaybackController.getInstance().getCurrentSong() != null) {
                                PlaybackController.getInstance().playNext();
                            }

                        } else {
                            CommonUtils.showNoSongMessage(getApplicationContext());
                        }
                    }
                }
        );
        // The bar area and the thumbnail (listener below) both open SingleSongActivity with no
        // extras.
        findViewById(R.id.click).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(getApplicationContext(), SingleSongActivity.class);
                        startActivity(intent);
                    }
                }
        );
        thumb.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(getApplicationContext(), SingleSongActivity.class);
                        startActivity(intent);
                    }
                }
        );


        search.addTextChangedListener(
                new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        Log.v("SearchParam", String.valueOf(s));
                        // Non-empty text is filtered at once. Empty text, from the user deleting
                        // it or from onBackPressed setting null, reloads the full list, and the
                        // reload's callback filters by "" so showResults still runs.
                        if (String.valueOf(s).length() > 0) {
                            filterSongs(String.valueOf(s));
                        } else {
                            loadSongs();
                        }
                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                    }
                }
        );

        // Also called in onDestroy, so it runs once as the screen opens and once as it closes.
        CommonUtils.toggleFloatingService(getApplicationContext());


    }

    /**
     * Called from both onCreate and onResume, so on first start the views are bound, an adapter is
     * built and a load is started twice; each call replaces the adapter with one over the current
     * songs list.
     */
    private void initViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        songsList = (RecyclerView) findViewById(R.id.songs_rv);
        songsList.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        // Built before the load answers, so the list shows whatever songs held until onSongsLoaded
        // swaps in a new adapter.
        adapter = new SearchAdapter(this, false, songs);
        songsList.setAdapter(adapter);
        setSupportActionBar(toolbar);
        toolbar.setTitle("");
        thumb = (ImageView) findViewById(R.id.main_song_thumb);
        title = (TextView) findViewById(R.id.main_song_title);
        artist = (TextView) findViewById(R.id.main_song_artist);
        playPause = (ImageButton) findViewById(R.id.playPause);
        playNext = (ImageButton) findViewById(R.id.playNext);
        search = (EditText) findViewById(R.id.search);
        search.clearFocus();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The action bar title is set to this literal string each time views are initialised.
        getSupportActionBar().setTitle("Favourites");
        prompt = (TextView) findViewById(R.id.prompt);
        loadSongs();
        // Applies the stored preset to the shared controller every time this runs, including each
        // resume.
        PlaybackController.getInstance().setPreset(Prefs.getPreset(getApplicationContext()));
        AdView adView = (AdView) findViewById(R.id.ad_view);
        AdHelper.loadBannerAd(getApplicationContext(), adView);
    }


    /**
     * Starts a full reload; the result arrives only through the listener, which rebuilds the
     * adapter and applies the text still in the search field.
     */
    private void loadSongs() {
        SongLoader songLoader = SongLoader.getInstance();
        // The listener is passed to a static setter on SongLoader, not to the instance fetched
        // above.
        SongLoader.setSongsListener(
                new SongLoader.SongsListener() {
                    @Override
                    public void onSongsLoaded(ArrayList<Song> loadedSongs) {
                        songs = loadedSongs;
                        // A new adapter is needed because SearchAdapter takes its list in the
                        // constructor; filterSongs below then works on this adapter.
                        adapter = new SearchAdapter(SearchActivity.this, false, songs);
                        songsList.setAdapter(adapter);
                        // The text still in the search field filters the reloaded list.
                        filterSongs(search.getText().toString());
                    }
                }
        );

        songLoader.load(SearchActivity.this, -1, SongLoader.SongSource.All, "");
    }

    /**
     * Filters the current adapter by the text; the list is shown once the filter has answered.
     */
    private void filterSongs(String text) {
        // Android's Filter filters on a worker thread and calls the listener on the UI thread, so
        // showResults sees the filtered count. For example, typing "ab" with two matches gives a
        // count of 2 and shows the list.
        adapter.getFilter().filter(text, new Filter.FilterListener() {
            @Override
            public void onFilterComplete(int count) {
                showResults();
            }
        });
    }

    /**
     * The list is shown or hidden from the adapter's item count once the filter or the reload has
     * answered.
     */
    private void showResults() {
        // Zero items, from an empty library or from a query with no match, hides the list and
        // shows the prompt.
        if (adapter.getItemCount() > 0) {
            songsList.setVisibility(View.VISIBLE);
            prompt.setVisibility(View.GONE);

        } else {
            songsList.setVisibility(View.GONE);
            prompt.setVisibility(View.VISIBLE);
        }
    }


    /**
     * update is true only for a play-state event whose second payload element is true. In that
     * case, nothing is redrawn unless a song is current. Every other caller redraws the button
     * unconditionally, and the song whenever one is current.
     */
    private void updatePlayState(boolean update) {
        if (PlaybackController.getInstance().getCurrentSong() != null || !update) {
            if (PlaybackController.getInstance().isPaused()) {
                playPause.setImageResource(R.drawable.ic_bt_play);
            } else {
                playPause.setImageResource(R.drawable.ic_bt_pause);
            }
            // Checked separately because the outer condition also lets a call with update false
            // through when no song is current; then only the button is redrawn.
            if (PlaybackController.getInstance().getCurrentSong() != null)
                showSong(PlaybackController.getInstance().getCurrentSong());
        }
    }

    /**
     * Draws the current song and then calls updatePlayState(false), which draws it a second time
     * and sets the play/pause icon; with no current song nothing changes.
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
            // eventData is read only for EVENT_PLAY_STATE, thanks to short-circuit evaluation, and
            // that event must carry a Boolean at index 1 or the cast or index fails.
            updatePlayState(eventType == PlaybackNotifier.EVENT_PLAY_STATE && (boolean) eventData[1]);
        } else if (eventType == PlaybackNotifier.EVENT_SONG_END) {
            PlaybackController.getInstance().getCurrentSong();
        }

    }

    @Override
    public void onUpdate(Object... eventData) {

    }

    /**
     * Fills the bar's text, a circle-cropped thumbnail and the blurred background image for the
     * given song.
     */
    public void showSong(Song s) {
        title.setText(s.getTitle());
        artist.setText(s.getArtist());
        ImageView iv = (ImageView) findViewById(R.id.main_iv_theme);

        if (s.getAlbumArt(getApplicationContext()) != null) {
            // Glide loads the art from the MediaStore album-art content URI built from the song
            // id; the same ic_musical_symbol drawable is used as placeholder and on error.
            String albumArtUrl = "content://media/external/audio/media/" + s.getId() + "/albumart";
            Glide.with(SearchActivity.this).load(albumArtUrl).placeholder(R.drawable.ic_musical_symbol).error(R.drawable.ic_musical_symbol).bitmapTransform(new Transformation[]{new CircleTransform(getApplicationContext())}).into(thumb);
            // getAlbumArt is called again here, and the bitmap it returns is blurred with radius
            // 20 for the background.
            iv.setImageBitmap(FastBlur.blur(s.getAlbumArt(getApplicationContext()), 20));
        } else {
            Bitmap defaultTheme = BitmapFactory.decodeResource(getResources(), R.drawable.theme_1);
            BitmapFactory.decodeResource(getResources(), R.drawable.ic_musical_symbol);
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            // The default theme is encoded to PNG bytes so Glide can load it with the same circle
            // transform; the quality value does not matter for lossless PNG.
            defaultTheme.compress(Bitmap.CompressFormat.PNG, 100, stream);
            Glide.with(SearchActivity.this).load(stream.toByteArray()).asBitmap().placeholder(R.drawable.ic_musical_symbol).error(R.drawable.ic_musical_symbol).transform(new Transformation[]{new CircleTransform(getApplicationContext())}).into(thumb);
            // The background uses the decoded theme bitmap directly, with the same radius 20 blur
            // as the album-art case.
            iv.setImageBitmap(FastBlur.blur(defaultTheme, 20));
        }
    }

    /**
     * The dialog is not cancelable, so it closes only through the close button or after one of the
     * actions below runs.
     */
    public void showMoreDialog(final Song song) {
        final DialogPlus dialog = DialogPlus.newDialog(this).setContentHolder(new ViewHolder(R.layout.dialog_more)).setContentBackgroundResource(android.R.color.transparent).setCancelable(false).create();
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
                        CommonUtils.showRingtoneDialog(SearchActivity.this, song);
                        dialog.dismiss();
                    }
                }
        );
        dialog.findViewById(R.id.details).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        CommonUtils.showDetailsDialog(SearchActivity.this, song);
                        dialog.dismiss();
                    }
                }
        );
        dialog.findViewById(R.id.share).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        CommonUtils.shareTrack(SearchActivity.this, song);
                        dialog.dismiss();
                    }
                }
        );

        dialog.findViewById(R.id.addToFav).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Marks the song as favourite with flag 1, then reloads the list so the
                        // adapter is rebuilt from fresh data.
                        PlaybackController.getInstance().setFavourite(getApplicationContext(), song, 1);
                        CommonUtils.showAddedToast(getApplicationContext(), view, 1);
                        loadSongs();
                        dialog.dismiss();
                    }
                }
        );

        dialog.findViewById(R.id.share_point).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Adds the song to the SharePointStore that SharePointActivity lists; this
                        // screen's list is not reloaded.
                        SharePointStore.getInstance(getApplicationContext()).addFavorite(song);
                        CommonUtils.showAddedToast(getApplicationContext(), view, 1);
                        dialog.dismiss();
                    }
                }
        );

        dialog.findViewById(R.id.addToList).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Appends straight to the static PlayQueue list, so the song goes to the
                        // end of the shared queue.
                        PlayQueue.songs.add(song);
                        CommonUtils.showAddedToast(getApplicationContext(), view, 1);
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
                        // The editor receives the song's file path under the "song" key.
                        i.putExtra("song", song.getPath());
                        startActivity(i);
                        dialog.dismiss();
                    }
                }
        );
    }


    /**
     * Run from onResume; unregisterEvents removes the same five event types in onPause and again
     * in onDestroy.
     */
    public void registerEvents() {
        // The current index is stored each time events are registered.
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
    public void onBackPressed() {
        // Back first clears non-blank search text and only leaves the screen when the text is
        // blank; "  " trims to length 0, so it closes the screen without being cleared.
        if (search.getText().toString().trim().length() > 0) {
            search.setText(null);
            search.clearFocus();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        unregisterEvents();
        // Only paused playback is stopped when the screen is destroyed; a song that is playing
        // keeps playing.
        if (PlaybackController.getInstance().isPaused())
            PlaybackController.getInstance().stop(getApplicationContext(), true, true);
        CommonUtils.toggleFloatingService(getApplicationContext());
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The up arrow goes through onBackPressed, so it clears the search text before
            // leaving.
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
        // refreshCurrentSong runs before initViews and uses the views bound in onCreate; initViews
        // then binds them again and starts a new load.
        registerEvents();
        refreshCurrentSong();
        initViews();

    }
}
