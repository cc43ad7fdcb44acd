// Stand-in for the Google Play Billing Library 8 PurchasesUpdatedListener (Play Billing is not
// served here): receives purchases (here only those a test gives the stand-in BillingClient).
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
