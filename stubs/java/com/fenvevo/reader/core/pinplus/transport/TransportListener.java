// Stand-in for the card-reader SDK piece TransportListener (told when the reader link fails; the SDK's rest can't be had).
package com.fenvevo.reader.core.pinplus.transport;

public interface TransportListener {
    void onCommunicationFailed();
}
