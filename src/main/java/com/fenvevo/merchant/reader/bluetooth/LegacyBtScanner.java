/*
 * Scans with the deprecated BluetoothAdapter.startLeScan and stopLeScan, passing itself as the
 * LeScanCallback, and filters each advertisement before passing it to onNewResult. When no adapter
 * exists, start and stop only log, so the round runs until the timeout without results. With a
 * previous address set, only that device is accepted. Otherwise every UUID it advertises has to be
 * in the supported list.
 */
package com.fenvevo.merchant.reader.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import com.fenvevo.android.logging.Log;
import com.fenvevo.merchant.reader.util.BluetoothUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.UUID;

/**
 * LegacyBtScanner wraps the old Bluetooth LE API to scan for devices.
 */
public class LegacyBtScanner extends BaseBtSmartScanner implements BluetoothAdapter.LeScanCallback {

    public LegacyBtScanner(List<UUID> cardReadersSupportedUUIDs, String previousAddress) {
        super(cardReadersSupportedUUIDs, previousAddress);
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void start() {
        if (mBluetoothAdapter == null) {
            // handle like scan started
            Log.w("Device supports Bluetooth, but no adapter is available. "
                    + "Handling like scan is started.");
        } else {
            mBluetoothAdapter.startLeScan(this);
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void stop() {
        if (mBluetoothAdapter == null) {
            // handle like scan stopped
            Log.w("Device supports Bluetooth, but no adapter is available. "
                    + "Handling like scan is stopped.");
        } else {
            mBluetoothAdapter.stopLeScan(this);
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
        // The HashSet removes repeated UUIDs, for example [A, A] becomes [A]. With several UUIDs,
        // which one comes first in the list is not defined.
        List<UUID> uuids = new ArrayList<>(new HashSet<>(BluetoothUtils.parseUUIDs(scanRecord)));
        // Advertisements that carry no service UUIDs are ignored.
        if (uuids.size() > 0) {
            if (mPreviousAddress != null) {
                // we only want to get the data about the card reader with the exact given address
                if (mPreviousAddress.equals(device.getAddress())) {
                    onNewResult(device, rssi, uuids.get(0));
                }
            } else {
                // The device must advertise only supported UUIDs: with A and B supported,
                // advertising [A] passes, while [A, C] is rejected.
                if (mServicesUuids.containsAll(uuids)) {
                    onNewResult(device, rssi, uuids.get(0));
                }
            }
        }
    }
}
