package com.elmezo.musicplayerplus.ads;

import android.content.Context;
import android.util.Log;
import android.view.View;

import com.elmezo.musicplayerplus.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

public class AdHelper {

    /**
     * The banner stays hidden unless an ad loads: onAdFailedToLoad and onAdClosed set it GONE,
     * while onAdLoaded sets it VISIBLE.
     */
    public static void loadBannerAd(Context context, final AdView adView) {
        MobileAds.initialize(context, context.getString(R.string.banner_ad_unit_id));
        //Request a new Ad
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        //Create an ad Lister
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                adView.setVisibility(View.GONE);
            }

            @Override
            public void onAdClosed() {
                adView.setVisibility(View.GONE);
            }

            @Override
            public void onAdLeftApplication() {
            }

            @Override
            public void onAdOpened() {
            }

            @Override
            public void onAdLoaded() {
                adView.setVisibility(View.VISIBLE);
            }

        });

    }

    /**
     * The unit id is set from resources before the request is made; show() is called
     * right after the listener is attached and again from the listener's onAdLoaded().
     */
    public static void loadInterstitialAd(Context context, final InterstitialAd interstitialAd) {
        //Set AD System ID
        interstitialAd.setAdUnitId(context.getString(R.string.interstitial_ad_unit_id));
        // Request a new Ad
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
        //Create a new Ad Listener
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
            }

            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdLeftApplication() {
            }

            @Override
            public void onAdOpened() {
            }

            @Override
            public void onAdLoaded() {
                Log.v("Ads", "Loaded");
                interstitialAd.show();
            }
        });
        interstitialAd.show();
    }

}
