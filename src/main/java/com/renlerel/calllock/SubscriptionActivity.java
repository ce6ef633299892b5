/*
 * Subscription screen for two ad-removal plans sold through the Play Billing library. onCreate
 * wires the buttons and starts the billing connection. Once setup reports OK, queryProductDetails
 * fetches both subscription SKUs, fills in the prices, and checks existing purchases to label each
 * button as subscribed or restorable and to record purchasedSku. A button tap then opens the Play
 * subscriptions page, shows a toast, or launches the purchase flow. Completed purchases arrive in
 * onPurchasesUpdated, which acknowledges them and turns ads off through App.
 */
package com.renlerel.calllock;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.renlerel.calllock.databinding.SubscriptionBinding;

import java.util.ArrayList;
import java.util.List;

public class SubscriptionActivity extends AppCompatActivity implements PurchasesUpdatedListener {

    private SubscriptionBinding binding;
    private BillingClient billingClient;
    private List<SkuDetails> productDetails;
    App app;
    /**
     * SKU of an auto-renewing subscription found among existing purchases; empty means none, which
     * lets the buttons start a purchase.
     */
    String purchasedSku = "";

    /**
     * Filled with both SKUs in setupBillingClient and sent as the query list.
     */
    private List skuList = new ArrayList();
    /**
     * Product ids queried as subscriptions and compared against purchase SKUs.
     */
    private String noAdsSku = "nofullscreenads";
    private String sixMonthSku = "no_ads_6_months";

    private void queryProductDetails() {

        // Querying needs a ready client; otherwise only a toast is shown and the prices stay
        // disabled.
        if (billingClient.isReady()) {

            SkuDetailsParams.Builder builder = SkuDetailsParams.newBuilder()
                    .setSkusList(skuList)
                    .setType("subs");
            SkuDetailsParams params = builder.build();
            billingClient.querySkuDetailsAsync(params, new SkuDetailsResponseListener() {
                @Override
                public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> detailsList) {
                    // An error or an empty result leaves the prices disabled and productDetails
                    // null, so the purchase buttons do nothing when tapped.
                    if (billingResult.getResponseCode() == BillingResponseCode.OK && !detailsList.isEmpty()) {
                        productDetails = detailsList;
                        for (SkuDetails detail : detailsList) {

                            // Each detail's price string, as formatted by the store, is written to
                            // the matching plan's label.
                            if (detail.getSku().equals(noAdsSku)) {
                                binding.noAdsPrice.setText(detail.getPrice());
                            }
                            if (detail.getSku().equals(sixMonthSku)) {
                                binding.sixMonthPrice.setText(detail.getPrice());
                            }
                            binding.noAdsPrice.setEnabled(true);
                            binding.sixMonthPrice.setEnabled(true);

                            //get if user has any subscription previously

                            List purchases = billingClient.queryPurchases(BillingClient.SkuType.SUBS).getPurchasesList();

                            // Auto-renewing purchases mark their plan as subscribed and reveal the
                            // manage button; non-renewing ones relabel that plan's button to
                            // restore.
                            Log.d("splash", "sku= purchased size=" + purchases.size());
                            for (Purchase purchase : (List<Purchase>) purchases) {

                                String sku = purchase.getSku();
                                Log.d("splash", "sku= purchased" + sku);
                                if (purchase.isAutoRenewing()) {
                                    // If there are several auto-renewing purchases, the last one
                                    // in the list wins.
                                    purchasedSku = sku;
                                    if (purchasedSku.equals(noAdsSku)) {
                                        binding.noAdsButton.setText(R.string.subscribed);
                                        binding.manageButton.setVisibility(View.VISIBLE);
                                    }
                                    if (purchasedSku.equals(sixMonthSku)) {
                                        binding.sixMonthButton.setText(R.string.subscribed);
                                        binding.manageButton.setVisibility(View.VISIBLE);
                                    }
                                } else {
                                    if (sku.equals(noAdsSku)) {
                                        binding.noAdsButton.setText(R.string.restore);
                                    }
                                    if (sku.equals(sixMonthSku)) {
                                        binding.sixMonthButton.setText(R.string.restore);
                                    }
                                }
                            }
                        }
                    }
                }
            });
        } else {
            Toast.makeText(this, "billingclient not ready", Toast.LENGTH_SHORT).show();
        }
    }

    private void setupBillingClient() {

        // The SKU list must be filled before the connection completes, because queryProductDetails
        // reads it from the setup callback.
        skuList.add(noAdsSku);
        skuList.add(sixMonthSku);

        BillingClient.Builder billingClientBuilder = BillingClient.newBuilder(this);
        billingClientBuilder.enablePendingPurchases(); // Enable pending purchases support
        billingClientBuilder.setListener(this); // Register the purchase listener

        billingClient = billingClientBuilder.build();

        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingServiceDisconnected() {
            }

            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // Product details are only requested after a successful setup.
                if (billingResult.getResponseCode() == BillingResponseCode.OK) {
                    queryProductDetails();
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = SubscriptionBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        this.app = App.getInstance();
        getSupportActionBar().setTitle(R.string.subscribe);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setupBillingClient();

        binding.noAdsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The button's label doubles as state: a label equal to the restore string, set by
                // queryProductDetails for a non-renewing purchase, sends the user to the Play page
                // for that plan.
                if (binding.noAdsButton.getText().toString().equals(getString(R.string.restore))) {
                    openSubscriptionPage(noAdsSku);
                    return;
                }

                // Order matters: restore first, then the same plan, then any other active plan,
                // and only then a new purchase.
                if (purchasedSku.equals(noAdsSku)) {
                    Toast.makeText(getApplicationContext(), R.string.you_are_already_subs_to_this_plan, Toast.LENGTH_LONG).show();
                    return;
                }

                if (!purchasedSku.isEmpty()) {
                    Toast.makeText(getApplicationContext(), R.string.subscribed_to_another_pla, Toast.LENGTH_LONG).show();
                    return;
                }

                // Before details arrive, productDetails is null and the tap is ignored.
                if (productDetails != null && productDetails.size() > 0) {

                    for (int  i = 0; i < productDetails.size(); i++) {
                        SkuDetails productDetails_ = (SkuDetails) productDetails.get(i);
                        if (productDetails_.getSku().equals(noAdsSku)) {
                            BillingFlowParams.Builder productDetailsParamsList = BillingFlowParams.newBuilder()
                                    .setSkuDetails(productDetails_);
                            BillingFlowParams products = productDetailsParamsList.build();
                            // The flow's result arrives asynchronously in onPurchasesUpdated,
                            // which setupBillingClient registered as the listener.
                            billingClient.launchBillingFlow(SubscriptionActivity.this, products);
                            return;
                        }
                    }
                }
            }
        });
        // Mirrors the no-ads button, using the six-month SKU.
        binding.sixMonthButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (binding.sixMonthButton.getText().toString().equals(getString(R.string.restore))) {
                    openSubscriptionPage(sixMonthSku);
                    return;
                }
                if (purchasedSku.equals(sixMonthSku)) {
                    Toast.makeText(getApplicationContext(), R.string.you_are_already_subs_to_this_plan, Toast.LENGTH_LONG).show();
                    return;
                }
                if (!purchasedSku.isEmpty()) {
                    Toast.makeText(getApplicationContext(), R.string.subscribed_to_another_pla, Toast.LENGTH_LONG).show();
                    return;
                }
                if (productDetails != null && productDetails.size() > 0) {

                    for (int i = 0; i < productDetails.size(); i++) {
                        SkuDetails productDetails_ = (SkuDetails) productDetails.get(i);
                        if (productDetails_.getSku().equals(sixMonthSku)) {
                            BillingFlowParams.Builder productDetailsParamsList = BillingFlowParams.newBuilder()
                                    .setSkuDetails(productDetails_);
                            BillingFlowParams products = productDetailsParamsList.build();
                            billingClient.launchBillingFlow(SubscriptionActivity.this, products);
                            return;
                        }
                    }
                }
            }
        });
        binding.manageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // purchasedSku is set whenever this button is visible, so the button opens the
                // plan-specific page.
                openSubscriptionPage(purchasedSku);
            }
        });
        // The manage button stays hidden until queryProductDetails finds an auto-renewing
        // purchase, and the prices stay disabled until details load.
        binding.manageButton.setVisibility(View.GONE);
        binding.noAdsPrice.setEnabled(false);
        binding.sixMonthPrice.setEnabled(false);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Finishes the screen the same way as the back key.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {

        int responseCode = billingResult.getResponseCode();
        // A success with a null list is ignored; each delivered purchase is handled in turn.
        if (responseCode == BillingResponseCode.OK && list != null) {

            for (Purchase purchase : list) {
                handlePurchase(purchase);
            }
        } else if (responseCode == BillingResponseCode.USER_CANCELED) {
            // Nothing to do when the user cancels the purchase flow.
        } else if (responseCode == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
            // The store already holds this plan, so ads are switched off as they would be for a
            // new purchase.
            Toast.makeText(getApplicationContext(), R.string.you_are_already_subs_to_this_plan, Toast.LENGTH_LONG).show();
            app.setShowAds(false);
        }
    }

    private void handlePurchase(Purchase purchase) {
        // Only purchases in the PURCHASED state count; a pending purchase, allowed by
        // enablePendingPurchases, changes nothing here.
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {

            //save purchased state so its accessible for the whole app
            // if the purchase is not yet acknowledge the acknowledge it
            if (!purchase.isAcknowledged()) {

                // Play Billing refunds subscriptions that stay unacknowledged, so each new
                // purchase is acknowledged by its token.
                AcknowledgePurchaseParams.Builder acknowledgePurchaseParams =
                        AcknowledgePurchaseParams
                                .newBuilder()
                               .setPurchaseToken(purchase.getPurchaseToken());
                AcknowledgePurchaseParams acknowledgePurchaseResponseListener = acknowledgePurchaseParams.build();
                billingClient.acknowledgePurchase(acknowledgePurchaseResponseListener, new AcknowledgePurchaseResponseListener() {
                    @Override
                    public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                        if (billingResult.getResponseCode() == BillingResponseCode.OK) {
                            // The toast appears only when acknowledgement succeeds; failures are
                            // not reported.
                            Toast.makeText(SubscriptionActivity.this, R.string.purchase_acknowledged, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
            // Ads are turned off right away, without waiting for the acknowledgement result.
            app.setShowAds(false);

            Toast.makeText(this, R.string.purchase_done_you_are_now_a_premium_member, Toast.LENGTH_SHORT).show();
        }
    }

    void openSubscriptionPage(String sku) {
        String url;
        // An empty SKU opens the general subscriptions page; otherwise the URL names the SKU and
        // this app's package. For example, "no_ads_6_months" gives the query
        // sku=no_ads_6_months&package= followed by the package name.
        if (sku.isEmpty()) {
            url = "https://play.google.com/store/account/subscriptions";
        } else {
            url = String.format("https://play.google.com/store/account/subscriptions?sku=%s&package=%s", sku, getApplicationContext().getPackageName());
        }
        Intent browse = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        startActivity(browse);
    }
}
