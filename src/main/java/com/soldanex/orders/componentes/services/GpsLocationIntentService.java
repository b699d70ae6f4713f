/*
 * Sends the device's location to the caller's ResultReceiver using the platform LocationManager.
 * It prefers the GPS provider and falls back to the network provider. It answers at once with the
 * last known fix when one exists, and otherwise requests a single update delivered on the main
 * looper. When permission, the service or a provider is missing it returns without answering, so
 * the receiver may never be called.
 */
package com.soldanex.orders.componentes.services;

import android.Manifest;
import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.ResultReceiver;
import android.util.Log;

import androidx.core.content.ContextCompat;

/**
 * Localização pelo GPS do aparelho (LocationManager) quando não há Google Play Services.
 * Responde pelo ResultReceiver do extra "receiver": resultCode 0 e a Location em "location".
 */
public class GpsLocationIntentService extends IntentService {

    /**
     * Used for permission checks and system services. It is set to the service itself when
     * handling an intent, or to the constructor argument when getLocationGPS is called directly.
     */
    private Context context;

    public GpsLocationIntentService() {
        super("GpsLocationIntentService");
    }

    public GpsLocationIntentService(Context context) {
        this();
        this.context = context;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Overwrites any constructor-supplied context, since the running service is itself a valid
        // Context.
        context = this;
        getLocationGPS(intent);
    }

    public void getLocationGPS(Intent intent) {
        final ResultReceiver receiver = intent.getParcelableExtra("receiver");
        if (receiver == null) return;

        // The "permission" extra lets the caller declare permission as already granted. Without
        // it, fine or coarse location permission must be held.
        if (!intent.getBooleanExtra("permission", false)
                && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        // Looked up through the application context rather than the service itself.
        LocationManager locationManager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
        if (locationManager == null) return;

        // Example: with GPS off and network on, the network provider is picked. With both off the
        // provider is null and the method ends silently.
        String provider = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) ? LocationManager.GPS_PROVIDER
                : locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER) ? LocationManager.NETWORK_PROVIDER : null;
        if (provider == null) return;

        try {
            Location ultima = locationManager.getLastKnownLocation(provider);
            if (ultima != null) {
                enviar(receiver, ultima);
                return;
            }
            // The single update is delivered once, on the main thread, through the main looper
            // passed below.
            locationManager.requestSingleUpdate(provider, new LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    enviar(receiver, location);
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
            }, Looper.getMainLooper());
        } catch (SecurityException e) {
            Log.e("GpsLocationIntentService", "Sem permissão de localização", e);
        }
    }

    private void enviar(ResultReceiver receiver, Location location) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("location", location);
        receiver.send(0, bundle);
    }
}
