/*
 * Stand-in for the Google Play Billing Library (com.android.billingclient.api): there is no store
 * here. It answers unpaid; only a test's own call to BillingClient.addProduct or addPurchase puts
 * something in it. Only the members the app calls.
 */
package com.android.billingclient.api;

public class SkuDetails {
    private final String sku;
    private final String price;

    SkuDetails(String sku, String price) {
        this.sku = sku;
        this.price = price;
    }

    public String getSku() {
        return sku;
    }

    public String getPrice() {
        return price;
    }
}
