/*
 * Shows a sales summary for a date range. onCreate builds a BNResumoVenda from intent extras, or
 * restores it from saved state, and starts PesquisarResumoVendasPeriodoTask. That task fills the
 * summary from DatabaseHelper on a background thread, then shows either an empty-result message or
 * the content panels. The single resumoVenda object is the state shared by the query task, the
 * menu actions, printing, the PDF share task and onSaveInstanceState. The print and share menu
 * items stay hidden until loaded data exists; printing also needs a licence and, from Android 12,
 * Bluetooth permissions, and sharing needs a registered company before a PDF is generated and
 * handed to the system share chooser.
 */
package com.soldanex.orders.atendimentos;

import android.Manifest;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import br.com.soldanex.utils.BigDecimalEx;

import com.soldanex.orders.R;
import com.soldanex.orders.componentes.BaseActivity;
import com.soldanex.orders.componentes.ExpandableHeightListView;
import com.soldanex.orders.componentes.Utils;
import com.soldanex.orders.componentes.database.DatabaseHelper;
import com.soldanex.orders.componentes.pdf.ResumoVendasPDF;
import com.soldanex.orders.configuracoes.Configuracoes;
import com.soldanex.orders.configuracoes.EmpresaCadastroActivity;
import com.soldanex.orders.printer.ImpressaoHandler;
import com.soldanex.orders.shared.BNLocalizacao;
import com.soldanex.orders.shared.BNProduto;
import com.soldanex.orders.shared.BNResumoVenda;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;

public class ResumoVendasActivity extends BaseActivity {

    /**
     * Filters and query results in one object: written by the background task, then read by
     * onPostExecute, the menu handlers, the print handler, PDF generation and the saved-state
     * bundle.
     */
    private BNResumoVenda resumoVenda;
    /**
     * Message shown instead of the content when every result list is empty; its text is replaced
     * when the seller has a vehicle location.
     */
    private TextView painelPesquisaNula;
    private LinearLayout painelConteudo;
    /**
     * Progress indicator, visible from the moment the query task is constructed until its
     * onPostExecute runs.
     */
    private View painelProgresso;

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_resumo_vendas;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fresh start reads the filters from the intent. Each missing extra becomes an empty
        // string, and later code relies on that with isEmpty; for example, no tipo_atendimento
        // extra means every attendance type is queried.
        if (savedInstanceState == null) {
            resumoVenda = new BNResumoVenda();
            resumoVenda.setTipoAtendimento(getStringRecebida(getIntent().getStringExtra("tipo_atendimento")));
            resumoVenda.setPeriodoInicial(getStringRecebida(getIntent().getStringExtra("data_inicial")));
            resumoVenda.setPeriodoFinal(getStringRecebida(getIntent().getStringExtra("data_final")));
            resumoVenda.setObservacao(getStringRecebida(getIntent().getStringExtra("observacao")));
        } else {
            // After recreation the saved summary is reused. A missing entry falls back to an empty
            // summary, so the getters used later still have an object to work on.
            resumoVenda = (BNResumoVenda) savedInstanceState.getSerializable("resumo_venda");
            if (resumoVenda == null) {
                resumoVenda = new BNResumoVenda();
            }
        }
        // These views must be looked up before the task is created, because the task's constructor
        // changes their visibility.
        painelPesquisaNula = findViewById(R.id.resumo_vendas_pesquisa_nula);
        painelConteudo = findViewById(R.id.resumo_vendas_conteudo);
        painelProgresso = findViewById(R.id.resumo_vendas_progress);
        // Runs on every creation, restored or not, so the data is always fetched again. The thread
        // pool executor lets it run in parallel with other AsyncTasks instead of waiting on the
        // default serial executor.
        new PesquisarResumoVendasPeriodoTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Keeps the filters and loaded results across recreation; onCreate reads them back under
        // the same key.
        outState.putSerializable("resumo_venda", resumoVenda);
        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_resumo_vendas, menu);
        // This usually runs before the query finishes, so both items start hidden. onPostExecute
        // calls invalidateOptionsMenu to rebuild the menu once data exists, and printing is shown
        // only when a licence is also present.
        menu.findItem(R.id.action_imprimir).setVisible(Configuracoes.instance.getLicenca() != null && possuiDadosResumoVendas());
        menu.findItem(R.id.action_compartilhar).setVisible(possuiDadosResumoVendas());
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * True when at least one of three lists has entries: sale payments, value-receipt payments or
     * vehicle stock. It drives menu visibility, the checks before printing or sharing, and the
     * choice between the empty message and the content.
     */
    private boolean possuiDadosResumoVendas() {
        return !resumoVenda.getVendas().getPagamentos().isEmpty() ||
                !resumoVenda.getRecebimentoValores().getPagamentos().isEmpty() ||
                !resumoVenda.getProdutosVeiculo().isEmpty();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        if (id == R.id.action_imprimir) {
            boolean temPermissoes = true;
            // Bluetooth scan and connect are runtime permissions only from Android 12. On earlier
            // versions no request is made and temPermissoes stays true.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                LinkedHashMap<String, String> permissoes = new LinkedHashMap<>();
                permissoes.put(getString(R.string.request_bluetooth_scan_message), Manifest.permission.BLUETOOTH_SCAN);
                permissoes.put(getString(R.string.request_bluetooth_connect_message), Manifest.permission.BLUETOOTH_CONNECT);
                // The map pairs each explanation message with its permission, and insertion order
                // is kept. A false result stops here; the print is not resumed after the user
                // answers, and onRequestPermissionsResult only shows a toast.
                temPermissoes = Utils.requestUserPermissions(this, permissoes, Utils.BLUETOOTH_PERMISSIONS);
            }
            if (!temPermissoes) {
                return true;
            }
            // Guard for a menu item reached before any data is loaded: a dialog is shown and no
            // print is attempted.
            if (!possuiDadosResumoVendas()) {
                new android.app.AlertDialog.Builder(this)
                        .setMessage(R.string.resumo_vendas_carregando)
                        .setPositiveButton(R.string.action_ok, null)
                        .create().show();
            } else {
                ImpressaoHandler impressaoHandler = new ImpressaoHandler();
                impressaoHandler.imprimirResumoVendas(this, resumoVenda);
            }
        } else if (id == R.id.action_compartilhar) {
            // Sharing needs a registered company. Without one, the user is offered the company
            // registration screen and no PDF is produced.
            if (DatabaseHelper.getInstance(this).getEmpresa() == null) {
                String mensagem = getString(R.string.perguntar_configurar_empresa);
                new android.app.AlertDialog.Builder(this)
                        .setTitle(getString(R.string.configuracoes))
                        .setMessage(mensagem)
                        .setPositiveButton(R.string.action_yes, (dialog, which) -> {
                            startActivity(new Intent(this, EmpresaCadastroActivity.class));
                            overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_null);
                        })
                        .setNegativeButton(R.string.action_no, (dialog, which) -> dialog.dismiss())
                        .show();
            } else {
                if (!possuiDadosResumoVendas()) {
                    new android.app.AlertDialog.Builder(this)
                            .setMessage(R.string.resumo_vendas_carregando)
                            .setPositiveButton(R.string.action_ok, null)
                            .create().show();
                } else {
                    // PDF generation runs off the main thread; the share intent is built in that
                    // task's onPostExecute.
                    new CompartilharResumoVendasTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissoes, int[] resultados) {
        // Reacts only to the Bluetooth request code, and only on Android 12 or newer, matching the
        // request made in onOptionsItemSelected.
        if (requestCode == Utils.BLUETOOTH_PERMISSIONS && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            if (Utils.verificarPermissoesBluetooth(this, permissoes, resultados)) {
                Toast.makeText(this, R.string.permissao_concedida_refaca_operacao, Toast.LENGTH_LONG).show();
            }
        }
        super.onRequestPermissionsResult(requestCode, permissoes, resultados);
    }

    private boolean possuiLocalizacao() { // Verifica se o vendedor possui Localização de Veículo
        // Needs both a licence and a seller LOCALIZACAO other than "0". It is called from the
        // background task and from onPostExecute, so it reads the configuration on both threads.
        return Configuracoes.instance.getLicenca() != null && !Configuracoes.instance.getVendedor().getLOCALIZACAO().equals("0");
    }

    /**
     * Turns null into "", so summary fields built from the intent are never null when checked with
     * isEmpty.
     */
    private String getStringRecebida(String dado) {
        return dado == null ? "" : dado;
    }

    private class PesquisarResumoVendasPeriodoTask extends AsyncTask<String, Void, Void> {

        /**
         * Runs on the thread that creates the task, which is the main thread in onCreate. The
         * panels can therefore be switched to the loading state here, before any background work
         * starts.
         */
        private PesquisarResumoVendasPeriodoTask() {
            super();
            painelProgresso.setVisibility(View.VISIBLE);
            painelConteudo.setVisibility(View.GONE);
            painelPesquisaNula.setVisibility(View.GONE);
        }

        @Override
        protected Void doInBackground(String... params) {
            // Every query below writes its result into resumoVenda, which onPostExecute then reads
            // on the main thread.
            DatabaseHelper databaseHelper = DatabaseHelper.getInstance(ResumoVendasActivity.this);
            // Pesquisa por tipo de atendimento
            if (resumoVenda.getTipoAtendimento().isEmpty()) {
                // Valores referentes aos tipos de atendimento diferentes de RECEBIMENTO
                resumoVenda.getVendas().setPagamentos(databaseHelper.getResumoVendasPorPeriodo(resumoVenda));
                databaseHelper.getTotalETrocoAtendimentoPeriodo(resumoVenda);

                // Valores referentes ao tipo de atendimento RECEBIMENTO
                resumoVenda.getRecebimentoValores().setPagamentos(databaseHelper.getResumoVendasPorPeriodo(resumoVenda, true));
                // Repeats the query with true so that RECEBIMENTO payments land in
                // getRecebimentoValores(), kept apart from the sales list filled above.
                databaseHelper.getTotalETrocoAtendimentoPeriodo(resumoVenda, true);
            } else {
                // With a chosen type, its data is loaded first. A null result makes
                // tipoRecebimento false, so the query falls back to the sales group.
                resumoVenda.setDadosTipoAtendimento(databaseHelper.getDadosTipoAtendimento(resumoVenda.getTipoAtendimento()));
                // Verifica se tipo de atendimento é RECEBIMENTO
                boolean tipoRecebimento = resumoVenda.getDadosTipoAtendimento() != null && resumoVenda.getDadosTipoAtendimento().getTIPO().equals("7");
                // Only one of the two payment groups is filled here; the other keeps whatever list
                // it already had.
                if (tipoRecebimento) {
                    resumoVenda.getRecebimentoValores().setPagamentos(databaseHelper.getResumoVendasPorPeriodo(resumoVenda, true));
                } else {
                    resumoVenda.getVendas().setPagamentos(databaseHelper.getResumoVendasPorPeriodo(resumoVenda, false));
                }
                databaseHelper.getTotalETrocoAtendimentoPeriodo(resumoVenda, tipoRecebimento);
            }
            // Vehicle details are gathered only for a seller with a location. The stock list also
            // counts toward possuiDadosResumoVendas, so stock alone is enough to show the content.
            if (possuiLocalizacao()) {
                resumoVenda.setVendedor(Configuracoes.instance.getVendedor().getNOME());
                ArrayList<BNProduto> estoque = databaseHelper.getVeiculoProdutos();
                resumoVenda.setProdutosVeiculo(estoque);
                BNLocalizacao localizacao = databaseHelper.getDadosLocalizacao(Configuracoes.instance.getVendedor().getLOCALIZACAO());
                // A location that is not found leaves the vehicle name unset, and the view later
                // shows whatever getVeiculo returns.
                if (localizacao != null) {
                    resumoVenda.setVeiculo(localizacao.getNOME());
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Skips all view work when Utils.isActivityRunning reports false, for example when the
            // screen was closed while the query ran. In that case the menu is not invalidated
            // either.
            if (!Utils.isActivityRunning(ResumoVendasActivity.this))
                return;
            painelProgresso.setVisibility(View.GONE);
            if (!possuiDadosResumoVendas()) {
                painelPesquisaNula.setVisibility(View.VISIBLE);
                // Only the seller-with-location case changes the text; otherwise the layout's own
                // message is shown.
                if (possuiLocalizacao()) {
                    painelPesquisaNula.setText(R.string.resumo_vendas_e_estoque_veiculo_vazio);
                }
            } else {
                // Each section below is shown or hidden on its own, based only on its own data, so
                // any mix of stock, sales and receipts can appear.
                LinearLayout painelLocalizacao = findViewById(R.id.resumo_vendas_painel_localizacao);
                if (possuiLocalizacao()) {
                    painelLocalizacao.setVisibility(View.VISIBLE);
                    TextView textViewVendedor = findViewById(R.id.resumo_vendas_localizacao_vendedor);
                    TextView textViewVeiculo = findViewById(R.id.resumo_vendas_localizacao_veiculo);
                    textViewVendedor.setText(resumoVenda.getVendedor());
                    textViewVeiculo.setText(resumoVenda.getVeiculo());
                } else {
                    painelLocalizacao.setVisibility(View.GONE);
                }

                LinearLayout painelEstoqueVeiculo = findViewById(R.id.resumo_vendas_painel_estoque_veiculo);
                if (!resumoVenda.getProdutosVeiculo().isEmpty()) {
                    painelEstoqueVeiculo.setVisibility(View.VISIBLE);
                    ExpandableHeightListView listView = findViewById(R.id.estoque_veiculo_produtos);
                    if (listView != null) {
                        ArrayList<BNProduto> estoque = resumoVenda.getProdutosVeiculo();
                        listView.setAdapter(new ResumoVendasProdutosAdapter<BNProduto>(ResumoVendasActivity.this, estoque) {
                            @Override
                            protected void setExibicao(ViewHolder viewHolder, BNProduto item) {
                                viewHolder.nome.setText(item.getNOME());
                                // When the sale unit's QUANTIDADE_FRACIONADA flag equals "S", the
                                // stock quantity uses the default formatting; otherwise it is
                                // formatted with zero decimal places.
                                if (item.getDADOS_UNIDADE_MEDIDA_VENDA().getQUANTIDADE_FRACIONADA().equals("S")) {
                                    viewHolder.quantidade.setText((new BigDecimalEx(item.getESTOQUE().getQUANTIDADE_ATUAL())).formatar());
                                } else {
                                    viewHolder.quantidade.setText((new BigDecimalEx(item.getESTOQUE().getQUANTIDADE_ATUAL())).formatar(0));
                                }
                            }
                        });
                        listView.setExpanded(true);
                    }
                } else {
                    painelEstoqueVeiculo.setVisibility(View.GONE);
                }

                LinearLayout painelResumoVendas = findViewById(R.id.resumo_vendas_painel_resumo_vendas);
                // Sem novos recebimentos de valores
                if (!resumoVenda.getVendas().getPagamentos().isEmpty()) {
                    // The sections list payments through ExpandableHeightListView with
                    // setExpanded(true), so each list is sized to all its rows inside the page.
                    painelResumoVendas.setVisibility(View.VISIBLE);
                    ExpandableHeightListView listViewPagamentos = findViewById(R.id.resumo_vendas_pagamentos);
                    if (listViewPagamentos != null) {
                        ArrayList<BNAtendimentoPagamento> pagamentos = resumoVenda.getVendas().getPagamentos();
                        listViewPagamentos.setAdapter(new AtendimentoResumoPagamentosAdapter<BNAtendimentoPagamento>(ResumoVendasActivity.this, pagamentos) {
                            @Override
                            protected void setExibicao(ViewHolder viewHolder, BNAtendimentoPagamento item) {
                                viewHolder.meioPagamento.setText(item.getMEIO_PAGAMENTO_EXIBICAO());
                                viewHolder.valor.setText((new BigDecimalEx(item.getVALOR())).formatarMoeda());
                            }
                        });
                        listViewPagamentos.setExpanded(true);
                    }
                    // The summed VALOR of the listed payments goes to the total_pagamentos label.
                    // The resumo_vendas_total label further down shows getTotal() from the summary
                    // instead, so the two figures come from different sources.
                    BigDecimalEx totalPagamentos = new BigDecimalEx();
                    for (BNAtendimentoPagamento item : resumoVenda.getVendas().getPagamentos()) {
                        totalPagamentos = totalPagamentos.add(item.getVALOR());
                    }
                    TextView textViewTotalPagamentos = findViewById(R.id.resumo_vendas_total_pagamentos);
                    if (textViewTotalPagamentos != null) {
                        textViewTotalPagamentos.setText(totalPagamentos.formatarMoeda());
                    }
                    String troco = resumoVenda.getVendas().getTroco();
                    BigDecimalEx valorTroco = new BigDecimalEx(troco);
                    // The change row is hidden when the amount is zero or negative, for example
                    // "0"; a positive amount is shown formatted as currency. The bonus row below
                    // follows the same rule.
                    if (valorTroco.menorOuIgualA(0)) {
                        LinearLayout painelTroco = findViewById(R.id.resumo_vendas_painel_troco);
                        if (painelTroco != null) {
                            painelTroco.setVisibility(View.GONE);
                        }
                    } else {
                        TextView textViewTotalTroco = findViewById(R.id.resumo_vendas_total_troco);
                        if (textViewTotalTroco != null) {
                            troco = resumoVenda.getVendas().getTroco();
                            valorTroco = new BigDecimalEx(troco);
                            textViewTotalTroco.setText(valorTroco.formatarMoeda());
                        }
                    }
                    String totalBonificacao = resumoVenda.getVendas().getTotalBonificado();
                    BigDecimalEx valorTotalBonificacao = new BigDecimalEx(totalBonificacao);
                    if (valorTotalBonificacao.menorOuIgualA(0)) {
                        LinearLayout painelBonificacao = findViewById(R.id.recebimento_valores_painel_bonificacao);
                        if (painelBonificacao != null) {
                            painelBonificacao.setVisibility(View.GONE);
                        }
                    } else {
                        TextView textViewTotalBonificacao = findViewById(R.id.resumo_vendas_total_bonificacao);
                        if (textViewTotalBonificacao != null) {
                            totalBonificacao = resumoVenda.getVendas().getTotalBonificado();
                            valorTotalBonificacao = new BigDecimalEx(totalBonificacao);
                            textViewTotalBonificacao.setText(valorTotalBonificacao.formatarMoeda());
                        }
                    }

                    // The grand total is taken from the stored summary string, not from the loop
                    // above.
                    TextView textViewTotal = findViewById(R.id.resumo_vendas_total);
                    if (textViewTotal != null) {
                        String total = resumoVenda.getVendas().getTotal();
                        BigDecimalEx valorTotal = new BigDecimalEx(total);
                        textViewTotal.setText(valorTotal.formatarMoeda());
                    }

                } else {
                    painelResumoVendas.setVisibility(View.GONE);
                }

                LinearLayout painelResumoRecebimentoValores = findViewById(R.id.resumo_vendas_painel_recebimento_valores);
                // Novos recebimentos de valores
                if (!resumoVenda.getRecebimentoValores().getPagamentos().isEmpty()) {
                    // Mirrors the sales section with the receipt view ids, except that there is no
                    // bonus row.
                    painelResumoRecebimentoValores.setVisibility(View.VISIBLE);
                    ExpandableHeightListView listView = findViewById(R.id.recebimento_valores_pagamentos);
                    if (listView != null) {
                        ArrayList<BNAtendimentoPagamento> pagamentos = resumoVenda.getRecebimentoValores().getPagamentos();
                        listView.setAdapter(new AtendimentoResumoPagamentosAdapter<BNAtendimentoPagamento>(ResumoVendasActivity.this, pagamentos) {
                            @Override
                            protected void setExibicao(ViewHolder viewHolder, BNAtendimentoPagamento item) {
                                viewHolder.meioPagamento.setText(item.getMEIO_PAGAMENTO_EXIBICAO());
                                viewHolder.valor.setText((new BigDecimalEx(item.getVALOR())).formatarMoeda());
                            }
                        });
                        listView.setExpanded(true);
                    }
                    // Each receipt payment's VALOR is added in list order and shown as the
                    // payments total, separate from the stored getTotal() shown below.
                    BigDecimalEx totalPagamentos = new BigDecimalEx();
                    for (BNAtendimentoPagamento item : resumoVenda.getRecebimentoValores().getPagamentos()) {
                        totalPagamentos = totalPagamentos.add(item.getVALOR());
                    }
                    TextView textViewTotalPagamentos = findViewById(R.id.recebimento_valores_total_pagamentos);
                    if (textViewTotalPagamentos != null) {
                        textViewTotalPagamentos.setText(totalPagamentos.formatarMoeda());
                    }
                    String troco = resumoVenda.getRecebimentoValores().getTroco();
                    BigDecimalEx valorTroco = new BigDecimalEx(troco);
                    if (valorTroco.menorOuIgualA(0)) {
                        LinearLayout painelTroco = findViewById(R.id.recebimento_valores_painel_troco);
                        if (painelTroco != null) {
                            painelTroco.setVisibility(View.GONE);
                        }
                    } else {
                        TextView textViewTotalTroco = findViewById(R.id.recebimento_valores_total_troco);
                        if (textViewTotalTroco != null) {
                            troco = resumoVenda.getRecebimentoValores().getTroco();
                            valorTroco = new BigDecimalEx(troco);
                            textViewTotalTroco.setText(valorTroco.formatarMoeda());
                        }
                    }
                    TextView textViewTotal = findViewById(R.id.recebimento_valores_total);
                    if (textViewTotal != null) {
                        String total = resumoVenda.getRecebimentoValores().getTotal();
                        BigDecimalEx valorTotal = new BigDecimalEx(total);
                        textViewTotal.setText(valorTotal.formatarMoeda());
                    }
                } else {
                    painelResumoRecebimentoValores.setVisibility(View.GONE);
                }

                // An empty observation, which includes the default value from getStringRecebida,
                // hides the whole observation panel.
                if (!resumoVenda.getObservacao().isEmpty()) {
                    TextView textViewObservacao = findViewById(R.id.resumo_vendas_observacao);
                    if (textViewObservacao != null) {
                        textViewObservacao.setText(resumoVenda.getObservacao());
                    }
                } else {
                    LinearLayout painelObservacao = findViewById(R.id.resumo_vendas_painel_observacao);
                    if (painelObservacao != null) {
                        painelObservacao.setVisibility(View.GONE);
                    }
                }

                // The content is revealed last, after every section has been filled or hidden.
                painelConteudo.setVisibility(View.VISIBLE);
            }
            // Rebuilds the menu so that onCreateOptionsMenu re-evaluates the print and share
            // visibility against the loaded data.
            invalidateOptionsMenu();
            super.onPostExecute(aVoid);
        }
    }

    /**
     * Builds the summary PDF in the background and shares it. It is started only after the company
     * and data checks in onOptionsItemSelected.
     */
    private class CompartilharResumoVendasTask extends AsyncTask<String, Void, File> {

        @Override
        protected File doInBackground(String... params) {
            // preparar receives the current summary before gerar writes the file; a null file is
            // treated as a failure in onPostExecute.
            ResumoVendasPDF resumoVendasPDF = new ResumoVendasPDF(ResumoVendasActivity.this, "resumoVendas");
            resumoVendasPDF.preparar(resumoVenda);
            return resumoVendasPDF.gerar();
        }

        @Override
        protected void onPostExecute(File arquivoPDF) {
            if (!Utils.isActivityRunning(ResumoVendasActivity.this))
                return;
            if (arquivoPDF == null) {
                Toast.makeText(ResumoVendasActivity.this, R.string.falha_gerar_pdf, Toast.LENGTH_LONG).show();
                return;
            }
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            // The authority string must match a FileProvider declared by the app, otherwise
            // getUriForFile throws. The content URI lets the receiving app read the PDF without a
            // raw file path.
            intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(ResumoVendasActivity.this, "com.soldanex.orders.provider", arquivoPDF));
            intent.setType("application/pdf");
            // The chooser lets the user pick the target app; its title is the localized "share
            // via" text followed by a colon.
            startActivity(Intent.createChooser(intent, getString(R.string.compartilhar_via) + ":"));
        }
    }
}
