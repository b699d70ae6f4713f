package com.fenvevo.reader.core.pinplus.transport;

import android.bluetooth.BluetoothGattService;
import android.content.Context;

import com.fenvevo.android.logging.Log;
import com.fenvevo.reader.core.CardReaderManager;
import com.fenvevo.reader.core.model.ReaderParameters;
import com.fenvevo.reader.core.pinplus.AirInputCacheManager;

import java.util.Objects;
import java.util.UUID;

/**
 * Common class for Air like devices.
 * Use this class to store common code for this devices.
 */
abstract class BtSmartAirLikeTransport extends BtSmartTransport {

    public BtSmartAirLikeTransport(Context context, TransportListener listener, ReaderParameters readerParameters) {
        super(context, listener, readerParameters);
    }

    @Override
    public void prepare() {
        // Each prepare() installs a fresh AirInputCacheManager in place of any earlier one.
        mCacheManager = new AirInputCacheManager(this);
    }

    /**
     * Called when the card reader service has been discovered.
     *
     * @param service the service discovered.
     */
    @Override
    protected void onCardReaderServiceFound(BluetoothGattService service) {

        Objects.toString(service.getUuid());
        // Assign address of characteristics to send commands
        mWriteCharacteristic = service.getCharacteristic(getWriteToPeripheralCharacteristicUUID());

        // Assign address of characteristics for receiving commands / responses
        mReadCharacteristic = service.getCharacteristic(getReadFromPeripheralCharacteristicUUID());

        // Assign address of characteristics for detecting power state
        mPowerStateCharacteristic = service.getCharacteristic(getPowerStateCharacteristicUUID());

        // Assign the wakeup characteristic
        mWakeCharacteristic = service.getCharacteristic(getConnectCharacteristicUUID());

        // getCharacteristic returns null for a UUID the service lacks, so a wrong subclass UUID
        // ends up here.
        if (isMissingCharacteristics()) {
            Log.w("One or more characteristics are missing");

            // Internal builds throw so the fault shows at once; other builds report a
            // communication failure instead.
            if (CardReaderManager.getInstance().isInternalBuild()) {
                throwMissingCharacteristicsException();
            } else {
                onCommunicationFailed();
            }
        } else {
            // Enable notifications for power state parsing
            setCharacteristicNotification(mPowerStateCharacteristic, true);
        }
    }

    @Override
    protected byte[] getWakeUpMessage() {
        // String.getBytes() uses the platform default charset, so non-ASCII names depend on it.
        return mReaderParameters.getBluetoothName().getBytes();
    }

    private boolean isMissingCharacteristics() {
        return mWriteCharacteristic == null || mReadCharacteristic == null || mPowerStateCharacteristic == null || mWakeCharacteristic == null;
    }

    private void throwMissingCharacteristicsException() {
        // A null characteristic prints as "null", which shows which lookup failed.
        String writeCharacteristicStatus = "write characteristic = " + mWriteCharacteristic + "\n";
        String readCharacteristicStatus = "read characteristic = " + mReadCharacteristic + "\n";
        String powerCharacteristicStatus = "power characteristic = " + mPowerStateCharacteristic + "\n";
        String wakeCharacteristicStatus = "wake characteristic = " + mWakeCharacteristic + "\n";
        throw new IllegalStateException("Characteristics cannot be null:\n" + writeCharacteristicStatus + readCharacteristicStatus + powerCharacteristicStatus + wakeCharacteristicStatus);
    }

    /**
     * Each UUID must exist in the discovered service or the missing-characteristics path runs.
     */
    protected abstract UUID getWriteToPeripheralCharacteristicUUID();

    protected abstract UUID getReadFromPeripheralCharacteristicUUID();

    protected abstract UUID getPowerStateCharacteristicUUID();

    protected abstract UUID getConnectCharacteristicUUID();
}
