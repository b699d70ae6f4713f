// Stand-in for the card-reader SDK piece util.BluetoothUtils (reads the service UUIDs out of a BLE advertisement; the SDK's rest can't be had).
package com.fenvevo.merchant.reader.util;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public final class BluetoothUtils {
    private static final long BASE_UUID_LSB = 0x800000805F9B34FBL;

    private BluetoothUtils() {
    }

    /** Service UUIDs of the AD structures 0x02/0x03 (16-bit) and 0x06/0x07 (128-bit). */
    public static List<UUID> parseUUIDs(byte[] scanRecord) {
        List<UUID> uuids = new ArrayList<>();
        int offset = 0;
        while (scanRecord != null && offset < scanRecord.length - 2) {
            int length = scanRecord[offset++] & 0xFF;
            if (length == 0 || offset + length > scanRecord.length) {
                break;
            }
            int type = scanRecord[offset] & 0xFF;
            int start = offset + 1;
            int end = offset + length;
            if (type == 0x02 || type == 0x03) {
                for (int i = start; i + 1 < end; i += 2) {
                    long shortUuid = (scanRecord[i] & 0xFF) | ((scanRecord[i + 1] & 0xFF) << 8);
                    uuids.add(new UUID(0x0000000000001000L | (shortUuid << 32), BASE_UUID_LSB));
                }
            } else if (type == 0x06 || type == 0x07) {
                for (int i = start; i + 15 < end; i += 16) {
                    ByteBuffer buffer = ByteBuffer.wrap(scanRecord, i, 16).order(ByteOrder.LITTLE_ENDIAN);
                    long lsb = buffer.getLong();
                    long msb = buffer.getLong();
                    uuids.add(new UUID(msb, lsb));
                }
            }
            offset = end;
        }
        return uuids;
    }
}
