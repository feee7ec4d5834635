/*
 * Opens a billing connection as soon as it is constructed and keeps the newest instance in a
 * static field for getInstance until destroy clears it. When setup succeeds, owned in-app
 * purchases are queried and passed to handlePurchases. onPurchasesUpdated uses the same path after
 * a successful purchase flow. handlePurchases sets a boolean, keyed by the no-ads product id, in a
 * private preferences file. Connection results, both setup and disconnect, reach the listener only
 * while finishedLoading is false.
 */
package com.example.application.collage.inapp;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.example.application.collage.R;

import java.util.List;

/**
 * In-app billing. It connects to the store, reports the connection while the splash screen loads,
 * and stores the no-ads flag once the no-ads product is owned or bought.
 */
public class InAppManager implements PurchasesUpdatedListener, BillingClientStateListener {
    private static InAppManager instance;

    private final Context context;
    private final Activity activity;
    private final BillingClient billingClient;
    private final String[] products;
    private InAppConnectionListener inAppConnectionListener;
    private boolean finishedLoading;

    public interface InAppConnectionListener {
        void connectionStatus(boolean isOK);
    }

    public InAppManager(Context context, Activity activity) {
        // Each new instance replaces the static reference. getInstance therefore returns the most
        // recently built manager, or null before any is built and after destroy.
        instance = this;
        // The application context is kept for preferences. The activity is kept as well because
        // launchBillingFlow needs one.
        this.context = context.getApplicationContext();
        this.activity = activity;
        // products holds one entry, so beginPurchase accepts only index 0, and any other index
        // throws ArrayIndexOutOfBoundsException.
        products = new String[]{context.getString(R.string.no_ads_id)};
        billingClient = BillingClient.newBuilder(context).setListener(this).enablePendingPurchases().build();
        billingClient.startConnection(this);
    }

    public static InAppManager getInstance() {
        return instance;
    }

    public void setInAppConnectionListener(InAppConnectionListener listener) {
        inAppConnectionListener = listener;
    }

    /** Once loading has finished, connection results are no longer reported. */
    public void setFinishedLoading(boolean finishedLoading) {
        this.finishedLoading = finishedLoading;
    }

    /** Starts the purchase flow of products[index]; index 0 is the no-ads product. */
    public void beginPurchase(int index) {
        BillingFlowParams params = BillingFlowParams.newBuilder()
                .setSku(products[index])
                .setType(BillingClient.SkuType.INAPP)
                .build();
        billingClient.launchBillingFlow(activity, params);
    }

    public void destroy() {
        billingClient.endConnection();
        instance = null;
    }

    @Override
    public void onBillingSetupFinished(BillingResult billingResult) {
        boolean ok = billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK;
        if (ok) {
            Purchase.PurchasesResult result = billingClient.queryPurchases(BillingClient.SkuType.INAPP);
            if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                handlePurchases(result.getPurchasesList());
            }
        }
        // This is reported after the purchase query, so the no-ads flag for an owned product is
        // already applied when the listener hears ok. A failed setup reports false without
        // querying.
        reportConnection(ok);
    }

    @Override
    public void onBillingServiceDisconnected() {
        reportConnection(false);
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        // Cancelled or failed purchase flows leave the stored flag as it was.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            handlePurchases(purchases);
        }
    }

    private void reportConnection(boolean ok) {
        if (inAppConnectionListener != null && !finishedLoading) {
            inAppConnectionListener.connectionStatus(ok);
        }
    }

    private void handlePurchases(List<Purchase> purchases) {
        // A null list is ignored.
        if (purchases == null) return;
        for (Purchase purchase : purchases) {
            // Purchases of any other product are skipped, and a repeated no-ads purchase just
            // writes true again.
            if (products[0].equals(purchase.getSku())) {
                // The preferences file name is the package name followed by the
                // shared_pref_in_app_name string, and any code reading the flag has to build the
                // same name.
                SharedPreferences preferences = context.getSharedPreferences(context.getPackageName()
                        + context.getString(R.string.shared_pref_in_app_name), Context.MODE_PRIVATE);
                preferences.edit().putBoolean(products[0], true).apply();
            }
        }
    }
}
