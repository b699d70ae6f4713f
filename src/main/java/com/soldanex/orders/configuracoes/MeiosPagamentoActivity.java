package com.soldanex.orders.configuracoes;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.soldanex.orders.R;
import com.soldanex.orders.atendimentos.BNAtendimentoPagamento;
import com.soldanex.orders.atendimentos.ListMeiosPagamentoAdapter;
import com.soldanex.orders.componentes.BaseActivity;
import com.soldanex.orders.componentes.Utils;
import com.soldanex.orders.componentes.database.DatabaseHelper;
import com.soldanex.orders.shared.BNCondicaoPagamento;
import com.soldanex.orders.shared.BNCondicaoPagamentoParcela;
import com.soldanex.orders.shared.BNMeioPagamento;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

/**
 * Meios de pagamento e as condições aceitas em cada um; as parcelas de cada condição são cadastradas
 * pela CondicoesParcelasCadastroActivity
 */
public class MeiosPagamentoActivity extends BaseActivity {

    private static final int REQUEST_PARCELA = 1;
    private final ArrayList<BNAtendimentoPagamento> meios = new ArrayList<>();
    private ListMeiosPagamentoAdapter adapter;
    private BNCondicaoPagamentoParcela parcelaEmEdicao;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.label_meios_pagamento);

        adapter = new ListMeiosPagamentoAdapter(this, meios) {
            @Override
            protected void setExibicao(ViewHolder holder, BNAtendimentoPagamento item) {
                holder.descricao.setText(item.getMEIO_PAGAMENTO_EXIBICAO());
                holder.valor.setText(item.getCONDICAO_PAGAMENTO_EXIBICAO());
            }

            @Override
            protected void onActionClick(ViewHolder holder, BNAtendimentoPagamento item) {
                exibirCondicoes(item.getMEIO_PAGAMENTO());
            }
        };
        ListView lista = findViewById(R.id.lista);
        lista.setAdapter(adapter);
        lista.setOnItemClickListener((parent, view, position, id) -> exibirCondicoes(meios.get(position).getMEIO_PAGAMENTO()));
        carregar();
    }

    // Um item por meio de pagamento, com as condições ligadas a ele
    private void carregar() {
        DatabaseHelper db = DatabaseHelper.getInstance(this);
        meios.clear();
        for (BNMeioPagamento meio : db.getMeiosPagamento(true, true, null)) {
            StringBuilder condicoes = new StringBuilder();
            for (BNCondicaoPagamento condicao : db.getCondicoesPagamento(meio.getCODIGO())) {
                condicoes.append(condicoes.length() > 0 ? ", " : "").append(condicao.getNOME(this));
            }
            BNAtendimentoPagamento item = new BNAtendimentoPagamento();
            item.setMEIO_PAGAMENTO(meio.getCODIGO());
            item.setMEIO_PAGAMENTO_EXIBICAO(meio.getNOME(this));
            item.setCONDICAO_PAGAMENTO_EXIBICAO(condicoes.toString());
            meios.add(item);
        }
        adapter.notifyDataSetChanged();
        findViewById(R.id.lista_vazia).setVisibility(meios.isEmpty() ? View.VISIBLE : View.GONE);
    }

    // Condições marcadas = aceitas no meio de pagamento
    private void exibirCondicoes(final String meioPagamento) {
        final DatabaseHelper db = DatabaseHelper.getInstance(this);
        final ArrayList<BNCondicaoPagamento> utilizadas = db.getCondicoesPagamento(meioPagamento);
        final ArrayList<BNCondicaoPagamento> todas = db.getListaCondicoesPagamento();
        final CondicoesPagamentoAdapter condicoesAdapter = new CondicoesPagamentoAdapter(this, todas, utilizadas) {
            @Override
            public void editActions(View v, BNCondicaoPagamento condicao) {
                exibirParcelas(condicao.getCODIGO());
            }
        };
        ListView lista = new ListView(this);
        lista.setAdapter(condicoesAdapter);

        new AlertDialog.Builder(this)
                .setTitle(R.string.label_meios_pagamento)
                .setView(lista)
                .setPositiveButton(R.string.action_ok, (dialog, which) -> {
                    if (condicoesAdapter.isCondicoesEditadas()) {
                        for (BNCondicaoPagamento condicao : todas) {
                            boolean utilizada = false;
                            for (BNCondicaoPagamento marcada : utilizadas) utilizada |= marcada.getCODIGO().equals(condicao.getCODIGO());
                            db.setCondicaoMeioPagamento(meioPagamento, condicao.getCODIGO(), utilizada);
                        }
                        db.syncToServer(null);
                        carregar();
                    }
                })
                .setNeutralButton(R.string.nova_condicao_pagamento, (dialog, which) -> novaCondicao(meioPagamento))
                .setNegativeButton(R.string.action_cancel, null)
                .show();
    }

    private void novaCondicao(final String meioPagamento) {
        final EditText nome = new EditText(this);
        nome.setHint(R.string.label_nome);
        new AlertDialog.Builder(this)
                .setTitle(R.string.nova_condicao_pagamento)
                .setView(nome)
                .setPositiveButton(R.string.action_ok, (dialog, which) -> {
                    String texto = Utils.formatarTexto(nome.getText().toString());
                    if (!texto.isEmpty()) {
                        BNCondicaoPagamento condicao = new BNCondicaoPagamento();
                        condicao.setNOME(texto);
                        DatabaseHelper.getInstance(this).setCondicaoPagamento(condicao);
                    }
                    exibirCondicoes(meioPagamento);
                })
                .setNegativeButton(R.string.action_cancel, null)
                .show();
    }

    private void exibirParcelas(final String condicao) {
        final ArrayList<BNCondicaoPagamentoParcela> parcelas = DatabaseHelper.getInstance(this).getCondicaoPagamento(condicao).getPARCELAS();
        ListView lista = new ListView(this);
        lista.setAdapter(new ListParcelasAdapter(this, parcelas) {
            @Override
            protected void onActionClick(ViewHolder viewHolder, BNCondicaoPagamentoParcela parcela) {
                abrirParcela(parcela, parcelas);
            }

            @Override
            protected void setExibicao(ViewHolder viewHolder, BNCondicaoPagamentoParcela parcela) {
                viewHolder.descricao.setText(getString(R.string.parcela_x_dias_percentual, parcela.getNUMERO(), parcela.getDIAS(), parcela.getPERCENTUAL()));
            }
        });

        new AlertDialog.Builder(this)
                .setView(lista)
                .setPositiveButton(R.string.adicionar_parcela, (dialog, which) -> {
                    BNCondicaoPagamentoParcela parcela = new BNCondicaoPagamentoParcela();
                    parcela.setCONDICAO(condicao);
                    abrirParcela(parcela, parcelas);
                })
                .setNegativeButton(R.string.action_cancel, null)
                .show();
    }

    private void abrirParcela(BNCondicaoPagamentoParcela parcela, ArrayList<BNCondicaoPagamentoParcela> parcelas) {
        parcelaEmEdicao = parcela;
        EventBus.getDefault().postSticky(parcela);
        EventBus.getDefault().postSticky(parcelas);
        startActivityForResult(new Intent(this, CondicoesParcelasCadastroActivity.class), REQUEST_PARCELA);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_PARCELA && resultCode == RESULT_OK) {
            // Parcela nova volta como sticky; a editada foi alterada no próprio objeto
            BNCondicaoPagamentoParcela parcela = EventBus.getDefault().removeStickyEvent(BNCondicaoPagamentoParcela.class);
            DatabaseHelper.getInstance(this).setParcela(parcela != null ? parcela : parcelaEmEdicao);
            DatabaseHelper.getInstance(this).syncToServer(null);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_OK, new Intent());
        finish();
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_lista_cadastro;
    }
}
