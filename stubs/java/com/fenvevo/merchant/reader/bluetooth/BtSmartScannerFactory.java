// Stand-in for the card-reader SDK piece BtSmartScannerFactory (injectable holder of the Bluetooth helper for the scanners; the SDK's rest can't be had).
package com.fenvevo.merchant.reader.bluetooth;

import com.fenvevo.merchant.reader.helpers.BluetoothHelper;

import javax.inject.Inject;

public class BtSmartScannerFactory {

    @Inject
    BluetoothHelper mBluetoothHelper;

    @Inject
    public BtSmartScannerFactory() {
    }
}
