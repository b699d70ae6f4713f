/*
 * Shows a client's purchase target against the amount already bought, as a pie chart and text
 * lines. The client arrives through setDetalhesCliente, the saved instance state or a sticky
 * EventBus event in onActivityResult. pesquisarMetaCompraTask then starts a background task that
 * reads the achieved amount from the database and the target from the client's sales data.
 * onPostExecute shows either an empty message for a zero target or the chart, amounts and any
 * surplus over 100%, then asks the hosting AtendimentoCadastroActivity to refresh its card height.
 * A running search is cancelled on pause and restarted on resume.
 */
package com.soldanex.orders.pessoas;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import az.plainpie.PieView;

import br.com.soldanex.utils.BigDecimalEx;

import com.soldanex.orders.R;
import com.soldanex.orders.atendimentos.AtendimentoCadastroActivity;
import com.soldanex.orders.componentes.database.DatabaseHelper;
import com.soldanex.orders.shared.BNPessoa;
import com.soldanex.orders.shared.BNPessoaMeta;

import org.greenrobot.eventbus.EventBus;

public class ClienteMetasFragment extends Fragment {
    private Context context;
    private LinearLayout mMetasPanel;
    private TextView mMetaPrevisto, mMetaRealizado, mMetasPanelVazio, mMetaRealizadoResultado;
    private ProgressBar mMetasProgress;
    private PieView mGraficoPizza;
    private AsyncTask<BNPessoa, Void, BNPessoaMeta> task;
    /**
     * Client whose targets are shown; saved to and restored from the instance state under
     * "pessoa".
     */
    private BNPessoa cliente;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Restores only when no client was set before onCreate, so a client handed over by
        // setDetalhesCliente is kept.
        if (savedInstanceState != null && cliente == null && savedInstanceState.getSerializable("pessoa") != null) {
            cliente = (BNPessoa) savedInstanceState.getSerializable("pessoa");
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putSerializable("pessoa", cliente);
    }

    @Override
    public void onPause() {
        if (task != null && task.getStatus().equals(AsyncTask.Status.RUNNING)) {
            task.cancel(true);
        }
        super.onPause();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_cliente_metas, container, false);

        mMetasProgress = (ProgressBar) view.findViewById(R.id.metas_compra_progress);
        mMetasPanel = (LinearLayout) view.findViewById(R.id.metas_compra_painel);
        mMetasPanelVazio = (TextView) view.findViewById(R.id.metas_compra_vazio);
        mMetaPrevisto = (TextView) view.findViewById(R.id.meta_compra_previsto);
        mMetaRealizado = (TextView) view.findViewById(R.id.meta_compra_realizado);
        mMetaRealizadoResultado = (TextView) view.findViewById(R.id.meta_compra_realizado_resultado);

        mGraficoPizza = (PieView) view.findViewById(R.id.meta_compra_pie_chart);
        this.context = getActivity();
        // Starts the search only if a client is already set; otherwise a later setDetalhesCliente
        // call starts it.
        pesquisarMetaCompraTask();
        return view;
    }

    /**
     * Pesquisa em segundo plano as metas de compra do cliente
     */
    private void pesquisarMetaCompraTask() {
        if (cliente == null) {
            return;
        }
        // A running search is cancelled so only the newest result updates the views.
        if (task != null && task.getStatus() == AsyncTask.Status.RUNNING) {
            task.cancel(true);
        }
        task = new PesquisarMetasCompraTask(context).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, cliente);
    }

    private class PesquisarMetasCompraTask extends AsyncTask<BNPessoa, Void, BNPessoaMeta> {
        private Context context;
        private BNPessoa pessoa;
        private BNPessoaMeta pessoaMeta;

        public PesquisarMetasCompraTask(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            // Both panels are hidden and the progress bar shown until onPostExecute decides which
            // panel to reveal.
            if (mMetasPanel != null) {
                mMetasPanel.setVisibility(View.GONE);
            }
            if (mMetasPanelVazio != null) {
                mMetasPanelVazio.setVisibility(View.GONE);
            }
            if (mMetasProgress != null) {
                mMetasProgress.setVisibility(View.VISIBLE);
            }
            super.onPreExecute();
        }

        @Override
        protected BNPessoaMeta doInBackground(BNPessoa... pessoas) {
            this.pessoa = pessoas[0];
            // Achieved amount comes from the database by client code and the target from the
            // client's COMERCIAL_VENDA data, both kept as strings in BNPessoaMeta.
            String metaCompraRealizado = DatabaseHelper.getInstance(context).getMetaCompraRealizado(this.pessoa.getCODIGO());

            pessoaMeta = new BNPessoaMeta();
            pessoaMeta.setMETA_REALIZADA(metaCompraRealizado);
            pessoaMeta.setMETA_PREVISTA(this.pessoa.getCOMERCIAL_VENDA().getMETA_COMPRA());

            return pessoaMeta;
        }

        @Override
        protected void onPostExecute(BNPessoaMeta pessoaMeta) {
            // The stored context is treated as an Activity; no view is touched once it is
            // finishing.
            if (context == null || ((Activity)context).isFinishing()) {
                return;
            }
            if (mMetasProgress != null) {
                mMetasProgress.setVisibility(View.GONE);
            }

            mGraficoPizza.setInnerBackgroundColor(Color.parseColor("#FFFFFF"));
            mGraficoPizza.setTextColor(Color.parseColor("#000000"));

            BigDecimalEx previsto = new BigDecimalEx(pessoaMeta.getMETA_PREVISTA());

            // A zero target shows the empty message instead of the chart and amounts.
            if (previsto.igualA(0) && mMetasPanelVazio != null) {
                mMetasPanelVazio.setVisibility(View.VISIBLE);
            } else {
                if (mMetasPanel != null) {
                    mMetasPanel.setVisibility(View.VISIBLE);
                }

                // Percentage computed from target and achieved amount and then rounded; everything
                // below uses this rounded value.
                BigDecimalEx percentual = previsto.calcularPercentual(pessoaMeta.getMETA_REALIZADA());
                percentual = percentual.arredondar();

                // Only the integer part reaches the chart, plus 0.01f, e.g. a percentual of 125
                // becomes 125.01.
                mGraficoPizza.setmPercentage(percentual.intValue()+0.01f);
                mGraficoPizza.setInnerText(percentual.formatar(1) + "%");
                // Values above 1000 have more digits, so the text size is lowered to 36.
                if (percentual.maiorQue(1000)){
                    mGraficoPizza.setPercentageTextSize(36);
                }

                if (mMetaPrevisto != null) {
                    mMetaPrevisto.setText(context.getString(R.string.meta_compras_previsto, new BigDecimalEx(pessoaMeta.getMETA_PREVISTA()).formatarMoeda()));
                }
                if (mMetaRealizado != null) {
                    mMetaRealizado.setText(context.getString(R.string.meta_compras_realizado, new BigDecimalEx(pessoaMeta.getMETA_REALIZADA()).formatarMoeda()));

                    if (mMetaRealizadoResultado != null) {
                        // Surplus line only above 100, showing percentual minus 100, e.g. 125
                        // gives 25; otherwise the text is cleared so a recycled value does not
                        // linger.
                        if (percentual.maiorQue(100)) {
                            mMetaRealizadoResultado.setText(context.getString(R.string.meta_realizado_resultado, percentual.subtract(100).formatar(1) + "%"));
                        } else {
                            mMetaRealizadoResultado.setText("");
                        }
                    }
                }
            }
            ((AtendimentoCadastroActivity) context).refreshCardHeight();
            super.onPostExecute(pessoaMeta);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only a search cancelled by onPause is rerun.
        if (task != null && task.isCancelled()) {
            pesquisarMetaCompraTask();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            // Request code 1 with RESULT_OK: the updated client is taken from the sticky event and
            // removed so it is consumed once, then the search reruns.
            if (requestCode == 1) {
                if (EventBus.getDefault().getStickyEvent(BNPessoa.class) == null) return;
                cliente = EventBus.getDefault().removeStickyEvent(BNPessoa.class);
                pesquisarMetaCompraTask();
            }
        }
    }

    public void setDetalhesCliente(Context context, BNPessoa cliente) {
        this.context = context;
        this.cliente = cliente;
        // mMetaPrevisto exists only after onCreateView; before that the client is just stored and
        // onCreateView starts the search.
        if (mMetaPrevisto != null) {
            pesquisarMetaCompraTask();
        }
    }
}
