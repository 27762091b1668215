package com.velnenor.androidapp.audiorecorder.activity.reportex.event;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.android.billingclient.api.SkuDetails;
import com.velnenor.androidapp.audiorecorder.activity.reportex.model.InAppProduct;

import java.util.ArrayList;

/**
 * The user selected a SKU.
 */
public class SkuSelectedEvent {

    private final SkuDetails mSkuDetails;

    /**
     * May be null; the list is stored by reference, so later changes by the caller show through
     * getOldSkus().
     */
    private final ArrayList<String> mOldSkus;
    /**
     * A boxed Boolean, so it can be null as well as true or false; unboxing a null here throws.
     */
    private final Boolean mCanPurchaseSubscription;
    /**
     * May be null when the selected SKU has no matching in-app product.
     */
    private final InAppProduct mInAppProduct;

    /**
     * Constructor.
     *
     * @param details SKU details
     * @param oldSkus old SKUs
     * @param canPurchaseSubscription can a subscription be purchased
     * @param inAppProduct InApp product
     */
    public SkuSelectedEvent(@NonNull SkuDetails details,
                            @Nullable ArrayList<String> oldSkus,
                            Boolean canPurchaseSubscription,
                            @Nullable InAppProduct inAppProduct) {
        mSkuDetails = details;
        mOldSkus = oldSkus;
        mCanPurchaseSubscription = canPurchaseSubscription;
        mInAppProduct = inAppProduct;
    }

    /**
     * Get SKU details.
     *
     * @return SKU details
     */
    @NonNull
    public SkuDetails getSkuDetails() {
        return mSkuDetails;
    }

    /**
     * Get old SKUs.
     *
     * @return old SKUs
     */
    @Nullable
    public ArrayList<String> getOldSkus() {
        return mOldSkus;
    }

    /**
     * Can a subscription be purchased.
     *
     * @return purchase permission
     */
    public Boolean getCanPurchaseSubscription() {
        return mCanPurchaseSubscription;
    }

    /**
     * Get InApp product.
     *
     * @return InApp product
     */
    public InAppProduct getInAppProduct() {
        return mInAppProduct;
    }
}
