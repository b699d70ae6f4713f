/*
 * Geocodes one address per intent on the IntentService worker thread and answers through the
 * caller's ResultReceiver. It first enters the foreground with a location notification. It then
 * uses the asynchronous Geocoder listener on API 33 and later, or the blocking call before that,
 * asking for at most one match. Every path that reaches the receiver sends code 0 with a Location
 * or code 1 with a message.
 */
package com.soldanex.orders.componentes.services;

import android.app.IntentService;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.ResultReceiver;

import com.soldanex.orders.R;
import com.soldanex.orders.componentes.Utils;

import java.util.List;
import java.util.Locale;

/**
 * Busca pelo Geocoder a localização do endereço do extra "endereco" e responde pelo ResultReceiver
 * do extra "receiver": 0 com a Location em "location", senão 1 com a mensagem em "msgRetorno"
 */
public class FetchAddressIntentService extends IntentService {

    Geocoder geocoder;

    public FetchAddressIntentService() {
        super("FetchAddressIntentService");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Uses the default locale. It is created once per service instance and reused for every
        // intent.
        geocoder = new Geocoder(this, Locale.getDefault());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Runs before any check, so the foreground requirement is met even for intents that are
        // then ignored.
        NotificationService.iniciarPrimeiroPlano(this, Utils.NOTIFICACAO_CHANNEL_ENDERECOS, Utils.NOTIFICACAO_LOCALIZACAO, R.string.title_activity_maps);
        // Without a receiver there is no one to answer, so the intent is dropped.
        if (intent == null || intent.getParcelableExtra("receiver") == null) return;
        final ResultReceiver receiver = intent.getParcelableExtra("receiver");
        String endereco = intent.getStringExtra("endereco");

        try {
            // A null or blank address is answered as not found without calling the geocoder.
            if (endereco == null || endereco.trim().isEmpty()) {
                responder(receiver, null);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                geocoder.getFromLocationName(endereco, 1, new Geocoder.GeocodeListener() {
                    @Override
                    public void onGeocode(List<Address> enderecos) {
                        responder(receiver, enderecos);
                    }

                    @Override
                    public void onError(String errorMessage) {
                        // Listener errors are reported the same way as thrown exceptions, as
                        // service unavailable.
                        responderIndisponivel(receiver);
                    }
                });
            } else {
                responder(receiver, geocoder.getFromLocationName(endereco, 1));
            }
        } catch (Exception e) {
            responderIndisponivel(receiver);
        }
    }

    private void responderIndisponivel(ResultReceiver receiver) {
        Bundle bundle = new Bundle();
        bundle.putString("msgRetorno", getString(R.string.servico_localizacao_indisponivel));
        receiver.send(1, bundle);
    }

    private void responder(ResultReceiver receiver, List<Address> enderecos) {
        Bundle bundle = new Bundle();
        // Only the first match is used, and a match without a latitude counts as not found.
        if (enderecos != null && !enderecos.isEmpty() && enderecos.get(0).hasLatitude()) {
            // The provider string "geocoder" only labels the Location as produced here.
            Location location = new Location("geocoder");
            location.setLatitude(enderecos.get(0).getLatitude());
            location.setLongitude(enderecos.get(0).getLongitude());
            bundle.putParcelable("location", location);
            receiver.send(0, bundle);
        } else {
            bundle.putString("msgRetorno", getString(R.string.endereco_nao_localizado));
            receiver.send(1, bundle);
        }
    }
}
