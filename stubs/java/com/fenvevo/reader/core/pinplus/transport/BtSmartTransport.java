// Stand-in for the card-reader SDK piece BtSmartTransport (GATT link to a Bluetooth Smart card reader; the SDK's rest and the reader can't be had):
// keeps the characteristics a subclass finds and enables notifications on them over the connected GATT.
package com.fenvevo.reader.core.pinplus.transport;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;

import com.fenvevo.android.logging.Log;
import com.fenvevo.reader.core.model.ReaderParameters;
import com.fenvevo.reader.core.pinplus.AirInputCacheManager;

import java.util.List;
import java.util.UUID;

public abstract class BtSmartTransport {
    protected final Context mContext;
    protected final TransportListener mListener;
    protected ReaderParameters mReaderParameters;
    protected AirInputCacheManager mCacheManager;
    protected BluetoothGatt mGatt;
    protected BluetoothGattCharacteristic mWriteCharacteristic;
    protected BluetoothGattCharacteristic mReadCharacteristic;
    protected BluetoothGattCharacteristic mPowerStateCharacteristic;
    protected BluetoothGattCharacteristic mWakeCharacteristic;

    public BtSmartTransport(Context context, TransportListener listener, ReaderParameters readerParameters) {
        mContext = context;
        mListener = listener;
        mReaderParameters = readerParameters;
    }

    public abstract void prepare();

    protected abstract void onCardReaderServiceFound(BluetoothGattService service);

    protected abstract byte[] getWakeUpMessage();

    protected abstract List<UUID> getCardReaderServiceUUUIDs();

    protected void onCommunicationFailed() {
        Log.e("Communication with the card reader failed");
        mListener.onCommunicationFailed();
    }

    @SuppressLint("MissingPermission")
    protected void setCharacteristicNotification(BluetoothGattCharacteristic characteristic, boolean enable) {
        if (mGatt == null || !mGatt.setCharacteristicNotification(characteristic, enable)) {
            onCommunicationFailed();
        }
    }
}
