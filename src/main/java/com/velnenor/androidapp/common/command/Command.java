package com.velnenor.androidapp.common.command;

import android.content.Context;

/**
 * Class that provides commands to execute in a {@link CommandHandler}.
 */
public class Command {

    /**
     * Does nothing by default; subclasses override it, and it runs on the handler thread.
     */
    protected void execute(Context context) { }

    protected void cancel() { }
}
