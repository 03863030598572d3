/*
 * Shows an animated logo over a blurred backdrop made from the last played song's art, then opens
 * MainActivity after 2.5 seconds. On API 23 and up, READ_PHONE_STATE and WRITE_EXTERNAL_STORAGE
 * must both be granted first; below that it launches at once. Permissions that are still denied
 * are requested again one at a time from onRequestPermissionsResult, and the splash closes if the
 * user chose not to be asked again. Back presses are ignored.
 */
package com.elmezo.musicplayerplus;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.elmezo.musicplayerplus.mediaControl.PlayQueue;
import com.elmezo.musicplayerplus.model.Song;
import com.image.blur.FastBlur;

public class SplashActivity extends AppCompatActivity {

    Animation slideAnimation;
    ImageView logoView;
    TextView nameView;
    boolean paused = false;

    /**
     * The order matters: index 0 is phone state and index 1 is storage, and
     * onRequestPermissionsResult relies on these indexes.
     */
    String[] permissions = new String[]{android.Manifest.permission.READ_PHONE_STATE,
            android.Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private boolean needsPermissionCheck(){
        // Runtime permission requests exist from API 23 (M) onward.
        return (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M);
    }
    /**
     * Each call posts its own 2500 ms delay. finish() removes the splash from the back stack, so
     * Back in MainActivity does not return here.
     */
    public void launchMainActivity(){
        Handler handler=new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                startActivity(new Intent(SplashActivity.this, MainActivity.class));
                finish();
            }
        }, 2500L);
    }
    @Override
    public void onBackPressed() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        logoView = (ImageView) findViewById(R.id.splash_icon);
        nameView = (TextView) findViewById(R.id.splash_name);
        slideAnimation = AnimationUtils.loadAnimation(SplashActivity.this, R.anim.slide_in_left);
        // One Animation instance drives both the logo and the name.
        slideAnimation.reset();
        logoView.clearAnimation();
        logoView.startAnimation(slideAnimation);
        nameView.startAnimation(slideAnimation);

        // theme_1 is decoded every time but used only when a last song exists and has no art; with
        // no last song, the layout's default backdrop stays.
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.theme_1);
        Song song = PlayQueue.getLastSong(getApplicationContext());
        if(song != null){
            ImageView themeView = (ImageView) findViewById(R.id.splash_iv_theme);
            if(song.getAlbumArt(getApplicationContext()) != null)
                themeView.setImageBitmap(FastBlur.blur(song.getAlbumArt(getApplicationContext()), 20));
            else
                themeView.setImageBitmap(FastBlur.blur(bitmap, 20));
        }

        if(needsPermissionCheck()){
            if(( android.support.v4.content.ContextCompat.checkSelfPermission(this,permissions[0]) == PackageManager.PERMISSION_GRANTED)
                    && (android.support.v4.content.ContextCompat.checkSelfPermission(this, permissions[1]) == PackageManager.PERMISSION_GRANTED )){
                //we have all the permissions!!;
                launchMainActivity();
            }else{
                // Request code 1 is the code that onRequestPermissionsResult checks for.
                android.support.v4.app.ActivityCompat.requestPermissions(this,permissions,1);
            }
        }else{
            launchMainActivity();
        }

    }
    @Override
    protected void onPause() {
        paused=true;
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // MainActivity starts only when both permissions are granted. Until then, each result
        // leads to a request for the first missing permission, unless the user chose not to be
        // asked again; then the splash closes.
        if(requestCode==1){
            // Re-requests ask for a single permission, so check the current state instead of result indexes
            if(android.support.v4.content.ContextCompat.checkSelfPermission(this, this.permissions[0])==PackageManager.PERMISSION_GRANTED){
                if(android.support.v4.content.ContextCompat.checkSelfPermission(this, this.permissions[1])==PackageManager.PERMISSION_GRANTED){
                    launchMainActivity();
                }else if(android.support.v4.app.ActivityCompat.shouldShowRequestPermissionRationale(this, this.permissions[1])){
                    String[] newPerms=new String[]{this.permissions[1]};
                    android.support.v4.app.ActivityCompat.requestPermissions(this,newPerms,1);
                }else{
                    finish();
                }
            }else if(android.support.v4.app.ActivityCompat.shouldShowRequestPermissionRationale(this, this.permissions[0])){
                String[] newPerms=new String[]{this.permissions[0]};
                android.support.v4.app.ActivityCompat.requestPermissions(this,newPerms,1);
            }else{
                finish();
            }
            // The superclass is called only for request code 1.
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onResume() {
        paused=false;
        super.onResume();
    }


}
