/*
 * Shows store product details as cards in a RecyclerView. Each bind looks up the configured
 * InAppProduct with the same id in the owning SkuFragment's mSkus or mSubscriptions, chosen by the
 * item's type, to fill placeholder text and the background color. The buy button reports the item
 * back to that fragment's onItemClicked. The list is replaced as a whole through addItems.
 */
package com.velnenor.androidapp.audiorecorder.activity.reportex;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.SkuDetails;
import com.velnenor.androidapp.audiorecorder.R;
import com.velnenor.androidapp.audiorecorder.activity.reportex.model.InAppProduct;
import com.velnenor.androidapp.audiorecorder.reportex.SkuUtils;

import java.util.List;

class SkuListAdapter extends RecyclerView.Adapter<SkuListAdapter.ViewHolder> {

    private List<SkuDetails> mSkuDetailsList;
    private SkuFragment mSkuFragment;

    /**
     * Holds the given list itself; the fragment passes an empty list and later swaps in the full
     * one through addItems.
     */
    public SkuListAdapter(SkuFragment skuFragment, List<SkuDetails> skuDetailsList) {
        mSkuDetailsList = skuDetailsList;
        mSkuFragment = skuFragment;
    }

    @Override
    public SkuListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_sku_list, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(SkuListAdapter.ViewHolder holder, final int position2) {
        final Context context = holder.mView.getContext();
        final int position = holder.getAdapterPosition();
        // Store title and description are set first so they remain when no configured product
        // matches below.
        holder.mTitle.setText(mSkuDetailsList.get(position2).getTitle());
        holder.mDescription.setText(mSkuDetailsList.get(position2).getDescription());
        final SkuDetails skuDetails = mSkuDetailsList.get(position);
        boolean isSubscription = skuDetails.getType().equals(BillingClient.SkuType.SUBS);
        List<InAppProduct> list = isSubscription ? mSkuFragment.mSubscriptions : mSkuFragment.mSkus;
        InAppProduct inAppProduct = null;
        for(InAppProduct product: list) {
            if(product.id.equals(skuDetails.getSku())) {
                inAppProduct = product;
                break;
            }
        }
        // With no matching product, the bind stops here: the store text stays, and this bind sets
        // no color or click listener.
        if(inAppProduct == null) {
            return;
        }
        // Same hex ARGB parsing as the details screen, with the default resource color when none
        // is configured.
        final int color = inAppProduct.color != null ? (int) Long.parseLong(inAppProduct.color, 16) : context.getResources().getColor(R.color.aure_product_default);
        holder.mTitle.setText(SkuUtils.replacePlaceholders(inAppProduct.title, skuDetails));
        holder.mDescription.setText(SkuUtils.replacePlaceholders(inAppProduct.description, skuDetails));
        holder.mView.setBackgroundColor(color);
        holder.mButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Looks up the item when tapped, using the position captured during bind.
                mSkuFragment.onItemClicked(mSkuDetailsList.get(position));
            }
        });
    }

    @Override
    public int getItemCount() {
        return mSkuDetailsList.size();
    }

    public void addItems(List<SkuDetails> list) {
        // Replaces the list reference rather than appending; notifyDataSetChanged then rebinds
        // every visible row.
        mSkuDetailsList = list;
        notifyDataSetChanged();
    }

    /**
     * Caches the card and its title, description and buy button views found once per inflated row.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        CardView mView;
        TextView mTitle;
        TextView mDescription;
        Button mButton;

        public ViewHolder(View v) {
            super(v);
            mView = v.findViewById(R.id.list_item);
            mTitle = v.findViewById(R.id.title);
            mDescription = v.findViewById(R.id.description);
            mButton = v.findViewById(R.id.buy_button);
        }
    }

    public interface OnItemClickListener {
        void onItemClicked(SkuDetails skuDetails);
    }
}
