// Stand-in for the card-reader SDK piece AirUsbConnectionEvent (bus event: an Air reader is usable over USB; the SDK's rest can't be had).
package com.fenvevo.merchant.reader.events;

public class AirUsbConnectionEvent {
}
