/*
 * Shows a client's atendimentos, read from the local database, in a RecyclerView hosted by
 * AtendimentoCadastroActivity, which every result callback casts its context to. The host calls
 * setDetalhesCliente to supply the client, and onCreateView builds the adapter and starts the
 * first search. Each search runs a PesquisarTask that clears the shared list, queries in the
 * background, then switches between the progress, empty and list views and sizes the list. Tapping
 * a row loads its details, and the returned action string picks duplication, stock replenishment,
 * reload or edit. Duplication, replenishment and edit report back to the host through
 * callOnActivityResult with an "action" extra.
 */
package com.soldanex.orders.pessoas;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.soldanex.utils.BigDecimalEx;

import com.soldanex.orders.R;
import com.soldanex.orders.atendimentos.AtendimentoCadastroActivity;
import com.soldanex.orders.atendimentos.AtendimentosTasks;
import com.soldanex.orders.atendimentos.BNAtendimento;
import androidx.recyclerview.widget.DividerItemDecoration;
import com.soldanex.orders.componentes.RecyclerViewAdapter;
import com.soldanex.orders.componentes.RecyclerViewHolder;
import com.soldanex.orders.componentes.Utils;
import com.soldanex.orders.componentes.database.DatabaseHelper;
import com.soldanex.orders.configuracoes.Configuracoes;
import com.soldanex.orders.interfaces.GenericCallback;
import com.soldanex.orders.interfaces.OnSelectListener;
import com.soldanex.orders.shared.BNAtendimentoHistorico;
import com.soldanex.orders.shared.BNPessoa;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.text.WordUtils;
import org.greenrobot.eventbus.EventBus;

public class ClienteAtendimentosFragment extends Fragment {

    /**
     * The adapter is shared by the row binding, the selection callback and
     * PesquisarTask.onPostExecute, which appends results and notifies it.
     */
    private RecyclerViewAdapter<BNAtendimento, AtendimentosHolder> mAdapter;
    /**
     * onCreateView sets this to the activity, and setDetalhesCliente may replace it. It is cast to
     * AtendimentoCadastroActivity, so it must be that activity.
     */
    private Context context;
    /**
     * Stays null until setDetalhesCliente runs. pesquisarAtendimentosTask does nothing while it is
     * null.
     */
    private BNPessoa cliente;
    /**
     * Holds the latest search. A running one is cancelled before a new one starts, and also on
     * pause.
     */
    private AsyncTask<String, Void, List<BNAtendimento>> task;
    /**
     * Created once per fragment instance. The null check below stops a second registration if
     * onCreateView runs again.
     */
    private BroadcastReceiver connectivityChangeReceiver;

    /**
     * This is the same list handed to the adapter, so clearing or appending to it and then
     * notifying the adapter updates the rows.
     */
    private final ArrayList<BNAtendimento> registros = new ArrayList<>();

    private RecyclerView atendimentosLista;
    private View atendimentosPesquisaNula;
    private View atendimentosProgress;

    @Override
    public void onPause() {

        // A cancelled AsyncTask never reaches onPostExecute, so these results are dropped.
        // onResume sees isCancelled() and runs a full reload.
        if (task != null && task.getStatus().equals(AsyncTask.Status.RUNNING)) {
            task.cancel(true);
        }

        super.onPause();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_cliente_atendimentos, container, false);

        atendimentosPesquisaNula = view.findViewById(R.id.atendimentos_pesquisa_nula);
        atendimentosProgress = view.findViewById(R.id.atendimentos_progress);
        atendimentosLista = (RecyclerView) view.findViewById(R.id.atendimentos_lista);
        // Orientation 1 is DividerItemDecoration.VERTICAL, which draws a divider between stacked
        // rows.
        atendimentosLista.addItemDecoration(new DividerItemDecoration(getActivity(), 1));
        atendimentosLista.setClickable(true);
        atendimentosLista.setHasFixedSize(true);

        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity());
        atendimentosLista.setLayoutManager(layoutManager);
        atendimentosLista.setItemAnimator(new DefaultItemAnimator());

        // setDetalhesCliente may later overwrite this with the context the host passes in.
        context = getActivity();

        mAdapter = new RecyclerViewAdapter<BNAtendimento, AtendimentosHolder>(getActivity(), registros) {

            @Override
            protected void setExibicao(@NonNull final AtendimentosHolder holder) {

                // Everything in the binding sits inside this try. If DATA fails to parse, nothing
                // below runs, and a recycled holder keeps the previous row's text.
                try {

                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    Date data = dateFormat.parse(holder.getRegistro().getDATA());

                    DateFormat formatadorData = Utils.getFormatadorData(getActivity());
                    DateFormat formatadorHora = android.text.format.DateFormat.getTimeFormat(getActivity());

                    // Builds the type label, then " - ", then the date and time, both in the
                    // device's locale formats.
                    holder.tipo.setText(holder.getRegistro().getTIPO_ATENDIMENTO_EXIBICAO() + " - " + formatadorData.format(data) + " " + formatadorHora.format(data));
                    holder.cliente.setText(WordUtils.capitalizeFully(holder.getRegistro().getCLIENTE_EXIBICAO()));

                    // STATUS "0" shows the numeric CODIGO. Any other status shows CODIGO_OFFLINE
                    // as a protocol number.
                    if(holder.getRegistro().getSTATUS().equals("0")){
                        holder.codigo.setText(getString(R.string.numero_x, holder.getRegistro().getCODIGO()));
                    }else{
                        holder.codigo.setText(getString(R.string.protocolo_x, holder.getRegistro().getCODIGO_OFFLINE()));
                    }

                    // Only a TOTAL above zero is shown as currency. Zero or a negative total
                    // blanks the field.
                    if(new BigDecimalEx(holder.getRegistro().getTOTAL()).maiorQue(0)) {
                        holder.valor.setText(new BigDecimalEx(holder.getRegistro().getTOTAL()).formatarMoeda());
                    }else{
                        holder.valor.setText("");
                    }

                    int status;
                    // SITUACAO "1" gives a yellow icon and "open", "2" green and "closed", "3" red
                    // and "cancelled" with its reason, "4" green and "finalised". Any other value
                    // gets a yellow icon and leaves the status text unchanged.
                    switch (holder.getRegistro().getSITUACAO()) {
                        case "1":
                            status = R.drawable.status_amarelo;
                            holder.statusAtendimento.setText(getString(R.string.aberto));
                            break;
                        case "2":
                            status = R.drawable.status_verde;
                            holder.statusAtendimento.setText(getString(R.string.fechado));
                            break;
                        case "3":
                            status = R.drawable.status_vermelho;
                            holder.statusAtendimento.setText(getString(R.string.cancelado_motivo, holder.getRegistro().getMOTIVO_CANCELAMENTO()));
                            break;
                        case "4":
                            status = R.drawable.status_verde;
                            holder.statusAtendimento.setText(getString(R.string.finalizado));
                            break;
                        default:
                            status = R.drawable.status_amarelo;
                            break;
                    }

                    Drawable image;

                    // From API 21 the drawable is resolved against the activity theme. Older
                    // platforms use the single-argument overload.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        image = getResources().getDrawable(status, getActivity().getTheme());
                    } else {
                        image = getResources().getDrawable(status);
                    }

                    // The history line appears only for records that are not cancelled and have
                    // history. It shows the label of the last entry's type in list order.
                    if(!holder.getRegistro().getSITUACAO().equals("3") && !holder.getRegistro().getHISTORICOS().isEmpty()){
                        holder.historicoAtendimento.setVisibility(View.VISIBLE);
                        holder.historicoAtendimento.setText(BNAtendimentoHistorico.getTIPO_EXIBICAO(context, holder.getRegistro().getHISTORICOS().get(holder.getRegistro().getHISTORICOS().size() - 1).getTIPO()));
                    }else{
                        holder.historicoAtendimento.setVisibility(View.GONE);
                    }

                    holder.statusAtendimentoImage.setBackground(image);

                    // The sync indicator appears only when a licence is configured and STATUS is
                    // not "0".
                    holder.statusSincronizacao.setVisibility(Configuracoes.instance.getLicenca() != null && !holder.getRegistro().getSTATUS().equals("0") ? View.VISIBLE : View.GONE);

                } catch (ParseException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public AtendimentosHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.atendimentos_item, parent, false);
                return new AtendimentosHolder(view);
            }

            // No further pages are requested, because each search runs one query with no page
            // argument.
            @Override
            public void onPaginate() {
                setSearchEnd(true);
            }
        };

        mAdapter.setSelecionarListener(new OnSelectListener<BNAtendimento>() {
            @Override
            public void onSelecionar(BNAtendimento atendimentoSelecionado) {
                // The details load first. The callback then gets an action string chosen by
                // AtendimentosTasks.
                AtendimentosTasks.buscarDadosAtendimento(getActivity(), atendimentoSelecionado, new GenericCallback<String>() {
                    @Override
                    public void run(String acao) {

                        // Refreshes the rows before handling the action, whichever action it is.
                        mAdapter.notifyDataSetChanged();

                        switch (acao) {
                            case "DUPLICAR":

                                // The record to copy arrives as a sticky EventBus event. Removing
                                // it consumes it once, and if no event is present nothing happens.
                                final BNAtendimento atendimento = EventBus.getDefault().removeStickyEvent(BNAtendimento.class);

                                if (atendimento != null) {

                                    // Type "4" is duplicated keeping prices without asking. Other
                                    // types ask the user: Yes keeps prices, No does not.
                                    if( atendimento.getTIPO_ATENDIMENTO_TIPO().equals("4") ){

                                        duplicarAtendimento(atendimento, true);

                                    }else {

                                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                                        builder.setMessage(getString(R.string.manter_precos_atendimento)).setPositiveButton(R.string.action_yes, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                                duplicarAtendimento(atendimento, true);
                                            }
                                        }).setNegativeButton(R.string.action_no, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                                duplicarAtendimento(atendimento, false);
                                            }
                                        });

                                        builder.create().show();

                                    }

                                }

                                break;

                            case "REPOSICAO_MERCADORIA":

                                // Same sticky-event handoff as DUPLICAR, followed by a
                                // replenishment copy.
                                final BNAtendimento atendimentoReposicao = EventBus.getDefault().removeStickyEvent(BNAtendimento.class);

                                if (atendimentoReposicao != null) {
                                    reporMercadoriasAtendimento(atendimentoReposicao) ;
                                }

                                break;

                            // Reloads the list from scratch.
                            case "PESQUISAR":
                                pesquisarAtendimentosTask(true);
                                break;

                            // Tells the host, with action 2, as a RESULT_OK for
                            // ATENDIMENTOS_REQUEST.
                            case "EDITAR":
                                Intent data = new Intent();
                                data.putExtra("action", 2);
                                ((AtendimentoCadastroActivity) getActivity()).callOnActivityResult(((AtendimentoCadastroActivity) getActivity()).ATENDIMENTOS_REQUEST, Activity.RESULT_OK, data);
                                break;
                        }


                    }

                });
            }

            @Override
            public void onLongSelecionar(BNAtendimento registro) {

            }

        });

        atendimentosLista.setAdapter(mAdapter);

        if (connectivityChangeReceiver == null) {

            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.soldanex.orders.DATA_SYNCED");

            connectivityChangeReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(final Context context, final Intent intent) {

                    // Reloads after a DATA_SYNCED broadcast, but only when a licence is
                    // configured.
                    if (Configuracoes.instance.getLicenca() != null && intent.getAction().equals("com.soldanex.orders.DATA_SYNCED")) {
                        pesquisarAtendimentosTask(true);
                    }

                }
            };

            // From API 33 a runtime receiver must declare an export flag. This one is registered
            // as exported.
            if (Build.VERSION.SDK_INT >= 33) {
                getActivity().registerReceiver(connectivityChangeReceiver, intentFilter, Context.RECEIVER_EXPORTED);
            }else{
                getActivity().registerReceiver(connectivityChangeReceiver, intentFilter);
            }

        }

        // The first search. If cliente is not set yet it does nothing, and setDetalhesCliente
        // starts the search later.
        pesquisarAtendimentosTask(true);

        return view;
    }

    /**
     * Copies the record through the replenishment task, then sends action 1 to the host. The
     * callback's string argument is ignored.
     */
    private void reporMercadoriasAtendimento(BNAtendimento atendimento) {
        AtendimentosTasks.duplicarAtendimentoReporMercadorias(context, atendimento.getCODIGO(), new GenericCallback<String>() {
            @Override
            public void run(String arg) {
                Intent data = new Intent();
                data.putExtra("action", 1);
                ((AtendimentoCadastroActivity) context).callOnActivityResult(((AtendimentoCadastroActivity) context).ATENDIMENTOS_REQUEST, Activity.RESULT_OK, data);
            }
        });
    }

    /**
     * After duplicating, the host always receives action 2. If the callback returns non-empty
     * alert text, that text is shown first and action 2 is sent on OK or on cancel.
     */
    private void duplicarAtendimento(BNAtendimento atendimento, boolean manterPrecos) {
        AtendimentosTasks.duplicarAtendimento(context, atendimento.getCODIGO(), manterPrecos, new GenericCallback<String>() {
            @Override
            public void run(String alerta) {

                if (!alerta.isEmpty()) {

                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setMessage(alerta);
                    builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {

                            Intent data = new Intent();
                            data.putExtra("action", 2);
                            ((AtendimentoCadastroActivity) context).callOnActivityResult(((AtendimentoCadastroActivity) context).ATENDIMENTOS_REQUEST, Activity.RESULT_OK, data);

                        }
                    });

                    builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialogInterface) {

                            Intent data = new Intent();
                            data.putExtra("action", 2);
                            ((AtendimentoCadastroActivity) context).callOnActivityResult(((AtendimentoCadastroActivity) context).ATENDIMENTOS_REQUEST, Activity.RESULT_OK, data);

                        }
                    });

                    builder.create().show();

                }else{

                    Intent data = new Intent();
                    data.putExtra("action", 2);
                    ((AtendimentoCadastroActivity) context).callOnActivityResult(((AtendimentoCadastroActivity) context).ATENDIMENTOS_REQUEST, Activity.RESULT_OK, data);

                }

            }
        });

    }

    /**
     * Every caller passes limpar as true, so each search replaces the list instead of appending to
     * it.
     */
    private void pesquisarAtendimentosTask(boolean limpar) {

        if (cliente == null) {
            return;
        }

        // Cancelling first keeps an older query from appending rows to the list the new task is
        // about to clear.
        if(task != null && task.getStatus() == AsyncTask.Status.RUNNING){
            task.cancel(true);
        }

        // THREAD_POOL_EXECUTOR lets the query run alongside other AsyncTasks instead of queuing on
        // the serial default executor.
        task = new  PesquisarTask(limpar).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, cliente.getCODIGO());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restarts a search that onPause or a newer search cancelled.
        if (task != null && task.isCancelled()) {
            pesquisarAtendimentosTask(true);
        }
    }

    private class PesquisarTask extends AsyncTask<String, Void, List<BNAtendimento>>{

        /**
         * The constructor runs on the calling UI thread, so the list is cleared and the spinner
         * shown before any background work. The views must already exist, which is why
         * setDetalhesCliente checks atendimentosLista.
         */
        private PesquisarTask(boolean limpar) {

            if(limpar) {

                registros.clear();

                atendimentosProgress.setVisibility(View.VISIBLE);
                atendimentosLista.setVisibility(View.GONE);
                atendimentosPesquisaNula.setVisibility(View.GONE);

            }

        }

        @Override
        protected List<BNAtendimento> doInBackground(String... params) {

            String codigo = params[0];

            // A null or empty client code returns an empty list without touching the database,
            // which then shows the empty view.
            if(codigo == null || codigo.isEmpty()){
                return new ArrayList<>();
            }

            return DatabaseHelper.getInstance(context).getAtendimentosCliente(params[0]);

        }

        @Override
        protected void onPostExecute(List<BNAtendimento> registros_temp) {

            // Skips all UI work if the activity is finishing.
            if(context != null && !((Activity) context).isFinishing()) {

                // The list stays visible if either the old rows or the new ones are non-empty.
                // After a clearing search that returns 0 rows, the empty view is shown.
                if (registros.size() > 0 || registros_temp.size() > 0) {

                    atendimentosProgress.setVisibility(View.GONE);
                    atendimentosPesquisaNula.setVisibility(View.GONE);
                    atendimentosLista.setVisibility(View.VISIBLE);

                } else {

                    atendimentosProgress.setVisibility(View.GONE);
                    atendimentosLista.setVisibility(View.GONE);
                    atendimentosPesquisaNula.setVisibility(View.VISIBLE);

                }

                // An empty result tells the adapter to stop paginating.
                if (registros_temp.size() > 0) {
                    registros.addAll(registros_temp);
                    mAdapter.notifyDataSetChanged();
                }else{
                    mAdapter.setSearchEnd(true);
                }

                // ajustar altura
                if (context != null) {

                    // The height is min(new result count, 3) × 125dp. For example, 5 records give
                    // 375dp, 2 give 250dp and 0 give 0. The host then recalculates its card
                    // height.
                    int i = 3;

                    if(registros_temp.size() <= 3) {
                        i = registros_temp.size();
                    }

                    atendimentosLista.getLayoutParams().height = (i * Utils.dp2px(context, 125f));

                    ((AtendimentoCadastroActivity) context).refreshCardHeight();

                }

                super.onPostExecute(registros_temp);

            }

        }

    }

    @Override
    public void onDestroy() {
        if (connectivityChangeReceiver != null) {
            // Unregisters through the stored context, and clearing the field keeps the null check
            // in onCreateView consistent.
            context.unregisterReceiver(connectivityChangeReceiver);
            connectivityChangeReceiver = null;
        }

        super.onDestroy();

    }

    /**
     * Stores the host context and client. If the views already exist it reloads at once; otherwise
     * the search in onCreateView uses the stored client.
     */
    public void setDetalhesCliente(Context context, BNPessoa cliente) {
        this.context = context;
        this.cliente = cliente;

        if(atendimentosLista != null) {
            pesquisarAtendimentosTask(true);
        }

    }

    /**
     * Binds one row's views. The holder registers itself as the click listener on wrapper, and
     * getContent exposes the inner content layout to the base class.
     */
    private class AtendimentosHolder extends RecyclerViewHolder<BNAtendimento> {

        private TextView tipo;
        private TextView cliente;
        private TextView codigo;
        private TextView valor;
        private View statusAtendimentoImage;
        private TextView statusAtendimento;
        private TextView historicoAtendimento;
        private TextView statusSincronizacao;
        private LinearLayout content;
        private LinearLayout wrapper;

        private AtendimentosHolder(@NonNull View view) {
            super(view);

            tipo = (TextView) itemView.findViewById(R.id.tipo);
            cliente = (TextView) itemView.findViewById(R.id.cliente);
            codigo = (TextView) itemView.findViewById(R.id.codigo);
            valor = (TextView) itemView.findViewById(R.id.valor);
            statusAtendimentoImage = itemView.findViewById(R.id.status_atendimento_image);
            statusAtendimento = (TextView) itemView.findViewById(R.id.status_atendimento);
            historicoAtendimento = (TextView) itemView.findViewById(R.id.historico_atendimento);
            statusSincronizacao = (TextView) itemView.findViewById(R.id.status_sincronizacao);
            content = (LinearLayout) itemView.findViewById(R.id.content);
            wrapper = (LinearLayout) itemView.findViewById(R.id.wrapper);

            wrapper.setOnClickListener(this);

        }

        @Override
        public View getContent() {
            return content;
        }
    }

}
