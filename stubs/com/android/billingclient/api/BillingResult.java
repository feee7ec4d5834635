// Stand-in for the Play billing library (not served here): only the members this app calls.
package com.android.billingclient.api;

/** The store's answer to a call. */
public final class BillingResult {
    private final int responseCode;

    BillingResult(int responseCode) {
        this.responseCode = responseCode;
    }

    public int getResponseCode() {
        return responseCode;
    }
}
