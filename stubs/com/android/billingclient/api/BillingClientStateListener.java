// Stands in for Play Billing's BillingClientStateListener (billing service, not rebuilt).
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
