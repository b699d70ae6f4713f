/*
 * Scans for BLE devices through BluetoothLeScanner, providing the start and stop hooks that
 * BaseBtSmartScanner calls. start builds scan filters and a low-latency ScanCallback, and forwards
 * each result that has service UUIDs to onNewResult. If scan registration fails, the callback
 * stops the scan, toggles Bluetooth through BluetoothStateChangeHelper and restarts with the base
 * class's mCallback; any other failure aborts the scan. stop must pass the same callback object
 * that start registered, so the two methods share mLeScanner and mScanCallback.
 */
package com.fenvevo.merchant.reader.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.os.ParcelUuid;

import com.fenvevo.android.logging.Log;
import com.fenvevo.merchant.reader.ReaderModuleCoreState;
import com.fenvevo.merchant.reader.helpers.BluetoothHelper;
import com.fenvevo.merchant.reader.helpers.BluetoothStateChangeHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.inject.Inject;

public class ModernBtSmartScanner extends BaseBtSmartScanner {

    private BluetoothLeScanner mLeScanner;
    private ScanCallback mScanCallback;
    private BluetoothHelper mBluetoothHelper;
    /**
     * Set only after the recovery toggle has started and never cleared here, so each instance
     * toggles Bluetooth at most once.
     */
    private boolean mIsBluetoothToggled;

    @Inject BluetoothStateChangeHelper mBluetoothStateChangeHelper;

    @Inject
    public ModernBtSmartScanner(BluetoothHelper bluetoothHelper,
                                List<UUID> serviceUuid,
                                String previousDeviceAddress) {
        super(serviceUuid, previousDeviceAddress);
        ReaderModuleCoreState.Instance().inject(this);
        this.mBluetoothHelper = bluetoothHelper;
    }

    @Override
    protected void start() {
        Log.dAndCrashTracker("start()");

        // Returning here leaves mLeScanner unset (null on a first call), which stop later reports
        // if the adapter has come on by then.
        if (!isAdapterOn()) {
            Log.dAndCrashTracker("Adapter is off when trying to start scanning. Skipping. Adapter is null=" + (mBluetoothAdapter == null));
            if (mBluetoothAdapter != null) {
                Log.dAndCrashTracker("Adapter state=" + mBluetoothAdapter.getState());
            }
            return;
        }

        mLeScanner = mBluetoothAdapter.getBluetoothLeScanner();
        android.bluetooth.le.ScanSettings scanSettings = new ScanSettings.Builder()
                .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
                .build();

        List<ScanFilter> scanFiltersList = new ArrayList<>();

        // A known previous address gives one address filter, and the service UUIDs are ignored.
        // Otherwise there is one filter per UUID: three UUIDs give three filters.
        if (mPreviousAddress != null) {
            scanFiltersList.add(new ScanFilter.Builder().setDeviceAddress(mPreviousAddress).build());
        } else {
            for (UUID serviceUuid : mServicesUuids) {
                ScanFilter filter = new ScanFilter.Builder().setServiceUuid(new ParcelUuid(serviceUuid)).build();
                scanFiltersList.add(filter);
            }
        }

        // A fresh callback is made on each start and kept in a field, because stopScan needs the
        // very same object to cancel this scan.
        mScanCallback = new ScanCallback() {
            @Override
            public void onScanResult(int callbackType, android.bluetooth.le.ScanResult result) {
                if (result.getScanRecord().getServiceUuids() == null) {
                    // ignore results that advertise no service UUIDs
                    return;
                }
                onNewResult(result.getDevice(),
                        result.getRssi(),
                        result.getScanRecord().getServiceUuids().get(0).getUuid()); // only the first advertised service UUID is reported
            }

            @Override
            public void onBatchScanResults(List<android.bluetooth.le.ScanResult> results) {
                for (android.bluetooth.le.ScanResult r : results) {
                    if (r.getScanRecord().getServiceUuids() == null) {
                        continue;
                    }
                    onNewResult(r.getDevice(),
                            r.getRssi(),
                            r.getScanRecord().getServiceUuids().get(0).getUuid()); // only the first advertised service UUID is reported
                }
            }

            @Override
            public void onScanFailed(int errorCode) {
                super.onScanFailed(errorCode);
                Log.dAndCrashTracker("onScanFailed() " + errorCode);
                // Example: the first registration failure stops the scan, toggles Bluetooth and
                // restarts. A second one finds the flag already true and goes to abortScan.
                if (errorCode == SCAN_FAILED_APPLICATION_REGISTRATION_FAILED && !mIsBluetoothToggled) {
                    Log.dAndCrashTracker("SCAN_FAILED_APPLICATION_REGISTRATION_FAILED - BT stack is broken");
                    stopScan(new ScanStopListener() {
                        @Override
                        public void onScanStopped() {
                            Log.dAndCrashTracker("Toggling the bluetooth and trying to recover");
                            mIsBluetoothToggled = true;
                            // The restart reuses mCallback, so the listener from the original
                            // startScan keeps getting results after recovery.
                            mBluetoothStateChangeHelper.toggleBluetooth(mBluetoothHelper, new BluetoothStateChangeHelper.Callback() {
                                @Override
                                public void onComplete() {
                                    // try to start scanning again
                                    startScan(mCallback);
                                }
                            });
                        }
                    });
                } else {
                    Log.dAndCrashTracker("Scan failed for unknown reason");
                    abortScan();
                }
            }
        };

        mLeScanner.startScan(scanFiltersList, scanSettings, mScanCallback);

    }

    @Override
    protected void stop() {
        Log.dAndCrashTracker("stop()");
        // When the adapter is off, mScanCallback is not cleared and the scanner is not told to
        // stop.
        if (!isAdapterOn()) {
            Log.w("Adapter was turned off while scanning. Skipping.");
            return;
        }

        if (mLeScanner == null) {
            Log.dAndCrashTracker("Trying to stop scan but adapter was turned off when trying to start scanning. Nothing to stop. Returning.");
            // Records the case where the adapter is on but no scanner was ever obtained, as a
            // synthetic exception for the crash tracker.
            mCrashTracker.logException(new NullPointerException("BtAdapterOnAndScannerNullStopScan"));
            return;
        }

        mLeScanner.stopScan(mScanCallback);
        mScanCallback = null;
    }

    private boolean isAdapterOn() {
        // Only STATE_ON counts; turning-on and turning-off states are treated as off.
        return mBluetoothAdapter != null && mBluetoothAdapter.getState() == BluetoothAdapter.STATE_ON;
    }
}
