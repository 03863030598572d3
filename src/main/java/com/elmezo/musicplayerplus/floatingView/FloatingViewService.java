/*
 * Shows a draggable overlay window with playback controls that floats above other apps, and drives
 * playback through the PlaybackController singleton. onCreate inflates the layout, adds it to the
 * WindowManager, registers playbackReceiver and wires every button; onDestroy unregisters the
 * receiver and removes the window, so the two must stay paired. The play/pause icon and artwork
 * are kept in step with playback from two sides: click handlers set the icon right after calling
 * the controller, and broadcasts carrying a mode extra update it when playback changes elsewhere.
 * The window opens expanded and is moved by rewriting the layout params shared between onCreate
 * and the touch handler.
 */
package com.elmezo.musicplayerplus.floatingView;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.os.IBinder;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.elmezo.musicplayerplus.MainActivity;
import com.elmezo.musicplayerplus.R;
import com.elmezo.musicplayerplus.application.AppController;
import com.elmezo.musicplayerplus.util.Constants;
import com.elmezo.musicplayerplus.mediaControl.PlaybackController;

public class FloatingViewService extends Service {

    /**
     * These views are looked up in onCreate, so they are null until then; the receiver and click
     * handlers rely on them being set.
     */
    ImageView nextButton, prevButton, openButton, closeButton, playButton;
    ImageView closeBtn;
    ImageView thumbView;
    ImageView collapsedThumb;
    View floatingRoot;
    View collapseView;
    View expandedContainer;
    /**
     * Kept so the touch handler can move the window and onDestroy can remove the same view it
     * added.
     */
    WindowManager windowManager;
    /**
     * Registered in onCreate for the Constants.optionKey action. The mode extra either stops the
     * service or swaps the play icon; a play mode shows the pause icon, because the button then
     * offers pausing.
     */
    public BroadcastReceiver playbackReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String mode = intent.getStringExtra(Constants.modeKey);
            switch (mode) {
                case "musicplayer.close":
                    stopSelf();
                    break;
                case "musicplayer.play":
                    playButton.setImageResource(R.drawable.ic_bt_pause);
                    break;
                case "musicplayer.pause":
                    playButton.setImageResource(R.drawable.ic_bt_play);
                    break;
                default:
                    // Any mode not matched above, such as a track change, refreshes the expanded
                    // thumbnail from the controller's current song.
                    updateThumb();
                    break;
            }
        }
    };

    /**
     * Collapsed means the collapse_view child is visible, and it also counts as collapsed when no
     * root view exists; the touch handler expands the window only in this state.
     */
    private boolean isCollapsed() {
        return floatingRoot == null || floatingRoot.findViewById(R.id.collapse_view).getVisibility() == View.VISIBLE;
    }

    /**
     * Returning null refuses binding, so the service only runs through startService and stops
     * through stopSelf or stopService.
     */
    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Inflated with no parent because the WindowManager hosts the view directly as its own
        // window.
        floatingRoot = LayoutInflater.from(this).inflate(R.layout.layout_floating_widget,
                null);

        // Size wraps the content, TYPE_PHONE draws the window over other apps, and
        // FLAG_NOT_FOCUSABLE keeps key input going to whatever app is underneath.
        final WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);
        // With TOP|CENTER gravity, x and y are offsets from the top centre, so x = 0 and y = 100
        // place the window centred 100 px below the top edge; the drag code adds to these values.
        params.gravity = Gravity.TOP | Gravity.CENTER;
        params.x = 0;
        params.y = 100;
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        windowManager.addView(floatingRoot, params);

        // Receivers registered without a handler run on the main thread, so no broadcast can reach
        // onReceive before the rest of onCreate has assigned playButton below.
        IntentFilter intentFilter = new IntentFilter(Constants.optionKey);
        registerReceiver(playbackReceiver, intentFilter);

        collapseView = floatingRoot.findViewById(R.id.collapse_view);

        expandedContainer = floatingRoot.findViewById(R.id.expanded_container);
        closeBtn = (ImageView) floatingRoot.findViewById(R.id.close_btn);
        playButton = (ImageView) floatingRoot.findViewById(R.id.play_btn);
        nextButton = (ImageView) floatingRoot.findViewById(R.id.next_btn);
        prevButton = (ImageView) floatingRoot.findViewById(R.id.prev_btn);
        closeButton = (ImageView) floatingRoot.findViewById(R.id.close_button);
        openButton = (ImageView) floatingRoot.findViewById(R.id.open_button);
        thumbView = (ImageView) floatingRoot.findViewById(R.id.thumb);
        collapsedThumb = (ImageView) floatingRoot.findViewById(R.id.collapsed_iv);
        // The window starts expanded; the touch handler only switches it from collapsed back to
        // expanded.
        expandedContainer.setVisibility(View.VISIBLE);
        collapseView.setVisibility(View.GONE);

        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                stopSelf();
            }
        });
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The branch follows the controller's actual playing state rather than the icon,
                // and then sets the icon to match the new state.
                if(!PlaybackController.getInstance().isPlaying()){
                    PlaybackController.getInstance().play(PlaybackController.getInstance().getCurrentSong());
                    playButton.setImageResource(R.drawable.ic_bt_pause);
                } else {
                    PlaybackController.getInstance().pause(PlaybackController.getInstance().getCurrentSong());
                    playButton.setImageResource(R.drawable.ic_bt_play);
                }
            }
        });
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The icon is reset to play before skipping; a later "musicplayer.play" broadcast
                // switches it to pause again.
                playButton.setImageResource(R.drawable.ic_bt_play);
                PlaybackController.getInstance().playNext();
            }
        });
        prevButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                playButton.setImageResource(R.drawable.ic_bt_play);
                PlaybackController.getInstance().playPrevious();
            }
        });
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                stopSelf();
            }
        });
        openButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from a Service
                // context, which has no task. The overlay closes once the app is opened.
                Intent intent = new Intent(FloatingViewService.this, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                stopSelf();
            }
        });
        // Both the expanded and collapsed thumbnails get the current song's album art, or the
        // musical symbol when it has none.
        if(PlaybackController.getInstance().getCurrentSong().getAlbumArt(AppController.appContext) != null) {
            thumbView.setImageBitmap(PlaybackController.getInstance().getCurrentSong().getAlbumArt(AppController.appContext));
            collapsedThumb.setImageBitmap(PlaybackController.getInstance().getCurrentSong().getAlbumArt(AppController.appContext));
        } else {
            thumbView.setImageResource(R.drawable.ic_musical_symbol);
            collapsedThumb.setImageResource(R.drawable.ic_musical_symbol);
        }
        floatingRoot.findViewById(R.id.root_container).setOnTouchListener(new View.OnTouchListener() {
            // Captured on ACTION_DOWN so every move is measured from where the drag began, not
            // from the previous event.
            private int startParamX, startParamY;
            private float startRawX, startRawY;

            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                boolean retVal = true;
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Screen-based raw coordinates are used because view-relative ones would
                        // shift as the window itself moves.
                        startParamX = params.x;
                        startParamY = params.y;
                        startRawX = motionEvent.getRawX();
                        startRawY = motionEvent.getRawY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Example: with params.x at 0 and a touch down at rawX 300, moving to rawX
                        // 350 sets params.x to 50.
                        params.x = startParamX + (int) (motionEvent.getRawX() - startRawX);
                        params.y = startParamY + (int) (motionEvent.getRawY() - startRawY);
                        windowManager.updateViewLayout(floatingRoot, params);
                        break;
                    case MotionEvent.ACTION_UP:
                        // Total movement since ACTION_DOWN; a release within 10 px on both axes is
                        // treated as a tap, while anything larger was a drag.
                        int moveX = (int) (motionEvent.getRawX() - startRawX);
                        int moveY = (int) (motionEvent.getRawY() - startRawY);
                        // A release with little movement counts as a tap
                        if (Math.abs(moveX) < 10 && Math.abs(moveY) < 10 && isCollapsed()) {
                            collapseView.setVisibility(View.GONE);
                            expandedContainer.setVisibility(View.VISIBLE);
                        }
                        break;
                    default:
                        // Other actions, such as ACTION_CANCEL, are reported as not consumed.
                        retVal = false;
                        break;
                }
                return retVal;
            }
        });
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with registerReceiver in onCreate; the window is removed only if it was inflated.
        unregisterReceiver(playbackReceiver);
        if (floatingRoot != null) windowManager.removeView(floatingRoot);
    }
    /**
     * Refreshes only the expanded thumbnail; the collapsed one keeps the art set in onCreate.
     */
    private void updateThumb(){
        if(PlaybackController.getInstance().getCurrentSong().getAlbumArt(AppController.appContext) != null) {
            thumbView.setImageBitmap(PlaybackController.getInstance().getCurrentSong().getAlbumArt(AppController.appContext));
        } else {
            thumbView.setImageResource(R.drawable.ic_musical_symbol);
        }
    }
}
