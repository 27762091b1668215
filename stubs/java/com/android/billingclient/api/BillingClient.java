/*
 * Stand-in for the Play Billing Library 1.x (com.android.billingclient:billing), which is not
 * served here (only 4.x is, with another API). A local store that answers UNPAID: a connection
 * is set up at once, queryPurchases gives no purchases, every purchase flow ends unbought
 * (USER_CANCELED is delivered to the listener), and product details are made from the ids asked
 * for. Only a test's own call to addPurchaseForTest can make a purchase owned.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Client of the billing service. Callbacks are delivered on the main thread.
 */
public class BillingClient {

    /**
     * Response codes of the billing service.
     */
    public interface BillingResponse {
        /** The requested feature is not supported. */
        int FEATURE_NOT_SUPPORTED = -2;
        /** The client is not connected to the billing service. */
        int SERVICE_DISCONNECTED = -1;
        /** Success. */
        int OK = 0;
        /** The user cancelled or left the purchase flow. */
        int USER_CANCELED = 1;
        /** Invalid arguments were given. */
        int DEVELOPER_ERROR = 5;
        /** The purchase to consume is not owned. */
        int ITEM_NOT_OWNED = 8;
    }

    /**
     * Product types.
     */
    public interface SkuType {
        /** One-time products. */
        String INAPP = "inapp";
        /** Subscriptions. */
        String SUBS = "subs";
    }

    /**
     * Features that {@link #isFeatureSupported(String)} checks.
     */
    public interface FeatureType {
        /** Buying subscriptions. */
        String SUBSCRIPTIONS = "subscriptions";
    }

    /** Purchases per product type that tests made owned. */
    private static final Map<String, List<Purchase>> sTestPurchases = new HashMap<>();

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    private final PurchasesUpdatedListener mPurchasesUpdatedListener;

    private boolean mReady;

    private BillingClient(PurchasesUpdatedListener listener) {
        mPurchasesUpdatedListener = listener;
    }

    /**
     * @param context a context.
     * @return a builder for a client.
     */
    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    /**
     * For tests only; production code never calls this. Makes a purchase owned in the stand-in
     * store, so that {@link #queryPurchases(String)} for its type returns it until it is consumed
     * or {@link #clearPurchasesForTest()} is called.
     *
     * @param skuType the {@link SkuType} of the product bought.
     * @param purchase the purchase, built by the test.
     */
    public static void addPurchaseForTest(String skuType, Purchase purchase) {
        // Not in the Play Billing Library: the list is static, so purchases added here are seen by
        // every client in the process.
        synchronized (sTestPurchases) {
            List<Purchase> purchases = sTestPurchases.get(skuType);
            if (purchases == null) {
                purchases = new ArrayList<>();
                sTestPurchases.put(skuType, purchases);
            }
            purchases.add(purchase);
        }
    }

    /**
     * For tests only; production code never calls this. Removes every purchase that tests made
     * owned.
     */
    public static void clearPurchasesForTest() {
        synchronized (sTestPurchases) {
            sTestPurchases.clear();
        }
    }

    /**
     * Connects to the billing service; the local service is there at once, so the listener gets
     * OK on the main thread.
     *
     * @param listener the listener of the connection state.
     */
    public void startConnection(final BillingClientStateListener listener) {
        // Ready is set at once and OK always follows, unlike the library, which binds to the Play
        // Store service and can fail or later call onBillingServiceDisconnected; this stub never
        // calls that.
        mReady = true;
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onBillingSetupFinished(BillingResponse.OK);
            }
        });
    }

    /**
     * @param feature a {@link FeatureType}.
     * @return OK for subscriptions, FEATURE_NOT_SUPPORTED for others,
     *         SERVICE_DISCONNECTED when not connected.
     */
    public int isFeatureSupported(String feature) {
        if (!mReady) {
            return BillingResponse.SERVICE_DISCONNECTED;
        }
        // This is a fixed answer, while the library asks the Play Store, which may not support
        // subscriptions.
        if (FeatureType.SUBSCRIPTIONS.equals(feature)) {
            return BillingResponse.OK;
        }
        return BillingResponse.FEATURE_NOT_SUPPORTED;
    }

    /**
     * Lists the owned purchases of a type: none, unless a test added some.
     *
     * @param skuType a {@link SkuType}.
     * @return the result, with OK and the purchases, or SERVICE_DISCONNECTED and null.
     */
    public Purchase.PurchasesResult queryPurchases(String skuType) {
        if (!mReady) {
            return new Purchase.PurchasesResult(BillingResponse.SERVICE_DISCONNECTED, null);
        }
        if (!SkuType.INAPP.equals(skuType) && !SkuType.SUBS.equals(skuType)) {
            return new Purchase.PurchasesResult(BillingResponse.DEVELOPER_ERROR, null);
        }
        synchronized (sTestPurchases) {
            List<Purchase> purchases = sTestPurchases.get(skuType);
            return new Purchase.PurchasesResult(BillingResponse.OK,
                    purchases != null ? new ArrayList<>(purchases) : new ArrayList<Purchase>());
        }
    }

    /**
     * Gets the details of products: one plain entry per id asked for, made from the id.
     *
     * @param params the ids and type of the products.
     * @param listener receives the details on the main thread.
     */
    public void querySkuDetailsAsync(SkuDetailsParams params,
            final SkuDetailsResponseListener listener) {
        final int responseCode;
        final List<SkuDetails> details;
        if (!mReady) {
            responseCode = BillingResponse.SERVICE_DISCONNECTED;
            details = null;
        } else if (params.getSkuType() == null || params.getSkusList() == null) {
            responseCode = BillingResponse.DEVELOPER_ERROR;
            details = null;
        } else {
            // Details are made for every id, known or not, and carry no price, while the library
            // asks the store and leaves out ids it does not sell.
            responseCode = BillingResponse.OK;
            details = new ArrayList<>();
            for (String sku : params.getSkusList()) {
                details.add(SkuDetails.fromId(sku, params.getSkuType()));
            }
        }
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onSkuDetailsResponse(responseCode, details);
            }
        });
    }

    /**
     * Starts a purchase flow. Nothing can be paid here, so the flow ends unbought: the purchases
     * listener gets USER_CANCELED and no purchases on the main thread.
     *
     * @param activity the activity the flow starts from.
     * @param params the product to buy.
     * @return OK when the flow started, SERVICE_DISCONNECTED or DEVELOPER_ERROR otherwise.
     */
    public int launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!mReady) {
            return BillingResponse.SERVICE_DISCONNECTED;
        }
        if (activity == null || params.getSku() == null || params.getSkuType() == null) {
            return BillingResponse.DEVELOPER_ERROR;
        }
        // No purchase screen is shown and nothing is bought, so the listener always gets
        // USER_CANCELED, unlike the library, which opens the store's flow and can report OK with
        // the new purchase.
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                mPurchasesUpdatedListener.onPurchasesUpdated(BillingResponse.USER_CANCELED, null);
            }
        });
        return BillingResponse.OK;
    }

    /**
     * Consumes an owned one-time purchase, so the product can be bought again.
     *
     * @param purchaseToken the token of the purchase.
     * @param listener receives OK, or ITEM_NOT_OWNED when no owned purchase has the token, on the
     *                 main thread.
     */
    public void consumeAsync(final String purchaseToken, final ConsumeResponseListener listener) {
        int code = BillingResponse.ITEM_NOT_OWNED;
        if (!mReady) {
            code = BillingResponse.SERVICE_DISCONNECTED;
        } else {
            // Only tokens of INAPP purchases that a test added are found. A match is removed so
            // that later queryPurchases calls stop listing it, while the library consumes through
            // the store.
            synchronized (sTestPurchases) {
                List<Purchase> purchases = sTestPurchases.get(SkuType.INAPP);
                if (purchases == null) {
                    purchases = Collections.emptyList();
                }
                for (Iterator<Purchase> it = purchases.iterator(); it.hasNext(); ) {
                    if (it.next().getPurchaseToken().equals(purchaseToken)) {
                        it.remove();
                        code = BillingResponse.OK;
                        break;
                    }
                }
            }
        }
        final int responseCode = code;
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onConsumeResponse(responseCode, purchaseToken);
            }
        });
    }

    /**
     * Builds a {@link BillingClient}.
     */
    public static class Builder {

        private PurchasesUpdatedListener mListener;

        private Builder(Context context) {
            if (context == null) {
                throw new IllegalArgumentException("Please provide a valid Context.");
            }
        }

        /**
         * @param listener receives the outcome of purchase flows.
         * @return this builder.
         */
        public Builder setListener(PurchasesUpdatedListener listener) {
            mListener = listener;
            return this;
        }

        /**
         * @return the client.
         * @throws IllegalArgumentException when no listener was set.
         */
        public BillingClient build() {
            if (mListener == null) {
                throw new IllegalArgumentException(
                        "Please provide a valid listener for purchases updates.");
            }
            return new BillingClient(mListener);
        }
    }
}
