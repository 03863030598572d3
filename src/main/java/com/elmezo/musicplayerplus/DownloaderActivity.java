/*
 * Downloads an audio file from a link typed into the field or received as shared text. A tap
 * checks the field against urlPattern and the network state. requestConversion then sends the
 * URL-encoded link to a JSON conversion service, reads its "link" and "title" fields and hands
 * them to downloadAudio, which streams the file into a Downloads folder on external storage. Both
 * requests run asynchronously through OkHttp, and every outcome is reported through showStatus,
 * which shows a Snackbar and drives the progress dialog. The activity also follows
 * PlaybackNotifier events between onResume and onPause to redraw a blurred background from the
 * current song's art.
 */
package com.elmezo.musicplayerplus;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.telephony.TelephonyManager;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import okhttp3.Call;
import okhttp3.Response;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import okio.BufferedSink;
import okio.Okio;

import com.elmezo.musicplayerplus.application.AppController;
import com.elmezo.musicplayerplus.util.NetworkUtils;
import com.elmezo.musicplayerplus.ads.AdHelper;
import com.elmezo.musicplayerplus.model.Song;
import com.elmezo.musicplayerplus.mediaControl.PlaybackController;
import com.elmezo.musicplayerplus.mediaControl.PlaybackNotifier;
import com.image.blur.FastBlur;
import com.google.android.gms.ads.AdView;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.ProtocolException;
import java.net.URLEncoder;
import java.io.UnsupportedEncodingException;

import org.json.JSONObject;

public class DownloaderActivity extends AppCompatActivity implements PlaybackNotifier.Listener {

    Toolbar toolbar;
    Button downloadButton;
    EditText linkEditText;
    ProgressDialog progressDialog;
    FirebaseAnalytics analytics;

    private int currentIndex;

    /**
     * String.matches tests the whole field, so the text must be a single address with scheme http,
     * https, ftp or file followed by "://". It must also end on a character from the second class,
     * so a trailing "." or "," fails, and so does any word placed before the address.
     */
    String urlPattern = "\\b(https?|ftp|file)://[-a-zA-Z0-9+&@#/%?=~_|!:,.;]*[-a-zA-Z0-9+&@#/%=~_|]";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_downloader);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Youtube MP3 downloader");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        linkEditText = (EditText) findViewById(R.id.edtYtLink);
        downloadButton = (Button) findViewById(R.id.download);

        // The dialog is not cancelable, so it goes away only when showStatus dismisses it after a
        // result or an error.
        progressDialog = new ProgressDialog(this, R.style.AppThemeDialog);
        progressDialog.setMessage("Downloading...");
        progressDialog.setCancelable(false);

        initAnalytics();
        setupDownloadButton();
        refreshCurrentSong();

        AdView adView = (AdView) findViewById(R.id.ad_view);
        // The banner is hidden before its ad request is made.
        adView.setVisibility(View.GONE);
        AdHelper.loadBannerAd(getApplicationContext(), adView);

        // When opened with shared text, that text fills the field. If EXTRA_TEXT is absent,
        // getString gives null and the field stays empty. The extra is then removed from this
        // activity's intent, so later reads of the intent no longer see it.
        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                String text = bundle.getString(Intent.EXTRA_TEXT);
                linkEditText.setText(text);
                intent.removeExtra(Intent.EXTRA_TEXT);
            }
        }
    }

    /**
     * Called from inside the conversion callback, so this request is enqueued from an OkHttp
     * thread and its own callbacks also arrive off the UI thread. The outer catch covers builder
     * errors, such as Request.Builder rejecting a link that is not a valid http or https URL.
     */
    private void downloadAudio(final String url, final String name) {
        try {
            Request request = new Request.Builder()
                    .url(url)
                    .build();

            OkHttpClient client = new OkHttpClient();

            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onResponse(Call call, Response response) {
                    // Keeps only Unicode letters and digits, so "My Song - Live!" becomes
                    // "MySongLive". A title with none of them yields a file named just ".mp3".
                    String fileName = name.replaceAll("[^\\p{L}\\p{N}]+", "");

                    File destinationFile = new File(Environment.getExternalStorageDirectory(), "/JetMusicPlayer/Downloads/" + fileName + ".mp3");
                    // Creates the Downloads folder and any missing parents. The result is not
                    // checked, so a failure here only surfaces when the sink is opened.
                    destinationFile.getParentFile().mkdirs();
                    try {
                        // A non-2xx status is turned into an IOException carrying the status
                        // message, and the catch reports it like any write error.
                        if (!response.isSuccessful()) throw new IOException(response.message());
                        BufferedSink bufferedSink = Okio.buffer(Okio.sink(destinationFile));
                        // writeAll copies the whole body stream into the file before close flushes
                        // the buffer. The success message uses the unsanitized title.
                        bufferedSink.writeAll(response.body().source());
                        bufferedSink.close();
                        showStatus(name + " Downloaded Successfully", destinationFile.getAbsolutePath());
                    } catch (Exception e) {
                        showStatus("Error : " + e.getMessage(), "");
                    }
                }

                @Override
                public void onFailure(Call call, IOException e) {
                    showStatus("Error : " + e.getMessage(), "");

                }
            });

        } catch (Exception e) {
            showStatus("Error : " + e.getMessage(), "");
        }
    }

    private void showStatus(final String message, final String destinationPath) {
        // Callers may run on a network thread, so touch views on the UI thread
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Snackbar.make(linkEditText, message, Snackbar.LENGTH_LONG).show();
                if (message.contains("Downloading")) {
                    progressDialog.show();
                } else if (message.contains("Downloaded")) {
                    linkEditText.setText(null);
                    progressDialog.dismiss();
                } else {
                    progressDialog.dismiss();
                }
            }
        });
    }

    /**
     * Here only the blurred background depends on the current song. With no song, the layout's own
     * image stays.
     */
    private void refreshCurrentSong() {
        Song song = PlaybackController.getInstance().getCurrentSong();
        if (song != null) {
            showSong(song);
        }
    }

    /**
     * Redraws on song and queue changes, which pass false, and on play-state events that report a
     * stop. A play-state event that reports playback is ignored.
     */
    private void refreshPlayback(boolean isPlaying) {
        if (PlaybackController.getInstance().getCurrentSong() != null && !isPlaying) {
            showSong(PlaybackController.getInstance().getCurrentSong());
        }
    }

    /**
     * Everything after getting the instance requires READ_PHONE_STATE to be granted; without it,
     * no event is logged and no user id is set. With it, one SELECT_CONTENT event is logged with a
     * random id from 0 below Integer.MAX_VALUE (Math.random() of 0.5 gives 1073741823). The
     * event's name joins the SDK level and Build.DEVICE.
     */
    private void initAnalytics() {
        analytics = FirebaseAnalytics.getInstance(this);

        TelephonyManager telephonyManager = (TelephonyManager) AppController.appContext.getSystemService(Context.TELEPHONY_SERVICE);
        if (android.support.v4.content.ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            String deviceId = telephonyManager.getDeviceId();
            String sdkVersion = String.valueOf(Build.VERSION.SDK_INT);
            String deviceName = Build.DEVICE;

            Bundle bundle = new Bundle();
            bundle.putInt(FirebaseAnalytics.Param.ITEM_ID, (int) (Math.random() * Integer.MAX_VALUE));
            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, sdkVersion + "\nDevice Name : " + deviceName);
            analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);

            analytics.setAnalyticsCollectionEnabled(true);
            // Both durations are in milliseconds: a session counts after 20 seconds and ends after
            // half a second of inactivity. The device id becomes the analytics user id and the
            // device name becomes the UserName property.
            analytics.setMinimumSessionDuration(20000);
            analytics.setSessionTimeoutDuration(500);
            analytics.setUserId(deviceId);
            analytics.setUserProperty("UserName", deviceName);
        }

    }

    /**
     * Checks run in order: empty field, pattern mismatch, then no network, each with its own
     * message. Only a field that passes all three shows "Downloading" and starts the request with
     * the trimmed text.
     */
    private void setupDownloadButton() {
        findViewById(R.id.download).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (linkEditText.getText().length() > 0) {
                    if (linkEditText.getText().toString().matches(urlPattern)) {
                        if (NetworkUtils.isOnline(getApplicationContext())) {
                            showStatus("Downloading", "");
                            requestConversion(linkEditText.getText().toString().trim());
                        } else {
                            showStatus("No Internet Connection", "");
                        }
                    } else {
                        showStatus("Enter Valid Link", "");
                    }
                } else {
                    showStatus("Value Required", "");
                }
            }
        });
    }

    @Override
    public void onEvent(int eventType, Object... values) {
        if (eventType == PlaybackNotifier.EVENT_SONG_CHANGED
                || eventType == PlaybackNotifier.EVENT_QUEUE_CHANGED
                || eventType == PlaybackNotifier.EVENT_PLAY_STATE) {
            // Play-state events must carry a Boolean at index 1. Song-changed and queue-changed
            // events pass false without reading values.
            boolean isPlaying = eventType == PlaybackNotifier.EVENT_PLAY_STATE && (Boolean) values[1];
            refreshPlayback(isPlaying);
        } else if (eventType == PlaybackNotifier.EVENT_SONG_END) {
            PlaybackController.getInstance().getCurrentSong();
        }

    }

    @Override
    public void onUpdate(Object... values) {

    }

    /**
     * Blurs the song's album art with radius 20 into the background view. When the song has no
     * art, the theme_1 drawable is blurred instead.
     */
    public void showSong(Song song) {

        Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.theme_1);
        ImageView themeView = (ImageView) findViewById(R.id.main_iv_theme);

        if (song.getAlbumArt(getApplicationContext()) != null) {
            Bitmap blurred = FastBlur.blur(song.getAlbumArt(getApplicationContext()), 20);
            themeView.setImageBitmap(blurred);
        } else {
            Bitmap blurred = FastBlur.blur(bm, 20);
            themeView.setImageBitmap(blurred);
        }
    }

    /**
     * URL-encoding keeps the link from breaking the query string; for example, "a b&c" becomes
     * "a+b%26c". An encoding failure is reported and nothing is sent.
     */
    public void requestConversion(String videoLink) {
        String encodedLink;
        try {
            encodedLink = URLEncoder.encode(videoLink, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            showStatus("Error : " + e.getMessage(), "");
            return;
        }
        Request request = new Request.Builder()
                .url(String.format("http://www.youtubeinmp3.com/fetch/?format=JSON&video=%s", encodedLink))
                .build();

        OkHttpClient client = new OkHttpClient();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read in full and parsed whatever the status code. Invalid JSON or a
                // missing "link" or "title" key throws, and the error is reported through
                // showStatus.
                String body = response.body().string();
                try {
                    JSONObject object = new JSONObject(body);

                    String link = object.getString("link");
                    String title = object.getString("title");

                    downloadAudio(link, title);
                } catch (Exception e) {
                    showStatus("Error : " + e.getMessage(), "");
                }
            }

            @Override
            public void onFailure(Call call, IOException e) {
                // Network-level failures report a fixed message. Its "downloading" is lowercase,
                // so showStatus's case-sensitive contains checks fail and it takes the dismiss
                // branch.
                showStatus("Error while downloading", "");
            }
        });
    }

    /**
     * Pairs with unregisterListeners through onResume and onPause, so playback events reach this
     * activity only while it is in the foreground.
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

    @Override
    protected void onPause() {
        super.onPause();
        unregisterListeners();
    }

    @Override
    public void onResume() {
        super.onResume();
        registerListeners();
    }

    @Override
    public void onBackPressed() {
        // Starts MainActivity and finishes this activity rather than returning to the previous
        // screen.
        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Respond to the action bar's Up/Home button
        switch (item.getItemId()) {
            // Up acts like Back. Every item, handled or not, reports true.
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return true;
    }
}
