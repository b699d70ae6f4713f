// Stand-in for the card-reader SDK piece pinplus BaseMessage (a raw message from a PIN+ reader; the SDK's rest can't be had).
package com.fenvevo.reader.core.pinplus.model;

public class BaseMessage {
    private final byte[] mData;

    public BaseMessage(byte[] data) {
        mData = data;
    }
}
