/*
 * Lists the products a user can still buy. Showing the view registers on EventBus and asks
 * BillingManager for current purchases. The PurchasesUpdatedEvent that follows loads product
 * definitions from settings JSON, drops owned products and those whose prerequisites fail, and
 * records owned subscription ids and whether subscriptions may be bought. Its finish step queries
 * store details for in-app products and, only after that succeeds, for subscriptions, then hands
 * the combined list to SkuListAdapter: in-app items first, then subscriptions in configured index
 * order. The adapter reads mSkus and mSubscriptions directly, and a tap returns to onItemClicked,
 * which posts a SkuSelectedEvent.
 */
package com.velnenor.androidapp.audiorecorder.activity.reportex;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.google.gson.Gson;
import com.velnenor.androidapp.audiorecorder.AuReApp;
import com.velnenor.androidapp.audiorecorder.R;
import com.velnenor.androidapp.audiorecorder.activity.reportex.event.SkuSelectedEvent;
import com.velnenor.androidapp.audiorecorder.activity.reportex.model.InAppProduct;
import com.velnenor.androidapp.audiorecorder.analytics.dimension.Action;
import com.velnenor.androidapp.audiorecorder.analytics.dimension.ApplicationScreen;
import com.velnenor.androidapp.audiorecorder.billingmodule.billing.BillingManager;
import com.velnenor.androidapp.audiorecorder.billingmodule.billing.event.PurchasesUpdatedEvent;
import com.velnenor.androidapp.audiorecorder.model.SettingsModel;
import com.velnenor.androidapp.audiorecorder.reportex.NetworkManager;
import com.velnenor.androidapp.common.Log;
import com.velnenor.androidapp.common.command.CommandQueue;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SkuFragment extends Fragment implements SkuListAdapter.OnItemClickListener{

    /**
     * Matched case-insensitively against purchase SKUs to decide which purchases count as
     * subscriptions.
     */
    private static final String SUBSCRIPTION_UNIQUE_NAMING = "subscription";
    private static final String ARG_IS_OUT_OF_MINUTES = "isOutOfMinutes";
    /**
     * Subscription SKUs the user already owns; rebuilt on each purchases event and attached to
     * subscription selections.
     */
    private final ArrayList<String> mOwnedSubscriptions = new ArrayList<>();
    /**
     * Set from the payment info request on each purchases event; it starts true but becomes null
     * when that request returns no body or its JSON fails.
     */
    private Boolean mCanPuchaseSubscription = true;
    /**
     * Kept so the billing callbacks, which arrive after onViewCreated, can find the list and
     * progress views.
     */
    private View mView;

    /** all SKUs, used in the details request and later to look up the selected product */
    final List<InAppProduct> mSkus = new ArrayList<>();

    /** all subscriptions, used in the details request and later to look up the selected product */
    final List<InAppProduct> mSubscriptions = new ArrayList<>();

    /**
     * Create a new instance of SkuFragment, providing whether the user is out of minutes as argument.
     */
    @NonNull
    public static SkuFragment newInstance(boolean isOutOfMinutes) {
        Bundle args = new Bundle();
        // The flag only chooses the header text in onViewCreated.
        args.putBoolean(ARG_IS_OUT_OF_MINUTES, isOutOfMinutes);

        SkuFragment fragment = new SkuFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_sku, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mView = view;
        // Without arguments, the out-of-minutes header is shown.
        boolean isOutOfMinutes = true;

        Bundle arguments = getArguments();
        if (arguments != null) {
            isOutOfMinutes = arguments.getBoolean(ARG_IS_OUT_OF_MINUTES);
        }

        TextView title = (TextView) mView.findViewById(R.id.title);
        title.setText(isOutOfMinutes
                ? R.string.AURE_TRANSCRIPTION_NO_CREDITS_LEFT_HEADER
                : R.string.AURE_TRANSCRIPTION_PURCHASE_HEADER);

        // The adapter starts empty and receives data through addItems once both detail queries
        // succeed; the progress view is hidden only at that point.
        final SkuListAdapter adapter = new SkuListAdapter(SkuFragment.this, new ArrayList<SkuDetails>());
        final RecyclerView skuList = (RecyclerView) view.findViewById(R.id.reportex_sku_list);
        skuList.setLayoutManager(new LinearLayoutManager(getContext()));
        skuList.setAdapter(adapter);

        // Loading starts here and continues later in onEvent.
        updateSkuDetailsListAsync();

        final ProgressBar progressBar = (ProgressBar) mView.findViewById(R.id.progress);
        // Before Lollipop, the indeterminate drawable is tinted through a DrawableCompat wrapper
        // and set back unwrapped; later versions take a color filter directly. Both use the action
        // bar color.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            Drawable wrapDrawable = DrawableCompat.wrap(progressBar.getIndeterminateDrawable());
            DrawableCompat.setTint(wrapDrawable, ContextCompat.getColor(view.getContext(), R.color.actionbar_color));
            progressBar.setIndeterminateDrawable(DrawableCompat.unwrap(wrapDrawable));
        }
        else {
            progressBar.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(view.getContext(), R.color.actionbar_color), PorterDuff.Mode.SRC_IN);
        }

        AuReApp.getAnalyticsManager().sendScreenView(ApplicationScreen.SKU);
    }

    /**
     * Called when the purchases queried asynchronously are available.
     */
    public void onEvent(PurchasesUpdatedEvent event) {
        // Unregistering first means only one purchases event is handled per
        // updateSkuDetailsListAsync call; later events are ignored until this fragment registers
        // again.
        EventBus.getDefault().unregister(this);

        // Both lists are emptied before run() refills them, so a repeated event does not duplicate
        // entries.
        mSkus.clear();
        mSubscriptions.clear();
        final CommandQueue commandQueue = new CommandQueue(getContext(), false, null);
        commandQueue.add(new CommandQueue.Command() {
            @Override
            public boolean run() {
                final SettingsModel settingsModel = AuReApp.getModel().getSettingsModel();

                // Computed in run() alongside the parsing; it is read only when an item is tapped.
                mCanPuchaseSubscription = getCanPurchaseSubscription(settingsModel);

                Gson gson = new Gson();
                // The settings hold JSON objects shaped like {"skus":[...]} and
                // {"subscriptions":[...]}, parsed through the Skus and Subscriptions holders. The
                // arrays are copied into ArrayLists because Arrays.asList lists cannot shrink, and
                // the filters below remove entries.
                final List<InAppProduct> skus = new ArrayList<>(Arrays.asList(gson.fromJson(settingsModel.getSkus(), Skus.class).skus));
                final List<InAppProduct> subscriptions = new ArrayList<>(Arrays.asList(gson.fromJson(settingsModel.getSubscriptions(), Subscriptions.class).subscriptions));

                final List<Purchase> purchases = event.getPurchases();

                // Owned products are removed first; prerequisites are then checked against the
                // full purchase list.
                removeAlreadyOwnedProducts(purchases, skus, subscriptions);
                removeProductsThatDoesntFulfillPrerequisite(purchases, skus, subscriptions);
                updateOwnedSubscriptions(purchases);

                // The filtered lists are published to the fields only at the end; the adapter and
                // getInAppProduct later search them by id.
                mSkus.addAll(skus);
                mSubscriptions.addAll(subscriptions);

                // Returns true whatever the network result was; onFinish does not read its success
                // flag.
                return true;
            }

            @Override
            public void onFinish(boolean success) {
                // Builds id lists from the filtered fields and chains two detail queries. The
                // shared skuDetails list collects in-app results first, then the ordered
                // subscriptions.
                final BillingManager billingManager = BillingManager.getBillingManager(getContext());
                final List<SkuDetails> skuDetails = new ArrayList<>();
                final List<String> skuIds = new ArrayList<>();
                final List<String> subscriptionIds = new ArrayList<>();

                for (InAppProduct product: mSkus) {
                    skuIds.add(product.id);
                }

                for (InAppProduct product: mSubscriptions) {
                    subscriptionIds.add(product.id);
                }

                final SkuDetailsResponseListener finalResponseListener = new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(int responseCode, List<SkuDetails> skuDetailsList) {
                        // On a failed subscription query, nothing is shown and the progress view
                        // is left as it is. On success, this same skuDetails list object is handed
                        // to the adapter.
                        if (responseCode == BillingClient.BillingResponse.OK) {
                            // Puts the store's subscription results into configured index order
                            // and drops any not in mSubscriptions.
                            skuDetailsList = getOrderedSubscriptionsList(skuDetailsList);
                            skuDetails.addAll(skuDetailsList);
                            RecyclerView skuList = (RecyclerView) mView.findViewById(R.id.reportex_sku_list);
                            ((SkuListAdapter) skuList.getAdapter()).addItems(skuDetails);
                            skuList.setVisibility(View.VISIBLE);
                            mView.findViewById(R.id.progress).setVisibility(View.GONE);
                        }
                    }
                };
                // The subscription query is sent only from inside this in-app callback after an OK
                // response, so a failed in-app query stops both.
                billingManager.querySkuDetailsAsync(BillingClient.SkuType.INAPP, skuIds, new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(int responseCode, List<SkuDetails> skuDetailsList) {
                        if (responseCode == BillingClient.BillingResponse.OK) {
                            skuDetails.addAll(skuDetailsList);
                            billingManager.querySkuDetailsAsync(BillingClient.SkuType.SUBS, subscriptionIds, finalResponseListener);
                        }
                    }
                });
            }
        });
    }

    /**
     *
     * @param purchases list of all purchases
     * @param skuLists original skus and subscriptions
     *
     * Remove products from skuLists that are already owned
     */
    @SafeVarargs
    private final void removeAlreadyOwnedProducts(@NonNull List<Purchase> purchases, @NonNull List<InAppProduct>... skuLists) {
        // Each purchase removes at most the first product with its id, searching the lists in
        // argument order. Jumping to the next purchase right after remove() means the for-each
        // never advances over the changed list.
        purchaseLoop:
        for (Purchase purchase: purchases) {
            String purchaseSku = purchase.getSku();
            for (List<InAppProduct> products: skuLists) {
                for (InAppProduct product : products) {
                    if (product.id.equals(purchaseSku)) {
                        products.remove(product);
                        continue purchaseLoop;
                    }
                }
            }
        }
    }

    /**
     *
     * @param purchases list of all purchases
     * @param skuLists original skus and subscriptions
     *
     * Remove products from skuLists that do not fulfill prerequisite from purchases
     */
    @SafeVarargs
    private final void removeProductsThatDoesntFulfillPrerequisite(@NonNull List<Purchase> purchases, @NonNull List<InAppProduct>... skuLists) {
        // Walks each list backwards so removing index i does not shift products still to be
        // checked. A prerequisite "X" keeps the product only if X was purchased, and "!X" keeps it
        // only if X was not; all prerequisites must hold. For prerequisites ["A", "!B"], a
        // purchase of A alone keeps the product, while purchases of A and B remove it at "!B".
        for (List<InAppProduct> products: skuLists) {
            for (int i = products.size() - 1; i >= 0; i--) {
                InAppProduct product = products.get(i);
                String[] prerequisites = product.prerequisites;
                if (prerequisites != null) {
                    for (String prerequisite : prerequisites) {
                        if(prerequisite.startsWith("!")) {
                            prerequisite = prerequisite.substring(1);
                            boolean productExists = false;
                            for (Purchase purchase : purchases) {
                                String purchaseSku = purchase.getSku();
                                if(prerequisite.equals(purchaseSku)) {
                                    productExists = true;
                                    break;
                                }
                            }
                            if(productExists) {
                                products.remove(i);
                                // Stopping at the first failed prerequisite keeps the same index
                                // from being removed twice.
                                break;
                            }
                        }
                        else {
                            boolean productExists = false;
                            for (Purchase purchase : purchases) {
                                String purchaseSku = purchase.getSku();
                                if (prerequisite.equals(purchaseSku)) {
                                    productExists = true;
                                    break;
                                }
                            }
                            if (!productExists) {
                                products.remove(i);
                                // Same reason as above: the product at i is already gone.
                                break;
                            }
                        }
                    }
                }
            }
        }
    }

    private void updateOwnedSubscriptions(@NonNull List<Purchase> purchases) {
        // Cleared first so the list reflects only the latest purchases; lowercasing lets an id
        // such as "Pro_Subscription_Month" match.
        mOwnedSubscriptions.clear();
        for(Purchase purchase: purchases) {
            String sku = purchase.getSku();
            if(sku.toLowerCase().contains(SUBSCRIPTION_UNIQUE_NAMING)) {
                mOwnedSubscriptions.add(sku);
            }
        }
    }

    @WorkerThread
    private Boolean getCanPurchaseSubscription(@NonNull SettingsModel settingsModel) {
        // Returns null when the request gives no body or the JSON lacks payment_plan. Returns true
        // when the plan is absent from the comma-separated non-Android list and false when it is
        // present. With the list "ios, web" and plan "web", the second entry trims to "web",
        // matches, and the result is false.
        Boolean result = null;
        NetworkManager networkManager = AuReApp.getNetworkManager();
        NetworkManager.NetworkResult networkResult = networkManager.doGetRequest("paymentinfo/fetchuserinfo");
        if (networkResult != null && networkResult.responseBody != null) {
            try {
                JSONObject json = new JSONObject(networkResult.responseBody);
                String userPlan = json.getString("payment_plan");
                String[] nonAndroidPaymentPlans = settingsModel.getNonAndroidPaymentPlans().split(",");
                boolean match = false;
                for (String nonAndroidPaymentPlan : nonAndroidPaymentPlans) {
                    if(nonAndroidPaymentPlan.trim().equals(userPlan)) {
                        match = true;
                        break;
                    }
                }
                result = !match;
            } catch (JSONException e) {
                Log.get().e(e);
            }
        }
        return result;
    }

    @Override
    public void onItemClicked(SkuDetails skuDetails) {
        // Owned subscriptions are attached only to subscription items, and only when there are
        // any; otherwise null is passed. The matching InAppProduct comes from the list for the
        // item's type and may be null.
        if (skuDetails != null) {
            boolean isSubscription = skuDetails.getType().equals(BillingClient.SkuType.SUBS);
            SkuSelectedEvent event = new SkuSelectedEvent(skuDetails,
                    isSubscription && mOwnedSubscriptions.size() > 0 ? mOwnedSubscriptions : null,
                    mCanPuchaseSubscription,
                    getInAppProduct(skuDetails.getSku(), isSubscription));
            EventBus.getDefault().post(event);
            AuReApp.getAnalyticsManager().sendAction(Action.SKU_LIST_SELECTION, skuDetails.getSku());
        }
    }

    /**
     * Registers for purchase events and queries the current purchases.
     */
    private void updateSkuDetailsListAsync() {
        // Registering before the query lets the resulting purchases event reach onEvent even if it
        // is posted at once.
        EventBus.getDefault().register(SkuFragment.this);
        BillingManager billingManager = BillingManager.getBillingManager(getContext());
        billingManager.queryPurchases();
    }

    @Nullable
    private InAppProduct getInAppProduct(@NonNull String sku, boolean isSubscription) {
        // Returns the first product with this id from the list for the given type, or null.
        List<InAppProduct> inAppProducts = isSubscription ? mSubscriptions : mSkus;
        for (InAppProduct inAppProduct: inAppProducts) {
            if(inAppProduct.id.equals(sku)) {
                return inAppProduct;
            }
        }
        return null;
    }

    @NonNull
    private List<SkuDetails> getOrderedSubscriptionsList(@NonNull List<SkuDetails> subscriptions) {
        List<SkuDetails> skuList= new ArrayList<>();
        // Sorts mSubscriptions itself by index via compareTo, so the field's order changes too.
        // The output follows that order and skips configured subscriptions the store did not
        // return.
        Collections.sort(mSubscriptions, new Comparator<InAppProduct>() {
            @Override
            public int compare(InAppProduct o1, InAppProduct o2) {
                return o1.index.compareTo(o2.index);
            }
        });

        for (InAppProduct inAppSubscription: mSubscriptions) {
            for (SkuDetails skuDetail: subscriptions) {
                if(inAppSubscription.id.equals(skuDetail.getSku())) {
                    skuList.add(skuDetail);
                    break;
                }
            }
        }
        return skuList;
    }

    /**
     * Used to create objects when parsing
     */
    private class Skus {
        /**
         * Gson fills this from the "skus" key by field name.
         */
        InAppProduct[] skus;
    }

    /**
     * Used to create objects when parsing
     */
    private class Subscriptions {
        /**
         * Gson fills this from the "subscriptions" key by field name.
         */
        InAppProduct[] subscriptions;
    }
}
