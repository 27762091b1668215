/*
 * Binds one general settings row to its SettingsViewHolder, setting the name, description and
 * icon. The microphone test row also gets its enabled look from the recorder and player status in
 * the app model.
 */
package com.velnenor.androidapp.audiorecorder.activity.settings;

import android.content.Context;

import com.velnenor.androidapp.audiorecorder.AuReApp;
import com.velnenor.androidapp.audiorecorder.activity.resources.GeneralSettings;
import com.velnenor.androidapp.audiorecorder.model.AuReModel;
import com.velnenor.androidapp.audiorecorder.model.memory.PlayerInfo;
import com.velnenor.androidapp.audiorecorder.shared.model.memory.RecorderInfo;
import com.velnenor.androidapp.audiorecorder.shared.model.resource.PlayerStatus;
import com.velnenor.androidapp.audiorecorder.shared.model.resource.RecorderStatus;
import com.velnenor.androidapp.common.activity.adapter.ItemAdapter;

/**
 * Used to update the values in the GridView containing general settings.
 */
public class GeneralListItem implements ItemAdapter<GeneralData> {
    private SettingsViewHolder mHolder;

    /**
     * Create the object with the given ViewHolder.
     *
     * @param holder The ViewHolder that is bound to a layout
     */
    public GeneralListItem(SettingsViewHolder holder) {
        mHolder = holder;
    }

    @Override
    public void update(Context context, GeneralData data) {
        // GeneralData carries no row id, so the microphone test row is recognised by its text.
        // This works because the loader writes the same localized string into the cursor.
        String testName = context.getString(GeneralSettings.MICROPHONE_TEST.getNameId());
        mHolder.name.setText(data.getName());
        mHolder.description.setText(data.getDescription());
        // The icon id is read back from the cursor as an int, after the loader stored it there as
        // text.
        mHolder.icon.setImageDrawable(context.getResources().getDrawable(data.getIconId()));

        if (data.getName().equals(testName)) {
            updateMicrophoneTest();
        }
    }

    private void updateMicrophoneTest() {
        AuReModel model = AuReApp.getModel();
        RecorderInfo recorderInfo = model.getRecorderModel().getRecorderInfo();
        PlayerInfo playerInfo = model.getPlayerModel().getPlayerInfo();
        // This follows the same rule as GeneralListAdapter.isEnabled: the row looks enabled only
        // when both recorder and player are STOPPED. Only the name and icon are greyed out, not
        // the description.
        final boolean enabled = recorderInfo.getStatus() == RecorderStatus.STOPPED
                && playerInfo.getStatus() == PlayerStatus.STOPPED;
        mHolder.name.setEnabled(enabled);
        mHolder.icon.setEnabled(enabled);
    }

    @Override
    public void release() {
    }

}
