// Stand-in for the card-reader SDK piece BluetoothStateChangeHelper (turns Bluetooth off and on again to recover a broken stack; the SDK's rest can't be had).
package com.fenvevo.merchant.reader.helpers;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public class BluetoothStateChangeHelper {
    public interface Callback {
        void onComplete();
    }

    private final Context mContext;

    public BluetoothStateChangeHelper(Context context) {
        mContext = context;
    }

    @SuppressLint("MissingPermission")
    public void toggleBluetooth(BluetoothHelper helper, final Callback callback) {
        final BluetoothAdapter adapter = helper.getAdapter();
        if (adapter == null) {
            callback.onComplete();
            return;
        }
        mContext.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                if (state == BluetoothAdapter.STATE_OFF) {
                    adapter.enable();
                } else if (state == BluetoothAdapter.STATE_ON) {
                    mContext.unregisterReceiver(this);
                    callback.onComplete();
                }
            }
        }, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
        adapter.disable();
    }
}
