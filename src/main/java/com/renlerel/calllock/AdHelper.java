/*
 * Loads Google Mobile Ads banners and interstitials into a given context and container. Each
 * interstitial request passes two gates: app.isShowAds() and a counter saved under the "count2"
 * preference key. Unless the caller bypasses the counter, only every interstitialFrequency-th
 * request reaches the network. requestInterstitialAd shows the ad as soon as it loads, while
 * requestInterstitial only reports to an AdLoadListener and leaves the caller to call
 * showInterstitialAd. Both paths share the single interstitialAd field, which is cleared once an
 * ad appears, so isInterstitialLoaded tells whether an unshown ad is waiting.
 */
package com.renlerel.calllock;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

public class AdHelper {

    Context context;
    private App app;
    private final SharedPreferences prefs;
    private final FullScreenContentCallback fullScreenCallback;

    public AdHelper(Context context) {
        this.context = context;
        this.app = App.getInstance();
        this.prefs = app.getPreferences();

        // One callback object is attached to every loaded interstitial, so both loading paths
        // share the same clear-on-show behaviour.
        this.fullScreenCallback = new FullScreenContentCallback() {
            @Override
            public void onAdShowedFullScreenContent() {
                // Dropping the reference once the ad is shown makes a later showInterstitialAd
                // return false instead of showing the same ad again.
                interstitialAd = null;
            }

            @Override
            public void onAdDismissedFullScreenContent() {
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
            }
        };
    }

    private AdSize createAdaptiveBannerSize() {
        // The width comes from App.getAdWidth(), and the SDK returns an anchored adaptive size for
        // the current orientation.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(context, app.getAdWidth());
    }

    private void loadInterstitialAd(String unitId) {
        AdRequest adRequest = new AdRequest.Builder().build();
        InterstitialAd.load(context, unitId, adRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd ad) {
                super.onAdLoaded(ad);
                interstitialAd = ad;
                interstitialAd.setFullScreenContentCallback(fullScreenCallback);
                // On this path a loaded ad is shown at once; with a non-Activity context
                // showInterstitialAd returns false and the ad stays stored.
                showInterstitialAd();
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                interstitialAd = null;
            }
        });
    }

    private void loadInterstitialWithCallback(String unitId) {
        AdRequest adRequest = new AdRequest.Builder().build();
        InterstitialAd.load(context, unitId, adRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd ad) {
                super.onAdLoaded(ad);
                interstitialAd = ad;
                interstitialAd.setFullScreenContentCallback(fullScreenCallback);
                // The listener is read when the load finishes, so it is whichever listener the
                // most recent requestInterstitial call stored.
                if (interstitialListener != null) interstitialListener.onLoaded();
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                interstitialAd = null;
                if (interstitialListener != null) interstitialListener.onLoadFailed();
            }
        });
    }

    private InterstitialAd interstitialAd;
    AdFailureListener bannerFailureListener;
    AdLoadListener interstitialListener;

    public boolean showInterstitialAd() {

        // Both conditions are needed: an ad must be loaded and not yet shown, and show() needs an
        // Activity.
        if (interstitialAd != null && context instanceof Activity) {
            interstitialAd.show((Activity) context);
            return true;
        }
        return false;
    }

    public void requestInterstitial(String unitId, boolean bypassFrequencyCheck, AdLoadListener listener) {

        // The listener is stored before the checks so that a later load callback reaches it; it
        // must not be null, because the early exits call it directly.
        this.interstitialListener = listener;
        if (!app.isShowAds()) {
            listener.onLoadFailed();
            return;
        }

        if (!bypassFrequencyCheck) {
            // With the default start of 1 and a frequency of 3, counts 1 and 2 are bumped to 2 and
            // 3 and reported as failures, while count 3 resets to 1 and loads, so every third
            // request loads. A frequency of 0 makes the modulo throw ArithmeticException.
            int count = prefs.getInt("count2", 1);

            if (count % AdConfig.interstitialFrequency != 0) {
                count = count + 1;
                listener.onLoadFailed();
                // commit() writes synchronously, so the next request already sees the new count.
                prefs.edit().putInt("count2", count).commit();
                return;
            }

            prefs.edit().putInt("count2", 1).commit();
        }


        loadInterstitialWithCallback(unitId);
    }

    /**
     * Uses the same gate as requestInterstitial and the same "count2" counter, so calls to either
     * method advance one shared sequence; skipped requests end silently here.
     */
    public void requestInterstitialAd(String unitId, boolean bypassFrequencyCheck) {

        if (!app.isShowAds()) {
            return;
        }

        if (!bypassFrequencyCheck) {
            int count = prefs.getInt("count2", 1);

            if (count % AdConfig.interstitialFrequency != 0) {
                count = count + 1;
                prefs.edit().putInt("count2", count).commit();
                return;
            }
            prefs.edit().putInt("count2", 1).commit();
        }

        loadInterstitialAd(unitId);
    }

    private void loadBannerAd(final RelativeLayout container,
                              String unitId,
                              boolean isDetailView) {

        AdView adView = new AdView(context);
        adView.setAdUnitId(unitId);

        AdRequest adRequest = new AdRequest.Builder().build();
        adView.setAdSize(createAdaptiveBannerSize());
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(LoadAdError error) {
                super.onAdFailedToLoad(error);
                Log.d("ads", "banner error=" + error.getMessage());
                // A banner that fails to load hides its container entirely.
                container.setVisibility(View.GONE);

            }

            @Override
            public void onAdLoaded() {
                // The container is cleared and shown only after a successful load, so an older ad
                // view is replaced rather than stacked.
                container.removeAllViews();
                container.setVisibility(View.VISIBLE);
                container.addView(adView);
            }
        });
        adView.loadAd(adRequest);
    }

    public void showBanner(RelativeLayout container,
                                String fbUnitId,
                                String adUnitId,
                                boolean isDetailView) {

        loadBannerAd(container, adUnitId, isDetailView);
    }

    public void showBannerWithFailureListener(RelativeLayout container,
                                              String unitId,
                                              String adUnitId,
                                              AdFailureListener listener) {


        this.bannerFailureListener = listener;
        loadMediumRectangleBanner(container, adUnitId);

    }

    private void loadMediumRectangleBanner(final RelativeLayout container, String adUnitId) {

        AdView adView = new AdView(context);
        // Uses the fixed 300x250 medium rectangle size instead of the adaptive size used by
        // loadBannerAd.
        adView.setAdSize(AdSize.MEDIUM_RECTANGLE);
        adView.setAdUnitId(adUnitId);
        AdRequest adRequest = new AdRequest.Builder().build();

        adView.loadAd(adRequest);

        adView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(LoadAdError error) {
                super.onAdFailedToLoad(error);
                // Unlike loadBannerAd, a failure here leaves the container's visibility unchanged
                // and only notifies the listener.
                if (bannerFailureListener != null) bannerFailureListener.onFailed();
            }

            @Override
            public void onAdLoaded() {
                container.removeAllViews();
                container.setVisibility(View.VISIBLE);
                container.addView(adView);

            }
        });

    }

    public boolean isInterstitialLoaded() {
        return interstitialAd != null;
    }


    public interface AdLoadListener {
        void onLoaded();
        void onLoadFailed();
    }

    public interface AdFailureListener {
        void onFailed();
    }
}
