/*
 * Stand-in for the Google Play Billing Library (com.android.billingclient.api): there is no store
 * here. It answers unpaid; only a test's own call to BillingClient.addProduct or addPurchase puts
 * something in it. Only the members the app calls.
 */
package com.android.billingclient.api;

import java.util.List;

public class Purchase {
    public static final class PurchaseState {
        public static final int PURCHASED = 1;
    }

    public static class PurchasesResult {
        private final List<Purchase> purchases;

        PurchasesResult(List<Purchase> purchases) {
            this.purchases = purchases;
        }

        public List<Purchase> getPurchasesList() {
            return purchases;
        }
    }

    private final String sku;
    private final boolean autoRenewing;
    boolean acknowledged;

    public Purchase(String sku, boolean autoRenewing, boolean acknowledged) {
        this.sku = sku;
        this.autoRenewing = autoRenewing;
        this.acknowledged = acknowledged;
    }

    public String getSku() {
        return sku;
    }

    public boolean isAutoRenewing() {
        return autoRenewing;
    }

    public boolean isAcknowledged() {
        return acknowledged;
    }

    public int getPurchaseState() {
        return PurchaseState.PURCHASED;
    }

    public String getPurchaseToken() {
        return "token-" + sku;
    }
}
