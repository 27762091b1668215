/*
 * Stand-in for the Play Billing Library 1.x (com.android.billingclient:billing), which is not
 * served here (only 4.x is, with another API). Parameters of a product details query.
 */
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

/**
 * The products and product type that a details query asks for.
 */
public class SkuDetailsParams {

    private List<String> mSkusList;

    private String mSkuType;

    private SkuDetailsParams() {
    }

    /**
     * @return a builder for the parameters.
     */
    public static Builder newBuilder() {
        return new Builder();
    }

    /**
     * @return the ids of the products asked for.
     */
    public List<String> getSkusList() {
        return mSkusList;
    }

    /**
     * @return the {@link BillingClient.SkuType} of the products asked for.
     */
    public String getSkuType() {
        return mSkuType;
    }

    /**
     * Builds {@link SkuDetailsParams}.
     */
    public static class Builder {

        private final SkuDetailsParams mParams = new SkuDetailsParams();

        private Builder() {
        }

        /**
         * @param skusList the ids of the products to ask for.
         * @return this builder.
         */
        public Builder setSkusList(List<String> skusList) {
            mParams.mSkusList = skusList != null ? new ArrayList<>(skusList) : null;
            return this;
        }

        /**
         * @param type the {@link BillingClient.SkuType} of the products.
         * @return this builder.
         */
        public Builder setType(String type) {
            mParams.mSkuType = type;
            return this;
        }

        /**
         * @return the parameters.
         */
        public SkuDetailsParams build() {
            return mParams;
        }
    }
}
