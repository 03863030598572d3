/*
 * Shows the app's version and a feedback link under a toolbar with an Up button. onCreate first
 * applies the saved playback preset, then copies versionName from this package's PackageInfo into
 * the versionName view, and makes the splash icon open an email chooser. The Up item is routed
 * through onBackPressed.
 */
package com.elmezo.musicplayerplus;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.elmezo.musicplayerplus.util.Prefs;
import com.elmezo.musicplayerplus.mediaControl.PlaybackController;
import com.elmezo.musicplayerplus.utils.CommonUtils;

public class AboutActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("About");

        //Apply saved preset
        PlaybackController.getInstance().setPreset(Prefs.getPreset(getApplicationContext()));

        // A flags value of 0 asks PackageManager for the basic package info only, which already
        // includes versionName.
        PackageInfo pInfo = null;
        try {
            pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e1) {
            e1.printStackTrace();
        }
        String version = pInfo.versionName;
        TextView nameVersionView = (TextView) findViewById(R.id.versionName);
        nameVersionView.setText(version);

        findViewById(R.id.splash_icon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    String mail =  getResources().getString(R.string.mail_link);
                    // ACTION_SENDTO with a mailto: URI limits the chooser to email apps. The
                    // address comes from the mail_link string resource and the subject is preset
                    // to "Feedback".
                    Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"+ mail));
                    intent.putExtra(Intent.EXTRA_SUBJECT, "Feedback");
                    startActivity(Intent.createChooser(intent, "Choose your Option"));
                } catch (Exception e){
                    Log.e("TAG","Mail failed",e);
                }
            }
        });

        //Enable and Disable Floating Service
        CommonUtils.toggleFloatingService(getApplicationContext());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Respond to the action bar's Up/Home button
        boolean canGo = true;
        // canGo stays true when Up is handled here. Any other item returns whatever the superclass
        // reports.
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
