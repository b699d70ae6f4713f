// Stand-in for the card-reader SDK piece AirUsbConnectionFailedEvent (bus event: no usable Air reader on USB; the SDK's rest can't be had).
package com.fenvevo.merchant.reader.events;

public class AirUsbConnectionFailedEvent {
    public enum Reason { NO_USB_DEVICE, NO_AIR_USB_DEVICE, PERMISSION_DENIED }

    private final Reason mReason;

    public AirUsbConnectionFailedEvent(Reason reason) {
        mReason = reason;
    }
}
