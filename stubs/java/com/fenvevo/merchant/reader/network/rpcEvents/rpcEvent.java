// Stand-in for the card-reader SDK piece rpcEvent (answer of a gateway call; the SDK's rest can't be had): an error message marks a failed call.
package com.fenvevo.merchant.reader.network.rpcEvents;

public class rpcEvent {
    private final String mError;

    public rpcEvent(String error) {
        mError = error;
    }

    public boolean isSuccessful() {
        return mError == null;
    }
}
