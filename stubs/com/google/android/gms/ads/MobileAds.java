// Stand-in for AdMob's MobileAds: there is no ad service, so initializing only logs the app id.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class MobileAds {

    public static void initialize(Context context, String appId) {
        Log.i("Ads", "initialize " + appId + " (stand-in, serves no ads)");
    }
}
