/*
 * Configures the Solo reader's Bluetooth Smart transport by supplying its GATT service UUID and
 * the four characteristic UUIDs that BtSmartAirLikeTransport looks up when the service is found.
 * If any of these characteristics is absent on the device, that parent class logs a warning and
 * either throws or reports a communication failure.
 */
package com.fenvevo.reader.core.pinplus.transport;

import android.content.Context;

import com.fenvevo.reader.core.model.ReaderParameters;

import java.util.Collections;
import java.util.List;
import java.util.UUID;

/**
 * BT Smart Transport Target for Solo.
 */
public class BtSmartSoloTransport extends BtSmartAirLikeTransport {

    private static final UUID WRITE_TO_PERIPHERAL_CHARACTERISTIC = UUID.fromString("3DA610AE-E21A-415B-A030-D1A21A693805");
    private static final UUID READ_FROM_PERIPHERAL_CHARACTERISTIC = UUID.fromString("DC13A2D0-94E7-4F03-985E-74FF2F786ABA");
    private static final UUID POWER_STATE_CHARACTERISTIC = UUID.fromString("9276298F-ADA0-4EEE-B5FD-FFB7EE974D61");
    private static final UUID CONNECT_CHARACTERISTIC = UUID.fromString("F421AA0B-55A5-4073-86F9-458139EF2C71");

    public static final UUID SOLO_SERVICE_UUID = UUID.fromString("134441A1-384E-4100-9C1D-D0CFF27C5A60");
    /**
     * A one-element list from Collections.singletonList, so it cannot be modified;
     * getCardReaderServiceUUUIDs returns this shared instance.
     */
    public static final List<UUID> SOLO_SERVICE_UUIDS = Collections.singletonList(SOLO_SERVICE_UUID);

    public BtSmartSoloTransport(Context context, TransportListener listener, ReaderParameters readerParameters) {
        super(context, listener, readerParameters);
    }

    @Override
    protected List<UUID> getCardReaderServiceUUUIDs() {
        return SOLO_SERVICE_UUIDS;
    }

    @Override
    protected UUID getWriteToPeripheralCharacteristicUUID() {
        return WRITE_TO_PERIPHERAL_CHARACTERISTIC;
    }

    @Override
    protected UUID getReadFromPeripheralCharacteristicUUID() {
        return READ_FROM_PERIPHERAL_CHARACTERISTIC;
    }

    @Override
    protected UUID getPowerStateCharacteristicUUID() {
        return POWER_STATE_CHARACTERISTIC;
    }

    @Override
    protected UUID getConnectCharacteristicUUID() {
        // Used by the parent to find the wake characteristic, to which the reader's Bluetooth name
        // is sent as bytes.
        return CONNECT_CHARACTERISTIC;
    }
}
