package com.soldanex.orders.pessoas;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.core.content.ContextCompat;

import com.soldanex.orders.R;
import com.soldanex.orders.componentes.BaseActivity;
import com.soldanex.orders.componentes.Utils;
import com.soldanex.orders.componentes.database.DatabaseHelper;
import com.soldanex.orders.componentes.services.SpeechWidgetService;
import com.soldanex.orders.shared.BNPessoa;

import java.util.ArrayList;

/**
 * Clientes mais próximos da última posição do vendedor (aberta pelo widget de voz); o toque num cliente lê as suas informações
 */
public class ClienteMaisProximoActivity extends BaseActivity {

    private static final int LIMITE_CLIENTES = 20;

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_lista_cadastro;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.clientes_mais_proximos);

        final ArrayList<BNPessoa> clientes = DatabaseHelper.getInstance(this).getClientesMaisProximos(
                Utils.getValorDasPreferencias(this, "latitude", "0"), Utils.getValorDasPreferencias(this, "longitude", "0"), LIMITE_CLIENTES);
        ArrayList<String> nomes = new ArrayList<>();
        for (BNPessoa cliente : clientes)
            nomes.add(cliente.formatarNomeApelido());

        findViewById(R.id.lista_vazia).setVisibility(clientes.isEmpty() ? View.VISIBLE : View.GONE);
        ListView lista = findViewById(R.id.lista);
        lista.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, nomes));
        lista.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(ClienteMaisProximoActivity.this, SpeechWidgetService.class);
                intent.putExtra("widget_action", "play_speech_cliente");
                intent.putExtra("cliente", clientes.get(position).getCODIGO());
                ContextCompat.startForegroundService(ClienteMaisProximoActivity.this, intent);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
