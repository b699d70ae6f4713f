package com.soldanex.orders.componentes.tasks;

import android.os.AsyncTask;

import com.soldanex.orders.componentes.RemoteServer;
import com.soldanex.orders.componentes.Utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * params[0] chooses the sync type: true sends "completa" and false sends "apenas_envio". Exactly
 * one Boolean is expected.
 */
public class AtualizarDataSincronizacaoTask extends AsyncTask<Boolean, Void, String> {
    // Atualiza a data que foi sincronizado pela última vez no servidor

    @Override
    protected String doInBackground(Boolean... params) {

        String url;

        try {
            // Define o encode para caso tenha caracteres especiais no nome do aparelho
            url = "atualizar_data_sincronizacao.php?dispositivo=" + URLEncoder.encode(Utils.getDeviceName(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            url = "atualizar_data_sincronizacao.php?dispositivo=" + Utils.getDeviceName().substring(0, Utils.getDeviceName().indexOf(" "));
        }

        url = url + "&tipo=" + (params[0] ? "completa" : "apenas_envio");

        // No Context is passed. The server's response string is returned.
        return RemoteServer.instance.get(null, url, false);
    }

}
