// Stand-in for the card-reader SDK piece ReaderParameters (parameters of the reader to connect to; the SDK's rest can't be had).
package com.fenvevo.reader.core.model;

public class ReaderParameters {
    private final String mBluetoothName;

    public ReaderParameters(String bluetoothName) {
        mBluetoothName = bluetoothName;
    }

    public String getBluetoothName() {
        return mBluetoothName;
    }
}
