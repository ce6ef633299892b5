/*
 * Shows the launch screen while three jobs run: the interstitial load, a Play Billing check for
 * subscriptions, and database preparation in LaunchTask. If ads are on, LaunchTask starts once the
 * ad finishes loading or fails; otherwise it starts after a fixed 1.5 second wait. The billing
 * check runs in parallel and may switch ads off through app.setShowAds. It can therefore change
 * whether onPostExecute shows the ad, but not which path onCreate took.
 */
package com.renlerel.calllock;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.google.android.gms.ads.MobileAds;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Launch screen. It sets the ad width from screen width, checks subscriptions to decide on ads,
 * and preloads the block database before opening MainActivity.
 */
public class SplashActivity extends AppCompatActivity implements PurchasesUpdatedListener {

    AdHelper adManager;
    App app;
    private BillingClient billingClient;

    /**
     * Product ids sent to the details query; onCreate fills it with the two ids below, and both
     * are queried as subscriptions.
     */
    private List skuList = new ArrayList();
    private String adFreeSku = "nofullscreenads";
    private String subsSku = "no_ads_6_months";


    private void queryPurchases() {
        if (this.billingClient.isReady()) {
            SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
            params.setSkusList(skuList);
            params.setType("subs");

            billingClient.querySkuDetailsAsync(params.build(), new SkuDetailsResponseListener() {
                @Override
                public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> list) {
                    // Response code 0 is BillingResponseCode.OK; an error or an empty list leaves
                    // the current ad setting unchanged.
                    if (billingResult.getResponseCode() == 0 && !list.isEmpty()) {
                        // any owned subscription turns the ads off
                        boolean showads = true;
                        Iterator<SkuDetails> it = list.iterator();
                        while (it.hasNext()) {
                            Log.d("splash", "sku=" + it.next().getSku());
                            // Does not depend on the SKU being iterated, so every pass reads the
                            // same purchase list.
                            List<Purchase> purchases = billingClient.queryPurchases("subs").getPurchasesList();
                            Log.d("splash", "sku= purchased size=" + purchases.size());
                            for (Purchase p : purchases) {
                                Log.d("splash", "sku= purchased" + p.getSku());
                                showads=false;
                            }

                        }
                        // With no purchases this writes true; a purchase can only make it false.
                        app.setShowAds(showads);
                    }
                }

            });

        } else {
            Toast.makeText(SplashActivity.this, "billingclient not ready", Toast.LENGTH_SHORT).show();
        }

    }



    private void startBillingConnection() {
        BillingClient.Builder builder = BillingClient.newBuilder(this);
        // The Billing Library requires this call before build().
        builder.enablePendingPurchases();
        builder.setListener(this);
        billingClient = builder.build();
        // Setup runs asynchronously; the purchase check starts only when it reports code 0.
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() == 0) {
                    queryPurchases();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {

            }
        });

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = App.getInstance();
        adManager = new AdHelper(this);
        MobileAds.initialize(SplashActivity.this);
        skuList.add(adFreeSku);
        skuList.add(subsSku);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Width in density-independent pixels: 1080 pixels at density 2.625 gives 411.
        int screenWidth = (int) (dm.widthPixels / dm.density);
        app.setAdWidth(screenWidth);
        // Reads the setting as it stands before the billing check, which starts only at the end of
        // this method.
        if (app.isShowAds()) {
            adManager.requestInterstitial(AdConfig.adUnitIdOne, true, new AdHelper.AdLoadListener() {
                @Override
                public void onLoaded() {
                    new LaunchTask().execute();
                }

                @Override
                public void onLoadFailed() {
                    new LaunchTask().execute();
                }
            });
        } else {
            // Without ads, the splash still stays about 1.5 seconds before the database step.
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    new LaunchTask().execute();
                }
            }, 1500);
        }

        setContentView(R.layout.activity_splash);
        startBillingConnection();
    }


    /**
     * Creates and opens the block database off the main thread, closing it again, then starts
     * MainActivity once that is done.
     */
    class LaunchTask extends AsyncTask<Void, Void, Void> {
        private BlockDbAdapter preloader;


        @Override
        protected Void doInBackground(Void... params) {
            preloader = new BlockDbAdapter(SplashActivity.this);
            preloader.createDatabase();
            preloader.open();
            preloader.close();
            return null;
        }

        @Override

        protected void onPreExecute() {


            super.onPreExecute();

        }

        @Override

        protected void onPostExecute(Void result) {

            super.onPostExecute(result);

            Intent intent = new Intent(SplashActivity.this, MainActivity.class);

            startActivity(intent);

            finish();

            // MainActivity is started before the ad is shown, so the interstitial appears above
            // it. isShowAds is read again here, so a subscription found during the splash
            // suppresses the ad.
            if(adManager.isInterstitialLoaded() && app.isShowAds()) {
                adManager.showInterstitialAd();
            }

        }
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
    }


}
