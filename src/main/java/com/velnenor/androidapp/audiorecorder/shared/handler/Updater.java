package com.velnenor.androidapp.audiorecorder.shared.handler;

/**
 * The Updater takes care of calling the OnTickListener implementation at a specified delay interval.
 */
public class Updater {
    private UpdaterStrategy mStrategy;

    /**
     * Construct the Updater with a default implementation type. This will call the Updater with
     * the {@link UpdaterType#HANDLER} implementation type.
     *
     * @param listener The listener that will be called to receive the updates.
     * @param delay The time between each update call.
     */
    public Updater(OnTickListener listener, long delay) {
        // Defaults to the HandlerThread strategy.
        this(listener, delay, UpdaterType.HANDLER);
    }

    /**
     * Full constructor with implementation.
     *
     * @param delayableCallback The listener that will be called to receive the updates.
     * @param delay The time between each update call.
     * @param strategy Implementation strategy to use for calling the updates.
     */
    public Updater(OnTickListener delayableCallback, long delay, UpdaterType strategy) {
        // The strategy is null for an unhandled type, which would make start, stop and destroy
        // throw.
        mStrategy = new UpdaterStrategyFactory()
                .newInstance(strategy, delayableCallback, delay);
    }

    /**
     * Starts the update methods in the listener.
     */
    public void start() {
        // Calls go straight to the strategy, so repeat and ordering rules are those of the chosen
        // UpdaterStrategy.
        mStrategy.start();
    }

    /**
     * Stops the update methods in the listener.
     */
    public void stop() {
        mStrategy.stop();
    }

    /**
     * Destroys the internals of the Updater.
     */
    public void destroy() {
        // After destroy the listener is dropped, so a later start gives no callbacks.
        mStrategy.destroy();
    }

    /**
     * Callback interface for when the onTick methods are called.
     */
    public interface OnTickListener {
        /**
         * Method to be called every specified time.
         */
        void onTick();

        /**
         * Method to be called every specified time onto the ui thread.
         */
        void onUiTick();
    }
}
