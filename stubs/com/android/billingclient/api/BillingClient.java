/*
 * Stand-in for the Google Play Billing Library (com.android.billingclient.api): there is no store
 * here. It answers unpaid; only a test's own call to BillingClient.addProduct or addPurchase puts
 * something in it. Only the members the app calls.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BillingClient {
    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ITEM_ALREADY_OWNED = 7;
    }

    public static final class SkuType {
        public static final String SUBS = "subs";
    }

    /** The store's products (SKU to price), its owned purchases, and those the next flow delivers. */
    private static final Map<String, String> catalogue = new LinkedHashMap<>();
    private static final List<Purchase> owned = new ArrayList<>();
    private static final List<Purchase> arranged = new ArrayList<>();

    /** Test hook: the store sells this product at this price. */
    public static void addProduct(String sku, String price) {
        catalogue.put(sku, price);
    }

    /**
     * Test hook: an owned purchase is listed by queryPurchases; one not owned yet is delivered by
     * the next launchBillingFlow for its SKU, and is owned from then on.
     */
    public static void addPurchase(Purchase purchase, boolean isOwned) {
        (isOwned ? owned : arranged).add(purchase);
    }

    /** Test hook: an empty store. */
    public static void reset() {
        catalogue.clear();
        owned.clear();
        arranged.clear();
    }

    private final PurchasesUpdatedListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /**
     * The context is ignored in this stub, whereas the library keeps it to connect to the Play
     * Store.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * Setup here always succeeds with OK on the next main-looper turn and never calls
     * onBillingServiceDisconnected, unlike the library, which binds to the Play Store service.
     */
    public void startConnection(final BillingClientStateListener stateListener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                ready = true;
                stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK));
            }
        });
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener responseListener) {
        final List<SkuDetails> details = new ArrayList<>();
        for (String sku : params.getSkusList()) {
            if (catalogue.containsKey(sku)) {
                details.add(new SkuDetails(sku, catalogue.get(sku)));
            }
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                responseListener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK), details);
            }
        });
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        return new Purchase.PurchasesResult(new ArrayList<>(owned));
    }

    /**
     * No purchase screen is shown: a purchase arranged for the SKU is delivered at once, otherwise
     * the listener gets USER_CANCELED, while the call itself returns OK in both cases, unlike the
     * library, which opens Google Play's purchase flow.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        Purchase delivered = null;
        for (Purchase purchase : arranged) {
            if (purchase.getSku().equals(params.getSkuDetails().getSku())) {
                delivered = purchase;
            }
        }
        final BillingResult result;
        final List<Purchase> purchases;
        if (delivered == null) {
            result = new BillingResult(BillingResponseCode.USER_CANCELED);
            purchases = null;
        } else {
            arranged.remove(delivered);
            owned.add(delivered);
            result = new BillingResult(BillingResponseCode.OK);
            purchases = Collections.singletonList(delivered);
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onPurchasesUpdated(result, purchases);
            }
        });
        return new BillingResult(BillingResponseCode.OK);
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, final AcknowledgePurchaseResponseListener responseListener) {
        for (Purchase purchase : owned) {
            if (purchase.getPurchaseToken().equals(params.getPurchaseToken())) {
                purchase.acknowledged = true;
            }
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                responseListener.onAcknowledgePurchaseResponse(new BillingResult(BillingResponseCode.OK));
            }
        });
    }
}
