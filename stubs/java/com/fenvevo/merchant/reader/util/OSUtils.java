// Stand-in for the card-reader SDK piece util.OSUtils (finds the USB device plugged in; the SDK's rest can't be had).
package com.fenvevo.merchant.reader.util;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

public final class OSUtils {
    private OSUtils() {
    }

    public static UsbDevice retrieveConnectedUsbDevice(Context context) {
        UsbManager manager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        if (manager == null || manager.getDeviceList().isEmpty()) {
            return null;
        }
        return manager.getDeviceList().values().iterator().next();
    }
}
