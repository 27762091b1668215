/*
 * Stand-in for the Play Billing Library 1.x (com.android.billingclient:billing), which is not
 * served here (only 4.x is, with another API). Callback of a purchase flow and of purchase
 * changes; the stand-in store delivers USER_CANCELED for every purchase flow, since nothing can be
 * paid here.
 */
package com.android.billingclient.api;

import java.util.List;

/**
 * Receives the outcome of purchase flows.
 */
public interface PurchasesUpdatedListener {

    /**
     * Called on the main thread when a purchase flow ends.
     *
     * @param responseCode a {@link BillingClient.BillingResponse} code.
     * @param purchases the purchases made, or null when none was made.
     */
    void onPurchasesUpdated(int responseCode, List<Purchase> purchases);
}
