/*
 * Stand-in for the Play Billing Library 1.x (com.android.billingclient:billing), which is not
 * served here (only 4.x is, with another API). Callback of BillingClient.startConnection.
 */
package com.android.billingclient.api;

/**
 * Receives the state of the connection to the billing service.
 */
public interface BillingClientStateListener {

    /**
     * Called on the main thread when the connection setup has finished.
     *
     * @param responseCode a {@link BillingClient.BillingResponse} code; OK when the client is
     *                     ready.
     */
    void onBillingSetupFinished(int responseCode);

    /**
     * Called on the main thread when the connection to the billing service is lost.
     */
    void onBillingServiceDisconnected();
}
