package com.renlerel.calllock;

import android.content.Context;

import com.google.android.gms.ads.MobileAds;

/**
 * Initialises the ad SDK once for the whole app.
 */
public class AdsInitializer {
    public static void initialize(Context context) {
        MobileAds.initialize(context);
    }
}
