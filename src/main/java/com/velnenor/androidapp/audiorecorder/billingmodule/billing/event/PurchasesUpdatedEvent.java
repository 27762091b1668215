/*
 * Carries the list of owned purchases from BillingManager to subscribers. The list is stored and
 * returned as passed, not copied, so the poster and every subscriber share one list, and a change
 * made by one is seen by all.
 */
package com.velnenor.androidapp.audiorecorder.billingmodule.billing.event;

import android.support.annotation.NonNull;

import com.android.billingclient.api.Purchase;

import java.util.List;

/**
 * The purchases owned by the user became known: after a query of the owned purchases, or after a
 * purchase flow that ended with a purchase.
 */
public class PurchasesUpdatedEvent {

    private final List<Purchase> mPurchases;

    /**
     * @param purchases the owned purchases, possibly empty.
     */
    public PurchasesUpdatedEvent(@NonNull List<Purchase> purchases) {
        mPurchases = purchases;
    }

    /**
     * @return the owned purchases, never null.
     */
    @NonNull
    public List<Purchase> getPurchases() {
        return mPurchases;
    }
}
