package com.velnenor.androidapp.audiorecorder.shared.handler;

/**
 * {@link Updater} implementation creator, it makes it easier to maintain
 * Updater strategies.
 */
public final class UpdaterStrategyFactory {

    /**
     * Creates a new instance of the UpdaterStrategy corresponding to the requested
     * UpdaterType enum.
     *
     * @param type the type of UpdaterStrategy to be used.
     * @param delayableCallback callback the updater will call when it
     * the time since the last call is larger than the set delay.
     * @param delay the time between each callback.
     * @return new instance of the requested UpdaterStrategy.
     */
    public UpdaterStrategy newInstance(UpdaterType type, Updater.OnTickListener delayableCallback,
            long delay) {
        // Stays null if the type matches no case.
        UpdaterStrategy updaterStrategy = null;

        switch (type) {
            case HANDLER:
                updaterStrategy = new HandlerUpdaterStrategy(delayableCallback, delay);
                break;
            case ASYNC_TASK:
                updaterStrategy = new AsyncTaskUpdaterStrategy(delayableCallback, delay);
                break;
        }

        return updaterStrategy;
    }
}
