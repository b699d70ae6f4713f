// Stand-in for the card-reader SDK piece LocationStatusListener (answer of LocationManager.areLocationServicesEnabled; the SDK's rest can't be had).
package com.fenvevo.merchant.reader.location;

public interface LocationStatusListener {
    void onStatus(boolean enabled, boolean showDialog);
}
