/*
 * Binds an authorized account to a settings row. The provider type gives the name and large icon.
 * The description depends on whether the account is local or remote.
 */
package com.velnenor.androidapp.audiorecorder.activity.settingslist;

import android.content.Context;

import com.velnenor.androidapp.audiorecorder.activity.resources.ProviderTypeResource;
import com.velnenor.androidapp.audiorecorder.activity.settings.SettingsViewHolder;
import com.velnenor.androidapp.audiorecorder.shared.model.Account;
import com.velnenor.androidapp.common.activity.adapter.ItemAdapter;

public class ProviderListItem implements ItemAdapter<Account> {

    private final SettingsViewHolder mViewHolder;

    public ProviderListItem(SettingsViewHolder holder) {
        mViewHolder = holder;
    }

    @Override
    public void update(Context context, Account account) {
        ProviderTypeResource resource =
                ProviderTypeResource.fromProviderType(account.getProviderType());

        // The description is worked out before any view is touched, and only then are the three
        // views set.
        String description = getDescriptionText(context, account, resource);

        mViewHolder.name.setText(resource.stringId());
        mViewHolder.icon.setImageResource(resource.getLargeDrawable());
        mViewHolder.description.setText(description);
    }

    @Override
    public void release() {
        // Nothing to release.
    }

    private String getDescriptionText(
            Context context, Account account, ProviderTypeResource resource) {
        String description;

        // Local accounts have no user name to show, so they get the provider's descriptive string
        // resource; remote accounts show their user name.
        if (account.isLocal()) {
            description = context.getString(resource.getDescriptionId());
        } else {
            description = account.getUserName();
        }

        return description;
    }
}
