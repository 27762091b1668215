/*
 * Binds one Account to a settings row. The provider type chooses the row's name text and large
 * icon, and the account state chooses the description.
 */
package com.velnenor.androidapp.audiorecorder.activity.settingslist;

import android.content.Context;

import com.velnenor.androidapp.audiorecorder.activity.resources.ProviderTypeResource;
import com.velnenor.androidapp.audiorecorder.activity.settings.SettingsViewHolder;
import com.velnenor.androidapp.audiorecorder.shared.model.Account;
import com.velnenor.androidapp.common.activity.adapter.ItemAdapter;

public class AccountListItem implements ItemAdapter<Account> {

    private final SettingsViewHolder mViewHolder;

    public AccountListItem(SettingsViewHolder holder) {
        mViewHolder = holder;
    }

    @Override
    public void update(Context context, Account account) {
        ProviderTypeResource resource =
                ProviderTypeResource.fromProviderType(account.getProviderType());

        // The name shows the provider's display string, not the account's own name.
        mViewHolder.name.setText(resource.stringId());
        mViewHolder.icon.setImageResource(resource.getLargeDrawable());

        mViewHolder.description.setText(getDescriptionText(account));
    }

    /**
     * The row holds no listeners or resources, so there is nothing to release when it is recycled.
     */
    @Override
    public void release() {
        // Nothing to release.
    }

    private String getDescriptionText(Account account) {
        Account.AccountState state = account.getState();
        // A LOGGED account shows its user name; any other state shows the enum constant's name as
        // written in code, not a localized string.
        boolean isLogged = state == Account.AccountState.LOGGED;
        String description = isLogged ? account.getUserName() : state.name();

        return description;
    }
}
