package com.soldanex.orders.atendimentos;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.soldanex.orders.R;
import com.soldanex.orders.componentes.AtendimentoUtils;
import com.soldanex.orders.componentes.BaseActivity;
import com.soldanex.orders.componentes.database.DatabaseHelper;
import com.soldanex.orders.componentes.database.SoldanexDatabaseHelper;
import com.soldanex.orders.componentes.rest.HttpResult;
import com.soldanex.orders.componentes.rest.RestCallback;
import com.soldanex.orders.componentes.rest.RestTask;
import com.soldanex.orders.componentes.rest.services.FinanceiroReceitasService;
import com.soldanex.orders.shared.RetornoGeracaoPix;

import org.greenrobot.eventbus.EventBus;

import br.com.soldanex.utils.BigDecimalEx;

/**
 * Cobrança por Pix: gera o código (copia e cola) da receita Pix do atendimento no servidor e o exibe
 */
public class AtendimentoPagamentoPixActivity extends BaseActivity {

    private TextView codigo;

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_atendimento_pagamento_pix;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.title_activity_atendimento_pagamento_pix);
        // The sticky atendimento is consumed here. Only its CODIGO is used to reload the full data
        // from the local database.
        BNAtendimento atendimento = EventBus.getDefault().removeStickyEvent(BNAtendimento.class);
        codigo = findViewById(R.id.pix_codigo);
        // The receita is null when there is no atendimento or no open Pix receita. In both cases
        // an error is shown and the screen closes.
        String receita = atendimento == null ? null : receitaPix(DatabaseHelper.getInstance(this).getDadosAtendimento(atendimento.getCODIGO()));
        if (receita == null) {
            Toast.makeText(this, R.string.error_request_failed, Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        // Copies whatever the code view holds. After a failed request this is the server's
        // response text, not a Pix code.
        findViewById(R.id.pix_copiar).setOnClickListener(v -> ((ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE))
                .setPrimaryClip(ClipData.newPlainText("pix", codigo.getText())));
        // The receita CODIGO is the single parameter, read as receita[0] in doInBackground.
        new GerarPixTask().executeOnExecutor(THREAD_POOL_EXECUTOR, receita);
    }

    /**
     * Returns the CODIGO of the first receita, among active payments with MEIO_PAGAMENTO_TIPO "X",
     * whose VALOR_LIQUIDADO is below VALOR. For example, 40 paid of 100 is still open and 100 of
     * 100 is skipped. Returns null when none qualifies.
     */
    private static String receitaPix(BNAtendimento atendimento) {
        for (BNAtendimentoPagamento pagamento : AtendimentoUtils.getPagamentosAtivos(atendimento.getPAGAMENTOS()))
            if (pagamento.getMEIO_PAGAMENTO_TIPO().equals("X"))
                for (BNFinanceiroReceita receita : pagamento.getRECEITAS()) // a primeira parcela ainda em aberto
                    if (new BigDecimalEx(receita.getVALOR_LIQUIDADO()).menorQue(receita.getVALOR()))
                        return receita.getCODIGO();
        return null;
    }

    private static final java.util.concurrent.Executor THREAD_POOL_EXECUTOR = android.os.AsyncTask.THREAD_POOL_EXECUTOR;

    private class GerarPixTask extends RestTask<String, RetornoGeracaoPix> {
        GerarPixTask() {
            super(AtendimentoPagamentoPixActivity.this, new TypeToken<RetornoGeracaoPix>() { }.getType(), new RestCallback<RetornoGeracaoPix>() {
                // The progress is hidden in both outcomes. On failure the response body takes the
                // place of the code.
                @Override
                public void onFailure(int httpStatus, String conteudoResposta) {
                    findViewById(R.id.pix_progress).setVisibility(View.GONE);
                    codigo.setText(conteudoResposta);
                }

                @Override
                public void onSuccess(RetornoGeracaoPix pix) {
                    findViewById(R.id.pix_progress).setVisibility(View.GONE);
                    // brcode is the text shown and copied. The amount shown is the one the server
                    // returned, not a local value.
                    codigo.setText(pix.brcode);
                    ((TextView) findViewById(R.id.pix_valor)).setText(new BigDecimalEx(pix.getValor().getOriginal()).formatarMoeda());
                }
            }, false);
        }

        @Override
        protected HttpResult doInBackground(String... receita) {
            return new FinanceiroReceitasService(SoldanexDatabaseHelper.getInstance(context).getJavaRestService()).gerarPix(context, receita[0]);
        }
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
