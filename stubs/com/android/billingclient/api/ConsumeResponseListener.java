// Stand-in for the Google Play Billing Library 8 ConsumeResponseListener (Play Billing is not
// served here): the answer to BillingClient.consumeAsync.
package com.android.billingclient.api;

public interface ConsumeResponseListener {
    void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}
