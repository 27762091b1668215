/*
 * Shows one purchasable product. newInstance packs the configured InAppProduct and the store's
 * SkuDetails strings into the arguments Bundle, and onViewCreated reads them back to fill the
 * title and description templates and to tint the screen with the product color. The next button
 * works in two steps: first it swaps in legal purchase text from the settings model, then it
 * starts the billing purchase flow with the stored product id, old SKUs and type. The close button
 * leaves through the activity's back handling, and each step reports an analytics action keyed by
 * the product id.
 */
package com.velnenor.androidapp.audiorecorder.activity.reportex;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.billingclient.api.SkuDetails;
import com.velnenor.androidapp.audiorecorder.AuReApp;
import com.velnenor.androidapp.audiorecorder.R;
import com.velnenor.androidapp.audiorecorder.activity.reportex.model.InAppProduct;
import com.velnenor.androidapp.audiorecorder.analytics.dimension.Action;
import com.velnenor.androidapp.audiorecorder.billingmodule.billing.BillingManager;
import com.velnenor.androidapp.audiorecorder.model.SettingsModel;
import com.velnenor.androidapp.audiorecorder.reportex.SkuUtils;
import com.velnenor.androidapp.common.Log;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class SkuDetailsFragment extends Fragment {

    /**
     * Keys for the arguments Bundle; newInstance writes each one and onViewCreated reads it back,
     * so both sides must use the same constant.
     */
    private static final String ARG_IN_APP_PRODUCT = "inAppProduct";
    private static final String ARG_SKU_PRICE = "skuPrice";
    private static final String ARG_SKU_INTRODUCTORY_PRICE = "skuIntroductoryPrice";
    private static final String ARG_SKU_INTRODUCTORY_PRICE_CYCLES = "skuIntroductoryPriceCycles";
    private static final String ARG_SKU_TITLE = "skuTitle";
    private static final String ARG_SKU_DESCRIPTION = "skuDescription";
    private static final String ARG_OLD_SKUS = "oldSkus";
    private static final String ARG_TYPE = "type";

    /**
     * Stores the Parcelable product plus only string fields taken from SkuDetails, all types a
     * Bundle holds directly; oldSkus may be null and is read back as it is when the purchase flow
     * starts.
     */
    @NonNull
    public static SkuDetailsFragment newInstance(@NonNull InAppProduct inAppProduct,
                                                 @NonNull SkuDetails skuDetails,
                                                 @Nullable ArrayList<String> oldSkus) {

        Bundle args = new Bundle();
        args.putParcelable(ARG_IN_APP_PRODUCT, inAppProduct);
        args.putString(ARG_SKU_PRICE, skuDetails.getPrice());
        args.putString(ARG_SKU_INTRODUCTORY_PRICE, skuDetails.getIntroductoryPrice());
        args.putString(ARG_SKU_INTRODUCTORY_PRICE_CYCLES, skuDetails.getIntroductoryPriceCycles());
        args.putString(ARG_SKU_TITLE, skuDetails.getTitle());
        args.putString(ARG_SKU_DESCRIPTION, skuDetails.getDescription());
        args.putStringArrayList(ARG_OLD_SKUS, oldSkus);
        args.putString(ARG_TYPE, skuDetails.getType());

        SkuDetailsFragment fragment = new SkuDetailsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_sku_details, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // If the arguments, the product or the price are missing, the inflated layout stays
        // unfilled with no listeners attached. The price is the only required SKU string; the
        // others fall back to empty strings below.
        final Bundle arguments = getArguments();
        if (arguments == null) {
            Log.get().e("Incorrect fragment arguments");
            return;
        }
        final InAppProduct inAppProduct = arguments.getParcelable(ARG_IN_APP_PRODUCT);
        if (inAppProduct == null) {
            Log.get().e("Incorrect fragment arguments");
            return;
        }
        String price = arguments.getString(ARG_SKU_PRICE);
        if (price == null) {
            Log.get().e("Incorrect fragment arguments");
            return;
        }

        final RelativeLayout container = (RelativeLayout) view.findViewById(R.id.container);
        final TextView titleText = (TextView) view.findViewById(R.id.title);
        final TextView descriptionText = (TextView) view.findViewById(R.id.description);
        final Button nextButton = (Button) view.findViewById(R.id.next_button);
        final ImageButton closeButton = (ImageButton) view.findViewById(R.id.close_button);

        // The color string is read as hexadecimal ARGB. "FF336699" parses to the long 0xFF336699,
        // and the int cast keeps those 32 bits as an opaque color, while a six-digit value such as
        // "336699" leaves the alpha byte at zero. With no color, the resource default is used.
        final int color = inAppProduct.color != null
                ? (int) Long.parseLong(inAppProduct.color, 16)
                : getResources().getColor(R.color.aure_product_default);

        String introductoryPrice = arguments.getString(ARG_SKU_INTRODUCTORY_PRICE, "");
        String introductoryPriceCycles = arguments.getString(ARG_SKU_INTRODUCTORY_PRICE_CYCLES, "");

        String skuTitle = arguments.getString(ARG_SKU_TITLE, "");
        String skuDescription = arguments.getString(ARG_SKU_DESCRIPTION, "");

        String detailsTitle = inAppProduct.detailsTitle != null ? inAppProduct.detailsTitle : "";
        String detailsDescription = inAppProduct.detailsDescription != null ? inAppProduct.detailsDescription : "";

        // Placeholders are replaced one after another on the running result, in the same order for
        // title and description, so each SkuUtils call works on the text produced by the call
        // before it.
        detailsTitle = SkuUtils.replacePrice(detailsTitle, price);
        detailsTitle = SkuUtils.replaceIntroductoryPrice(detailsTitle, introductoryPrice);
        detailsTitle = SkuUtils.replaceIntroductoryPriceCycles(detailsTitle, introductoryPriceCycles);
        detailsTitle = SkuUtils.replaceTitle(detailsTitle, skuTitle);
        detailsTitle = SkuUtils.replaceDescription(detailsTitle, skuDescription);

        detailsDescription = SkuUtils.replacePrice(detailsDescription, price);
        detailsDescription = SkuUtils.replaceIntroductoryPrice(detailsDescription, introductoryPrice);
        detailsDescription = SkuUtils.replaceIntroductoryPriceCycles(detailsDescription, introductoryPriceCycles);
        detailsDescription = SkuUtils.replaceTitle(detailsDescription, skuTitle);
        detailsDescription = SkuUtils.replaceDescription(detailsDescription, skuDescription);

        container.setBackgroundColor(color);
        titleText.setText(detailsTitle);
        descriptionText.setText(detailsDescription);
        nextButton.setTextColor(color);
        // A one-element array gives the anonymous listener a flag it can change while the captured
        // local stays final; it starts true so the first tap shows the legal text.
        final boolean[] isFirstClick = new boolean[1];
        isFirstClick[0] = true;
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isFirstClick[0]) {
                    // The flag is cleared before parsing, so even when the legal JSON fails to
                    // parse, the next tap goes straight to the purchase flow.
                    isFirstClick[0] = false;
                    // The product counts as a subscription when its id contains the lowercase
                    // word, checked case-sensitively; this picks which legal text setting is
                    // shown.
                    boolean isSubscription = inAppProduct.id.contains("subscription");
                    SettingsModel settingsModel = AuReApp.getModel().getSettingsModel();
                    String legalText = isSubscription ? settingsModel.getLegalPurchase() : settingsModel.getLegalPurchaseSku();
                    try {
                        // The legal setting must be a JSON object with string fields title and
                        // description. A missing field or bad JSON lands in the catch, leaving the
                        // product text and button label unchanged and sending no analytics.
                        JSONObject json = new JSONObject(legalText);
                        String title = json.getString("title");
                        String description = json.getString("description");
                        titleText.setText(title);
                        descriptionText.setText(description);
                        nextButton.setText(getString(R.string.AURE_PURCHASE_BUY));
                        AuReApp.getAnalyticsManager().sendAction(Action.SKU_NEXT, inAppProduct.id);
                    } catch (JSONException e) {
                        Log.get().e(e);
                    }
                } else {
                    // The second and every later tap starts the billing flow again, with the
                    // product id, old SKUs and SKU type saved by newInstance.
                    FragmentActivity activity = getActivity();
                    BillingManager billingManager = BillingManager.getBillingManager(activity);
                    billingManager.initiatePurchaseFlow(activity,
                            inAppProduct.id,
                            arguments.getStringArrayList(ARG_OLD_SKUS),
                            arguments.getString(ARG_TYPE));

                    AuReApp.getAnalyticsManager().sendAction(Action.SKU_PURCHASE, inAppProduct.id);
                }
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing is handed to the activity's back handling rather than removing the
                // fragment here; the product id is reported afterwards.
                getActivity().onBackPressed();
                AuReApp.getAnalyticsManager().sendAction(Action.SKU_BACK, inAppProduct.id);
            }
        });
    }
}
