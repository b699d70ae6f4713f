/*
 * Lets the seller review and complete the invoice data before it is issued. onCreate removes three
 * sticky EventBus events (the customer, the DadosNotaHolder and a map of callbacks) so that each
 * is consumed once, fills the form, and shows or hides fields by document type. emitir validates
 * the CPF and the referenced access keys, copies the form back into the same DadosNotaHolder and
 * hands it to the emission callback. Back and home go through voltar, which runs the menu callback
 * instead. callbackEmissao is cleared before either callback runs, so at most one of the two paths
 * fires.
 */
package com.soldanex.orders.atendimentos;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import br.com.soldanex.notasFiscais.NotaFiscalUtils;
import br.com.soldanex.utils.PessoasUtils;

import com.soldanex.orders.R;
import com.soldanex.orders.componentes.BaseActivity;
import com.soldanex.orders.componentes.ValueHolder;
import com.soldanex.orders.interfaces.GenericCallback;
import com.soldanex.orders.shared.BNPessoa;
import com.soldanex.orders.shared.DadosNotaHolder;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;

/**
 * Completa os dados da nota (e-mail, CPF, pedido de compra, notas referenciadas, observação)
 * e devolve o DadosNotaHolder para o callback "callback_emissao" postado por NotaFiscalTasks.
 */
public class EmissaoNotaFiscalActivity extends BaseActivity {

    /**
     * Received from the caller, edited in place by emitir and passed back through callbackEmissao.
     */
    private DadosNotaHolder dadosNota;
    private Runnable callbackMenu;
    /**
     * Set to null once emission or going back has been handled. emitir then returns early, and
     * voltar then skips the menu callback.
     */
    private GenericCallback<DadosNotaHolder> callbackEmissao;

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_emissao_nota_fiscal;
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A null customer is allowed and shown as an unidentified consumer. Missing note data or a
        // missing callbacks map closes the screen at once.
        BNPessoa cliente = EventBus.getDefault().removeStickyEvent(BNPessoa.class);
        dadosNota = EventBus.getDefault().removeStickyEvent(DadosNotaHolder.class);
        HashMap<String, ValueHolder> callbacks = EventBus.getDefault().removeStickyEvent(HashMap.class);
        if (dadosNota == null || callbacks == null) {
            finish();
            return;
        }
        // The map values are ValueHolder wrappers. "callback_menu" must hold a Runnable and
        // "callback_emissao" a GenericCallback<DadosNotaHolder>, or these casts throw.
        callbackMenu = (Runnable) callbacks.get("callback_menu").getValue();
        callbackEmissao = (GenericCallback<DadosNotaHolder>) callbacks.get("callback_emissao").getValue();

        // Any TIPO_DOCUMENTO_FISCAL other than "1" counts as a consumer document: CPF and
        // identify-customer are shown, and purchase order and referenced notes are hidden. With
        // "1" it is the reverse.
        boolean consumidor = !dadosNota.getAtendimento().getTIPO_DOCUMENTO_FISCAL().equals("1");
        ((TextView) findViewById(R.id.emissao_cliente)).setText(cliente == null ? "Consumidor não identificado" : cliente.getNOME());

        CheckBox identificar = findViewById(R.id.emissao_identificar_cliente);
        // The checkbox appears only for a consumer document with a known customer; emitir reads it
        // back only while it is visible.
        identificar.setChecked(cliente != null && dadosNota.getIdentificarCliente());
        identificar.setVisibility(consumidor && cliente != null ? View.VISIBLE : View.GONE);
        findViewById(R.id.emissao_cpf).setVisibility(consumidor ? View.VISIBLE : View.GONE);
        findViewById(R.id.emissao_ordem_compra).setVisibility(consumidor ? View.GONE : View.VISIBLE);
        findViewById(R.id.emissao_notas_referenciadas).setVisibility(consumidor ? View.GONE : View.VISIBLE);

        texto(R.id.emissao_cpf).setText(dadosNota.getCpfNaNota());
        texto(R.id.emissao_email).setText(dadosNota.getEmail());
        texto(R.id.emissao_ordem_compra).setText(dadosNota.getOrdemDeCompra());
        texto(R.id.emissao_notas_referenciadas).setText(dadosNota.getNotasReferenciadas());
        texto(R.id.emissao_observacao).setText(dadosNota.getObservacao());

        // All validation and saving happen on this button; nothing is written to dadosNota before
        // it is pressed.
        findViewById(R.id.emissao_emitir).setOnClickListener(v -> emitir());
    }

    private EditText texto(int id) {
        return findViewById(id);
    }

    private void emitir() {
        if (callbackEmissao == null) {
            return;
        }
        // Keeps only digits, so "123.456.789-09" becomes "12345678909". An empty result skips
        // validation and is stored as an empty CPF.
        String cpf = texto(R.id.emissao_cpf).getText().toString().replaceAll("[^0-9]", "");
        if (!cpf.isEmpty() && !PessoasUtils.isDocumentoValido(cpf)) {
            texto(R.id.emissao_cpf).setError("Documento inválido");
            return;
        }

        // Keeps digits and commas, then checks each comma-separated piece. Empty pieces from ",,"
        // or edge commas are ignored. The first invalid key sets the error and returns before
        // dadosNota is touched.
        String referenciadas = texto(R.id.emissao_notas_referenciadas).getText().toString().replaceAll("[^0-9,]", "");
        for (String chave : referenciadas.split(",")) {
            if (!chave.isEmpty() && !NotaFiscalUtils.isChaveAcessoValida(chave)) {
                texto(R.id.emissao_notas_referenciadas).setError("Chave de acesso inválida: " + chave);
                return;
            }
        }

        dadosNota.setCpfNaNota(cpf);
        dadosNota.setEmail(texto(R.id.emissao_email).getText().toString().trim());
        dadosNota.setOrdemDeCompra(texto(R.id.emissao_ordem_compra).getText().toString().trim());
        // Collapses repeated commas and drops a leading or trailing one, so ",1,,2," is stored as
        // "1,2".
        dadosNota.setNotasReferenciadas(referenciadas.replaceAll(",+", ",").replaceAll("^,|,$", ""));
        dadosNota.setObservacao(texto(R.id.emissao_observacao).getText().toString().trim());
        CheckBox identificar = findViewById(R.id.emissao_identificar_cliente);
        // When the checkbox is hidden, the incoming identificarCliente value is kept.
        if (identificar.getVisibility() == View.VISIBLE) {
            dadosNota.setIdentificarCliente(identificar.isChecked());
        }

        // The callback is copied and the field cleared before finish and the call, so a second tap
        // does nothing and a later back press does not fire the menu callback.
        GenericCallback<DadosNotaHolder> callback = callbackEmissao;
        callbackEmissao = null;
        finish();
        callback.run(dadosNota);
    }

    /**
     * The menu callback runs only while emission is still pending. After a successful emitir it is
     * skipped, and the screen closes either way.
     */
    private void voltar() {
        if (callbackEmissao != null && callbackMenu != null) {
            callbackEmissao = null;
            callbackMenu.run();
        }
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            voltar();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        voltar();
    }
}
