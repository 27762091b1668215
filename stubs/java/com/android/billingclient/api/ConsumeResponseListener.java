/*
 * Stand-in for the Play Billing Library 1.x (com.android.billingclient:billing), which is not
 * served here (only 4.x is, with another API). Callback of BillingClient.consumeAsync.
 */
package com.android.billingclient.api;

/**
 * Receives the outcome of consuming a purchase.
 */
public interface ConsumeResponseListener {

    /**
     * Called on the main thread when the consumption has finished.
     *
     * @param responseCode a {@link BillingClient.BillingResponse} code.
     * @param purchaseToken the token of the purchase that was to be consumed.
     */
    void onConsumeResponse(int responseCode, String purchaseToken);
}
