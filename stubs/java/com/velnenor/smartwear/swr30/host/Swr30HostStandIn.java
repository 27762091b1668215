/*
 * Stand-in for the SWR30 band's host application on the phone, which can't be had here. It plays
 * the host's part of the exchange the stand-in com.velnenor.smartwear.swr30.ExtensionService
 * describes: it binds to the extension's service and sends it messages.
 */
package com.velnenor.smartwear.swr30.host;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.velnenor.smartwear.swr30.Control;
import com.velnenor.smartwear.swr30.ExtensionService;

import java.util.ArrayList;
import java.util.List;

/**
 * The band's host application driving one extension. It finds the extension's service by
 * {@link ExtensionService#ACTION_EXTENSION_SERVICE}, reads the control to start from its
 * {@link ExtensionService#META_DATA_CONTROL_NAME} meta-data, binds to it, and sends the band's
 * events as messages. It keeps the images the controls show (PNG bytes).
 */
public class Swr30HostStandIn implements ServiceConnection {

    private final Context mContext;
    private final Messenger mReplyTo;
    private final List<byte[]> mImages = new ArrayList<byte[]>();

    private Messenger mService;
    private String mControlName;

    /**
     * @param context A context to bind with; replies arrive on the main thread.
     */
    public Swr30HostStandIn(Context context) {
        mContext = context;
        mReplyTo = new Messenger(new Handler(Looper.getMainLooper(), new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                if (msg.what == Control.MSG_SHOW_IMAGE) {
                    mImages.add(msg.getData().getByteArray(Control.KEY_IMAGE_DATA));
                }
                return true;
            }
        }));
    }

    /**
     * Finds the extension service of a package and binds to it.
     *
     * @param extensionPackageName The extension's package.
     * @return whether a service was found and the bind requested.
     */
    public boolean bind(String extensionPackageName) {
        Intent intent = new Intent(ExtensionService.ACTION_EXTENSION_SERVICE);
        intent.setPackage(extensionPackageName);
        List<ResolveInfo> services = mContext.getPackageManager().queryIntentServices(intent,
                PackageManager.GET_META_DATA);
        if (services == null || services.isEmpty()) {
            return false;
        }
        ResolveInfo service = services.get(0);
        Bundle metaData = service.serviceInfo.metaData;
        mControlName = metaData == null ? null
                : metaData.getString(ExtensionService.META_DATA_CONTROL_NAME);
        Intent bind = new Intent().setClassName(service.serviceInfo.packageName,
                service.serviceInfo.name);
        return mContext.bindService(bind, this, Context.BIND_AUTO_CREATE);
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        mService = service == null ? null : new Messenger(service);
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        mService = null;
    }

    /**
     * @return whether the host is connected to the extension.
     */
    public boolean isConnected() {
        return mService != null;
    }

    /**
     * Starts the extension's control as an instance.
     *
     * @param instanceId The id of the instance.
     */
    public void startControl(String instanceId) {
        Bundle data = instance(instanceId);
        data.putString(ExtensionService.KEY_CONTROL_NAME, mControlName);
        send(ExtensionService.MSG_CONTROL_START, data);
    }

    /**
     * A tap on the band.
     *
     * @param instanceId The id of the control instance shown.
     */
    public void tap(String instanceId) {
        Bundle data = instance(instanceId);
        data.putLong(ExtensionService.KEY_TIMESTAMP, System.currentTimeMillis());
        send(ExtensionService.MSG_TAP, data);
    }

    /**
     * The band's connection status changed.
     *
     * @param status  One of the {@code ExtensionService.CONNECTION_STATUS_} values.
     * @param address The band's Bluetooth address.
     */
    public void connectionStatus(int status, String address) {
        Bundle data = new Bundle();
        data.putInt(ExtensionService.KEY_STATUS, status);
        data.putString(ExtensionService.KEY_ADDRESS, address);
        send(ExtensionService.MSG_CONNECTION_STATUS, data);
    }

    /**
     * @return the images the controls have shown so far, oldest first, as PNG bytes.
     */
    public List<byte[]> getImages() {
        return mImages;
    }

    private static Bundle instance(String instanceId) {
        Bundle data = new Bundle();
        data.putString(Control.KEY_CONTROL_INSTANCE_ID, instanceId);
        return data;
    }

    private void send(int what, Bundle data) {
        if (mService == null) {
            throw new IllegalStateException("Not connected to the extension");
        }
        Message message = Message.obtain(null, what);
        message.setData(data);
        message.replyTo = mReplyTo;
        try {
            mService.send(message);
        } catch (RemoteException e) {
            throw new IllegalStateException("Extension gone", e);
        }
    }
}
