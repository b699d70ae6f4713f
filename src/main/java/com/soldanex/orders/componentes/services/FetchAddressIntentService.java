package com.soldanex.orders.componentes.services;

import android.app.IntentService;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.content.Intent;

import com.soldanex.orders.R;
import com.soldanex.orders.componentes.Utils;

import java.util.List;
import java.util.Locale;

/**
 * Busca pelo Geocoder a localização do endereço do extra "endereco" e responde pelo ResultReceiver
 * do extra "receiver": 0 com a Location em "location", senão 1 com a mensagem em "msgRetorno"
 */
public class FetchAddressIntentService extends IntentService {

    public FetchAddressIntentService() {
        super("FetchAddressIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        NotificationService.iniciarPrimeiroPlano(this, Utils.NOTIFICACAO_CHANNEL_ENDERECOS, Utils.NOTIFICACAO_LOCALIZACAO, R.string.title_activity_maps);
        if (intent == null) return;
        ResultReceiver receiver = intent.getParcelableExtra("receiver");
        String endereco = intent.getStringExtra("endereco");
        if (receiver == null) return;

        Bundle bundle = new Bundle();
        try {
            List<Address> enderecos = (endereco == null || endereco.trim().isEmpty()) ? null
                    : new Geocoder(this, Locale.getDefault()).getFromLocationName(endereco, 1);

            if (enderecos != null && !enderecos.isEmpty() && enderecos.get(0).hasLatitude()) {
                Location location = new Location("geocoder");
                location.setLatitude(enderecos.get(0).getLatitude());
                location.setLongitude(enderecos.get(0).getLongitude());
                bundle.putParcelable("location", location);
                receiver.send(0, bundle);
                return;
            }
            bundle.putString("msgRetorno", getString(R.string.endereco_nao_localizado));
        } catch (Exception e) {
            bundle.putString("msgRetorno", getString(R.string.servico_localizacao_indisponivel));
        }
        receiver.send(1, bundle);
    }
}
