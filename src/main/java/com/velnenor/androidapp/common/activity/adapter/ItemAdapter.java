package com.velnenor.androidapp.common.activity.adapter;

import android.content.Context;

/**
 * Fills the views of one list row with the data of one item.
 * <p>
 * A {@link SupportDataListAdapter} creates one ItemAdapter for each row view it inflates and
 * keeps it with the view, so a recycled row is filled again through the same ItemAdapter.
 * </p>
 *
 * @param <T> the data shown in the row
 */
public interface ItemAdapter<T> {

    /**
     * Shows the given data in the row.
     *
     * @param context the context the list belongs to
     * @param data the data of the row
     */
    void update(Context context, T data);

    /**
     * Releases any resource held for the row. Called when the list adapter stops loading; the
     * ItemAdapter is not used again afterwards.
     */
    void release();
}
