// Stand-in for the Google Play Billing Library 8 PurchasesResponseListener (Play Billing is not
// served here): the answer to BillingClient.queryPurchasesAsync.
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesResponseListener {
    void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases);
}
