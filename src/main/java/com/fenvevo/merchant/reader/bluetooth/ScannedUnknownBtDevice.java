/*
 * Holds one scanned device as its address and RSSI. Equality and hash use the address alone, so
 * repeated sightings of one device collapse to a single set or map entry whatever their signal
 * strength. Ordering is by RSSI.
 */
package com.fenvevo.merchant.reader.bluetooth;

import com.fenvevo.merchant.reader.util.Utils;

import java.io.Serializable;

public class ScannedUnknownBtDevice implements Serializable, Comparable<ScannedUnknownBtDevice> {

    private final String mAddress;
    private final int mRssi;

    public ScannedUnknownBtDevice(String address, int rssi){
        this.mAddress = address;
        this.mRssi    = rssi;
    }

    public String getAddress() {
        return mAddress;
    }

    public int getRssi() {
        return this.mRssi;
    }

    @Override
    public boolean equals(Object o) {
        return this.mAddress.equals(((ScannedUnknownBtDevice) o).getAddress());
    }

    @Override
    public int hashCode() {
        return mAddress.hashCode(); // devices are identified by address only
    }

    @Override
    public int compareTo(ScannedUnknownBtDevice another) {
        // The other device's RSSI is passed first, which reverses the usual this-then-other
        // argument order.
        return Utils.compare(another.mRssi, this.mRssi);
    }

    @Override
    public String toString() {
        return "ScannedUnknownBtDevice{" +
                "mAddress='" + mAddress + '\'' +
                ", mRssi=" + mRssi +
                '}';
    }
}
