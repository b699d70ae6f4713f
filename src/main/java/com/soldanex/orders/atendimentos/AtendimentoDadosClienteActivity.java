/*
 * Shows a client taken from the sticky BNPessoa event and lets the user uncheck the e-mails and
 * phones that should not be used. onCreate fills one multiple-choice list with every e-mail
 * followed by every phone, all checked. Saving keeps only the checked contacts in the client's own
 * lists, posts the same object back as sticky and finishes with RESULT_OK. The mapping from
 * checked rows back to contacts depends on that row order.
 */
package com.soldanex.orders.atendimentos;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.soldanex.orders.R;
import com.soldanex.orders.componentes.BaseActivity;
import com.soldanex.orders.shared.BNPessoa;
import com.soldanex.orders.shared.BNPessoaEmail;
import com.soldanex.orders.shared.BNPessoaTelefone;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;

/**
 * Dados de contato do cliente usados no atendimento: marca os e-mails e telefones e devolve o cliente (sticky)
 */
public class AtendimentoDadosClienteActivity extends BaseActivity {

    private BNPessoa cliente;
    private ListView contatos;

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_atendimento_dados_cliente;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The caller may pass a string resource id in the "title" extra; without it the default
        // title resource is used.
        setTitle(getIntent().getIntExtra("title", R.string.title_activity_atendimento_dados_cliente));
        cliente = EventBus.getDefault().removeStickyEvent(BNPessoa.class);
        // Any pending sticky BNAtendimento is also removed here and discarded.
        EventBus.getDefault().removeStickyEvent(BNAtendimento.class);
        // Without a client there is nothing to show, so the screen closes and return skips the
        // rest of onCreate.
        if (cliente == null) {
            finish();
            return;
        }
        ((TextView) findViewById(R.id.dados_cliente_nome)).setText(cliente.getNOME());
        ArrayList<String> linhas = new ArrayList<>();
        for (BNPessoaEmail email : cliente.getEMAILS())
            linhas.add(email.getEMAIL());
        for (BNPessoaTelefone telefone : cliente.getTELEFONES())
            linhas.add("(" + telefone.getDDD() + ") " + telefone.getTELEFONE());
        contatos = findViewById(R.id.dados_cliente_contatos);
        contatos.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        contatos.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, linhas));
        // Every contact starts checked, so saving without changes keeps them all.
        for (int i = 0; i < linhas.size(); i++)
            contatos.setItemChecked(i, true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(0, R.id.action_save, 0, R.string.salvar).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_save) {
            int emails = cliente.getEMAILS().size();
            ArrayList<BNPessoaEmail> emailsMarcados = new ArrayList<>();
            ArrayList<BNPessoaTelefone> telefonesMarcados = new ArrayList<>();
            for (int i = 0; i < contatos.getCount(); i++) {
                if (!contatos.isItemChecked(i))
                    continue;
                // Rows hold e-mails first, then phones: with 2 e-mails and 3 phones, row 3 maps to
                // phone index 1 (3 - 2).
                if (i < emails)
                    emailsMarcados.add(cliente.getEMAILS().get(i));
                else
                    telefonesMarcados.add(cliente.getTELEFONES().get(i - emails));
            }
            // The lists are rebuilt in place only after the loop, because clearing them earlier
            // would break the index lookups above.
            cliente.getEMAILS().clear();
            cliente.getEMAILS().addAll(emailsMarcados);
            cliente.getTELEFONES().clear();
            cliente.getTELEFONES().addAll(telefonesMarcados);
            EventBus.getDefault().postSticky(cliente);
            setResult(RESULT_OK, new Intent());
            finish();
            return true;
        }
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
