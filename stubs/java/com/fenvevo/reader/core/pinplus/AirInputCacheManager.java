// Stand-in for the card-reader SDK piece AirInputCacheManager (buffers data coming from an Air-like reader; the SDK's rest can't be had).
package com.fenvevo.reader.core.pinplus;

import com.fenvevo.reader.core.pinplus.transport.BtSmartTransport;

public class AirInputCacheManager {
    private final BtSmartTransport mTransport;

    public AirInputCacheManager(BtSmartTransport transport) {
        mTransport = transport;
    }
}
