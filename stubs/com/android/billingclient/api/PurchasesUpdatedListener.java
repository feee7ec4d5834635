// Stand-in for the Play billing library (not served here): only the members this app calls.
package com.android.billingclient.api;

import java.util.List;

/** Reports the end of a purchase flow. */
public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
