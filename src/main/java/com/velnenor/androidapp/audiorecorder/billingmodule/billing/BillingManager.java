/*
 * Wraps one BillingClient per process. Every request is a Runnable that runs at once when the
 * service is connected, or is handed to a new connection attempt and runs from that attempt's
 * setup callback. Purchase results do not return to the caller; they travel over the default
 * EventBus, while product details go straight to the given listener. The connected flag and the
 * set of tokens being consumed are the only shared state, and both are touched from caller threads
 * and billing callbacks.
 */
package com.velnenor.androidapp.audiorecorder.billingmodule.billing;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.velnenor.androidapp.audiorecorder.billingmodule.billing.event.ConsumeFinishedEvent;
import com.velnenor.androidapp.audiorecorder.billingmodule.billing.event.PurchasesUpdatedEvent;
import com.velnenor.androidapp.common.Log;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Handles all the interactions with the Play billing library: queries the owned purchases, the
 * product details, starts purchase flows and consumes purchases. Results are posted on the
 * EventBus: {@link PurchasesUpdatedEvent} with the owned purchases, {@link ConsumeFinishedEvent}
 * when a consumption is done. Requests made before the billing service is connected wait for the
 * connection.
 */
public class BillingManager implements PurchasesUpdatedListener {

    /**
     * Guarded by the class lock of getBillingManager; once set it is never cleared, so the client
     * lives as long as the process.
     */
    private static BillingManager sBillingManager;

    private final BillingClient mBillingClient;

    /**
     * True while the billing service is connected; requests made while it is not start a new
     * connection first.
     */
    private volatile boolean mIsServiceConnected;

    /**
     * Tokens of purchases whose consumption was asked for, so a purchase is not consumed twice.
     */
    private final Set<String> mTokensToBeConsumed = new HashSet<>();

    private BillingManager(@NonNull Context context) {
        // This object is the purchases listener, so finished purchase flows arrive in
        // onPurchasesUpdated. The connection starts at once with no waiting request, and a request
        // made before setup finishes calls startConnection again, with itself as the waiting
        // request.
        mBillingClient = BillingClient.newBuilder(context).setListener(this).build();
        startServiceConnection(null);
    }

    /**
     * @param context a context; only its application context is kept.
     * @return the billing manager of the app, made on the first call.
     */
    @NonNull
    public static synchronized BillingManager getBillingManager(@NonNull Context context) {
        if (sBillingManager == null) {
            // Keeping the application context stops the singleton from holding on to an activity
            // that was passed in.
            sBillingManager = new BillingManager(context.getApplicationContext());
        }
        return sBillingManager;
    }

    /**
     * Starts the purchase flow of a product. When the flow ends with a purchase, the owned
     * purchases are posted in a {@link PurchasesUpdatedEvent}.
     *
     * @param activity the activity the flow starts from.
     * @param skuId the id of the product.
     * @param oldSkus the owned subscriptions the new one replaces, or null.
     * @param billingType the BillingClient.SkuType of the product.
     */
    public void initiatePurchaseFlow(@NonNull final Activity activity, @NonNull final String skuId,
            @Nullable final ArrayList<String> oldSkus, @NonNull final String billingType) {
        executeServiceRequest(new Runnable() {
            @Override
            public void run() {
                BillingFlowParams params = BillingFlowParams.newBuilder()
                        .setSku(skuId)
                        .setType(billingType)
                        .setOldSkus(oldSkus)
                        .build();
                // launchBillingFlow only opens the flow, and the outcome comes later through
                // onPurchasesUpdated. A non-OK code here means no flow was shown at all.
                int responseCode = mBillingClient.launchBillingFlow(activity, params);
                if (responseCode != BillingClient.BillingResponse.OK) {
                    Log.get().e("Purchase flow could not start: " + responseCode);
                }
            }
        });
    }

    /**
     * Asks for the details of products.
     *
     * @param itemType the BillingClient.SkuType of the products.
     * @param skuList the ids of the products.
     * @param listener receives the details on the main thread.
     */
    public void querySkuDetailsAsync(@NonNull final String itemType,
            @NonNull final List<String> skuList, @NonNull final SkuDetailsResponseListener listener) {
        executeServiceRequest(new Runnable() {
            @Override
            public void run() {
                SkuDetailsParams params = SkuDetailsParams.newBuilder()
                        .setSkusList(skuList)
                        .setType(itemType)
                        .build();
                // Details go to the caller's listener directly; nothing here posts or stores them.
                mBillingClient.querySkuDetailsAsync(params, listener);
            }
        });
    }

    /**
     * Consumes a one-time purchase, so the product can be bought again. A
     * {@link ConsumeFinishedEvent} is posted when done; a purchase already being consumed is not
     * consumed again.
     *
     * @param purchaseToken the token of the purchase.
     */
    public void consumeAsync(@NonNull final String purchaseToken) {
        synchronized (mTokensToBeConsumed) {
            // Set.add returns false for a token already present, which makes the check and the
            // insert one step under the lock. Tokens stay in the set after a successful
            // consumption, so the same token is refused for the rest of the process.
            if (!mTokensToBeConsumed.add(purchaseToken)) {
                Log.get().d("Token was already scheduled to be consumed");
                return;
            }
        }
        executeServiceRequest(new Runnable() {
            @Override
            public void run() {
                mBillingClient.consumeAsync(purchaseToken, new ConsumeResponseListener() {
                    @Override
                    public void onConsumeResponse(int responseCode, String token) {
                        // Only a failure frees the token for another try. Either way a
                        // ConsumeFinishedEvent with the response code is posted, so listeners must
                        // test for OK themselves.
                        if (responseCode != BillingClient.BillingResponse.OK) {
                            // A failed consumption may be tried again later.
                            synchronized (mTokensToBeConsumed) {
                                mTokensToBeConsumed.remove(token);
                            }
                        }
                        EventBus.getDefault().post(new ConsumeFinishedEvent(responseCode));
                    }
                });
            }
        });
    }

    /**
     * Queries the owned one-time products and, where supported, subscriptions, and posts them
     * in a {@link PurchasesUpdatedEvent}.
     */
    public void queryPurchases() {
        executeServiceRequest(new Runnable() {
            @Override
            public void run() {
                // The call is synchronous: it returns its result on the thread running this
                // Runnable, which is either the caller's thread or the setup callback's.
                Purchase.PurchasesResult result =
                        mBillingClient.queryPurchases(BillingClient.SkuType.INAPP);
                List<Purchase> purchases = new ArrayList<>();
                // A non-OK code or a null list is logged and adds nothing, and the subscription
                // query still runs.
                if (result.getResponseCode() == BillingClient.BillingResponse.OK
                        && result.getPurchasesList() != null) {
                    purchases.addAll(result.getPurchasesList());
                } else {
                    Log.get().e("Querying products failed: " + result.getResponseCode());
                }

                // Subscriptions are queried only when the device reports the feature; otherwise
                // the event holds one-time purchases only.
                if (areSubscriptionsSupported()) {
                    Purchase.PurchasesResult subscriptionResult =
                            mBillingClient.queryPurchases(BillingClient.SkuType.SUBS);
                    if (subscriptionResult.getResponseCode() == BillingClient.BillingResponse.OK
                            && subscriptionResult.getPurchasesList() != null) {
                        purchases.addAll(subscriptionResult.getPurchasesList());
                    } else {
                        Log.get().e("Querying subscriptions failed: "
                                + subscriptionResult.getResponseCode());
                    }
                }
                // This is passed as OK whatever the two queries returned, so an event is always
                // posted, carrying an empty list if both failed. Example: two products and one
                // subscription read give a list of three.
                onPurchasesUpdated(BillingClient.BillingResponse.OK, purchases);
            }
        });
    }

    /**
     * Called by the billing library when a purchase flow ends, and by {@link #queryPurchases()}.
     * Only an OK result posts the purchases; a cancelled or failed flow buys nothing.
     */
    @Override
    public void onPurchasesUpdated(int responseCode, @Nullable List<Purchase> purchases) {
        if (responseCode == BillingClient.BillingResponse.OK) {
            EventBus.getDefault().post(new PurchasesUpdatedEvent(
                    purchases != null ? purchases : new ArrayList<Purchase>()));
        } else if (responseCode == BillingClient.BillingResponse.USER_CANCELED) {
            Log.get().d("The purchase flow was cancelled");
        } else {
            Log.get().e("The purchase flow failed: " + responseCode);
        }
    }

    private boolean areSubscriptionsSupported() {
        int responseCode = mBillingClient.isFeatureSupported(
                BillingClient.FeatureType.SUBSCRIPTIONS);
        // Any code other than OK counts as not supported.
        return responseCode == BillingClient.BillingResponse.OK;
    }

    private void startServiceConnection(@Nullable final Runnable executeOnSuccess) {
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(int responseCode) {
                if (responseCode == BillingClient.BillingResponse.OK) {
                    // The flag is set before the waiting request runs, so any request that request
                    // makes goes straight to the client.
                    mIsServiceConnected = true;
                    if (executeOnSuccess != null) {
                        executeOnSuccess.run();
                    }
                } else {
                    // After a failed setup the waiting request is not run; a later request starts
                    // a new attempt.
                    Log.get().e("Billing setup failed: " + responseCode);
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // Only the flag is cleared; the next request sees it as false and reconnects
                // through executeServiceRequest.
                mIsServiceConnected = false;
            }
        });
    }

    private void executeServiceRequest(@NonNull Runnable runnable) {
        // The volatile flag is read once. If it reads false, the request waits for its own new
        // connection rather than a shared one.
        if (mIsServiceConnected) {
            runnable.run();
        } else {
            startServiceConnection(runnable);
        }
    }
}
