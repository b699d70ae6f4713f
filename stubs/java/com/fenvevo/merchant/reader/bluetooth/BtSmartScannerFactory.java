// Stand-in for the card-reader SDK piece BtSmartScannerFactory (makes the Bluetooth LE reader scanner for the device; the SDK's rest can't be had):
// the modern LE scanner, with the injected Bluetooth helper.
package com.fenvevo.merchant.reader.bluetooth;

import com.fenvevo.merchant.reader.helpers.BluetoothHelper;

import java.util.List;
import java.util.UUID;

import javax.inject.Inject;

public class BtSmartScannerFactory {

    @Inject
    BluetoothHelper mBluetoothHelper;

    @Inject
    public BtSmartScannerFactory() {
    }

    public BtSmartScanner create(List<UUID> serviceUuids, String previousAddress) {
        return new ModernBtSmartScanner(mBluetoothHelper, serviceUuids, previousAddress);
    }
}
