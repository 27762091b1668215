/*
 * Immutable holder of seven values passed to the constructor: an id, cell width and height,
 * maximum width and height, accessory states and a type string. All are final, assigned once and
 * only read back through getters, so an instance can be shared without copying.
 */
package com.sonyericsson.extras.liveware.extension.util.registration;

public class WidgetContainer {
    private final long mId;
    private final int mCellWidth;
    private final int mCellHeight;
    private final int mMaxWidth;
    private final int mMaxHeight;
    private final int mAccessoryStates;
    private final String mType;

    /**
     * No checks are made, so negative sizes or a null type are stored and returned as given.
     */
    public WidgetContainer(long id, int cellWidth, int cellHeight,
            int maxWidth, int maxHeight, int accessoryStates, String type) {
        super();
        mId = id;
        mCellWidth = cellWidth;
        mCellHeight = cellHeight;
        mMaxWidth = maxWidth;
        mMaxHeight = maxHeight;
        mAccessoryStates = accessoryStates;
        mType = type;
    }

    public long getId() {
        return mId;
    }

    public int getCellWidth() {
        return mCellWidth;
    }

    public int getCellHeight() {
        return mCellHeight;
    }

    public int getMaxWidth() {
        return mMaxWidth;
    }

    public int getMaxHeight() {
        return mMaxHeight;
    }

    public int getAccessoryStates() {
        return mAccessoryStates;
    }

    public String getType() {
        return mType;
    }
}
