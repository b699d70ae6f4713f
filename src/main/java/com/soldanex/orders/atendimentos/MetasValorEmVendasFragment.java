/*
 * Fragment that shows the sales-value goal (BNPessoaMeta) as a pie chart with the planned and
 * achieved amounts formatted as currency. onCreateView binds the shared fragment_metas_vendedor
 * layout, sets this goal's empty-state message and starts PesquisarDadosMetaTask. The task shows
 * progress, reads getPessoaMetaValorVendas off the main thread, and then draws the chart or shows
 * the empty message. Apart from that query, the empty string and the currency-formatted amount
 * texts, the flow matches the attendance-count fragment.
 */
package com.soldanex.orders.atendimentos;

import android.app.Fragment;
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
import com.soldanex.orders.componentes.PermissionChecker;
import com.soldanex.orders.componentes.database.DatabaseHelper;
import com.soldanex.orders.shared.BNPessoaMeta;

public class MetasValorEmVendasFragment extends Fragment {

    private PieView graficoPizza;
    private TextView mMetasVazio;
    private LinearLayout mMetasPanel;
    private ProgressBar mMetasProgress;
    private TextView mMetaPrevista;
    private TextView mMetaRealizada;
    private TextView mMetaRealizadaResultado;

    public MetasValorEmVendasFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_metas_vendedor, container, false);

        mMetasProgress = (ProgressBar) rootView.findViewById(R.id.metas_progress);
        mMetasPanel = (LinearLayout) rootView.findViewById(R.id.metas_painel);
        graficoPizza = (PieView) rootView.findViewById(R.id.metas_pie_chart);
        mMetaPrevista = (TextView) rootView.findViewById(R.id.meta_previsto);
        mMetaRealizada = (TextView) rootView.findViewById(R.id.meta_realizado);
        mMetaRealizadaResultado = (TextView) rootView.findViewById(R.id.meta_realizado_resultado);
        mMetasVazio = (TextView) rootView.findViewById(R.id.metas_vazio);
        mMetasVazio.setText(getString(R.string.meta_valor_em_vendas_vazia));

        PesquisarDadosMetaTask pesquisarDadosMetaTask = new PesquisarDadosMetaTask();
        // Using the thread pool executor lets this load run alongside other AsyncTasks instead of
        // queuing on the serial default.
        pesquisarDadosMetaTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        return rootView;
    }

    /**
     * Inner class that depends on the fragment's view fields and getActivity, so it must run after
     * onCreateView has bound them.
     */
    public class PesquisarDadosMetaTask extends AsyncTask<Void, Void, BNPessoaMeta> {

        @Override
        protected void onPreExecute() {
            if ( mMetasPanel != null ) {
                mMetasPanel.setVisibility(View.GONE);
            }

            if ( mMetasVazio != null ) {
                mMetasVazio.setVisibility(View.GONE);
            }
            if ( mMetasProgress != null ) {
                mMetasProgress.setVisibility(View.VISIBLE);
            }
            super.onPreExecute();
        }

        @Override
        protected BNPessoaMeta doInBackground(Void... params) {
            // Executes on a worker thread; the result is handed to onPostExecute on the main
            // thread.
            return DatabaseHelper.getInstance(getActivity()).getPessoaMetaValorVendas();
        }

        @Override
        protected void onPostExecute(BNPessoaMeta pessoaMeta) {
            // A missing or finishing activity, or a null goal, skips every update and leaves the
            // progress bar showing.
            if ( getActivity() != null && !getActivity().isFinishing() && pessoaMeta != null && mMetasProgress != null && mMetasPanel != null) {
                mMetasProgress.setVisibility(View.GONE);
                // The metas permission and a non-empty start date are both needed to show the
                // chart; failing either shows the empty-state text instead.
                if ( PermissionChecker.atendimentosMetas() && !pessoaMeta.getDATA_INICIO().isEmpty() && graficoPizza != null ) {
                    mMetasPanel.setVisibility(View.VISIBLE);
                    int OutlineColor = Color.parseColor("#FFFFFF");
                    int textColor = Color.parseColor("#000000");
                    graficoPizza.setInnerBackgroundColor(OutlineColor);
                    graficoPizza.setTextColor(textColor);

                    // Built from the planned amount with calcularPercentual applied to the
                    // achieved amount, then rounded with arredondar.
                    BigDecimalEx percentage = new BigDecimalEx(pessoaMeta.getMETA_PREVISTA()).calcularPercentual(pessoaMeta.getMETA_REALIZADA());
                    percentage = percentage.arredondar();

                    // The chart receives only the integer part plus 0.01f, so 87.5 becomes 87.01f,
                    // while the label uses formatar(1) on the full value.
                    graficoPizza.setmPercentage(percentage.intValue() + 0.01f);
                    graficoPizza.setInnerText(percentage.formatar(1) + "%");
                    // A percentage above 1000 sets the chart's percentage text size to 36.
                    if ( percentage.maiorQue(1000) )
                        graficoPizza.setPercentageTextSize(36);
                    // Amounts go through formatarMoeda, unlike the whole-number formatar(0) used
                    // for attendance counts.
                    if ( mMetaPrevista != null )
                        mMetaPrevista.setText(getString(R.string.valor_vendas_previsto, new BigDecimalEx(pessoaMeta.getMETA_PREVISTA()).formatarMoeda()));
                    if ( mMetaRealizada != null ) {
                        mMetaRealizada.setText(getString(R.string.valor_vendas_realizado, new BigDecimalEx(pessoaMeta.getMETA_REALIZADA()).formatarMoeda()));
                        if ( mMetaRealizadaResultado != null ) {
                            // Only results above 100 produce a surplus line: 150 yields 50,
                            // formatted with formatar(1) plus "%". Otherwise the text is emptied.
                            if ( percentage.maiorQue(100) ) {
                                mMetaRealizadaResultado.setText(getString(R.string.meta_realizado_resultado, percentage.subtract(100).formatar(1) + "%"));
                            } else {
                                mMetaRealizadaResultado.setText("");
                            }
                        }
                    }
                } else {
                    mMetasVazio.setVisibility(View.VISIBLE);
                }
                super.onPostExecute(pessoaMeta);
            }
        }
    }
}
