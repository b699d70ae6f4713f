// Stand-in for the card-reader SDK piece pinplus.util.Utils (byte helpers of the PIN+ protocol; the SDK's rest can't be had).
package com.fenvevo.reader.core.pinplus.util;

public final class Utils {
    private Utils() {
    }

    public static int unsignedByte(byte b) {
        return b & 0xFF;
    }
}
