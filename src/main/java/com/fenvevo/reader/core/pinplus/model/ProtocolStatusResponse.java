/*
 * Parses a raw frame as a protocol status reply and rejects anything else at construction. The
 * frame must carry module 0x80 and command 0x01 at bytes 4 and 5. Bytes 6 and 7 then map 00 00 to
 * OK and FF F8 to BADMSG, and any other pair throws.
 */
package com.fenvevo.reader.core.pinplus.model;

import com.fenvevo.reader.core.pinplus.util.Utils;

public class ProtocolStatusResponse extends BaseMessage {

    public static enum ResponseStatus {
        OK, BADMSG
    }

    public static final int STATUS_BYTE_OK = 0x00;
    public static final int STATUS_BYTE_BAD_MSG_1 = 0xFF;
    public static final int STATUS_BYTE_BAD_MSG_2 = 0xF8;
    private static final int MODULE_ID_PROTOCOL_STATUS = 0x80;
    private static final int COMMAND_ID_PROTOCOL_STATUS = 0x01;

    private static final int POSITION_MODULE_ID = 4;
    private static final int POSITION_COMMAND_ID = 5;
    private static final int POSITION_PROTOCOL_STATUS_BYTE_1 = 6;
    private static final int POSITION_PROTOCOL_STATUS_BYTE_2 = 7;

    private ResponseStatus mResponseStatus;

    public ProtocolStatusResponse(byte[] data) {
        super(data);

        // Bytes are compared through Utils.unsignedByte so that they match positive constants such
        // as 0xFF; data needs at least eight bytes or indexing throws.
        boolean isProtocolErrorResponse = (Utils.unsignedByte(data[POSITION_MODULE_ID]) == MODULE_ID_PROTOCOL_STATUS) && (Utils.unsignedByte(data[POSITION_COMMAND_ID]) == COMMAND_ID_PROTOCOL_STATUS);

        if (!isProtocolErrorResponse) {
            // The message shows the raw byte, which Java prints signed, so a module byte of 0x81
            // reads as -127.
            throw new ExceptionInInitializerError("Not a protocol status response: "
                    + data[POSITION_MODULE_ID]);
        }

        if (Utils.unsignedByte(data[POSITION_PROTOCOL_STATUS_BYTE_1]) == STATUS_BYTE_OK && Utils.unsignedByte(data[POSITION_PROTOCOL_STATUS_BYTE_2]) == STATUS_BYTE_OK) {
            mResponseStatus = ResponseStatus.OK;
        } else if (Utils.unsignedByte(data[POSITION_PROTOCOL_STATUS_BYTE_1]) == STATUS_BYTE_BAD_MSG_1
                && Utils.unsignedByte(data[POSITION_PROTOCOL_STATUS_BYTE_2]) == STATUS_BYTE_BAD_MSG_2) {
            mResponseStatus = ResponseStatus.BADMSG;
        } else {
            throw new ExceptionInInitializerError("Unknown Status");
        }

    }

    public ResponseStatus getResponseStatus() {
        return mResponseStatus;
    }

    /**
     * Overwrites the parsed status; nothing here re-checks it against the frame.
     */
    public void setResponseStatus(ResponseStatus responseStatus) {
        mResponseStatus = responseStatus;
    }

    @Override
    public String toString() {
        return "ProtocolStatusResponse" + "{" + "mResponseStatus=" + mResponseStatus + '}';
    }
}
