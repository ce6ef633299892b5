/*
 * Inflates the subscription layout and looks up its two price labels and three buttons once, so
 * callers reach them as fields. getRoot gives the inflated view to install as content.
 */
package com.renlerel.calllock.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.renlerel.calllock.R;

/**
 * View binding of layout subscription.
 */
public final class SubscriptionBinding {
    private final View rootView;
    public final TextView noAdsPrice;
    public final TextView sixMonthPrice;
    public final Button noAdsButton;
    public final Button sixMonthButton;
    public final Button manageButton;

    private SubscriptionBinding(View rootView) {
        this.rootView = rootView;
        noAdsPrice = rootView.findViewById(R.id.no_ads_price);
        sixMonthPrice = rootView.findViewById(R.id.six_month_price);
        noAdsButton = rootView.findViewById(R.id.no_ads_button);
        sixMonthButton = rootView.findViewById(R.id.six_month_button);
        manageButton = rootView.findViewById(R.id.manage_button);
    }

    public static SubscriptionBinding inflate(LayoutInflater inflater) {
        // With no parent and attachToRoot false, the caller must add the root, for example with
        // setContentView.
        return new SubscriptionBinding(inflater.inflate(R.layout.subscription, null, false));
    }

    public View getRoot() {
        return rootView;
    }
}
