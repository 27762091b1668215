package com.velnenor.androidapp.audiorecorder.activity.picker.event;

/**
 * Carries a button click from the picker recorder states to a subscriber on the default EventBus,
 * tagged with what the click means.
 */
public class PickerEvent {

    public enum EventType {
        RECORD,
        FINISH
    }

    /**
     * The id of the clicked view, so a subscriber can tell buttons apart when several map to the
     * same type.
     */
    private int mResourceId;
    private EventType mEventType;

    /**
     * Creates an instance of the event.
     *
     * @param resourceId The resource id of the view issuing the event (button)
     * @param eventType The type of event that was issued (button pressed)
     */
    public PickerEvent(int resourceId, EventType eventType) {
        mResourceId = resourceId;
        mEventType = eventType;
    }

    /**
     * Get the resource id that is contained in the event.
     *
     * @return The resource id of the view that issued the event.
     */
    public int getResourceId() {
        return mResourceId;
    }

    /**
     * Get the event type.
     *
     * @return The event type
     */
    public EventType getEventType() {
        return mEventType;
    }
}
