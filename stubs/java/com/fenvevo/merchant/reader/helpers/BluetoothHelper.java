// Stand-in for the card-reader SDK piece BluetoothHelper (access to the Bluetooth adapter; the SDK's rest can't be had).
package com.fenvevo.merchant.reader.helpers;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;

public class BluetoothHelper {
    private final Context mContext;

    public BluetoothHelper(Context context) {
        mContext = context;
    }

    public BluetoothAdapter getAdapter() {
        BluetoothManager manager = (BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE);
        return manager == null ? null : manager.getAdapter();
    }
}
