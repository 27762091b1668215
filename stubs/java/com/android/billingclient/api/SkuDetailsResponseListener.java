/*
 * Stand-in for the Play Billing Library 1.x (com.android.billingclient:billing), which is not
 * served here (only 4.x is, with another API). Callback of BillingClient.querySkuDetailsAsync.
 */
package com.android.billingclient.api;

import java.util.List;

/**
 * Receives the details of the products asked for.
 */
public interface SkuDetailsResponseListener {

    /**
     * Called on the main thread with the product details.
     *
     * @param responseCode a {@link BillingClient.BillingResponse} code.
     * @param skuDetailsList the details, one per product asked for, or null on failure.
     */
    void onSkuDetailsResponse(int responseCode, List<SkuDetails> skuDetailsList);
}
