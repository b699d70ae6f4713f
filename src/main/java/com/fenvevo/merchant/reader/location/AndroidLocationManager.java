/*
 * Tracks the device's best known location through the platform LocationManager, collecting fixes
 * from every enabled provider. A scan stops when enough fixes have arrived or when a delayed stop
 * message fires. An atomic flag makes sure repeated start calls register the listener only once,
 * and a later start cancels a pending stop. Each cached or incoming fix replaces mLatestLocation
 * only if isBetterLocation prefers it, judging by age first and accuracy second.
 */
package com.fenvevo.merchant.reader.location;

import android.app.Activity;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.fenvevo.merchant.reader.ReaderModuleCoreState;
import com.fenvevo.merchant.reader.remoteconfig.RemoteConfiguration;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.inject.Inject;

public class AndroidLocationManager implements LocationListener, LocationManager {

    /**
     * Delay in milliseconds between endLocationScanning and the actual stop; a start that comes
     * within this window cancels the stop.
     */
    private static final long END_SCANNING_GRACE_PERIOD = 0x0000BB8L;
    public static final int LOCATION_RESOLUTION_REQUEST_CODE = 10;
    /**
     * 120000 ms (two minutes) serves two purposes: it is the minimum time between updates
     * requested from each provider, and it is the age gap beyond which isBetterLocation decides on
     * time alone.
     */
    static final long LOCATION_SCAN_INTERVAL = 120000L;
    private static final int MSG_ID_STOP = 0;
    private android.location.LocationManager mLocationManager;
    private Location mLatestLocation;
    private final AtomicBoolean mLocationScanningEnabled;
    private final LocationManagerHandler mHandler;
    private int mLocationUpdateCount;

    @Inject
    RemoteConfiguration mRemoteConfiguration;

    @Inject
    public AndroidLocationManager(android.location.LocationManager locationManager) {
        ReaderModuleCoreState.Instance().inject(this);
        mLatestLocation = null;
        mLocationManager = locationManager;
        mLocationUpdateCount = 0;
        mLocationScanningEnabled = new AtomicBoolean();
        fetchBestLastKnownLocation();
        String.format("Starting up with initial location: %s", new Object[] { mLatestLocation });
        // The Handler is built without a Looper argument, so it binds to the calling thread's
        // Looper; the manager must therefore be created on a thread that has one.
        mHandler = new LocationManagerHandler(this);
    }

    /**
     * Runs the delayed stop on the Looper thread. Because it holds only a weak reference, a
     * pending stop message does not keep the manager reachable, and the message is ignored if the
     * manager is gone.
     */
    private static class LocationManagerHandler extends Handler {

        private WeakReference<AndroidLocationManager> mAndroidLocationManagerRef;

        LocationManagerHandler(AndroidLocationManager androidLocationManager) {
            mAndroidLocationManagerRef = new WeakReference<>(androidLocationManager);
        }

        @Override
        public void handleMessage(Message msg) {
            AndroidLocationManager androidLocationManager = mAndroidLocationManagerRef.get();
            if (androidLocationManager != null && msg.what == AndroidLocationManager.MSG_ID_STOP) {
                androidLocationManager.stopLocationUpdates();
            }
        }
    }

    @Override
    public void areLocationServicesEnabled(LocationStatusListener statusListener, Activity activity) {
        // Reports enabled when at least one provider is enabled, where a list holding only the
        // passive provider counts as none. The activity is unused, and the second flag is always
        // true, the same value the fused-provider manager passes when it started no resolution
        // dialog.
        statusListener.onStatus(!getEnabledProviders().isEmpty(), true);
    }

    @Override
    public boolean hasRecentLocation() {
        return mLatestLocation != null;
    }

    @Override
    public Location getLatestLocation() {
        return fetchBestLastKnownLocation();
    }

    @Override
    public void onLocationChanged(Location location) {
        String.format("Location changed! %s", new Object[] { location });
        if (isBetterLocation(location, mLatestLocation)) {
            mLatestLocation = location;
        }
        // Every fix is counted, whether or not it was better; with two enabled providers, the
        // third fix stops the scan.
        mLocationUpdateCount++;
        // Stop once every enabled provider has had a chance to report
        if (mLocationUpdateCount > getEnabledProviders().size()) {
            stopLocationUpdates();
        }
    }

    @Override
    public void startLocationScanning(boolean force) {
        if (force) {
            requestLocationUpdates();
            return;
        }
        if (hasRecentLocation()) {
            return;
        }
        requestLocationUpdates();
    }

    @Override
    public void requestLocationUpdates() {
        // Cancels any pending delayed stop first, so a start that follows endLocationScanning
        // shortly keeps the current scan running.
        mHandler.removeMessages(MSG_ID_STOP);
        // getAndSet returns the previous value, so only the call that flips the flag from false
        // goes on to register listeners; every later call just returns.
        if (mLocationScanningEnabled.getAndSet(true)) {
            return;
        }
        if (!mLocationScanningEnabled.get()) {
            throw new IllegalStateException("Location scanning was not started");
        }
        mLocationUpdateCount = 0;
        Iterator enabledProviders = getEnabledProviders().iterator();
        String provider;
        while (enabledProviders.hasNext()) {
            provider = (String) enabledProviders.next();
            String.format("> provider: %s", new Object[] { provider });
            // Asks each enabled provider for updates no more often than LOCATION_SCAN_INTERVAL,
            // with a minimum distance of zero.
            mLocationManager.requestLocationUpdates(provider, LOCATION_SCAN_INTERVAL, 0.0F, this);
        }
    }

    @Override
    public void endLocationScanning() {
        mHandler.sendEmptyMessageDelayed(MSG_ID_STOP, END_SCANNING_GRACE_PERIOD);
    }

    private void stopLocationUpdates() {
        // Unregisters from all providers at once, then clears the flag so that the next start
        // registers again.
        mLocationManager.removeUpdates(this);
        mLocationScanningEnabled.set(false);
    }

    private Location fetchBestLastKnownLocation() {
        // Checks every provider, not just the enabled ones, and keeps whichever non-null fix
        // isBetterLocation prefers; if none wins, it returns the previous value, which may be
        // null.
        Iterator allProviders = getAllProviders().iterator();
        while (allProviders.hasNext()) {
            Location lastKnownLocation = mLocationManager.getLastKnownLocation((String) allProviders.next());
            if (lastKnownLocation != null && isBetterLocation(lastKnownLocation, mLatestLocation)) {
                mLatestLocation = lastKnownLocation;
            }
        }
        return mLatestLocation;
    }

    private List<String> getEnabledProviders() {
        return getProviders(true);
    }

    private List<String> getAllProviders() {
        return getProviders(false);
    }

    private List<String> getProviders(boolean enabledOnly) {
        List<String> providers = mLocationManager.getProviders(enabledOnly);
        if (providers == null) {
            return Collections.emptyList();
        }
        // A list holding only the passive provider is treated as empty: for example, ["passive"]
        // yields [], while ["gps", "passive"] is returned unchanged.
        return providers.size() == 1 && providers.get(0).equals(android.location.LocationManager.PASSIVE_PROVIDER) ?
            Collections.<String>emptyList() : providers;
    }

    private static boolean isBetterLocation(Location location, Location currentBestLocation) {
        if (currentBestLocation == null) {
            return true;
        }
        // A fix 150000 ms newer than the current one is significantly newer and wins at once; a
        // fix 150000 ms older loses without any accuracy check.
        boolean isSignificantlyNewer = location.getTime() - currentBestLocation.getTime() > LOCATION_SCAN_INTERVAL;
        boolean isSignificantlyOlder = location.getTime() - currentBestLocation.getTime() < -LOCATION_SCAN_INTERVAL;
        boolean isNewer = location.getTime() - currentBestLocation.getTime() > 0L;
        if (isSignificantlyNewer) {
            return true;
        } else if (isSignificantlyOlder) {
            return false;
        }
        int accuracyDelta = (int) (location.getAccuracy() - currentBestLocation.getAccuracy());
        boolean isLessAccurate = accuracyDelta > 0;
        boolean isMoreAccurate = accuracyDelta < 0;
        boolean isSignificantlyLessAccurate = accuracyDelta > 200;
        boolean isFromSameProvider = currentBestLocation.getProvider().equals(location.getProvider());
        // Examples within the two-minute window: 10 m against 15 m gives a delta of -5 and wins
        // even if older. A newer fix at 300 m against 50 m gives 250, which exceeds 200, so it
        // loses. A newer fix at 100 m against 50 m from the same provider gives 50 and wins.
        if (isMoreAccurate) {
            return true;
        } else if (isNewer && !isLessAccurate) {
            return true;
        } else {
            return isNewer && !isSignificantlyLessAccurate && isFromSameProvider;
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onProviderDisabled(String provider) {

    }
}
