/*
 * Stand-in for the Play Billing Library 1.x (com.android.billingclient:billing), which is not
 * served here (only 4.x is, with another API). Details of a product, read from JSON. The
 * stand-in store has no catalogue: it makes plain details from the product id asked for (title =
 * the id, empty description, empty price as no price is known here, no introductory offer).
 */
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Details of a product that can be bought.
 */
public class SkuDetails {

    private final String mOriginalJson;

    private final JSONObject mParsedJson;

    /**
     * @param jsonSkuDetails the details JSON ("productId", "type", "price", "title",
     *                       "description", "introductoryPrice", "introductoryPriceCycles").
     * @throws JSONException when the JSON cannot be parsed.
     */
    public SkuDetails(String jsonSkuDetails) throws JSONException {
        mOriginalJson = jsonSkuDetails;
        mParsedJson = new JSONObject(jsonSkuDetails);
    }

    /**
     * Makes the plain details that the stand-in store gives for a product id.
     */
    static SkuDetails fromId(String sku, String type) {
        // Not in the Play Billing Library, which reads details from the store. Any id gets details
        // here, with the id as its title and no price, so code that shows or parses getPrice gets
        // an empty text.
        try {
            JSONObject json = new JSONObject();
            json.put("productId", sku);
            json.put("type", type);
            json.put("price", "");
            json.put("title", sku);
            json.put("description", "");
            json.put("introductoryPrice", "");
            json.put("introductoryPriceCycles", "");
            return new SkuDetails(json.toString());
        } catch (JSONException e) {
            throw new IllegalArgumentException("Cannot describe product " + sku, e);
        }
    }

    /**
     * @return the product id.
     */
    public String getSku() {
        return mParsedJson.optString("productId");
    }

    /**
     * @return the {@link BillingClient.SkuType} of the product.
     */
    public String getType() {
        return mParsedJson.optString("type");
    }

    /**
     * @return the formatted price.
     */
    public String getPrice() {
        return mParsedJson.optString("price");
    }

    /**
     * @return the formatted introductory price, or "" when there is no introductory offer.
     */
    public String getIntroductoryPrice() {
        return mParsedJson.optString("introductoryPrice");
    }

    /**
     * @return the number of periods the introductory price lasts, or "".
     */
    public String getIntroductoryPriceCycles() {
        return mParsedJson.optString("introductoryPriceCycles");
    }

    /**
     * @return the product title.
     */
    public String getTitle() {
        return mParsedJson.optString("title");
    }

    /**
     * @return the product description.
     */
    public String getDescription() {
        return mParsedJson.optString("description");
    }

    @Override
    public String toString() {
        return "SkuDetails: " + mOriginalJson;
    }
}
