/*
 * Holds one shared Play Billing client and its connection state, so billing requests run only once
 * the service is connected. initBilling must run before startServiceConnection or
 * executeServiceRequest, because both use mBillingClient. executeServiceRequest runs the task at
 * once when connected. Otherwise it starts a connection that runs the task only after an OK setup
 * result. A disconnect clears the flag, so the next request reconnects.
 */
package com.fenvabex.googlemax.bill;

import android.app.Activity;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PurchasesUpdatedListener;

public class InitBillingClient {
    private static final String LOG_TAG = "WJUtils##FENVABEX_GP_IAB";
    private boolean mIsServiceConnected;
    private static InitBillingClient instance = null;
    /**
     * Last setup response code. It stays -1 until the first setup callback, and it is recorded on
     * failure as well as on success.
     */
    public int mBillingClientResponseCode = -1;

    /**
     * Creates the single instance lazily under a class lock, so concurrent first calls share one
     * object.
     */
    public static InitBillingClient getInstance(){
        synchronized (InitBillingClient.class) {
            if (instance == null){
                instance = new InitBillingClient();
            }
            return instance;
        }
    }

    public BillingClient mBillingClient;



    public void executeServiceRequest(Runnable runnable) {
        if (mIsServiceConnected) {
            runnable.run();
        } else {
            // If billing service was disconnected, we try to reconnect 1 time.
            startServiceConnection(runnable);
        }

    }

    public void initBilling(Activity activity,PurchasesUpdatedListener purchasesUpdatedListener){
        // Builds against the application context rather than the activity, with pending purchases
        // enabled and purchase updates sent to the given listener.
        mBillingClient = BillingClient.newBuilder(activity.getApplication()).enablePendingPurchases().setListener(purchasesUpdatedListener).build();
    }

    public void startServiceConnection(final Runnable executeOnSuccess) {
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                Log.d(LOG_TAG,"Setup finished. Response code: " + billingResult.getResponseCode());

                // On a non-OK result the task is dropped, not queued, and the connected flag keeps
                // its previous value.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    mIsServiceConnected = true;
                    if (executeOnSuccess != null) {
                        executeOnSuccess.run();
                    }
                }
                mBillingClientResponseCode = billingResult.getResponseCode();
            }

            @Override
            public void onBillingServiceDisconnected() {
                mIsServiceConnected = false;
            }
        });
    }
}
