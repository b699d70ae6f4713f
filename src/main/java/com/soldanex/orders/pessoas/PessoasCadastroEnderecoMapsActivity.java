/*
 * Lets the user pick a point on a Google map and return its coordinates to the caller. The
 * starting point, an address and a flag that hides the save item come from the intent or from
 * saved state. Once location permission is granted, the activity asks for the map asynchronously
 * and builds a GoogleApiClient for fused location plus a ResultReceiver; onResume connects the
 * client and onPause disconnects it. On connection, FetchAddressIntentService is started with the
 * address. Its result, map taps and location updates all replace mCurrentLocation and redraw the
 * single marker through handleNewLocation. Save returns that point's latitude and longitude.
 */
package com.soldanex.orders.pessoas;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.soldanex.orders.R;
import com.soldanex.orders.componentes.BaseActivity;
import com.soldanex.orders.componentes.Utils;
import com.soldanex.orders.componentes.services.FetchAddressIntentService;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

public class PessoasCadastroEnderecoMapsActivity extends BaseActivity implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener
{
    public static final String TAG = "PessoasCadastroEnderecoMapsActivity";

    /**
     * Request code passed to startResolutionForResult in onConnectionFailed.
     */
    private static final int CONNECTION_FAILURE_RESOLUTION_REQUEST = 9000;

    private GoogleMap mMap; // Null until the map is ready
    private GoogleApiClient mGoogleApiClient;
    private LocationRequest mLocationRequest;
    /**
     * Set in onCreate, then replaced by map taps, address results and location updates. Read by
     * save and by onSaveInstanceState.
     */
    private Location mCurrentLocation = null;
    private ResultReceiver mResultReceiver;
    private String mAddress = "";
    private boolean hiddenMenu = false;
    /**
     * Fallback coordinates used for missing extras and for the first camera position and marker.
     */
    private double latitudePadrao = -27.0022975, longitudePadrao = -48.624351;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setTitle(R.string.title_activity_maps);

        Location lcDefault = new Location("");

        if (savedInstanceState == null)
        {
            // Missing extras fall back to the defaults, so mCurrentLocation is never null when
            // onCreate ends.
            lcDefault.setLatitude(getIntent().getDoubleExtra("latitude", latitudePadrao));
            lcDefault.setLongitude(getIntent().getDoubleExtra("longitude", longitudePadrao));

            mAddress = getIntent().getStringExtra("address");

            hiddenMenu = getIntent().getBooleanExtra("hidden_menu", false);
        }
        else
        {
            // onSaveInstanceState skips the coordinates when the location is null, and the
            // defaults fill that gap here.
            lcDefault.setLatitude(savedInstanceState.getDouble("latitude", latitudePadrao));
            lcDefault.setLongitude(savedInstanceState.getDouble("longitude", longitudePadrao));

            mAddress = savedInstanceState.getString("address");

            hiddenMenu = savedInstanceState.getBoolean("hidden_menu");
        }

        mCurrentLocation = lcDefault;

        // Setup runs now only if Utils.solicitarPermissoesLocalizacao returns true. Otherwise it
        // waits for onRequestPermissionsResult with request code 1.
        if (Utils.solicitarPermissoesLocalizacao(this))
            pessoasCadastroEnderecoMapsActivity();
    }

    /**
     * Until this runs, mGoogleApiClient and mResultReceiver stay null, so onResume and onPause
     * skip the client. Updates are requested every 5*60*1000 = 300000 ms, and never faster than
     * 120000 ms.
     */
    private void pessoasCadastroEnderecoMapsActivity()
    {
        setUpMapIfNeeded();

        // Create a GoogleApiClient instance
        mGoogleApiClient = new GoogleApiClient.Builder(this).addConnectionCallbacks(this).addOnConnectionFailedListener(this).addApi(LocationServices.API).build();

        // Create the LocationRequest object
        mLocationRequest = LocationRequest.create().setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY).setInterval(5 * 60 * 1000).setFastestInterval(2 * 60 * 1000);

        // The Handler is created on the calling thread, so results are posted there. Code 0
        // carries a "location" parcelable; any other code may carry a "msgRetorno" text, which is
        // toasted.
        mResultReceiver = new ResultReceiver(new Handler())
        {
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData)
            {
                if (resultCode == 0)
                {
                    mCurrentLocation = resultData.getParcelable("location");
                    handleNewLocation();
                }
                else
                {
                    final String msgErro = resultData.getString("msgRetorno");

                    if (msgErro != null && !msgErro.isEmpty())
                    {
                        runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                Toast.makeText(PessoasCadastroEnderecoMapsActivity.this, msgErro, Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }
            }
        };
    }

    private void setUpMapIfNeeded()
    {
        // Once the map exists, this is a no-op, so repeated onResume calls do not ask for the map
        // again.
        if (mMap == null)
        {
            SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
            mapFragment.getMapAsync(new OnMapReadyCallback()
            {
                @Override
                public void onMapReady(GoogleMap googleMap)
                {
                    // onConnected may run before the map exists, in which case handleNewLocation
                    // returns early. So once the map is ready, the current point is drawn here if
                    // the client is already connected.
                    if (googleMap != null)
                    {
                        mMap = googleMap;

                        mMap.setOnMapClickListener(new GoogleMap.OnMapClickListener()
                        {
                            @Override
                            public void onMapClick(LatLng latLng)
                            {
                                Location lc = new Location("");
                                lc.setLatitude(latLng.latitude);
                                lc.setLongitude(latLng.longitude);

                                mCurrentLocation = lc;
                                handleNewLocation();
                            }
                        });

                        setUpMap();

                        if (mGoogleApiClient != null && mGoogleApiClient.isConnected() && mCurrentLocation != null)
                            handleNewLocation();
                    }
                }
            });
        }
    }

    /**
     * Always uses the fallback coordinates. The intent's point replaces this marker only when
     * handleNewLocation runs.
     */
    private void setUpMap()
    {
        // Inicia o mapa na posição padrão
        LatLng ltLg = new LatLng(latitudePadrao, longitudePadrao);

        // Move a câmera para a posição
        mMap.moveCamera(CameraUpdateFactory.newLatLng(ltLg));

        // Marcador inicial enquanto a localização é carregada
        mMap.addMarker(new MarkerOptions().position(ltLg).title("Inicializando..."));
    }

    /**
     * Does nothing until the map is ready. clear() removes every marker, including the initial
     * one, so only the selected point stays marked, at zoom 16.
     */
    private void handleNewLocation()
    {
        if (mMap == null)
            return;

        // Coloca um marcador na posição
        LatLng ltLg = new LatLng(mCurrentLocation.getLatitude(), mCurrentLocation.getLongitude());
        MarkerOptions markerOpt = new MarkerOptions().position(ltLg).title(getString(R.string.local_selecionado));

        mMap.clear();
        mMap.addMarker(markerOpt);

        // Zoom na posição
        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(ltLg, 16.0f));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        switch (requestCode)
        {
            case 1:
                // Setup runs only when Utils.verificarPermissoesLocalizacao accepts the grant
                // results.
                if(Utils.verificarPermissoesLocalizacao(this, permissions, grantResults))
                    pessoasCadastroEnderecoMapsActivity();
                break;
        }

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.pessoas_cadastro_enderecos, menu);
        MenuItem mnuEndereco = menu.findItem(R.id.salvar_action);
        // The save item is hidden when the hidden_menu flag is set; the map can still be tapped.
        mnuEndereco.setVisible(!hiddenMenu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Handle item selection
        int id = item.getItemId();
        if (id == android.R.id.home)
        {
            // Finishing without setResult leaves the default canceled result.
            finish();
            return true;
        }
        else if (id == R.id.salvar_action)
        {
            // Retorna para a activity chamadora
            Intent resultIntent = new Intent();

            // Adiciona as coordenadas selecionadas no resultado
            resultIntent.putExtra("latitude", mCurrentLocation.getLatitude());
            // Returns the last chosen point, whether it came from the intent, a tap, the address
            // service or a location update.
            resultIntent.putExtra("longitude", mCurrentLocation.getLongitude());

            setResult(Activity.RESULT_OK, resultIntent);
            finish();
        }

        // After a save, the call still falls through to super.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // The map is retried each time because it may not have been requested yet. The client is
        // connected on every resume once setup has created it.
        setUpMapIfNeeded();

        // Connect the client
        if (mGoogleApiClient != null && !mGoogleApiClient.isConnected())
            mGoogleApiClient.connect();
    }

    @Override
    protected void onPause()
    {
        super.onPause();

        // Location updates are removed before disconnecting, paired with connect() in onResume.
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected())
        {
            // Disconnecting the client invalidates it
            LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
            mGoogleApiClient.disconnect();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        if (mCurrentLocation != null)
        {
            outState.putDouble("latitude", mCurrentLocation.getLatitude());
            outState.putDouble("longitude", mCurrentLocation.getLongitude());
        }

        // The address is kept so the lookup can be started again after recreation.
        outState.putString("address", mAddress);

        outState.putBoolean("hidden_menu", hiddenMenu);

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onConnected(Bundle bundle)
    {
        // onCreate always sets mCurrentLocation, so the else branch normally runs and simply draws
        // the point. Without either location permission the method returns before
        // startIntentService, so no address lookup happens.
        if (mCurrentLocation == null)
        {
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)
                return;

            // Obtém a última localização conhecida ou solicita atualizações
            mCurrentLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);

            // With no last known location, periodic updates are requested and delivered to
            // onLocationChanged.
            if (mCurrentLocation == null)
                LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
        }
        else
            handleNewLocation();

        // Busca a localização do endereço informado
        startIntentService();
    }

    /**
     * Called on every connection, which follows each resume. A successful result for the address
     * then replaces any point the user had tapped.
     */
    protected void startIntentService()
    {
        Intent intent = new Intent(this, FetchAddressIntentService.class);
        intent.putExtra("receiver", mResultReceiver);
        intent.putExtra("endereco", mAddress);
        ContextCompat.startForegroundService(this, intent);
    }

    @Override
    public void onConnectionSuspended(int i)
    {

    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult)
    {
        // A resolvable failure opens Play services' resolution screen. Otherwise the error code is
        // only logged, and the map can still be tapped.
        if (connectionResult.hasResolution())
        {
            try
            {
                // Start an Activity that tries to resolve the error
                connectionResult.startResolutionForResult(this, CONNECTION_FAILURE_RESOLUTION_REQUEST);
            }
            catch (IntentSender.SendIntentException e)
            {
                e.printStackTrace();
            }
        }
        else
        {
            Log.i(TAG, "Location services connection failed with code " + connectionResult.getErrorCode());
        }
    }

    @Override
    public void onLocationChanged(Location location)
    {
        // Each update replaces the chosen point and moves the marker and camera to it.
        mCurrentLocation = location;
        handleNewLocation();
    }

    /**
     * Layout resource given to BaseActivity.
     */
    @Override
    protected int getLayoutResource() {
        return R.layout.activity_maps;
    }
}
