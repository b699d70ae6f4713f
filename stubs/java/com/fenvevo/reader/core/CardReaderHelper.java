// Stand-in for the card-reader SDK piece reader.core.CardReaderHelper (tells reader models apart by USB device or BLE service; the SDK's rest can't be had).
// The service UUIDs of the PIN+ variants are not in the tree; the values below stand in for them.
package com.fenvevo.reader.core;

import android.hardware.usb.UsbDevice;

import java.util.UUID;

public final class CardReaderHelper {
    public static final UUID PIN_PLUS_WUBLE_SERVICE_UUID = UUID.fromString("0000FFF0-0000-1000-8000-00805F9B34FB");
    public static final UUID PIN_PLUS_CSR_SERVICE_UUID = UUID.fromString("0000FFE0-0000-1000-8000-00805F9B34FB");

    private CardReaderHelper() {
    }

    public static boolean isAirUsbDevice(UsbDevice device) {
        String product = device.getProductName();
        return product != null && product.toLowerCase(java.util.Locale.ROOT).contains("air");
    }

    public static boolean isPinPlusWuble(UUID serviceUuid) {
        return PIN_PLUS_WUBLE_SERVICE_UUID.equals(serviceUuid);
    }

    public static boolean isPinPlusCSR(UUID serviceUuid) {
        return PIN_PLUS_CSR_SERVICE_UUID.equals(serviceUuid);
    }
}
