package com.fenvevo.merchant.reader.bluetooth;

import android.bluetooth.BluetoothDevice;

import com.fenvevo.merchant.reader.util.BluetoothUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.UUID;

/**
 * LenovoA3500BtScanner wraps the old Bluetooth LE API to scan for devices on the Lenovo A3500.
 * Unlike the legacy scanner, it also reports devices whose scan record has no service UUIDs.
 */
public class LenovoA3500BtScanner extends LegacyBtScanner {

    public LenovoA3500BtScanner(List<UUID> cardReadersSupportedUUIDs, String previousAddress) {
        super(cardReadersSupportedUUIDs, previousAddress);
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
        // Unlike the parent, an empty UUID list is accepted. The device is then reported with a
        // null service UUID.
        List<UUID> uuids = new ArrayList<>(new HashSet<>(BluetoothUtils.parseUUIDs(scanRecord)));
        if (mPreviousAddress != null) {
            // we only want to get the data about the card reader with the exact given address
            if (mPreviousAddress.equals(device.getAddress())) {
                onNewResult(device, rssi, uuids.isEmpty() ? null : uuids.get(0));
            }
        } else {
            // containsAll on an empty list is true, so every device without UUIDs passes here.
            if (mServicesUuids.containsAll(uuids)) {
                onNewResult(device, rssi, uuids.isEmpty() ? null : uuids.get(0));
            }
        }
    }
}
