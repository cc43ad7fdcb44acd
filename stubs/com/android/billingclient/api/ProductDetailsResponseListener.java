// Stand-in for the Google Play Billing Library 8 ProductDetailsResponseListener (Play Billing is
// not served here): the answer to BillingClient.queryProductDetailsAsync.
package com.android.billingclient.api;

public interface ProductDetailsResponseListener {
    void onProductDetailsResponse(BillingResult billingResult, QueryProductDetailsResult productDetailsResult);
}
