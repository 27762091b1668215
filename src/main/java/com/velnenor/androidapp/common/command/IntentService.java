/*
 * Runs delivered Intents through onHandleIntent on a dedicated HandlerThread created in onCreate.
 * onStart wraps the Intent and its start id in a MessageSenderCommand and adds it to a
 * CommandQueue. When the command runs, it posts a message to the thread 300 ms later, first
 * removing any message still waiting, so only the newest of close-together Intents is handled.
 * onDestroy quits the thread's looper.
 */
package com.velnenor.androidapp.common.command;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

public abstract class IntentService extends Service {

    private ServiceHandler mHandler;

    private final String mName;

    private CommandQueue mQueue;

    public IntentService(String name) {
        mName = name;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mHandler = new ServiceHandler();
        mQueue = new CommandQueue(getApplicationContext(), false, null);
    }

    @Override
    public void onStart(Intent intent, int startId) {
        // A fresh queue replaces the one from onCreate on every start.
        mQueue = new CommandQueue(getApplicationContext(), false, null);
        if (intent != null) {
            mQueue.add(new MessageSenderCommand(startId, intent));
        } else {
            // A null Intent carries nothing to handle, so the service stops itself.
            stopSelf();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        onStart(intent, startId);
        // START_NOT_STICKY keeps the system from restarting the service with a null Intent after
        // it is killed.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        mHandler.destroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    protected abstract void onHandleIntent(Intent  intent);

    private final class ServiceHandler implements Handler.Callback {
        private volatile Looper mServiceLooper;

        private volatile Handler mServiceHandler;

        public ServiceHandler() {
            HandlerThread thread = new HandlerThread("IntentService[" + mName + "]");
            thread.start();

            mServiceLooper = thread.getLooper();
            mServiceHandler = new Handler(mServiceLooper, this);
        }

        @Override
        public boolean handleMessage(Message message) {
            // Runs on the service thread, so subclasses may block here without stalling the main
            // thread.
            onHandleIntent((Intent) message.obj);
            return true;
        }

        public Message obtainMessage() {
            return mServiceHandler.obtainMessage();
        }

        public void destroy() {
            // Quitting drops messages still queued, so an Intent still inside its 300 ms delay is
            // never handled.
            mServiceLooper.quit();
            mServiceLooper = null;
        }

        public void sendMessage(Message message) {
            mServiceHandler.sendMessageDelayed(message, 300);
        }

    }

    private class MessageSenderCommand implements CommandQueue.Command {

        private static final int COMMAND_WHAT = 1;

        private final int mStartId;

        private final Intent mIntent;

        public MessageSenderCommand(int startId, Intent intent) {
            mStartId = startId;
            mIntent = intent;
        }

        @Override
        public boolean run() {
            final Message msg = mHandler.obtainMessage();
            msg.arg1 = mStartId;
            msg.obj = mIntent;
            msg.what = COMMAND_WHAT;
            // Clearing pending messages first means a newer Intent replaces one still waiting out
            // its delay.
            mHandler.mServiceHandler.removeMessages(COMMAND_WHAT);
            mHandler.sendMessage(msg);
            return true;
        }

        @Override
        public void onFinish(boolean isSuccessful) {

        }
    }
}
