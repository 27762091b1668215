package com.velnenor.venturus.companion.util;

import java.util.LinkedList;
import java.util.List;

/**
 * This class provides a basic notification engine for generic listeners.
 * The use it's simple: pass a list of listeners and code what the callback method
 * will do, and it will automatically notify the listeners.
 *
 * @param <T> the type of listener.
 */

public abstract class Notifier<T> {

    /**
     * Constructor that receives the list of listeners to be notified.
     * The notifier works in the same direction of the list.
     * The notifier iterates over a copy of the list, so the original
     * list may be changed while the listeners are notified.
     *
     * @param listeners the list of listeners.
     */
    public Notifier(List<T> listeners) {
        // The listeners are notified as soon as the object is built, with onNotify called from the
        // constructor before any subclass fields are set.
        this.notifyListeners(listeners);
    }

    /**
     * Notify the listeners received in the constructor.
     */
    private void notifyListeners(List<T> listeners) {
        if (listeners != null && !listeners.isEmpty()) {
            // The copy stops changes to the original list during callbacks from disturbing the
            // loop.
            List<T> listenersCopy = new LinkedList<T>(listeners);
            for (T listener : listenersCopy) {
                // Null entries are skipped, not reported.
                if (listener != null) {
                    onNotify(listener);
                }
            }
        }
    }

    /**
     * Callback for the listener notification.
     *
     * @param listener the listener to be notified
     */
    protected abstract void onNotify(T listener);
}
