/*
 * Hosts the store screens: a product list fragment and, after a selection, a product details
 * fragment in the same container. It swaps these fragments in response to SkuSelectedEvent and the
 * back button, hiding the toolbar and tinting the status bar while a product is shown, and saves
 * that state across recreation. When the billing library reports purchases, it sends each one to
 * the server for verification, consumes one-time products, stores the new balance and, after a
 * confirmation dialog, opens the transcription screen for the recording it was started for, if
 * any.
 */
package com.velnenor.androidapp.audiorecorder.activity.reportex;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.velnenor.androidapp.audiorecorder.AuReApp;
import com.velnenor.androidapp.audiorecorder.R;
import com.velnenor.androidapp.audiorecorder.activity.AureActivity;
import com.velnenor.androidapp.audiorecorder.activity.dialog.reportex.PurchaseConfirmationDialog;
import com.velnenor.androidapp.audiorecorder.activity.dialog.reportex.SubscriptionUnavailableDialog;
import com.velnenor.androidapp.audiorecorder.activity.reportex.event.SkuSelectedEvent;
import com.velnenor.androidapp.audiorecorder.activity.reportex.model.InAppProduct;
import com.velnenor.androidapp.audiorecorder.billingmodule.billing.BillingManager;
import com.velnenor.androidapp.audiorecorder.billingmodule.billing.event.ConsumeFinishedEvent;
import com.velnenor.androidapp.audiorecorder.billingmodule.billing.event.PurchasesUpdatedEvent;
import com.velnenor.androidapp.audiorecorder.reportex.NetworkManager;
import com.velnenor.androidapp.common.Log;
import com.velnenor.androidapp.common.command.CommandQueue;

import java.util.Collections;
import java.util.List;

public class SkuActivity extends AureActivity {
    private static final String STATE_STATUS_BAR_COLOR = "statusBarColor";
    private static final String STATE_IS_SHOWING_PRODUCT = "isShowingProduct";
    /**
     * Intent extra key for the recording id; a missing extra reads as 0, which every check in this
     * class treats as no recording.
     */
    private static final String RECORDING_ENTRY_ID = "recordingEntryId";

    /**
     * True while the details fragment fills the container; drives back handling and is saved with
     * the instance state.
     */
    private boolean mIsShowingProduct = false;
    /**
     * Darkened status bar color of the shown product, kept so it can be reapplied after
     * recreation.
     */
    private int mStatusBarColor = Color.WHITE;

    public static void startActivity(@NonNull Context context) {
        context.startActivity(getActivityIntent(context));
    }

    /**
     * With an entry id, a purchase that changes the balance leads to ReportexActivity for that
     * entry instead of simply finishing.
     */
    public static void startActivity(@NonNull Context context, long entryId) {
        context.startActivity(getActivityIntent(context, entryId));
    }

    @NonNull
    public static Intent getActivityIntent(@NonNull Context context) {
        return new Intent(context, SkuActivity.class);
    }

    @NonNull
    public static Intent getActivityIntent(@NonNull Context context, long entryId) {
        return new Intent(context, SkuActivity.class).putExtra(RECORDING_ENTRY_ID, entryId);
    }

    @Override
    protected void setUpActionbar() {
        super.setUpActionbar();
        ActionBar actionBar = getSupportActionBar();
        if(actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.subscriptions_menu, menu);

        MenuItem googlePlayMenuItem = menu.findItem(R.id.google_play);
        // Opens the subscription page URI from settings in an app that handles ACTION_VIEW;
        // returning true marks the click as handled.
        googlePlayMenuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(AuReApp.getModel().getSettingsModel().getSubscriptionPageUri());
                startActivity(intent);
                return true;
            }
        });

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_sku;
    }

    @Override
    protected boolean shouldUseEventBus() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // After recreation the fragment manager restores the current fragment itself, so only the
        // flags and window styling need restoring there.
        if (savedInstanceState == null) {
            Bundle bundle = getIntent().getExtras();
            long entryId = bundle != null ? bundle.getLong(RECORDING_ENTRY_ID) : 0;
            // The fragment only learns whether a recording id was passed, not the id itself.
            SkuFragment fragment = SkuFragment.newInstance(entryId != 0);

            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.fragment_container, fragment)
                    .commitAllowingStateLoss();
        } else {
            mIsShowingProduct = savedInstanceState.getBoolean(STATE_IS_SHOWING_PRODUCT);
            mStatusBarColor = savedInstanceState.getInt(STATE_STATUS_BAR_COLOR);

            // Toolbar visibility and status bar color are window state no fragment restores, so
            // they are reapplied when details were showing.
            if (mIsShowingProduct) {
                // Hide toolbar when showing product details
                findViewById(R.id.toolbar).setVisibility(View.GONE);

                // setStatusBarColor exists from Lollipop, API 21.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    getWindow().setStatusBarColor(mStatusBarColor);
                }
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(STATE_IS_SHOWING_PRODUCT, mIsShowingProduct);
        outState.putInt(STATE_STATUS_BAR_COLOR, mStatusBarColor);
    }

    @Override
    public void onBackPressed() {
        // Back from details returns to the product list instead of leaving, restoring the action
        // bar status color and the toolbar first.
        if (mIsShowingProduct) {
            mIsShowingProduct = false;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().setStatusBarColor(getResources().getColor(R.color.actionbar_color));
            }

            // Show toolbar when returning to product list
            findViewById(R.id.toolbar).setVisibility(View.VISIBLE);

            SkuFragment fragment = SkuFragment.newInstance(false);
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.fragment_container, fragment)
                    .commitAllowingStateLoss();
        }
        else {
            super.onBackPressed();
        }
    }

    public void onEvent(@NonNull SkuSelectedEvent event) {
        String skuType = event.getSkuDetails().getType();
        Boolean canPurchaseSubscription = event.getCanPurchaseSubscription();

        // Boolean.TRUE.equals treats both null and FALSE as unable to buy, so a subscription then
        // shows a dialog instead of details; the dialog's flag is true only when the value is
        // null.
        if (skuType.equals(BillingClient.SkuType.SUBS) && !Boolean.TRUE.equals(canPurchaseSubscription)) {
            /*
             * We can not purchase subscription items on *this* device. Inform the user
             * that this device cannot be used.
             */
            SubscriptionUnavailableDialog.show(this, canPurchaseSubscription == null);
        }
        else {
            showSkuDetails(event);
        }
    }

    private void showSkuDetails(@NonNull SkuSelectedEvent event) {
        // Hide toolbar when showing product details
        findViewById(R.id.toolbar).setVisibility(View.GONE);

        InAppProduct inAppProduct = event.getInAppProduct();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            int color = getResources().getColor(R.color.aure_product_default);
            if (inAppProduct.color != null) {
                // The color is a hex string parsed through long, so an eight-digit value with
                // alpha such as FF336699 fits before being narrowed to the int 0xFF336699, where
                // Integer.parseInt would throw.
                color = (int) Long.parseLong(inAppProduct.color, 16);
            }

            // Make the status bar color slightly darker than the background color.
            float[] hsv = new float[3];
            Color.colorToHSV(color, hsv);
            // Lowers the HSV value by 0.10, for example from 0.80 to 0.70, keeping hue and
            // saturation.
            hsv[2] = hsv[2] - 0.10f;
            mStatusBarColor = Color.HSVToColor(hsv);
            getWindow().setStatusBarColor(mStatusBarColor);
        }

        SkuDetailsFragment fragment = SkuDetailsFragment.newInstance(inAppProduct, event.getSkuDetails(), event.getOldSkus());
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.fragment_container, fragment)
                .commitAllowingStateLoss();

        // Set after the transaction so the back handler and saved state know details are shown.
        mIsShowingProduct = true;
    }

    public void onEvent(@NonNull PurchasesUpdatedEvent event) {
        final List<Purchase> purchases = event.getPurchases();
        // An empty list means nothing to verify, so no progress dialog appears.
        if (purchases.size() == 0) {
            return;
        }
        final ProgressDialog progressDialog = ProgressDialog.show(this, null, getString(R.string.AURE_REPORTEX_CHECKING_PURCHASE));
        // A one-element array lets run hand the final balance to onFinish, since the anonymous
        // command can only capture final locals.
        final float[] balanceContainer = new float[1];

        final CommandQueue.Command command = new CommandQueue.Command() {
            @Override
            public boolean run() {
                NetworkManager networkManager = AuReApp.getNetworkManager();
                BillingManager billingManager = BillingManager.getBillingManager(SkuActivity.this);

                // Starting from the stored balance lets run report whether anything changed.
                float oldBalance = AuReApp.getModel().getSettingsModel().getReportexBalance(SkuActivity.this);
                float balance = oldBalance;
                for (Purchase purchase : purchases) {
                    NetworkManager.NetworkResult result = networkManager.doMultipartRequest("android/payment/purchase",
                            Collections.singletonMap("purchase", purchase.getOriginalJson()));

                    // A null result skips that purchase without consuming it.
                    if (result != null) {
                        /* If "INVALID" is returned verification of purchase on the server
                         * side failed.
                         */
                        String response = result.responseBody;
                        // Subscriptions are recognised by "subscription" in the SKU id and are
                        // never consumed.
                        boolean isSubscription = purchase.getSku().contains("subscription");

                        if (response.equals("INVALID")) {
                            /* Verification of a one time product purchase failed so
                             * we need to consume it now so that the user will be able
                             * to make a new purchase for this product.
                             */
                            if (!isSubscription) {
                                billingManager.consumeAsync(purchase.getPurchaseToken());
                            }
                            continue;
                        }

                        /* We got a response that is not "INVALID" so we try to parse
                         * this response into a value that is then the new balance.
                         */
                        balance = Float.parseFloat(response);

                        if (!isSubscription) {
                            /*
                             * Verification of a one time product was successful, so we
                             * consume the product so that the user can make a new purchase
                             * of this product. Subscription products are not consumed.
                             */
                            billingManager.consumeAsync(purchase.getPurchaseToken());
                        }
                    }
                }
                balanceContainer[0] = balance;

                // Updates balance on main fragment
                if (oldBalance != balance) {
                    AuReApp.getModel().getSettingsModel().setReportexBalance(SkuActivity.this, balance);
                    return true;
                }
                else {
                    return false;
                }
            }

            @Override
            public void onFinish(boolean modelUpdated) {
                progressDialog.dismiss();
                // Without a balance change no confirmation is shown and the activity stays open.
                if (!modelUpdated) {
                    return;
                }

                PurchaseConfirmationDialog.show(SkuActivity.this, balanceContainer[0], new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        Bundle bundle = getIntent().getExtras();
                        // The id comes from the launching intent; with 0 the activity just closes
                        // after the dialog.
                        long entryId = (bundle != null) ? bundle.getLong(RECORDING_ENTRY_ID) : 0;

                        if (entryId != 0) {
                            ReportexActivity.startActivity(SkuActivity.this, entryId);
                        }

                        finish();
                    }
                });
            }
        };
        new CommandQueue(this, false, null).add(command);
    }

    public void onEvent(@NonNull ConsumeFinishedEvent event) {
        NetworkManager networkManager = AuReApp.getNetworkManager();
        int result = event.getBillingResult();

        // Only logs result codes other than OK; nothing is retried here.
        if (result != BillingClient.BillingResponse.OK) {
            Log.get().e("Failed to consume SKU: " + result);
        }
    }
}
