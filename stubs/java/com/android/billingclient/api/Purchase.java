/*
 * Stand-in for the Play Billing Library 1.x (com.android.billingclient:billing), which is not
 * served here (only 4.x is, with another API). A purchase as the store reports it: its JSON and
 * signature. The stand-in store never makes one itself (nothing is paid here); only a test builds
 * one and hands it to BillingClient.addPurchaseForTest.
 */
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * A purchase of a product, read from the store's JSON.
 */
public class Purchase {

    private final String mOriginalJson;

    /**
     * The signature is used only by toString, and there is no getSignature here, unlike the
     * library's Purchase.
     */
    private final String mSignature;

    private final JSONObject mParsedJson;

    /**
     * @param jsonPurchaseInfo the purchase JSON, with at least "productId" and "purchaseToken".
     * @param signature the store's signature of the JSON.
     * @throws JSONException when the JSON cannot be parsed.
     */
    public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
        mOriginalJson = jsonPurchaseInfo;
        mSignature = signature;
        mParsedJson = new JSONObject(jsonPurchaseInfo);
    }

    /**
     * @return the purchase JSON as the store gave it, which a server can verify.
     */
    public String getOriginalJson() {
        return mOriginalJson;
    }

    /**
     * @return the id of the product bought.
     */
    public String getSku() {
        return mParsedJson.optString("productId");
    }

    /**
     * @return the token that identifies this purchase, used to consume it.
     */
    public String getPurchaseToken() {
        return mParsedJson.optString("purchaseToken");
    }

    @Override
    public String toString() {
        return "Purchase. Json: " + mOriginalJson + " signature: " + mSignature;
    }

    /**
     * The outcome of {@link BillingClient#queryPurchases(String)}.
     */
    public static class PurchasesResult {

        private final int mResponseCode;

        private final List<Purchase> mPurchasesList;

        PurchasesResult(int responseCode, List<Purchase> purchasesList) {
            mResponseCode = responseCode;
            mPurchasesList = purchasesList;
        }

        /**
         * @return a {@link BillingClient.BillingResponse} code.
         */
        public int getResponseCode() {
            return mResponseCode;
        }

        /**
         * @return the owned purchases, or null when the query failed.
         */
        public List<Purchase> getPurchasesList() {
            return mPurchasesList;
        }
    }
}
