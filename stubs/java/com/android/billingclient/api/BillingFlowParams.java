/*
 * Stand-in for the Play Billing Library 1.x (com.android.billingclient:billing), which is not
 * served here (only 4.x is, with another API). Parameters of a purchase flow.
 */
package com.android.billingclient.api;

import java.util.ArrayList;

/**
 * The product to buy, its type, and the subscriptions it replaces.
 */
public class BillingFlowParams {

    private String mSku;

    private String mSkuType;

    private ArrayList<String> mOldSkus;

    private BillingFlowParams() {
    }

    /**
     * @return a builder for the parameters.
     */
    public static Builder newBuilder() {
        return new Builder();
    }

    /**
     * @return the id of the product to buy.
     */
    public String getSku() {
        return mSku;
    }

    /**
     * @return the {@link BillingClient.SkuType} of the product.
     */
    public String getSkuType() {
        return mSkuType;
    }

    /**
     * @return the ids of the owned subscriptions the purchase replaces, or null.
     */
    public ArrayList<String> getOldSkus() {
        return mOldSkus;
    }

    /**
     * Builds {@link BillingFlowParams}.
     */
    public static class Builder {

        private final BillingFlowParams mParams = new BillingFlowParams();

        private Builder() {
        }

        /**
         * @param sku the id of the product to buy.
         * @return this builder.
         */
        public Builder setSku(String sku) {
            mParams.mSku = sku;
            return this;
        }

        /**
         * @param type the {@link BillingClient.SkuType} of the product.
         * @return this builder.
         */
        public Builder setType(String type) {
            mParams.mSkuType = type;
            return this;
        }

        /**
         * @param oldSkus the owned subscriptions that the new one replaces, or null.
         * @return this builder.
         */
        public Builder setOldSkus(ArrayList<String> oldSkus) {
            mParams.mOldSkus = oldSkus != null ? new ArrayList<>(oldSkus) : null;
            return this;
        }

        /**
         * @return the parameters.
         */
        public BillingFlowParams build() {
            return mParams;
        }
    }
}
