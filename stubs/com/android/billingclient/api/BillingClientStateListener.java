// Stand-in for the Google Play Billing Library 8 BillingClientStateListener (Play Billing is not
// served here): the connection callback of the stand-in BillingClient.
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
