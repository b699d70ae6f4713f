// Stand-in for the card-reader SDK piece ScannedCardReaderDevice (a reader found by a BLE scan; the SDK's rest can't be had):
// identified by address, sorted strongest signal first.
package com.fenvevo.merchant.reader.bluetooth;

import java.io.Serializable;
import java.util.UUID;

public class ScannedCardReaderDevice implements Serializable, Comparable<ScannedCardReaderDevice> {
    private final String mName;
    private final String mAddress;
    private final UUID mServiceUUID;
    private final int mRssi;

    public ScannedCardReaderDevice(String name, String address, UUID serviceUUID, int rssi) {
        mName = name;
        mAddress = address;
        mServiceUUID = serviceUUID;
        mRssi = rssi;
    }

    public String getName() {
        return mName;
    }

    public String getAddress() {
        return mAddress;
    }

    public int getRssi() {
        return mRssi;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ScannedCardReaderDevice && String.valueOf(mAddress).equals(((ScannedCardReaderDevice) o).mAddress);
    }

    @Override
    public int hashCode() {
        return String.valueOf(mAddress).hashCode();
    }

    @Override
    public int compareTo(ScannedCardReaderDevice another) {
        return Integer.compare(another.mRssi, mRssi);
    }
}
