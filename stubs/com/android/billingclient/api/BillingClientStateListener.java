// Stand-in for the Play billing library (not served here): only the members this app calls.
package com.android.billingclient.api;

/** Reports the connection to the store. */
public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
