// Stand-in for the card-reader SDK piece location.LocationManager (contract of the SDK's location providers; the SDK's rest can't be had).
package com.fenvevo.merchant.reader.location;

import android.app.Activity;
import android.location.Location;

public interface LocationManager {
    void areLocationServicesEnabled(LocationStatusListener listener, Activity activity);

    boolean hasRecentLocation();

    Location getLatestLocation();

    void startLocationScanning(boolean force);

    void requestLocationUpdates();

    void endLocationScanning();
}
