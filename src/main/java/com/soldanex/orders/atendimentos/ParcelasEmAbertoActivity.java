/*
 * Shows a customer's open installments in a paged list and lets the user settle them either by
 * ticking rows or by typing an amount. onCreate takes the BNAtendimento from saved state or from
 * the sticky EventBus event, seeds the selection from its RECEBIMENTOS and starts
 * BuscarParcelasTask, which loads the customer's open total and pages of ReceitaEmAberto from
 * DatabaseHelper. The amount field works in two modes. Ticking rows builds listaRecebimentos and
 * writes their sum into the field, while typing in the field clears the selection and sets
 * valorRecebimentoInformado. After every change atualizarValoresCampos recomputes the remaining
 * open value, and saving writes the total and the selection back into the BNAtendimento before the
 * screen finishes.
 */
package com.soldanex.orders.atendimentos;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.soldanex.utils.BigDecimalEx;

import com.soldanex.orders.R;
import com.soldanex.orders.componentes.BaseActivity;
import androidx.recyclerview.widget.DividerItemDecoration;
import com.soldanex.orders.componentes.RecyclerViewAdapter;
import com.soldanex.orders.componentes.RecyclerViewHolder;
import com.soldanex.orders.componentes.Utils;
import com.soldanex.orders.componentes.database.DatabaseHelper;
import com.soldanex.orders.interfaces.GenericCallback;
import com.soldanex.orders.interfaces.OnSelectListener;
import com.amazonaws.util.StringUtils;
import com.rengwuxian.materialedittext.MaterialEditText;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class ParcelasEmAbertoActivity extends BaseActivity {

    /**
     * Attendance being edited; it is put into the bundle in onSaveInstanceState and receives TOTAL
     * and RECEBIMENTOS in salvarRecebimentos.
     */
    private BNAtendimento atendimento;

    private RecyclerView parcelasLista;
    private View parcelasProgress;
    private TextView parcelasPesquisaNula;

    private RecyclerViewAdapter<ReceitaEmAberto, ParcelasHolder> mAdapter;
    private TextView valorEmAberto;
    private MaterialEditText valorRecebimento;

    /**
     * Backing list handed to the adapter; pages are appended here, and its size is the offset of
     * the next database query.
     */
    private final ArrayList<ReceitaEmAberto> registros = new ArrayList<>();
    /**
     * Ticked installments, at most one entry per receivable code (see getRecebimentoReceita);
     * cleared whenever the user types an amount.
     */
    private List<BNAtendimentoRecebimento> listaRecebimentos = new ArrayList<>();
    /**
     * Customer's total open value, replaced on each full reload and used as the base for the
     * remaining amount.
     */
    private BigDecimalEx valorTotalEmAberto = new BigDecimalEx();
    /**
     * True when the amount field holds a value typed by the user instead of the sum of ticked
     * rows; while true every checkbox is drawn unchecked.
     */
    private boolean valorRecebimentoInformado = false;
    /**
     * One-shot flag set just before the code itself writes the amount field, so the TextWatcher
     * consumes it instead of treating that write as user input.
     */
    private boolean ignorarAlteracaoRecebimento = false;


    @Override protected int getLayoutResource() { return R.layout.activity_parcelas_em_aberto; }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After recreation the attendance comes from the bundle; on first start the sticky event
        // is taken and removed from the bus.
        if (savedInstanceState != null) {
            atendimento = (BNAtendimento) savedInstanceState.getSerializable("atendimento");
        } else {
            atendimento = EventBus.getDefault().removeStickyEvent(BNAtendimento.class);
        }

        parcelasProgress = findViewById(R.id.parcelas_progress);
        parcelasLista = findViewById(R.id.parcelas_lista);
        parcelasPesquisaNula = findViewById(R.id.parcelas_em_aberto_nula);
        parcelasLista.addItemDecoration( new DividerItemDecoration(this, 1) );
        parcelasLista.setClickable(true);
        parcelasLista.setHasFixedSize(true);

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        parcelasLista.setLayoutManager(mLayoutManager);
        parcelasLista.setItemAnimator(new DefaultItemAnimator());

        valorEmAberto = findViewById(R.id.valor_em_aberto);
        valorRecebimento = findViewById(R.id.valor_recebimento);

        mAdapter = new RecyclerViewAdapter<ReceitaEmAberto, ParcelasHolder>(this, registros) {
            @Override
            public ParcelasHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.parcelas_detalhes_item, parent, false);
                return new ParcelasHolder(view);
            }

            @Override
            protected void setExibicao(ParcelasHolder holder) {
                String codigoAtendimento = holder.getRegistro().getATENDIMENTO();
                // Codes that are not made only of digits are resolved through
                // DatabaseHelper.getCodigoOffline before display.
                if (!codigoAtendimento.matches("^[0-9]+$")) {
                    codigoAtendimento = DatabaseHelper.getInstance(ParcelasEmAbertoActivity.this).getCodigoOffline(codigoAtendimento);
                }
                holder.atendimento.setText(getString(R.string.atendimento_numero, codigoAtendimento));

                if (!StringUtils.isBlank(holder.getRegistro().getVENDEDOR_NOME())) {
                    holder.vendedor.setVisibility(View.VISIBLE);
                    String colaborador = getString(R.string.vendedor) + ": " + holder.getRegistro().getVENDEDOR_NOME();
                    holder.vendedor.setText(colaborador);
                } else {
                    holder.vendedor.setVisibility(View.GONE);
                }
                String vlTotal = getString(R.string.valor_total) + ": " + new BigDecimalEx(holder.getRegistro().getVALOR()).formatarMoeda();
                holder.valor_total.setText( vlTotal );

                // Open value of the row is VALOR minus VALOR_PAGO, e.g. 150.00 total with 50.00
                // paid shows 100.00.
                BigDecimalEx emAberto = new BigDecimalEx(holder.getRegistro().getVALOR()).subtract(holder.getRegistro().getVALOR_PAGO());
                holder.valor_em_aberto.setText( emAberto.formatarMoeda() );

                if (!StringUtils.isBlank(holder.getRegistro().getDATA_VENCIMENTO())) {
                    String vcto;
                    vcto = getString(R.string.vencimento) + ": " + Utils.dateFromRest(holder.getRegistro().getDATA_VENCIMENTO());
                    if (!StringUtils.isBlank(holder.getRegistro().getMEIO_PAGAMENTO_NOME()))
                        vcto += " - " + holder.getRegistro().getMEIO_PAGAMENTO_NOME();
                    holder.vencimento.setVisibility(View.VISIBLE);
                    holder.vencimento.setText(vcto);
                } else {
                    holder.vencimento.setVisibility(View.GONE);
                }

                // RECEBIMENTO_FUTURO is compared with the literal "S"; any other value hides the
                // marker.
                if (holder.getRegistro().getRECEBIMENTO_FUTURO().equals("S")) {
                    holder.recebimentoFuturo.setVisibility(View.VISIBLE);
                } else {
                    holder.recebimentoFuturo.setVisibility(View.GONE);
                }

                // In manual mode no row is ticked; otherwise a row is ticked when
                // listaRecebimentos holds an entry for its receivable code.
                holder.selecionado.setChecked( (valorRecebimentoInformado) ? false : getRecebimentoReceita(holder.getRegistro().getCODIGO()) != null );
            }

            // Later pages append to registros without clearing it or reloading the open total.
            @Override
            public void onPaginate() {
                (new BuscarParcelasTask(false)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        };

        mAdapter.setSelecionarListener(new OnSelectListener<ReceitaEmAberto>() {
            @Override
            public void onSelecionar(ReceitaEmAberto item) {
                // Ticking a row leaves manual mode and drops the previous selection, so selection
                // restarts from this row.
                if (valorRecebimentoInformado) {
                    valorRecebimentoInformado = false;
                    listaRecebimentos.clear();
                }

                // Toggle: an existing entry for this receivable is removed, otherwise a new one is
                // built from the row plus the attendance's customer.
                BNAtendimentoRecebimento recebimento = getRecebimentoReceita(item.getCODIGO());
                if (recebimento != null) {
                    listaRecebimentos.remove(recebimento);
                } else {
                    recebimento = new BNAtendimentoRecebimento();
                    recebimento.setRECEITA(item.getCODIGO());
                    recebimento.setATENDIMENTO(item.getATENDIMENTO());
                    recebimento.setPAGAMENTO(item.getPAGAMENTO());
                    recebimento.setPARCELA(item.getPARCELA());
                    recebimento.setCLIENTE(atendimento.getCLIENTE());
                    recebimento.setDATA_VENCIMENTO(item.getDATA_VENCIMENTO());

                    // Both the full value and the amount already paid are kept, so the selection
                    // sum can use VALOR minus VALOR_RECEBIDO.
                    recebimento.setVALOR(item.getVALOR());
                    recebimento.setVALOR_RECEBIDO(item.getVALOR_PAGO());
                    listaRecebimentos.add(recebimento);
                }
                // Rewrites the amount field with the new sum, then moves the cursor to the end of
                // that text.
                atualizarValoresCampos();
                if (valorRecebimento.getText() != null) {
                    valorRecebimento.setSelection(valorRecebimento.getText().length());
                }
                // Full refresh, because leaving manual mode changes the checkbox of every visible
                // row.
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void onLongSelecionar(ReceitaEmAberto item) {}
        });

        parcelasLista.setAdapter(mAdapter);

        valorRecebimento.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // With more than two decimals the regex cuts the text to two, e.g. "12.345"
                // becomes "12.34", which is rounded and written back; that setText runs this
                // listener again with the shorter text.
                if (valorRecebimento.getText().toString().matches("\\d+\\.\\d{3,}")) {
                    BigDecimalEx valorDigitado = new BigDecimalEx(valorRecebimento.getText().toString().replaceAll("(\\d+\\.\\d{0,2})(\\d+)", "$1"));
                    if (valorDigitado.menorQue(0)) valorDigitado = new BigDecimalEx();
                    valorRecebimento.setText(valorDigitado.arredondar().toString());
                    valorRecebimento.setSelection(valorRecebimento.getText().length());
                } else {
                    // A write made by atualizarValoresCampos only clears the one-shot flag.
                    if (ignorarAlteracaoRecebimento) {
                        ignorarAlteracaoRecebimento = false;
                    } else {
                        // Any other change counts as user input: switch to manual mode, drop the
                        // selection and recompute the remaining value.
                        valorRecebimentoInformado = true;
                        listaRecebimentos.clear();
                        atualizarValoresCampos();
                        mAdapter.notifyDataSetChanged();
                    }
                }

            }

            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override public void afterTextChanged(Editable s) {}
        });

        // Start in selection mode with the receipts already stored on the attendance, so earlier
        // ticks show again.
        valorRecebimentoInformado = false;
        listaRecebimentos.clear();
        if (atendimento.getRECEBIMENTOS() != null) {
            listaRecebimentos.addAll(atendimento.getRECEBIMENTOS());
        }

        (new BuscarParcelasTask(true)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Loads one page of open installments; with limpar it first resets the list and fetches the
     * customer's open total. The constructor touches views, so the task must be created on the UI
     * thread.
     */
    private class BuscarParcelasTask extends AsyncTask<Void, Void, ArrayList<ReceitaEmAberto>> {
        private boolean limpar;
        private boolean precisaAtualizarValoresCampos = false;
        private GenericCallback<List<ReceitaEmAberto>> callback;

        public BuscarParcelasTask(boolean limpar) {
            this(limpar, null);
        }

        public BuscarParcelasTask(boolean limpar, GenericCallback<List<ReceitaEmAberto>> callback) {
            this.limpar = limpar;
            this.callback = callback;
            // A full reload empties registros so the query starts at offset 0, and shows the
            // progress view until results arrive.
            if (limpar) {
                valorTotalEmAberto = new BigDecimalEx();
                registros.clear();
                parcelasProgress.setVisibility(View.VISIBLE);
                parcelasLista.setVisibility(View.GONE);
                parcelasPesquisaNula.setVisibility(View.GONE);
            }
        }

        @Override
        protected ArrayList<ReceitaEmAberto> doInBackground(Void... params) {
            if (limpar) {
                // The open total is fetched only on full reload; the flag makes onPostExecute
                // recompute the amount fields afterwards.
                valorTotalEmAberto = DatabaseHelper.getInstance(ParcelasEmAbertoActivity.this).getValorTotalParcelasEmAberto(atendimento.getCLIENTE());
                precisaAtualizarValoresCampos = true;
            }

            // registros.size() is the page offset, so each call continues after the rows already
            // loaded.
            return DatabaseHelper.getInstance(ParcelasEmAbertoActivity.this).getFinanceiroReceitasFuturasEmAberto(atendimento.getCLIENTE(), registros.size());
        }

        @Override
        protected void onPostExecute(ArrayList<ReceitaEmAberto> newItems) {
            // Results that arrive after the activity stopped running are dropped.
            if (!Utils.isActivityRunning(ParcelasEmAbertoActivity.this)) return;

            // Nothing at all to show: display the empty message and make the amount field
            // non-editable.
            if (registros.size() <= 0 && newItems.size() <= 0) {
                parcelasProgress.setVisibility(View.GONE);
                parcelasLista.setVisibility(View.GONE);
                parcelasPesquisaNula.setVisibility(View.VISIBLE);
                valorRecebimento.setClickable(false);
                valorRecebimento.setFocusable(false);
                valorRecebimento.setFocusableInTouchMode(false);
                valorRecebimento.setCursorVisible(false);
            } else {
                parcelasProgress.setVisibility(View.GONE);
                parcelasLista.setVisibility(View.VISIBLE);

                // With no ticked rows and a positive saved TOTAL, the saved amount is restored in
                // manual mode by writing it to the amount field.
                if (listaRecebimentos.isEmpty() && new BigDecimalEx(atendimento.getTOTAL()).maiorQue(0)) {
                    valorRecebimentoInformado = true;
                    valorRecebimento.setText( atendimento.getTOTAL() );
                }

            }

            // An empty page tells the adapter that the search has ended.
            if (newItems.size() > 0) {
                registros.addAll(newItems);
                mAdapter.notifyDataSetChanged();
            } else {
                mAdapter.setSearchEnd(true);
            }

            // Runs only after a full reload, once valorTotalEmAberto holds the value loaded in the
            // background.
            if (precisaAtualizarValoresCampos) {
                atualizarValoresCampos();
                precisaAtualizarValoresCampos = false;
            }

            // Skipped when the field was made non-focusable for the empty result.
            if (valorRecebimento.isFocusable()) valorRecebimento.clearFocus();

            if (callback != null) callback.run(newItems);

            super.onPostExecute(newItems);
        }

    }

    /**
     * Linear search by receivable code; returns null when that installment is not selected.
     */
    private BNAtendimentoRecebimento getRecebimentoReceita(String codigoReceita) {
        for (BNAtendimentoRecebimento recebimento : listaRecebimentos) {
            if (recebimento.getRECEITA().equals(codigoReceita)) return recebimento;
        }
        return null;
    }

    /**
     * Selection mode sums VALOR minus VALOR_RECEBIDO of the ticked rows, clamps it at zero and
     * writes it to the field; remaining is open total minus that sum. Manual mode uses open total
     * minus the typed value, clamped at zero. Example: open 500.00 with ticks of 120.00 and 80.00
     * gives field 200.00 and remaining 300.00; typing 600.00 gives remaining 0.
     */
    private void atualizarValoresCampos() {
        BigDecimalEx valorSelecionado = new BigDecimalEx();
        BigDecimalEx valor;

        if (!valorRecebimentoInformado) {
            for (BNAtendimentoRecebimento recebimento : listaRecebimentos) {
                valorSelecionado = valorSelecionado.add(recebimento.getVALOR()).subtract(recebimento.getVALOR_RECEBIDO());
            }
            // Set before setText so the TextWatcher treats this write as programmatic.
            ignorarAlteracaoRecebimento = true;

            if (valorSelecionado.menorQue(0)) valorSelecionado = new BigDecimalEx();

            valorRecebimento.setText( valorSelecionado.toString() );
        }

        if (valorRecebimentoInformado) {
            valor = valorTotalEmAberto.subtract(new BigDecimalEx(valorRecebimento.getText().toString()));
            valorSelecionado = (valor.menorQue(0)) ? new BigDecimalEx(0) : valor;
        } else {
            valorSelecionado = valorTotalEmAberto.subtract(valorSelecionado);
        }

        valorEmAberto.setText( valorSelecionado.arredondar().formatar() );
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_parcelas_em_aberto, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putSerializable("atendimento", atendimento);
        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if ( id == R.id.action_save) {
            // A typed amount above the open total must be confirmed; answering no leaves the
            // screen as it is.
            if (valorRecebimentoInformado && valorTotalEmAberto.menorQue(valorRecebimento.getText().toString())) {
                new AlertDialog.Builder(this)
                        .setMessage(R.string.total_recebido_maior_total_em_aberto)
                        .setPositiveButton(R.string.action_yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                salvarRecebimentos();
                            }
                        })
                        .setNegativeButton(R.string.action_no, null )
                        .show();
            } else {
                salvarRecebimentos();
            }
        } else if (id == android.R.id.home ) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Uses the same amount as the field: the rounded typed value in manual mode, otherwise the sum
     * of VALOR minus VALOR_RECEBIDO of the ticked rows, with negatives set to zero. The result and
     * a new list copied from the selection are stored on the attendance before the screen closes.
     */
    private void salvarRecebimentos() {
        BigDecimalEx valor = new BigDecimalEx();
        if (valorRecebimentoInformado) {
            valor = new BigDecimalEx(valorRecebimento.getText().toString()).arredondar();
        } else {
            for (BNAtendimentoRecebimento recebimento : listaRecebimentos) {
                valor = valor.add(recebimento.getVALOR()).subtract(recebimento.getVALOR_RECEBIDO());
            }
        }

        if (valor.menorQue(0)) valor = new BigDecimalEx();

        atendimento.setTOTAL(valor.arredondar().toString());
        atendimento.setRECEBIMENTOS( new ArrayList<>(listaRecebimentos) );
        finish();
    }

    /**
     * Row view holder; it registers itself as click listener of the wrapper, and getContent hands
     * the content layout to the base class.
     */
    private class ParcelasHolder extends RecyclerViewHolder<ReceitaEmAberto> {
        private LinearLayout wrapper, content;
        private CheckBox selecionado;
        private TextView atendimento, vendedor, valor_total, valor_em_aberto, vencimento, recebimentoFuturo;

        public ParcelasHolder(View view) {
            super(view);
            wrapper = view.findViewById(R.id.wrapper);
            wrapper.setOnClickListener(this);

            content = itemView.findViewById(R.id.content);
            selecionado = itemView.findViewById(R.id.selecionado);
            atendimento = itemView.findViewById(R.id.atendimento);
            valor_total = itemView.findViewById(R.id.valor_total);
            valor_em_aberto = itemView.findViewById(R.id.valor_em_aberto);
            vencimento = itemView.findViewById(R.id.vencimento);
            recebimentoFuturo = itemView.findViewById(R.id.recebimento_futuro);
            vendedor = itemView.findViewById(R.id.vendedor);

        }

        @Override
        public View getContent() {
            return content;
        }

    }

}
