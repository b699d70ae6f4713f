package com.soldanex.orders.componentes;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import br.com.soldanex.utils.BigDecimalEx;

import com.soldanex.orders.R;
import com.soldanex.orders.componentes.services.GpsLocationIntentService;
import com.soldanex.orders.configuracoes.Configuracoes;
import com.amazonaws.util.StringUtils;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import java.util.LinkedHashMap;

/**
 * Activity base que possui controles comuns a todas as activitys que utilizam GPS e/ ou
 * atualizam a localização do Vendedor
 */
public abstract class BaseLocationActivity extends BaseActivity {
    private final String TAG = BaseLocationActivity.class.getSimpleName();

    private BroadcastReceiver locationChangeReceiver;

    /**
     * Static, so it is shared by every subclass. A fresh onCreate or any onDestroy clears it,
     * including one from another activity.
     */
    protected static Location mMyLocation; //Referente a ultima localização do aparelho
    private final int REQUEST_CHECK_SETTINGS = 1; //Utilizao para requerer o servico do GPS
    private boolean canRequestLocation = false;
    private boolean requestingLocationUpdates = false; //Esta solicitando atualizacoes da localizacão?
    private boolean isGooglePlayServicesAvailable; //O Google Play Services Esta habilitado?

    private LocationRequest mLocationRequest; //Solicitação de atualizaçao da localização
    private FusedLocationProviderClient mFusedLocationClient; //Objeto para gerenciar solicitaes de localização
    private LocationCallback mLocationCallback; //Callback utilizado para solicitar atualizaçõs da localização

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A fresh start asks for permissions. A recreated activity reuses the saved flag without
        // asking again.
        if (savedInstanceState == null) {
            //Definir valor inicial para todos os atributos da activity
            mMyLocation = null;

            canRequestLocation = Utils.solicitarPermissoesLocalizacao(this);
            Utils.solicitarPermissoesNotificacao(this);
        } else {
            //Restaurar o estado da activity
            mMyLocation = savedInstanceState.getParcelable("myLocation");
            canRequestLocation = savedInstanceState.getBoolean("canRequestLocation", false);
        }

        if (canRequestLocation) {
            verificarGPSAtivo();
        }

        // This stays false unless checkStartLocationUpdates runs below. The receiver uses it to
        // choose between the fused provider and the service fallback.
        isGooglePlayServicesAvailable = false;
        if (canRequestLocation) {
            checkStartLocationUpdates();
        }

        //Registra o receiver
        if (locationChangeReceiver == null) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(LocationManager.PROVIDERS_CHANGED_ACTION);
            locationChangeReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    String action = intent.getAction();
                    if (action == null)
                        return;

                    // Este BroadcastReceiver verifica se ha alteracao no estado dc servico de localizacao e reage da seguinte maneira:
                    // 1. Se servico foi desativado, atualizacoes da localizacao sao finalizadas.
                    // 2. Se o servico de localizacao estar ativo, entao as atualizacoes da localizacao sao iniciadas.
                    if (LocationManager.PROVIDERS_CHANGED_ACTION.equals(action)) {
                        if (!Utils.isLocationEnabled(BaseLocationActivity.this)) {
                            removeLocationUpdates();
                        } else {
                            //Garantir que as permissoes de localizacao foram concedidas
                            canRequestLocation = Utils.solicitarPermissoesLocalizacao(BaseLocationActivity.this);
                            if (canRequestLocation) {
                                if (isGooglePlayServicesAvailable) {
                                    // The request is already active, so it is removed and
                                    // requested again. checkStartLocationUpdates also refreshes
                                    // the Play Services flag.
                                    if (requestingLocationUpdates == false) {
                                        //Chamada do GOOGLE
                                        startLocationUpdates();
                                    } else {
                                        //Limpar objetos do gerenciador de GPS
                                        removeLocationUpdates();
                                        //Solicitar atualizacao da localizacao pelo GPS
                                        checkStartLocationUpdates();
                                    }
                                } else {
                                    //Solicitar atualizacao da localizacao pelo GPS
                                    checkStartLocationUpdates();
                                }
                            }
                        }
                    }
                }
            };

            // From API 33 the receiver is registered with an explicit exported flag.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                registerReceiver(locationChangeReceiver, filter, Context.RECEIVER_EXPORTED);
            } else {
                registerReceiver(locationChangeReceiver, filter);
            }
        }
    }

    // Metodo chamado quando o usuario responde uma requisicao de permissao
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // A location grant starts updates. A Bluetooth grant on API 31+ only shows a toast asking
        // the user to repeat the operation.
        if (requestCode == Utils.MULTIPLE_PERMISSIONS && Utils.verificarPermissoesLocalizacao(this, permissions, grantResults)) {
            canRequestLocation = true;
            //Solicitar atualizacao de GPS
            checkStartLocationUpdates();
        } else if (requestCode == Utils.BLUETOOTH_PERMISSIONS && android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && Utils.verificarPermissoesBluetooth(this, permissions, grantResults)) {
            Toast.makeText(this, R.string.permissao_concedida_refaca_operacao, Toast.LENGTH_LONG).show();
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    // Verifica se pode solicitar alteracoes de GPS
    protected void checkStartLocationUpdates() {
        isGooglePlayServicesAvailable = isGooglePlayServicesAvailable();
        if (isGooglePlayServicesAvailable) {
            //Chamada do GOOGLE
            startLocationUpdates();
        } else {
            ResultReceiver locationReceiver = new ResultReceiver(new Handler()) {
                @Override
                protected void onReceiveResult(int resultCode, Bundle resultData) {
                    if (resultCode == 0) {
                        mMyLocation = resultData.getParcelable("location");
                        // The previous coordinates are read before the preferences are
                        // overwritten, so the upload task can compare old and new. "0" is used
                        // when nothing is stored.
                        String lastLatitude = Utils.getValorDasPreferencias(BaseLocationActivity.this, "latitude", "0");
                        String lastLongitude = Utils.getValorDasPreferencias(BaseLocationActivity.this, "longitude", "0");

                        Utils.setValorDasPreferencias(getApplicationContext(), "latitude", String.valueOf(mMyLocation.getLatitude()));
                        Utils.setValorDasPreferencias(getApplicationContext(), "longitude", String.valueOf(mMyLocation.getLongitude()));

                        atualizarLocalizacaoVendedor(lastLatitude, lastLongitude);
                    }
                }
            };
            Intent it = new Intent(this, GpsLocationIntentService.class);
            it.putExtra("receiver", locationReceiver);
            it.putExtra("permission", true);
            GpsLocationIntentService gps = new GpsLocationIntentService(this);
            gps.getLocationGPS(it);
        }
    }


    //Returns true if google play services is available
    private boolean isGooglePlayServicesAvailable() {
        GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
        int status = googleApiAvailability.isGooglePlayServicesAvailable(this);
        return (status == ConnectionResult.SUCCESS);
    }

    //ATENCAO: Este metodo deve ser executado apenas se houver o servico do Google Play
    private void startLocationUpdates() {
        //Verifica se existe permissao de localizacao
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        //Verifica se nao ha uma solicitacao andamento ou o servico de localizacao esta desativado.
        if (requestingLocationUpdates || !Utils.isLocationEnabled(BaseLocationActivity.this))
            return;

        //Marca que ha uma solicitacao de localizacao em andamento
        requestingLocationUpdates = true;

        try {
            //Criar uma instancia do objeto para gerenciamento do GPS
            if (mFusedLocationClient == null) {
                mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
            }
            //Criar a instancias do objeto de solicitao da localizacao
            createLocationRequest();
            //Pegar a ultima localizacao
            getLastLocation();
            //Criar callback para receber o GPS
            createLocationCallback();
            mFusedLocationClient.requestLocationUpdates(mLocationRequest, mLocationCallback, Looper.getMainLooper());
        } catch (Exception e) {
            Log.e("Google location", e.getMessage());
        }
    }

    private void createLocationCallback() {
        // Created once and reused, so removeLocationUpdates unregisters the same instance that was
        // registered.
        if (mLocationCallback != null) return;

        mLocationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                super.onLocationResult(locationResult);
                if (locationResult.getLastLocation() == null)
                    return;

                BaseLocationActivity.this.onNewLocation(locationResult.getLastLocation());
            }
        };
    }

    //Chamado quando ha novo update de localizao disponivel
    private void onNewLocation(Location location) {
        Log.e(TAG, "New location: " + location);

        //Receber localizacao
        mMyLocation = location;

        //Enviar broadcast para as activitys que estao escutando
        Intent intent = new Intent("com.soldanex.orders.LOCATION_UPDATED");
        // Limits the broadcast to receivers in this app's package.
        intent.setPackage(getPackageName());
        intent.putExtra("location", BaseLocationActivity.mMyLocation);
        sendBroadcast(intent);

        //Pegar as ultimas coordenadas do usuario as enviar para o servidor
        String lastLatitude = Utils.getValorDasPreferencias(this, "latitude", "0");
        String lastLongitude = Utils.getValorDasPreferencias(this, "longitude", "0");

        Utils.setValorDasPreferencias(getApplicationContext(), "latitude", String.valueOf(BaseLocationActivity.mMyLocation.getLatitude()));
        Utils.setValorDasPreferencias(getApplicationContext(), "longitude", String.valueOf(BaseLocationActivity.mMyLocation.getLongitude()));

        //Atualizar a localizaco do vendedor no servidor
        atualizarLocalizacaoVendedor(lastLatitude, lastLongitude);

        // When PermissionChecker.atendimentosRotas() is false, updates stop after this first fix.
        if (!PermissionChecker.atendimentosRotas()) {
            removeLocationUpdates();
        }
        onLocalizacaoAtualizada();
    }

    /**
     * Arguments: [0] new latitude, [1] new longitude, [2] previous latitude, [3] previous
     * longitude, all as decimal strings. Exceptions are logged and dropped.
     */
    private class AtualizarLocalizacaoVendedorTask extends AsyncTask<String, Void, Void> {
        @Override
        protected Void doInBackground(String... strings) {
            try {
                String codigoVendedor;
                codigoVendedor = Utils.getValorDasPreferencias(getApplicationContext(), "VENDEDOR", "");

                // The seller code from Configuracoes wins unless it is blank or "0". Otherwise the
                // "VENDEDOR" preference is used, and a blank value means nothing is sent.
                if (Configuracoes.instance != null && Configuracoes.instance.getVendedor() != null && !StringUtils.isBlank(Configuracoes.instance.getVendedor().getCODIGO()) && !Configuracoes.instance.getVendedor().getCODIGO().equals("0")) {
                    codigoVendedor = Configuracoes.instance.getVendedor().getCODIGO();
                } else if (StringUtils.isBlank(codigoVendedor)) {
                    // Sem codigo de vendedor, a localizacao nao e enviada
                    codigoVendedor = null;
                }

                if (codigoVendedor != null) {
                    // Enviar a localizacao atual do usuario apenas se ela tiver sido alterada
                    if (!new BigDecimalEx(strings[2]).igualA(strings[0]) || !new BigDecimalEx(strings[3]).igualA(strings[1])) {
                        LinkedHashMap params = new LinkedHashMap();
                        params.put("VENDEDOR", codigoVendedor);
                        params.put("POSICIONAMENTO_LATITUDE", strings[0]);
                        params.put("POSICIONAMENTO_LONGITUDE", strings[1]);

                        if (Utils.isOnline(BaseLocationActivity.this, false)) {
                            RemoteServer.instance.post(BaseLocationActivity.this, "vendedor_localizacao.php", params, true, RemoteServer.URL_TYPES.NORMAL);
                        }
                    }
                }
            } catch (Exception ex) {
                Log.e(TAG, ex.getMessage());
            }
            return null;
        }
    }

    private void atualizarLocalizacaoVendedor(String lastLatitude, String lastLongitude) {
        // The argument order must match the indices read in AtualizarLocalizacaoVendedorTask.
        new AtualizarLocalizacaoVendedorTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, String.valueOf(mMyLocation.getLatitude()), String.valueOf(mMyLocation.getLongitude()), lastLatitude, lastLongitude);
    }

    public abstract void onLocalizacaoAtualizada();

    /**
     * Only fills mMyLocation from a cached fix, when one exists. It sends no broadcast and no
     * upload.
     */
    private void getLastLocation() {
        try {
            mFusedLocationClient.getLastLocation()
                    .addOnSuccessListener(new OnSuccessListener<Location>() {
                        @Override
                        public void onSuccess(Location location) {
                            if (location != null) {
                                mMyLocation = location;
                            }
                        }
                    });
        } catch (SecurityException unlikely) {
            Log.e(TAG, "Lost location permission." + unlikely);
        }
    }

    // Cria a solicitacao de atualizacao da localizacao, se ainda nao existir
    private void createLocationRequest() {
        // Built once and shared by the update request and the settings check in
        // abrirConfiguracoes.
        if (mLocationRequest != null) return;

        mLocationRequest = LocationRequest.create();

        // 180000 ms is 3 minutes, used both as the interval and as the fastest interval.
        mLocationRequest.setInterval(180000);
        mLocationRequest.setFastestInterval(180000);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
    }

    /**
     * Prompts only when a license exists, FORCA_VENDAS_GPS_OBRIGATORIO is "S" and location is off.
     * getConfiguracoesAtendimento() must then be non-null.
     */
    protected void verificarGPSAtivo() {
        // Verifica se o GPS deve estar ativo e se ele esta ativado
        if (Configuracoes.instance.getLicenca() != null) {
            if (Configuracoes.instance.getConfiguracoesAtendimento().getFORCA_VENDAS_GPS_OBRIGATORIO().equals("S") && !Utils.isLocationEnabled(this)) {
                AlertDialog.Builder gpsConfig = new AlertDialog.Builder(BaseLocationActivity.this);
                gpsConfig.setTitle(R.string.gps_desativado);
                gpsConfig.setMessage(R.string.mensagem_obrigar_uso_gps);
                gpsConfig.setPositiveButton(R.string.action_yes, new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int which) {
                        abrirConfiguracoes();
                    }
                });
                gpsConfig.setNegativeButton(R.string.action_no, null)
                        .create()
                        .show();
            }
        }
    }

    /**
     * The settings check is built from mLocationRequest, so the request is created first.
     */
    private void abrirConfiguracoes() {
        //Verificar se o serviço do GPS esta ligado
        createLocationRequest();

        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(mLocationRequest);
        SettingsClient client = LocationServices.getSettingsClient(BaseLocationActivity.this);
        Task<LocationSettingsResponse> task = client.checkLocationSettings(builder.build());
        task.addOnSuccessListener(BaseLocationActivity.this, new OnSuccessListener<LocationSettingsResponse>() {
            @Override
            public void onSuccess(LocationSettingsResponse response) {
                startLocationUpdates();
            }
        });

        task.addOnFailureListener(BaseLocationActivity.this, new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                // A resolvable failure opens the system dialog. Its answer arrives in
                // onActivityResult with REQUEST_CHECK_SETTINGS. A failure to send that intent is
                // ignored.
                if (e instanceof ResolvableApiException) {
                    // Voce precisa ativar a configuracao geral do GPS
                    try {
                        ResolvableApiException resolvable = (ResolvableApiException) e;
                        resolvable.startResolutionForResult(BaseLocationActivity.this, REQUEST_CHECK_SETTINGS);
                    } catch (IntentSender.SendIntentException sendEx) {

                    }
                }
            }
        });
    }

    // Este objeto pode solicitar atualizações de localização?
    public boolean canRequestLocationUpdates() {
        return canRequestLocation;
    }

    /**
     * Resets the flag even when nothing was registered. The client and callback are kept for
     * reuse.
     */
    public void removeLocationUpdates() {
        try {
            requestingLocationUpdates = false;
            if (mFusedLocationClient != null && mLocationCallback != null) {
                mFusedLocationClient.removeLocationUpdates(mLocationCallback);
            }
        } catch (SecurityException unlikely) {
            Log.e(TAG, "Lost location permission. Could not remove updates. " + unlikely);
        }
    }

    @Override
    protected void onDestroy() {
        mMyLocation = null;
        //Parar atualizacoes de GPS
        if (requestingLocationUpdates) {
            removeLocationUpdates();
        }
        if (locationChangeReceiver != null) {
            unregisterReceiver(locationChangeReceiver);
            locationChangeReceiver = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saved so a recreated activity restores its last fix and does not ask for permissions
        // again.
        outState.putParcelable("myLocation", mMyLocation);
        outState.putBoolean("canRequestLocation", canRequestLocation);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CHECK_SETTINGS) {
            // The user enabled location from the dialog, so updates are requested again.
            if (resultCode == Activity.RESULT_OK) {
                checkStartLocationUpdates();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
