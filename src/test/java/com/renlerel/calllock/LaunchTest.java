/*
 * Tests start-up, the subscription screen and ad loading against a BillingClient whose products
 * and purchases setUp resets and refills before each test. Each test first arranges products and
 * purchases on BillingClient, then launches or opens a screen. It drains the main looper so
 * billing and ad answers arrive, and finally reads App's show-ads flag, the screen's views or the
 * saved ad counter.
 */
package com.renlerel.calllock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Launch and start-up, the subscription screen and the ads.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    App app;

    @Before
    public void setUp() {
        app = App.getInstance();
        BillingClient.reset();
        // The two product ids and prices the subscription tests expect to see.
        BillingClient.addProduct("nofullscreenads", "$1.99");
        BillingClient.addProduct("no_ads_6_months", "$4.99");
    }

    void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void launchCopiesTheDatabaseAndOpensMain() throws Exception {
        // launch returns the intent for MainActivity and leaves the lock database in place with
        // its three tables, counted through sqlite_master.
        Intent next = Start.launch();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("lock").getPath(), null, SQLiteDatabase.OPEN_READONLY);
        Cursor tables = db.rawQuery("SELECT count(*) FROM sqlite_master WHERE name IN ('block', 'contacts', 'block_log')", null);
        tables.moveToFirst();
        assertEquals(3, tables.getInt(0));
        tables.close();
        db.close();
        // Nothing bought: ads stay on.
        assertTrue(app.isShowAds());
    }

    @Test
    public void launchTurnsAdsOffWhenSomethingWasBought() throws Exception {
        // A recorded six-month purchase makes launch turn ads off once the looper has delivered
        // the billing answer.
        BillingClient.addPurchase(new Purchase("no_ads_6_months", true, true), true);
        Start.launch();
        idle();
        assertFalse(app.isShowAds());
    }

    SubscriptionActivity openSubscription() {
        SubscriptionActivity activity = Robolectric.buildActivity(SubscriptionActivity.class).setup().get();
        idle();
        return activity;
    }

    @Test
    public void subscriptionShowsPricesAndBuysAPlan() {
        // With no purchases, the price is shown, the six-month button is enabled and Manage is
        // hidden.
        SubscriptionActivity activity = openSubscription();
        assertEquals("$1.99", ((TextView) activity.findViewById(R.id.no_ads_price)).getText().toString());
        assertTrue(activity.findViewById(R.id.six_month_price).isEnabled());
        assertEquals(View.GONE, activity.findViewById(R.id.manage_button).getVisibility());

        // Nothing arranged: the store cancels and the app stays unpaid.
        activity.findViewById(R.id.no_ads_button).performClick();
        idle();
        assertTrue(app.isShowAds());

        // Once a purchase is arranged, the buy click delivers it; it gets acknowledged, ads go off
        // and the premium toast is shown.
        Purchase purchase = new Purchase("nofullscreenads", true, false);
        BillingClient.addPurchase(purchase, false);
        activity.findViewById(R.id.no_ads_button).performClick();
        idle();
        assertTrue(purchase.isAcknowledged());
        assertFalse(app.isShowAds());
        assertTrue(ShadowToast.showedToast(activity.getString(R.string.purchase_done_you_are_now_a_premium_member)));
    }

    @Test
    public void ownedPlansShowSubscribedOrRestore() {
        // Owning the six-month plan labels its button Subscribed and shows Manage.
        BillingClient.addPurchase(new Purchase("no_ads_6_months", true, true), true);
        SubscriptionActivity activity = openSubscription();
        assertEquals(activity.getString(R.string.subscribed), ((Button) activity.findViewById(R.id.six_month_button)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.manage_button).getVisibility());

        // After a reset with only the no-ads product, a purchase arranged this way makes the
        // button read Restore. Clicking it opens a VIEW intent whose URL names the sku and the
        // app's package.
        BillingClient.reset();
        BillingClient.addProduct("nofullscreenads", "$1.99");
        BillingClient.addPurchase(new Purchase("nofullscreenads", false, true), true);
        activity = openSubscription();
        Button noAds = activity.findViewById(R.id.no_ads_button);
        assertEquals(activity.getString(R.string.restore), noAds.getText().toString());
        noAds.performClick();
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertTrue(page.getDataString().contains("sku=nofullscreenads&package=com.renlerel.calllock"));
    }

    @Test
    public void interstitialIsAskedEveryThirdTimeAndNeverWithAdsOff() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AdHelper ads = new AdHelper(activity);
        final int[] failures = {0};
        AdHelper.AdLoadListener listener = new AdHelper.AdLoadListener() {
            @Override
            public void onLoaded() {
            }

            @Override
            public void onLoadFailed() {
                failures[0]++;
            }
        };
        // The first two requests are skipped at once; the third goes to the ad network, which
        // answers later that no ad loaded.
        for (int i = 1; i <= 3; i++) {
            ads.requestInterstitial(AdConfig.adUnitIdOne, false, listener);
        }
        assertEquals(2, failures[0]);
        assertEquals(1, app.getPreferences().getInt("count2", 0));
        // Draining the looper delivers the network's answer: a third failure, and no interstitial
        // loaded.
        idle();
        assertEquals(3, failures[0]);
        assertFalse(ads.isInterstitialLoaded());

        // With ads off, a request fails at once, and requestInterstitialAd leaves count2 at 1.
        app.setShowAds(false);
        ads.requestInterstitial(AdConfig.adUnitIdOne, true, listener);
        assertEquals(4, failures[0]);
        ads.requestInterstitialAd(AdConfig.adUnitIdOne, false);
        assertEquals(1, app.getPreferences().getInt("count2", 0));
    }

    @Test
    public void failedBannerHidesItsContainer() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RelativeLayout container = new RelativeLayout(activity);
        // The container stays visible until the looper delivers the banner's load failure, and
        // then it is hidden.
        new AdHelper(activity).showBanner(container, AdConfig.fbPlacementIdOne, AdConfig.adUnitIdTwo, false);
        assertEquals(View.VISIBLE, container.getVisibility());
        idle();
        assertEquals(View.GONE, container.getVisibility());
    }
}
