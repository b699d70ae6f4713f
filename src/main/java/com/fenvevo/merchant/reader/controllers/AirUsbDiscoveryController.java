/*
 * Checks the USB device that was attached when the controller was built and posts the result on
 * the ReaderModuleCoreState bus. discover posts a failure event if there is no device or the
 * device is not an Air. If USB permission is already held it posts a connection event. Otherwise
 * handlePermission registers mUsbReceiver and asks the system for permission, and the receiver
 * unregisters itself and posts success or PERMISSION_DENIED. The device is read once in the
 * constructor, so later plug or unplug changes are not seen.
 */
package com.fenvevo.merchant.reader.controllers;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import com.fenvevo.android.logging.Log;
import com.fenvevo.merchant.reader.ReaderModuleCoreState;
import com.fenvevo.merchant.reader.events.AirUsbConnectionEvent;
import com.fenvevo.merchant.reader.events.AirUsbConnectionFailedEvent;
import com.fenvevo.merchant.reader.util.OSUtils;
import com.fenvevo.reader.core.CardReaderHelper;

import javax.inject.Inject;

public class AirUsbDiscoveryController {

    /**
     * Shared by the PendingIntent and the receiver's filter, so the permission reply is delivered
     * to mUsbReceiver.
     */
    private final static String ACTION_USB_PERMISSION = "com.fenvevo.merchant.USB_PERMISSION";

    private Context   mContext;
    UsbManager mUsbManager;
    UsbDevice  mDevice;

    @Inject
    public AirUsbDiscoveryController() {
        this.mContext      = ReaderModuleCoreState.Instance().getContext();
        this.mUsbManager   = (UsbManager) mContext.getSystemService(Context.USB_SERVICE);
        // Captured once here; a null result later makes discover report NO_USB_DEVICE.
        this.mDevice       = OSUtils.retrieveConnectedUsbDevice(mContext);
    }

    void discover () {
        if (mDevice == null) {
            ReaderModuleCoreState.getBus().post(new AirUsbConnectionFailedEvent(AirUsbConnectionFailedEvent.Reason.NO_USB_DEVICE));
            return;
        }

        if(!CardReaderHelper.isAirUsbDevice(mDevice)){
            Log.w("UsbDevice plugged in is not an Air");
            ReaderModuleCoreState.getBus().post(new AirUsbConnectionFailedEvent(AirUsbConnectionFailedEvent.Reason.NO_AIR_USB_DEVICE));
            return;
        }

        handlePermission();
    }

    private void handlePermission() {
        if(mUsbManager.hasPermission(mDevice)){
            ReaderModuleCoreState.getBus().post(new AirUsbConnectionEvent());
        }else{
            PendingIntent mPermissionIntent = PendingIntent.getBroadcast(mContext, 0, new Intent(ACTION_USB_PERMISSION), 0);
            IntentFilter filter = new IntentFilter(ACTION_USB_PERMISSION);
            // Registered before requestPermission so that the reply broadcast cannot arrive with
            // no receiver listening.
            mContext.registerReceiver(mUsbReceiver, filter);
            mUsbManager.requestPermission(mDevice, mPermissionIntent);
        }
    }

    private final BroadcastReceiver mUsbReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Broadcasts with another action are ignored and leave the receiver registered.
            if (ACTION_USB_PERMISSION.equals(action)) {
                boolean permission = intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false);
                if (permission) {
                    // Both the grant and the deny branch unregister, which pairs each registration
                    // from handlePermission with exactly one reply.
                    unregister();
                    ReaderModuleCoreState.getBus().post(new AirUsbConnectionEvent());
                }
                else {
                    Log.w("Permission denied");
                    unregister();
                    ReaderModuleCoreState.getBus().post(new AirUsbConnectionFailedEvent(AirUsbConnectionFailedEvent.Reason.PERMISSION_DENIED));

                }
            }
        }
    };

    private void unregister () {
        mContext.unregisterReceiver(mUsbReceiver);
    }
}
