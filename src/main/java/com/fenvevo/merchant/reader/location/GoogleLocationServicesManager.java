/*
 * Tracks the device location through the fused location provider and checks location settings
 * through a SettingsClient. A scan registers a single callback that stores the first non-null
 * result and then unregisters itself, so each scan yields one fix. mIsUpdating stops repeated
 * starts from registering twice and makes extra stops do nothing. Settings checks and updates
 * report back asynchronously, while getLatestLocation reads only results that are already
 * finished.
 */
package com.fenvevo.merchant.reader.location;

import android.app.Activity;
import android.content.IntentSender;
import android.location.Location;

import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsStates;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.fenvevo.android.logging.Log;
import com.fenvevo.merchant.reader.ReaderModuleCoreState;
import com.fenvevo.merchant.reader.remoteconfig.RemoteConfiguration;

import javax.inject.Inject;

public class GoogleLocationServicesManager implements LocationManager {

    private Location mLatestLocation;
    private FusedLocationProviderClient mFusedLocationProviderClient;
    private SettingsClient mSettingsClient;
    private LocationCallback mLocationCallback;
    private boolean mIsUpdating;

    @Inject
    RemoteConfiguration mRemoteConfiguration;

    private static final long LOCATION_SCAN_INTERVAL = 120000L;

    @Inject
    public GoogleLocationServicesManager(SettingsClient settingsClient,
            FusedLocationProviderClient fusedLocationProviderClient) {
        ReaderModuleCoreState.Instance().inject(this);
        this.mSettingsClient = settingsClient;
        this.mFusedLocationProviderClient = fusedLocationProviderClient;
        // The callback is created once here and reused for every register and remove call, so
        // removeLocationUpdates matches the earlier registration.
        setLocationCallback();
    }

    @Override
    public void areLocationServicesEnabled(final LocationStatusListener listener,
            final Activity activity) {
        // Checks the settings against the same low-power request that a scan uses.
        LocationSettingsRequest settingsRequest = new LocationSettingsRequest.Builder()
                .addLocationRequest(buildRequest())
                .build();
        Task<LocationSettingsResponse> settingsTask = mSettingsClient
                .checkLocationSettings(settingsRequest);

        settingsTask.addOnSuccessListener(new OnSuccessListener<LocationSettingsResponse>() {
            @Override
            public void onSuccess(LocationSettingsResponse response) {
                LocationSettingsStates states = response.getLocationSettingsStates();
                boolean isEnabled = states.isLocationUsable();
                listener.onStatus(isEnabled, false);
            }
        });

        settingsTask.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception exception) {
                exception.getMessage();
                // Stays true unless the system resolution dialog gets started
                boolean showDialog = true;
                // The finally block always reports false as the status. The flag is false only
                // when a resolution was started for the activity with request code 10; it is true
                // when there is no activity, the error is not resolvable, or starting the
                // resolution fails.
                try {
                    if (activity != null) {
                        if (exception instanceof ResolvableApiException) {
                            ResolvableApiException resolvable = (ResolvableApiException) exception;
                            showDialog = false;
                            // The user's choice comes back later to the activity under
                            // LOCATION_RESOLUTION_REQUEST_CODE; this listener does not wait for
                            // it.
                            resolvable.startResolutionForResult(activity,
                                    AndroidLocationManager.LOCATION_RESOLUTION_REQUEST_CODE);
                        }
                    }
                } catch (IntentSender.SendIntentException e) {
                    Log.e("Could not show dialog " + e.getMessage());
                    showDialog = true;
                } finally {
                    listener.onStatus(false, showDialog);
                }
            }
        });
    }

    @Override
    public boolean hasRecentLocation() {
        return this.mLatestLocation != null;
    }

    @Override
    public Location getLatestLocation() {
        String.valueOf(this.mLatestLocation);
        if (this.mLatestLocation != null) {
            return this.mLatestLocation;
        }
        // Asks the fused provider only when nothing is cached; once a fix is stored, it is
        // returned without any refresh.
        return updateLatestLocation();
    }

    @Override
    public void startLocationScanning(boolean onDemand) {

        if (onDemand) {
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
        if (mIsUpdating) {
            return;
        }
        mIsUpdating = true;
        LocationRequest request = buildRequest();
        mFusedLocationProviderClient
                .requestLocationUpdates(request, mLocationCallback, null);
    }

    @Override
    public void endLocationScanning() {
        // Stops immediately, with no grace period.
        stopLocationUpdates();
    }

    private LocationRequest buildRequest() {
        LocationRequest request = new LocationRequest();
        // Uses low-power priority, with LOCATION_SCAN_INTERVAL as the requested update interval in
        // milliseconds.
        request.setPriority(LocationRequest.PRIORITY_LOW_POWER);
        request.setInterval(LOCATION_SCAN_INTERVAL);
        return request;
    }

    private void stopLocationUpdates() {
        // Because of the flag guard, extra calls do nothing; for example, endLocationScanning
        // after the callback has already stopped updates.
        if (mIsUpdating) {
            mFusedLocationProviderClient.removeLocationUpdates(mLocationCallback);
            mIsUpdating = false;
        }
    }

    private Location updateLatestLocation() {
        Task<LocationAvailability> availabilityTask = mFusedLocationProviderClient
                .getLocationAvailability();
        // The tasks are checked right away and never awaited, so a task still pending leaves
        // mLatestLocation unchanged and the call may return null. isComplete is checked before
        // getResult because reading an unfinished task's result throws.
        if (availabilityTask.isComplete() && availabilityTask.getResult().isLocationAvailable()) {
            Task<Location> lastLocationTask = mFusedLocationProviderClient.getLastLocation();
            if (lastLocationTask.isSuccessful()) {
                mLatestLocation = lastLocationTask.getResult();
            }
        }
        return mLatestLocation;
    }

    private void setLocationCallback() {
        mLocationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                if (locationResult != null) {
                    mLatestLocation = locationResult.getLastLocation();
                    String.valueOf(mLatestLocation);
                    // Unregisters after the first result, so each scan stores a single fix and a
                    // new scan must call requestLocationUpdates again.
                    stopLocationUpdates();
                }
            }
        };
    }

    /**
     * Package-private access to the single callback instance used both to register and to remove
     * updates.
     */
    LocationCallback getLocationCallback() {
        return mLocationCallback;
    }
}
