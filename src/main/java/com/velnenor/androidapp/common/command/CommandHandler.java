package com.velnenor.androidapp.common.command;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

/**
 * Class that consumes {@link Command}s in a separate thread.
 *
 * All callback to the commands and the queue of commands happen on the same thread, all commands
 * must delegate work to background threads and callback on this thread again when results are ready.
 * This that there is no need for synchronization for the queuing and the commands implementation
 * is in general simpler.
 */
public final class CommandHandler implements Handler.Callback {

    private static final int COMMAND = 1;

    private static final int RELEASE = 2;

    private final Handler mHandler;

    private final Context mContext;

    public CommandHandler(Context context, String threadName) {
        HandlerThread thread = new HandlerThread(threadName);
        thread.start();

        mContext = context;

        mHandler = new Handler(thread.getLooper(), this);
    }

    /**
     * Start a command.
     *
     * @param command the command
     */
    public void start(Command command) {
        // Commands run one at a time, in order, on the handler's own thread.
        mHandler.obtainMessage(COMMAND, command).sendToTarget();
    }

    /**
     * Start a command after a delay.
     *
     * @param command the command
     * @param delay the delay in ms
     */
    public void start(Command command, long delay) {
        Message message = mHandler.obtainMessage(COMMAND, command);
        mHandler.sendMessageDelayed(message, delay);
    }

    /**
     * Cancel a command.
     *
     * It calls {@link Command#cancel()} and removes the command before commands are started it does
     * nothing. If the command is currently running it will be allowed run to completion, the command
     * implementation need to handle cancellation.
     *
     * @param command the command
     */
    public void cancel(Command command) {
        // Only a queued command is removed; a running command just gets cancel and must stop
        // itself.
        mHandler.removeMessages(COMMAND, command);
        command.cancel();
    }

    /**
     * Cancel and remove all commands that has not been started.
     *
     * Calling cancel will not release running or ready commands. To release them call
     * {@link #release()}.
     */
    public void cancel() {
        mHandler.removeMessages(COMMAND);
    }

    /**
     * Release the thread this command handler is using.
     */
    public void release() {
        // Queued commands are dropped before the release message is sent, so none of them run
        // before the thread quits.
        mHandler.removeMessages(COMMAND);
        mHandler.sendEmptyMessage(RELEASE);
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
        case COMMAND:
            onCommand(msg.obj);
            return true;
        case RELEASE:
            onRelease();
            return true;
        default:
            // Returning false lets the Handler deal with any other message what value.
            return false;
        }
    }

    /**
     * Consume a message.
     *
     * By default commands are executed. Combine with custom message what values to receive other
     * types of messages.
     *
     * @param message the message
     */
    protected void onCommand(Object message) {
        if (message instanceof Command) {
            Command command = (Command) message;
            command.execute(mContext);
        }
    }

    /**
     * Release the thread this command handler is using.
     *
     * As a convenience it also supports cancelling commands by clearing the queue.
     */
    protected void onRelease() {
        mHandler.removeMessages(COMMAND);
        // Quits the looper, ending the thread; later start calls reach a dead queue and never run.
        mHandler.getLooper().quit();
    }

}
