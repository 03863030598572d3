package com.elmezo.musicplayerplus.ads;

import android.content.Context;
import android.util.Log;
import android.view.View;

import com.elmezo.musicplayerplus.R;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.a_2;
import com.google.android.gms.ads.c_2;
import com.google.android.gms.ads.g;
import com.google.android.gms.ads.h;

public class AdHelper {

    /**
     * The banner stays hidden unless an ad loads: the error-code callback and b() set it GONE,
     * while a() sets it VISIBLE.
     */
    public static void loadBannerAd(Context context, final AdView adView) {
        h.a(context, context.getString(R.string.banner_ad_unit_id));
        //Request a new Ad
        c_2 adRequest = new c_2.a_2().a();
        adView.a(adRequest);
        //Create an ad Lister
        adView.setAdListener(new a_2() {
            @Override
            public void a(int errorCode) {
                adView.setVisibility(View.GONE);
            }

            @Override
            public void b() {
                adView.setVisibility(View.GONE);
            }

            @Override
            public void c() {
            }

            @Override
            public void d() {
            }

            @Override
            public void a() {
                adView.setVisibility(View.VISIBLE);
            }

        });

    }

    /**
     * The unit id is set from resources before the request is made; the no-argument a() is called
     * right after the listener is attached and again from the listener's a().
     */
    public static void loadInterstitialAd(Context context, final g interstitialAd) {
        //Set AD System ID
        interstitialAd.a(context.getString(R.string.interstitial_ad_unit_id));
        // Request a new Ad
        c_2 adRequest = new c_2.a_2().a();
        interstitialAd.a(adRequest);
        //Create a new Ad Listener
        interstitialAd.a(new a_2() {
            @Override
            public void a(int errorCode) {
            }

            @Override
            public void b() {
            }

            @Override
            public void c() {
            }

            @Override
            public void d() {
            }

            @Override
            public void a() {
                Log.v("Ads", "Loaded");
                interstitialAd.a();
            }
        });
        interstitialAd.a();
    }

}
