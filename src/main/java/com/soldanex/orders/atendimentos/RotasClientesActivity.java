/*
 * Shows the clients of one route in a tabbed pager: a paged list, a map of their positions and,
 * when the route is the one being executed, a details page with progress, remaining time and a
 * goal percentage. The route, its execution and the current service record arrive as sticky
 * EventBus events on a fresh start, or from the saved bundle after a restart. The activity's
 * clientesRotaDataSet is shared state: the list fragment fills it page by page and the map
 * fragment redraws its markers from it after each page. Picking a client runs
 * onClickSelecionarCliente, which may start or switch the route execution and sync first, then
 * verificarPossibilidadeVenda and selecionarCliente, which post the client's data as a sticky
 * event and finish with RESULT_OK. A sync broadcast receiver is registered once by the list
 * fragment to reload the list, and it is unregistered in onDestroy.
 */
package com.soldanex.orders.atendimentos;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.legacy.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import br.com.soldanex.utils.BigDecimalEx;

import com.soldanex.orders.R;
import com.soldanex.orders.componentes.AtendimentoUtils;
import com.soldanex.orders.componentes.BaseActivity;
import com.soldanex.orders.componentes.CustomPagerSlidingTab;
import androidx.recyclerview.widget.DividerItemDecoration;
import com.soldanex.orders.componentes.RecyclerViewAdapter;
import com.soldanex.orders.componentes.RecyclerViewHolder;
import com.soldanex.orders.componentes.Utils;
import com.soldanex.orders.componentes.database.DatabaseHelper;
import com.soldanex.orders.componentes.services.SpeechWidgetService;
import com.soldanex.orders.configuracoes.Configuracoes;
import com.soldanex.orders.interfaces.GenericCallback;
import com.soldanex.orders.interfaces.OnSelectListener;
import com.soldanex.orders.pessoas.PessoasCadastroEnderecoMapsActivity;
import com.soldanex.orders.shared.BNPessoa;
import com.soldanex.orders.shared.BNRotas;
import com.soldanex.orders.shared.BNRotasCliente;
import com.soldanex.orders.shared.BNRotasExecucao;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.text.WordUtils;
import org.greenrobot.eventbus.EventBus;

/**
 * Hosts three fragment classes that reach back into this activity's fields through getActivity()
 * casts, so those fields must be set in onCreate before the pager is built.
 */
public class RotasClientesActivity extends BaseActivity {

    /**
     * Kept so the list loading task can reach the pager's adapter and ask the map fragment at
     * position 1 to redraw its markers.
     */
    private ViewPager mViewPager;
    /**
     * When present and its status is not "2", the list and map menus offer "select client"; it is
     * also handed to AtendimentoUtils when a client is chosen.
     */
    private BNAtendimento atendimento;
    private BNRotas rota;
    /**
     * Active route execution; onCreate sets it to null when the database reports it finalized, and
     * a third pager tab appears only when it belongs to the shown route.
     */
    private BNRotasExecucao rotaExecucao;
    /**
     * Backing list shared by the list adapter, which wraps it directly, and by the map, which
     * reads it in setUpMarkers; its size is the offset for the next page query.
     */
    private final ArrayList<BNRotasCliente> clientesRotaDataSet = new ArrayList<>();
    private ProgressBar rotasProgress;
    private final int SELECIONAR_CLIENTE = 1;
    /**
     * Set in onCreate and consumed by the first non-null page result, which resets it to false so
     * the "route finished" prompt appears at most once.
     */
    private boolean rotaFinalizada = false;
    /**
     * When true, leaving through home or back re-posts rotaExecucao as a sticky event and returns
     * RESULT_OK to the caller.
     */
    private boolean devolverResultado = false;
    /**
     * Read-only mode: row action buttons are hidden, the map menu omits "select client" and
     * onClickSelecionarCliente returns at once.
     */
    private boolean apenasVisualizacao = false;
    /**
     * Recebe o aviso de sincronização concluída para recarregar os clientes da rota.
     */
    private BroadcastReceiver connectivityChangeReceiver;

    /**
     * Layout that must contain the rotas_progress bar, the tabs strip and the pager looked up in
     * rotasClientesActivity.
     */
    @Override
    protected int getLayoutResource() {
        return R.layout.activity_rotas_clientes_activity;
    }

    /**
     * Restores the route state, decides whether the stored execution is already finished, and
     * builds the pager only once location permissions are granted.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle(R.string.title_activity_rotas_clientes_acitivity);

        // On a fresh start the objects are taken out of the EventBus sticky store, so they are
        // consumed once and a later screen does not pick them up; after a restart the same values
        // come back from the keys written in onSaveInstanceState.
        if (savedInstanceState == null) {
            atendimento = EventBus.getDefault().removeStickyEvent(BNAtendimento.class);
            rota = EventBus.getDefault().removeStickyEvent(BNRotas.class);
            rotaExecucao = EventBus.getDefault().removeStickyEvent(BNRotasExecucao.class);
            apenasVisualizacao = getIntent().getBooleanExtra("apenas_visualizacao", false);
            devolverResultado = getIntent().getBooleanExtra("devolver_resultado", false);
        } else {
            atendimento = (BNAtendimento) savedInstanceState.getSerializable("atendimento");
            rota = (BNRotas) savedInstanceState.getSerializable("rota");
            rotaExecucao = (BNRotasExecucao) savedInstanceState.getSerializable("rota_execucao");
            apenasVisualizacao = savedInstanceState.getBoolean("apenas_visualizacao", false);
            devolverResultado = savedInstanceState.getBoolean("devolver_resultado", false);
        }

        // With no route given, an empty BNRotas stands in, so the getCODIGO and getNOME calls
        // below have an object to call on.
        if (rota == null) {
            rota = new BNRotas();
        }

        // Only an execution of this same route is checked; if the database reports it finalized it
        // is dropped, which keeps the details tab out and makes the first list load look up the
        // next route and show the finished prompt.
        if (rotaExecucao != null && rota.getCODIGO().equals(rotaExecucao.getROTA().getCODIGO())) {
            rotaFinalizada = DatabaseHelper.getInstance(this).isRotaFinalizada(rotaExecucao);
            if (rotaFinalizada) {
                rotaExecucao = null;
            }
        }

        // Replaces the fixed title set above with the route name, passing 20 as the limit to
        // Utils.abreviarTexto.
        setTitle(Utils.abreviarTexto(rota.getNOME(), 20));

        // When permissions still have to be asked for, the pager is not built here;
        // onRequestPermissionsResult builds it after the user answers.
        if (Utils.solicitarPermissoesLocalizacao(this)) {
            rotasClientesActivity();
        }

    }

    /**
     * Wires the action bar, pager and tabs; the adapter decides its tab count in its constructor,
     * so rotaExecucao must already be settled when this runs.
     */
    private void rotasClientesActivity() {
        rotasProgress = (ProgressBar) findViewById(R.id.rotas_progress);
        mViewPager = (ViewPager) findViewById(R.id.pager);
        CustomPagerSlidingTab tabs = (CustomPagerSlidingTab) findViewById(R.id.tabs);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
        }

        // Uses the platform FragmentManager because the page fragments extend
        // android.app.Fragment, matching the legacy FragmentPagerAdapter.
        SectionsPagerAdapter fragmentPagerAdapter = new SectionsPagerAdapter(getFragmentManager());
        mViewPager.setAdapter(fragmentPagerAdapter);
        // The tab strip is bound to the pager only when the layout shows it.
        if (tabs.getVisibility() == View.VISIBLE) {
            tabs.setViewPager(mViewPager);
        }

        // Only returns the first fragment from the adapter's list; the result is not used and the
        // pager requests its pages on its own.
        fragmentPagerAdapter.getItem(0);
    }

    /**
     * Handles only the Utils.MULTIPLE_PERMISSIONS request; if the location check fails the pager
     * is never built and the screen stays without tabs.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == Utils.MULTIPLE_PERMISSIONS) {
            if (Utils.verificarPermissoesLocalizacao(this, permissions, grantResults)) {
                rotasClientesActivity();
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Writes every key that onCreate reads back after a restart; the booleans are boxed into
     * Serializable values and read again with getBoolean under the same keys.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putSerializable("atendimento", atendimento);
        outState.putSerializable("rota", rota);
        outState.putSerializable("rota_execucao", rotaExecucao);
        outState.putSerializable("apenas_visualizacao", apenasVisualizacao);
        outState.putSerializable("devolver_resultado", devolverResultado);

        super.onSaveInstanceState(outState);
    }

    /**
     * Holds all page fragments created up front, so getItem returns the same instances each time
     * and other code can cast position 1 to the map fragment.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        /**
         * Order fixes the page positions: 0 list, 1 map, 2 details when present, matching the
         * titles in getPageTitle.
         */
        private final ArrayList<Fragment> fragments = new ArrayList<>();

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);

            fragments.add(new ClientesFragment());
            fragments.add(new MapaClientesFragment());
            // The details page is added only when the execution belongs to the shown route, giving
            // a count of either 2 or 3.
            if (rotaExecucao != null && rotaExecucao.getROTA().getCODIGO().equals(rota.getCODIGO()))
                fragments.add(new DetalhesRotaFragment());
        }

        /**
         * A position past the end is clamped to the last fragment; with two pages, getItem(2)
         * returns the map fragment.
         */
        @Override
        public Fragment getItem(int position) {
            if (position >= fragments.size()) {
                return fragments.get(fragments.size() - 1);
            }

            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        /**
         * Titles are upper-cased with the default locale; positions outside 0..2 get null.
         */
        @Override
        public CharSequence getPageTitle(int position) {
            Locale l = Locale.getDefault();
            switch (position) {
                case 0:
                    return getString(R.string.clients).toUpperCase(l);
                case 1:
                    return getString(R.string.map).toUpperCase(l);
                case 2:
                    return getString(R.string.detalhes).toUpperCase(l);
            }
            return null;
        }
    }

    /**
     * List page: loads the route's clients in pages into the activity's shared list, shows each
     * row with order, name and address, and offers per-row actions.
     */
    public static class ClientesFragment extends Fragment {

        private TextView clientesRotaPesquisaNula;
        private RecyclerView listaClientesRota;
        /**
         * The most recently started load; paging starts a new one only when this is not running,
         * and the sync receiver cancels it before reloading.
         */
        private AsyncTask<BNRotas, Void, List<BNRotasCliente>> clientesRotaTask;
        /**
         * Public so it can be notified from onResume and from the loading task after each page.
         */
        public RecyclerViewAdapter<BNRotasCliente, RotasHolder> clientesRotaAdapter;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            // Both the empty-result text and the list start hidden; the first load result decides
            // which one is shown.
            View view = inflater.inflate(R.layout.activity_rotas_clientes, container, false);

            clientesRotaPesquisaNula = (TextView) view.findViewById(R.id.rotas_clientes_nulo);
            clientesRotaPesquisaNula.setVisibility(View.GONE);

            listaClientesRota = (RecyclerView) view.findViewById(R.id.clientes_rota_lista);
            listaClientesRota.setVisibility(View.GONE);
            listaClientesRota.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
            listaClientesRota.setClickable(true);
            listaClientesRota.setHasFixedSize(true);
            listaClientesRota.setLayoutManager(new LinearLayoutManager(getActivity()));
            listaClientesRota.setItemAnimator(new DefaultItemAnimator());

            // The adapter is given the activity's list itself, so appending to clientesRotaDataSet
            // and calling notifyDataSetChanged is how new rows appear.
            clientesRotaAdapter = new RecyclerViewAdapter<BNRotasCliente, RotasHolder>(getActivity(),
                    ((RotasClientesActivity) getActivity()).clientesRotaDataSet) {

                @Override
                protected void setExibicao(final RotasHolder viewHolder) {
                    // Row label is the visiting order, a dash and the name in title case; order 3
                    // with CLIENTE_NOME "BLUE HOUSE STORE" becomes "3- Blue House Store".
                    String clienteNome = viewHolder.getRegistro().getORDEM() + "- " +
                            WordUtils.capitalizeFully(viewHolder.getRegistro().getCLIENTE_NOME());
                    viewHolder.description1.setText(clienteNome);

                    // Visited clients get the lighter background and grey text; both branches set
                    // all three colors because holders are reused for other rows.
                    if (viewHolder.getRegistro().isATENDIDO()) {
                        viewHolder.wrapper.setBackgroundColor(Color.parseColor("#F4F4F4"));
                        viewHolder.description1.setTextColor(Color.parseColor("#999999"));
                        viewHolder.description2.setTextColor(Color.parseColor("#999999"));
                    } else {
                        viewHolder.wrapper.setBackgroundColor(Color.parseColor("#FFFFFF"));
                        viewHolder.description1.setTextColor(Color.parseColor("#666666"));
                        viewHolder.description2.setTextColor(Color.parseColor("#666666"));
                    }

                    // A missing address shows the endereco_indisponivel text instead of a
                    // formatted address.
                    if (viewHolder.getRegistro().getENDERECO() != null) {
                        String endereco = viewHolder.getRegistro().getENDERECO().
                                getENDERECO_FORMATADO(getActivity());
                        viewHolder.description2.setText(endereco);
                    } else {
                        viewHolder.description2.setText(getString(R.string.endereco_indisponivel));
                    }

                    // In read-only mode the row action icon is hidden, so none of the action menu
                    // below can be opened.
                    if (((RotasClientesActivity) getActivity()).apenasVisualizacao) {
                        viewHolder.actionsButton.setVisibility(View.GONE);
                    }

                    // The menu is rebuilt on each tap from the current state, and the chosen entry
                    // is matched back by its text, so the entry labels must be distinct strings.
                    viewHolder.actionsButton.setOnClickListener(v -> {
                        final ArrayList<String> menuItemList = new ArrayList<>();
                        // "Select client" needs a service record whose status is anything other
                        // than "2".
                        if (((RotasClientesActivity) getActivity()).atendimento != null &&
                                !((RotasClientesActivity) getActivity()).atendimento.getSTATUS().equals("2")) {
                            menuItemList.add(getString(R.string.selecionar_cliente));
                        }
                        // "View on map" needs an address with a defined position; an empty list
                        // still opens a dialog with no entries.
                        if (viewHolder.getRegistro().getENDERECO() != null &&
                                viewHolder.getRegistro().getENDERECO().isPOSICIONAMENTO_DEFINIDO()) {
                            menuItemList.add(getString(R.string.visualizar_no_mapa));
                        }

                        // The list is copied to an array because AlertDialog.Builder.setItems
                        // takes a String array.
                        String[] menuArray = menuItemList.toArray(new String[menuItemList.size()]);

                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        // The clicked index refers to menuItemList, which has the same order as
                        // the array shown.
                        builder.setItems(menuArray, (dialog, which) -> {

                            // Dispatch compares the clicked label with each known label, in this
                            // order.
                            if (menuItemList.get(which).equals(getString(R.string.selecionar_cliente))) {
                                ((RotasClientesActivity) getActivity()).onClickSelecionarCliente(
                                        viewHolder.getRegistro());
                            } else if (menuItemList.get(which).equals(getString(R.string.visualizar_no_mapa))) {

                                // Opens the address map screen centered on the client's stored
                                // coordinates, converted to double through BigDecimalEx.
                                Intent intent = new Intent(getActivity(),
                                        PessoasCadastroEnderecoMapsActivity.class);
                                if (viewHolder.getRegistro().getENDERECO() != null) {
                                    intent.putExtra("latitude", new BigDecimalEx(viewHolder.
                                            getRegistro().getENDERECO().getPOSICIONAMENTO_LATITUDE()).
                                            doubleValue());
                                    intent.putExtra("longitude", new BigDecimalEx(viewHolder.
                                            getRegistro().getENDERECO().getPOSICIONAMENTO_LONGITUDE()).
                                            doubleValue());
                                }
                                // The map screen is asked to hide its menu because it is opened
                                // only for viewing here.
                                intent.putExtra("hidden_menu", true);
                                startActivity(intent);
                                getActivity().overridePendingTransition(R.anim.anim_slide_in_left,
                                        R.anim.anim_null);

                            } else if (menuItemList.get(which).equals(getString(R.string.ouvir_informacoes))) {
                                // Starts SpeechWidgetService as a foreground service with the
                                // play_speech_cliente action and the client code.
                                Intent intent = new Intent(getActivity(), SpeechWidgetService.class);
                                intent.putExtra("widget_action", "play_speech_cliente");
                                intent.putExtra("cliente", viewHolder.getRegistro().getCLIENTE());
                                ContextCompat.startForegroundService(getActivity(), intent);
                            }
                        });

                        // The dialog is created and shown in one call on each tap of the action
                        // icon.
                        builder.show();
                    });

                }

                // Called by the adapter to request more rows; a new task is started only when a
                // previous one exists and is not running, and since it does not clear the list its
                // offset is the current list size and results are appended.
                @Override
                public void onPaginate() {
                    if (clientesRotaTask != null &&
                            !clientesRotaTask.getStatus().equals(AsyncTask.Status.RUNNING)) {
                        clientesRotaTask = new PesquisarClientesRotaTask(false).
                                execute(((RotasClientesActivity) getActivity()).rota);
                    }
                }

                // Every row uses the two_line_action_item layout wrapped in a RotasHolder.
                @Override
                public RotasHolder onCreateViewHolder(ViewGroup parent, int viewType) {

                    View view = LayoutInflater.from(parent.getContext()).inflate(
                            R.layout.two_line_action_item, parent, false);
                    return new RotasHolder(view);
                }

            };
            // Both a tap and a long tap on a row lead to the same selection flow in the activity.
            clientesRotaAdapter.setSelecionarListener(new OnSelectListener<BNRotasCliente>() {
                @Override
                public void onSelecionar(BNRotasCliente registro) {
                    ((RotasClientesActivity) getActivity()).onClickSelecionarCliente(registro);
                }

                @Override
                public void onLongSelecionar(BNRotasCliente registro) {
                    ((RotasClientesActivity) getActivity()).onClickSelecionarCliente(registro);
                }
            });

            listaClientesRota.setAdapter(clientesRotaAdapter);

            // Initial load: the constructor clears the shared list and shows the progress bar, so
            // the query starts at offset 0.
            clientesRotaTask = new PesquisarClientesRotaTask(true).
                    execute(((RotasClientesActivity) getActivity()).rota);

            // The receiver is stored on the activity, so a recreated fragment does not register a
            // second one; onDestroy of the activity unregisters it.
            if (((RotasClientesActivity) getActivity()).connectivityChangeReceiver == null) {

                IntentFilter intentFilter = new IntentFilter();

                intentFilter.addAction("com.soldanex.orders.DATA_SYNCED");

                ((RotasClientesActivity) getActivity()).connectivityChangeReceiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {

                        // Reacts only to the DATA_SYNCED action when a license is configured,
                        // replacing any running load with a fresh clear-and-reload of the route.
                        if (Configuracoes.instance.getLicenca() != null &&
                                intent.getAction().equals("com.soldanex.orders.DATA_SYNCED")) {
                            // A running load is cancelled first so its late results are not
                            // appended after the list has been cleared again.
                            if (clientesRotaTask != null && clientesRotaTask.getStatus().equals(AsyncTask.Status.RUNNING)) {
                                clientesRotaTask.cancel(true);

                            }

                            // Assigns the new task to the field of the fragment that created the
                            // receiver.
                            clientesRotaTask = new PesquisarClientesRotaTask(true).
                                    execute(((RotasClientesActivity) getActivity()).rota);
                        }
                    }
                };

                // API 33 and up use the overload that takes an export flag, here
                // RECEIVER_EXPORTED; older versions use the two-argument overload that has no such
                // flag.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    getActivity().registerReceiver(((RotasClientesActivity) getActivity()).
                            connectivityChangeReceiver, intentFilter, Context.RECEIVER_EXPORTED);
                } else {
                    getActivity().registerReceiver(((RotasClientesActivity) getActivity()).
                            connectivityChangeReceiver, intentFilter);
                }
            }

            return view;
        }

        /**
         * Rebinds all rows on return to this page so changes to the shared list's items are drawn.
         */
        @Override
        public void onResume() {
            clientesRotaAdapter.notifyDataSetChanged();
            super.onResume();
        }

        /**
         * Loads one page of route clients off the main thread and appends it to the shared list;
         * with limparClientes it starts from an empty list.
         */
        public class PesquisarClientesRotaTask
                extends AsyncTask<BNRotas, Void, List<BNRotasCliente>> {

            /**
             * Set in the background only when the route was found finalized; null afterwards means
             * there is no next route to offer.
             */
            private BNRotas proximaRota;

            /**
             * Runs on the thread that constructs the task, the main thread in every use here, so
             * clearing the list and showing the progress bar happen before execute.
             */
            private PesquisarClientesRotaTask(boolean limparClientes) {
                if (limparClientes) {
                    ((RotasClientesActivity) getActivity()).clientesRotaDataSet.clear();
                    ((RotasClientesActivity) getActivity()).rotasProgress.setVisibility(View.VISIBLE);
                }
            }

            /**
             * Returns null when the activity is gone or finishing, which onPostExecute treats as
             * "do nothing".
             */
            @Override
            protected List<BNRotasCliente> doInBackground(BNRotas... params) {
                if (getActivity() != null && !getActivity().isFinishing()) {
                    DatabaseHelper databaseHelper = DatabaseHelper.getInstance(getActivity());
                    // The offset is the number of rows already loaded; with 20 rows in the list
                    // the next query starts at 20.
                    int offset = ((RotasClientesActivity) getActivity()).clientesRotaDataSet.size();
                    // Without an execution the route-only query is used; with one, the execution
                    // code is passed as well.
                    if (((RotasClientesActivity) getActivity()).rotaExecucao == null) {
                        if (((RotasClientesActivity) getActivity()).rotaFinalizada) {
                            proximaRota = databaseHelper.getProximaRota(params[0]);
                        }
                        return databaseHelper.getClientesRota(params[0].getCODIGO(), offset);
                    } else {
                        return databaseHelper.getClientesRota(params[0].getCODIGO(),
                                ((RotasClientesActivity) getActivity()).rotaExecucao.getCODIGO(), offset);
                    }
                }

                // Reached only when the activity is missing or finishing.
                return null;
            }

            /**
             * Skips everything when the activity is gone or finishing or the query did not run.
             */
            @Override
            protected void onPostExecute(List<BNRotasCliente> clientesRota) {
                if (getActivity() != null && !getActivity().isFinishing() && clientesRota != null) {
                    // The flag is cleared before syncing so later pages do not trigger the prompt
                    // again; the dialogs are shown from the sync callback.
                    if (((RotasClientesActivity) getActivity()).rotaFinalizada) {
                        ((RotasClientesActivity) getActivity()).rotaFinalizada = false;
                        DatabaseHelper.getInstance(getActivity()).syncToServer(new GenericCallback<String>() {
                            @Override
                            public void run(String result) {

                                // With no next route the widget is refreshed and a plain "route
                                // finished" message is shown.
                                if (proximaRota == null) {

                                    Utils.atualizarWidget(getActivity());

                                    new AlertDialog.Builder(getActivity()).
                                            setTitle(R.string.rota_finalizada).
                                            setMessage(R.string.rota_concluida_repetir).
                                            setNegativeButton(R.string.action_ok, null).
                                            create().show();

                                } else {

                                    // Otherwise offers to start the next route by name; only the
                                    // "yes" path starts it, and both paths refresh the widget.
                                    new AlertDialog.Builder(getActivity()).
                                            setTitle(R.string.rota_finalizada).
                                            setMessage(getString(R.string.rota_concluida_iniciar_proxima_rota,
                                                    proximaRota.getNOME())).
                                            setPositiveButton(R.string.action_yes, (dialogInterface, i) -> {
                                                dialogInterface.dismiss();
                                                DatabaseHelper databaseHelper = DatabaseHelper.
                                                        getInstance(getActivity());
                                                // Starts the next route, refreshes the widget and
                                                // syncs; after the sync the active execution and the
                                                // next route are posted as sticky events for the new
                                                // screen's onCreate.
                                                databaseHelper.setInicioRota(proximaRota);
                                                Utils.atualizarWidget(getActivity());
                                                databaseHelper.syncToServer(new GenericCallback<String>() {
                                                    @Override
                                                    public void run(String result) {
                                                        BNRotasExecucao rotaAtiva = databaseHelper.getRotaAtiva();
                                                        if (rotaAtiva != null) {
                                                            EventBus.getDefault().postSticky(rotaAtiva);
                                                        }
                                                        EventBus.getDefault().postSticky(proximaRota);
                                                        Intent intent = new Intent(getActivity(),
                                                                RotasClientesActivity.class);
                                                        // The chained screen is asked to return a result and
                                                        // is started with request code 1, which
                                                        // onActivityResult handles by finishing this screen
                                                        // too.
                                                        intent.putExtra("devolver_resultado", true);
                                                        getActivity().startActivityForResult(intent, 1);
                                                        getActivity().overridePendingTransition(
                                                                R.anim.anim_slide_in_left, R.anim.anim_null);
                                                    }
                                                });
                                            }).
                                            setNegativeButton(R.string.action_no, (dialogInterface, i) -> {
                                                // Declining only closes the dialog and refreshes the
                                                // widget.
                                                dialogInterface.dismiss();
                                                Utils.atualizarWidget(getActivity());
                                            }).
                                            create().show();
                                }


                            }
                        });
                    }

                    // The empty-state text shows only when nothing was loaded before and this page
                    // is also empty; an empty later page keeps the list visible.
                    if (((RotasClientesActivity) getActivity()).clientesRotaDataSet.size() <= 0 &&
                            clientesRota.size() <= 0) {
                        clientesRotaPesquisaNula.setVisibility(View.VISIBLE);
                        ((RotasClientesActivity) getActivity()).rotasProgress.setVisibility(View.GONE);
                        listaClientesRota.setVisibility(View.GONE);
                    } else {
                        clientesRotaPesquisaNula.setVisibility(View.GONE);
                        ((RotasClientesActivity) getActivity()).rotasProgress.setVisibility(View.GONE);
                        listaClientesRota.setVisibility(View.VISIBLE);
                    }
                    // A non-empty page is appended, the adapter is notified and the map page at
                    // position 1 redraws its markers from the grown list; an empty page marks the
                    // end of the search in the adapter.
                    if (clientesRota.size() > 0) {
                        ((RotasClientesActivity) getActivity()).clientesRotaDataSet.addAll(clientesRota);
                        clientesRotaAdapter.notifyDataSetChanged();
                        ((MapaClientesFragment) ((SectionsPagerAdapter) ((RotasClientesActivity) getActivity()).
                                mViewPager.getAdapter()).getItem(1)).setUpMarkers();
                    } else {
                        // Reached for any empty page, including the first one.
                        clientesRotaAdapter.setSearchEnd(true);
                    }

                    super.onPostExecute(clientesRota);
                }
            }
        }

        /**
         * Row holder for the list; the row wrapper uses the holder as its click listener, while
         * the action icon gets its own listener in setExibicao.
         */
        public class RotasHolder extends RecyclerViewHolder<BNRotasCliente> {

            private TextView description1, description2;
            private LinearLayout wrapper;
            private ImageView actionsButton;
            private LinearLayout content;

            public RotasHolder(View itemView) {
                super(itemView);

                description1 = itemView.findViewById(R.id.description1);
                description2 = itemView.findViewById(R.id.description2);
                content = itemView.findViewById(R.id.content);
                wrapper = itemView.findViewById(R.id.wrapper);
                // Clicks on the row background are routed through the holder.
                wrapper.setOnClickListener(this);
                actionsButton = itemView.findViewById(R.id.button_actions);
            }

            /**
             * Gives the base holder the inner content layout.
             */
            @Override
            public View getContent() {
                return content;
            }

        }
    }

    /**
     * Map page: draws a marker for each route client with a known position and offers navigation
     * or selection when a marker is tapped.
     */
    public static class MapaClientesFragment extends Fragment {

        /**
         * Null until getMapAsync delivers the map; setUpMarkers does nothing before that.
         */
        private GoogleMap mMap;
        private MapView mapView;
        /**
         * Marker id to route client, rebuilt on each setUpMarkers so the click listener can find
         * the client of a tapped marker.
         */
        private LinkedHashMap<String, BNRotasCliente> markerClientsList = new LinkedHashMap<>();

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.activity_rotas_mapa, container, false);

            mapView = (MapView) view.findViewById(R.id.map_rotas);
            // MapView needs its lifecycle forwarded by hand: onCreate here, then onResume,
            // onDestroy and onLowMemory below.
            mapView.onCreate(savedInstanceState);

            // When the fragment already holds a map and only its view is recreated, markers are
            // redrawn at once; otherwise the map is requested.
            if (mMap == null) {
                setUpMap();
            } else {
                setUpMarkers();
            }

            return view;
        }

        /**
         * Requests the map only once it is known to be missing; onResume calls this again, and an
         * existing map makes it a no-op.
         */
        private void setUpMap() {
            if (mMap == null) {

                if (mapView != null) {
                    // The callback stores the map, installs the marker click listener and draws
                    // the first markers.
                    mapView.getMapAsync(googleMap -> {
                        if (googleMap != null) {
                            mMap = googleMap;

                            // Only markers present in the index open the action dialog; returning
                            // false keeps the map's default marker click behavior of moving the
                            // camera and showing the info window.
                            mMap.setOnMarkerClickListener(marker -> {
                                if (markerClientsList.containsKey(marker.getId())) {

                                    final ArrayList<String> menuItemList = new ArrayList<>();
                                    // Navigation is always offered; selection is added only
                                    // outside read-only mode and with a service record whose
                                    // status is not "2".
                                    menuItemList.add(getString(R.string.navegar_no_mapa));
                                    if (!((RotasClientesActivity) getActivity()).apenasVisualizacao) {
                                        if (((RotasClientesActivity) getActivity()).atendimento != null &&
                                                !((RotasClientesActivity) getActivity()).atendimento.getSTATUS().equals("2")) {
                                            menuItemList.add(getString(R.string.selecionar_cliente));
                                        }
                                    }

                                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity()).
                                            setTitle("Selecione uma ação");
                                    // A ListView inside the dialog is used so each item click can
                                    // close the dialog explicitly before acting.
                                    ListView mListView = new ListView(getActivity());
                                    ListAdapter mAdapter = new ArrayAdapter(getActivity(),
                                            android.R.layout.select_dialog_item, menuItemList);
                                    mListView.setAdapter(mAdapter);
                                    builder.setView(mListView);
                                    // Created before the click listener is set so the listener can
                                    // dismiss this same dialog.
                                    final AlertDialog alertDialog = builder.create();

                                    mListView.setOnItemClickListener((adapterView, view, i, l) -> {
                                        String menuItem = menuItemList.get(i);
                                        if (menuItem.equals(getString(R.string.navegar_no_mapa))) {
                                            alertDialog.dismiss();

                                            // Builds a google.navigation URI with latitude " , "
                                            // longitude and mode=d, restricted to the
                                            // com.google.android.apps.maps package.
                                            Uri navigation = Uri.parse("google.navigation:q=" +
                                                    markerClientsList.get(marker.getId()).getENDERECO().
                                                            getPOSICIONAMENTO_LATITUDE() +
                                                    " , " +
                                                    markerClientsList.get(marker.getId()).getENDERECO().
                                                            getPOSICIONAMENTO_LONGITUDE() +
                                                    "&mode=d");
                                            Intent intent = new Intent(Intent.ACTION_VIEW, navigation);
                                            intent.setPackage("com.google.android.apps.maps");
                                            // When no activity can handle the intent, the tap does
                                            // nothing.
                                            if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
                                                startActivity(intent);
                                            }
                                        } else if (menuItem.equals(getString(R.string.selecionar_cliente))) {
                                            alertDialog.dismiss();

                                            ((RotasClientesActivity) getActivity()).onClickSelecionarCliente(
                                                    markerClientsList.get(marker.getId()));
                                        }
                                    });

                                    alertDialog.show();
                                }

                                // Returned for every marker, indexed or not.
                                return false;
                            });

                            // First drawing once the map is ready; later redraws come from the
                            // list task after each page.
                            setUpMarkers();

                        }
                    });
                }
            }
        }

        /**
         * Redraws everything from the shared list: clears the map and the index, then adds one
         * marker per client with a non-empty street and a defined position.
         */
        private void setUpMarkers() {
            if (mMap == null) return;

            // Clearing first keeps the index and the map in step, since marker ids change on each
            // redraw.
            mMap.clear();
            markerClientsList.clear();

            for (BNRotasCliente clienteRota :
                    ((RotasClientesActivity) getActivity()).clientesRotaDataSet) {
                if (clienteRota.getENDERECO() != null) {

                    // Clients without an address, with an empty street or without a defined
                    // position get no marker.
                    if (!clienteRota.getENDERECO().getENDERECO().isEmpty() &&
                            clienteRota.getENDERECO().isPOSICIONAMENTO_DEFINIDO()) {

                        // Latitude and longitude are stored as strings and parsed with
                        // Double.valueOf.
                        LatLng latLng = new LatLng(
                                Double.valueOf(clienteRota.getENDERECO().getPOSICIONAMENTO_LATITUDE()),
                                Double.valueOf(clienteRota.getENDERECO().getPOSICIONAMENTO_LONGITUDE()));

                        // The camera moves, at zoom 16, only for the client at index 0 of the
                        // list; if that client gets no marker the camera stays where it was.
                        if (((RotasClientesActivity) getActivity()).clientesRotaDataSet.indexOf(clienteRota) == 0) {
                            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 16f));
                        }

                        // Snippet is "street, number", then " - complement" when the complement is
                        // not empty, then " - postcode"; street S, number N, empty complement and
                        // postcode P give "S, N - P".
                        String snippet = clienteRota.getENDERECO().getENDERECO() + ", " +
                                clienteRota.getENDERECO().getNUMERO();
                        if (!clienteRota.getENDERECO().getCOMPLEMENTO().isEmpty()) {
                            snippet += " - " + clienteRota.getENDERECO().getCOMPLEMENTO();
                        }
                        snippet += " - " + clienteRota.getENDERECO().getCEP();

                        MarkerOptions marker = new MarkerOptions().position(latLng).
                                title(clienteRota.getCLIENTE_NOME()).snippet(snippet);
                        // Visited clients get alpha 0.4 and hue 210; others are fully opaque with
                        // hue 140.
                        if (clienteRota.isATENDIDO()) {
                            marker.alpha(0.4f);
                            marker.icon(BitmapDescriptorFactory.defaultMarker(210));
                        } else {
                            marker.icon(BitmapDescriptorFactory.defaultMarker(140));
                            marker.alpha(1f);
                        }
                        Marker createdMarker = mMap.addMarker(marker);
                        // Keyed by the id the map assigned, which is what the click listener
                        // receives.
                        markerClientsList.put(createdMarker.getId(), clienteRota);
                    }

                }
            }
        }

        /**
         * Forwards resume to the MapView and requests the map again if it was never obtained.
         */
        @Override
        public void onResume() {
            mapView.onResume();
            super.onResume();
            setUpMap();
        }

        /**
         * MapView teardown must follow the fragment's, or the map keeps its resources.
         */
        @Override
        public void onDestroy() {
            super.onDestroy();
            mapView.onDestroy();
        }

        /**
         * Passes the low-memory signal on to the MapView.
         */
        @Override
        public void onLowMemory() {
            super.onLowMemory();
            mapView.onLowMemory();
        }
    }

    /**
     * Details page, present only for the route being executed: shows client counts, average visit
     * time, remaining or overdue time, a goal percentage and the next route with actions.
     */
    public static class DetalhesRotaFragment extends Fragment {

        private ProgressBar detalhesProgress;
        private LinearLayout detalhesContent;
        private TextView mNomeRota, mDuracaoRota, mTotalClientes, mClientesVisitados,
                mTempoMedioVisitas, mTempoRestante, mMetaAtingidaDescricao, mProximaRotaNome, mProximaRotaDuracao;
        private LinearLayout mTempoMedioVisitasContent, mTempoRestanteContent, mMetaAtingidaContent;
        private ImageView mMetaAtingidaIcone, mProximaRotaAcoes;
        /**
         * rotaAtual is the activity's route; proximaRota is found by the background task and used
         * by the next-route actions.
         */
        private BNRotas rotaAtual, proximaRota;
        private CardView cardViewProximaRota;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.activity_rotas_detalhes, container, false);

            // Read once at view creation from the activity.
            rotaAtual = ((RotasClientesActivity) getActivity()).rota;
            detalhesProgress = (ProgressBar) view.findViewById(R.id.rotas_detalhes_progress);
            detalhesContent = (LinearLayout) view.findViewById(R.id.rotas_detalhes_content);
            mNomeRota = (TextView) view.findViewById(R.id.rotas_detalhes_rota_atual);
            mDuracaoRota = (TextView) view.findViewById(R.id.rotas_detalhes_rota_atual_duracao);
            mTotalClientes = (TextView) view.findViewById(R.id.rotas_detalhes_total_clientes);
            mClientesVisitados = (TextView) view.findViewById(R.id.rotas_detalhes_clientes_visitados);
            mTempoMedioVisitasContent = (LinearLayout) view.findViewById(R.id.rotas_detalhes_tempo_medio_content);
            mTempoMedioVisitas = (TextView) view.findViewById(R.id.rotas_detalhes_tempo_medio_visitas);
            mTempoRestanteContent = (LinearLayout) view.findViewById(R.id.rotas_detalhes_tempo_restante_content);
            mTempoRestante = (TextView) view.findViewById(R.id.rotas_detalhes_tempo_restante);
            mMetaAtingidaContent = (LinearLayout) view.findViewById(R.id.rotas_detalhes_meta_content);
            mMetaAtingidaIcone = (ImageView) view.findViewById(R.id.rotas_detalhes_label_meta);
            mMetaAtingidaDescricao = (TextView) view.findViewById(R.id.rotas_detalhes_meta);
            cardViewProximaRota = (CardView) view.findViewById(R.id.card_proxima_rota);
            mProximaRotaNome = (TextView) view.findViewById(R.id.rotas_detalhes_proxima_rota_nome);
            mProximaRotaDuracao = (TextView) view.findViewById(R.id.rotas_detalhes_proxima_rota_descricao);
            mProximaRotaAcoes = (ImageView) view.findViewById(R.id.rotas_detalhes_proxima_rota_acoes);

            // Next-route actions: index 0 views that route read-only, index 1 finishes the current
            // execution and starts the next one.
            mProximaRotaAcoes.setOnClickListener(v -> {
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
                alertDialog.setItems(new String[]{
                                getString(R.string.ver_rota),
                                getString(R.string.iniciar_rota)},
                        (dialog, which) -> {
                            // The next route goes out as a sticky event, read by the new
                            // activity's onCreate, which is opened in read-only mode.
                            if (which == 0) {
                                Intent intent = new Intent(getActivity(), RotasClientesActivity.class);

                                EventBus.getDefault().postSticky(proximaRota);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.putExtra("apenas_visualizacao", true);
                                startActivity(intent);
                                getActivity().overridePendingTransition(R.anim.anim_slide_in_left,
                                        R.anim.anim_null);
                            } else if (which == 1) {

                                // Asks for confirmation; "no" just closes the dialog.
                                new AlertDialog.Builder(getActivity()).
                                        setMessage(R.string.finalizar_iniciar_execucao_rota).
                                        setPositiveButton(R.string.action_yes, (dialogInterface, i) -> {
                                            dialogInterface.dismiss();

                                            DatabaseHelper databaseHelper = DatabaseHelper.
                                                    getInstance(getActivity());
                                            // The current execution is marked finalized before the
                                            // next route starts; after the sync, the new execution
                                            // and the route are posted as sticky events and the
                                            // new screen is opened with request code 1.
                                            databaseHelper.setRotaFinalizada(((RotasClientesActivity) getActivity()).rotaExecucao);
                                            databaseHelper.setInicioRota(proximaRota);

                                            databaseHelper.syncToServer(new GenericCallback<String>() {
                                                @Override
                                                public void run(String result) {
                                                    BNRotasExecucao rotaAtiva = databaseHelper.getRotaAtiva();
                                                    if (rotaAtiva != null) {
                                                        EventBus.getDefault().postSticky(rotaAtiva);
                                                    }
                                                    EventBus.getDefault().postSticky(proximaRota);
                                                    Intent intent = new Intent(getActivity(),
                                                            RotasClientesActivity.class);
                                                    intent.putExtra("devolver_resultado", true);
                                                    getActivity().startActivityForResult(intent, 1);
                                                    getActivity().overridePendingTransition(
                                                            R.anim.anim_slide_in_left, R.anim.anim_null);
                                                }
                                            });
                                        }).
                                        setNegativeButton(R.string.action_no, null).
                                        create().show();
                            }
                        });
                alertDialog.show();
            });

            // The statistics are recomputed each time the view is created.
            new PesquisarDadosRotaTask().execute();

            return view;
        }

        @Override
        public void onResume() {
            super.onResume();
        }

        /**
         * Computes the route statistics in the background and fills the views in onPostExecute;
         * the constructor must run on the main thread because it touches views.
         */
        public class PesquisarDadosRotaTask extends AsyncTask<Void, Void, Integer> {

            private int clientesVisitados;
            private int totalClientes;
            /**
             * Milliseconds since the execution start, set inside getTempoRestante and read by the
             * average and goal calculations.
             */
            private long tempoDecorrido = 0;
            /**
             * Route length in minutes; stays 0 when the duration is empty or there are no clients.
             */
            private int tempoTotalRotaMinutos = 0;
            private String tempoRestante = "";
            private String tempoMedioVisitas = "";
            private String metaAtingida = "";
            /**
             * Route minutes divided evenly among the clients; 0 when not computed, which makes
             * getMetaAtingida return an empty string.
             */
            private int minutosParaCadaCliente = 0;
            /**
             * True when the time since the start exceeds the route length.
             */
            private boolean rotaAtrasada;

            /**
             * Hides the content and shows the progress bar until onPostExecute swaps them back.
             */
            private PesquisarDadosRotaTask() {
                detalhesContent.setVisibility(View.GONE);
                detalhesProgress.setVisibility(View.VISIBLE);
            }

            @Override
            protected Integer doInBackground(Void... aVoid) {
                // Returns 0 when the activity is gone, and onPostExecute then leaves the views
                // alone.
                if (getActivity() != null && !getActivity().isFinishing()) {
                    DatabaseHelper databaseHelper = DatabaseHelper.getInstance(getActivity());

                    // Uses the rows loaded so far; when the list is still empty the total comes
                    // from the database count for the route.
                    totalClientes = ((RotasClientesActivity) getActivity()).clientesRotaDataSet.size();
                    if (totalClientes == 0) {
                        totalClientes = databaseHelper.getNumeroClientesRota(rotaAtual.getCODIGO());
                    }
                    // rotaExecucao is non-null here because this page is created only when an
                    // execution of this route exists.
                    clientesVisitados = databaseHelper.getCountClientesVisitadosRota(
                            ((RotasClientesActivity) getActivity()).rotaExecucao.getCODIGO());

                    // Must run before the next two calls, because it sets tempoDecorrido,
                    // tempoTotalRotaMinutos and minutosParaCadaCliente that they read.
                    tempoRestante = getTempoRestante(((RotasClientesActivity) getActivity()).rotaExecucao.getDATA_INICIO(),
                            rotaAtual.getDURACAO());

                    tempoMedioVisitas = getTempoMedioVisitas();

                    metaAtingida = getMetaAtingida();

                    // Looked up every time so the next-route card reflects the database.
                    proximaRota = databaseHelper.getProximaRota(rotaAtual);

                    return 1;
                }

                return 0;
            }

            /**
             * Returns a text such as "1 day and 13 hours" for the time left, or the overdue amount
             * without sign when late; returns "" when the duration is empty, there are no clients
             * or the start date does not parse.
             */
            private String getTempoRestante(String dataInicio, String duracaoDias) {
                Date dataAtual = new Date();
                String tempoRestante = "";

                try {
                    // The start date must be in "yyyy-MM-dd HH:mm:ss"; a parse failure is caught
                    // below and leaves the text empty and tempoDecorrido unchanged.
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                    Date dataInicioRota = simpleDateFormat.parse(dataInicio);

                    tempoDecorrido = dataAtual.getTime() - dataInicioRota.getTime();

                    rotaAtrasada = false;

                    if (!duracaoDias.isEmpty() && totalClientes != 0) {
                        // A duration of "0" is treated as one day for every calculation below.
                        if (duracaoDias.equals("0")) {
                            duracaoDias = "1";
                        }

                        // Duration in milliseconds: "2" days gives 2 × 24 × 60 × 60 × 1000 =
                        // 172,800,000 ms; the route is late when more time than that has passed.
                        long tempoRota = new BigDecimalEx(duracaoDias).multiply(24).multiply(60).multiply(60).multiply(1000).longValue();
                        if (tempoRota < tempoDecorrido) {
                            rotaAtrasada = true;
                        }

                        Calendar calendar = Calendar.getInstance();
                        calendar.setTime(dataInicioRota);
                        // The deadline adds the duration as whole calendar days, so the duration
                        // must be an integer string here.
                        calendar.add(Calendar.DAY_OF_MONTH, Integer.valueOf(duracaoDias));
                        Date prazoFinal = calendar.getTime();

                        // "2" days gives 2880 minutes; with 10 clients each client slot is 288
                        // minutes.
                        tempoTotalRotaMinutos = new BigDecimalEx(duracaoDias).multiply(24).multiply(60).intValue();

                        minutosParaCadaCliente = new BigDecimalEx(tempoTotalRotaMinutos).
                                divide(totalClientes).intValue();

                        // Deadline minus start minus elapsed is the time left, negative when late.
                        long difference = prazoFinal.getTime() -
                                dataInicioRota.getTime() -
                                tempoDecorrido;

                        long tempoRestanteEmSegundos = TimeUnit.SECONDS.convert(difference,
                                TimeUnit.MILLISECONDS);
                        // Java integer division truncates toward zero, so days, hours and minutes
                        // all share the sign of the difference; a 1-day route started 30 hours ago
                        // gives -21600 s, hence 0 days, -6 hours and 0 minutes.
                        long dias = tempoRestanteEmSegundos / 86400;
                        tempoRestanteEmSegundos -= (24 * dias * 60 * 60);
                        long horas = tempoRestanteEmSegundos / (60 * 60);
                        tempoRestanteEmSegundos -= (horas * 60 * 60);
                        long minutos = tempoRestanteEmSegundos / 60;

                        String dias_ = getString(R.string.dias);
                        String horas_ = getString(R.string.horas);
                        String minutos_ = getString(R.string.minutos);
                        // When late, only negative parts are written: the example above gives "-6
                        // hours and 0 minutes"; with days present, hours are preferred over
                        // minutes and only one of them is added.
                        if (rotaAtrasada) {
                            if (dias < 0) {
                                tempoRestante = dias + " " + dias_;
                                if (horas < 0) {
                                    tempoRestante += " " +
                                            getString(R.string.and) + " " +
                                            horas + " " + horas_;
                                } else if (minutos < 0) {
                                    tempoRestante += " " +
                                            getString(R.string.and) + " " +
                                            minutos + " " + minutos_;
                                }
                            } else {
                                if (horas < 0) {
                                    tempoRestante = (horas + " " + horas_);
                                } else {
                                    tempoRestante = "";
                                }
                                if (!tempoRestante.isEmpty()) {
                                    tempoRestante += " " + getString(R.string.and) + " ";
                                }
                                tempoRestante += minutos + " " + minutos_;
                            }
                        } else {
                            if (dias > 0) {
                                tempoRestante = dias + " " + dias_;
                                if (horas > 0) {
                                    tempoRestante += " " +
                                            getString(R.string.and) + " " +
                                            horas + " " + horas_;
                                } else if (minutos > 0) {
                                    tempoRestante += " " +
                                            getString(R.string.and) + " " +
                                            minutos + " " + minutos_;
                                }
                            } else {
                                if (horas > 0) {
                                    tempoRestante = (horas + " " + horas_);
                                } else {
                                    tempoRestante = "";
                                }
                                if (!tempoRestante.isEmpty()) {
                                    tempoRestante += " " + getString(R.string.and) + " ";
                                }
                                tempoRestante += minutos + " " + minutos_;
                            }
                        }
                        // The minus signs are stripped so an overdue amount reads as a positive
                        // value; rotaAtrasada picks the "late" label later.
                        tempoRestante = tempoRestante.replace("-", "");

                        // A value of 1 or -1 swaps the plural unit for the singular one; a 2-day
                        // route started 10.5 hours ago gives 1 day, 13 hours, 30 minutes, shown as
                        // "1 day and 13 hours".
                        if (dias == 1 || dias == -1) {
                            tempoRestante = tempoRestante.replace(dias_, getString(R.string.dia));
                        }
                        if (horas == 1 || horas == -1) {
                            tempoRestante = tempoRestante.replace(horas_, getString(R.string.hora));
                        }
                        if (minutos == 1 || minutos == -1) {
                            tempoRestante = tempoRestante.replace(minutos_, getString(R.string.minuto));
                        }
                    }

                } catch (ParseException e) {
                    e.printStackTrace();
                }

                return tempoRestante;
            }

            /**
             * Average minutes per visited client, "0" when none were visited; 300 elapsed minutes
             * over 4 visits gives "75".
             */
            private String getTempoMedioVisitas() {
                if (clientesVisitados == 0) return "0";
                // Whole minutes from the elapsed milliseconds set in getTempoRestante.
                long minutos = TimeUnit.MINUTES.convert(tempoDecorrido, TimeUnit.MILLISECONDS);
                return String.valueOf(new BigDecimalEx(minutos).divide(clientesVisitados).intValue());
            }

            /**
             * Combines the share of clients visited with how much of the route time is still free,
             * each weighted by half, formatted with two decimals.
             */
            private String getMetaAtingida() {
                // No visits gives "0,00", and onPostExecute hides the goal row in that case.
                if (clientesVisitados == 0) return "0,00";
                // Without a per-client slot or clients there is nothing to compare, and the empty
                // string hides the goal row.
                if (minutosParaCadaCliente == 0 || totalClientes == 0) return "";

                int tempoDecorridoMinutos = (int) TimeUnit.MINUTES.convert(tempoDecorrido,
                        TimeUnit.MILLISECONDS);

                // Elapsed time is raised to at least one minute, so a route started seconds ago
                // still counts.
                if (tempoDecorridoMinutos <= 0) {
                    tempoDecorridoMinutos = 1;
                }

                // Percentage of the visited count relative to the total, rounded by BigDecimalEx.
                BigDecimalEx percentualAtingidoClientes = new BigDecimalEx(totalClientes).
                        calcularPercentual(clientesVisitados).arredondar();

                BigDecimalEx percentualAtingidoMinutos;
                // Once the elapsed time exceeds one client's slot, that slot is subtracted before
                // taking the time percentage.
                if (new BigDecimalEx(tempoDecorridoMinutos).maiorQue(minutosParaCadaCliente)) {
                    percentualAtingidoMinutos = new BigDecimalEx(tempoTotalRotaMinutos).calcularPercentual(tempoDecorridoMinutos - minutosParaCadaCliente);
                } else {
                    percentualAtingidoMinutos = new BigDecimalEx(tempoTotalRotaMinutos).calcularPercentual(tempoDecorridoMinutos);
                }

                // A zero client percentage stays zero instead of being halved.
                if (percentualAtingidoClientes.maiorQue(0)) {
                    percentualAtingidoClientes = percentualAtingidoClientes.divide(2);
                }
                // The time part counts the unused share of time, (100 - percentage) / 2; a time
                // percentage of zero stays zero rather than becoming 50.
                if (percentualAtingidoMinutos.maiorQue(0)) {
                    percentualAtingidoMinutos = new BigDecimalEx(100).subtract(percentualAtingidoMinutos).divide(2);
                }

                // Sum of both halves, rounded and formatted to two decimals by BigDecimalEx.
                return percentualAtingidoClientes.add(percentualAtingidoMinutos).arredondar(2).formatar(2);
            }

            /**
             * Fills the views only when the background work ran and the activity is still alive.
             */
            @Override
            protected void onPostExecute(Integer aVoid) {
                if (aVoid != 0) {
                    if (getActivity() != null && !getActivity().isFinishing()) {

                        mNomeRota.setText(rotaAtual.getNOME());
                        // An empty duration hides the label, though its text is still set below;
                        // "0" shows the one-day text, anything else the "x days" text.
                        if (rotaAtual.getDURACAO().isEmpty()) {
                            mDuracaoRota.setVisibility(View.GONE);
                        }
                        if (rotaAtual.getDURACAO().equals("0")) {
                            mDuracaoRota.setText(getString(R.string.rota_duracao_um_dia));
                        } else {
                            mDuracaoRota.setText(getString(R.string.rota_duracao_x_dias, rotaAtual.getDURACAO()));
                        }
                        mTotalClientes.setText(getString(R.string.rota_total_clientes,
                                String.valueOf(totalClientes)));
                        mClientesVisitados.setText(getString(R.string.rota_clientes_visitados,
                                String.valueOf(clientesVisitados)));
                        if (clientesVisitados == 0) {
                            mTempoMedioVisitasContent.setVisibility(View.GONE);
                        } else {
                            // Averages above 60 minutes become hours and minutes: "75" shows "1h
                            // 15min"; 60 or less shows, for example, "45 min".
                            if (new BigDecimalEx(tempoMedioVisitas).maiorQue(60)) {
                                String tempoMedioVisitas_ = (Integer.valueOf(tempoMedioVisitas) / 60) + "h ";
                                tempoMedioVisitas_ += (Integer.valueOf(tempoMedioVisitas) % 60) + "min";
                                mTempoMedioVisitas.setText(getString(R.string.rota_tempo_medio_visitas,
                                        tempoMedioVisitas_));
                            } else {
                                tempoMedioVisitas += " min";
                                mTempoMedioVisitas.setText(getString(R.string.rota_tempo_medio_visitas,
                                        tempoMedioVisitas));
                            }
                            mTempoMedioVisitasContent.setVisibility(View.VISIBLE);
                        }

                        // The remaining-time row is hidden for an empty text; otherwise
                        // rotaAtrasada chooses the overdue or remaining wording for the same text.
                        if (tempoRestante.isEmpty()) {
                            mTempoRestanteContent.setVisibility(View.GONE);
                        } else {
                            if (rotaAtrasada) {
                                mTempoRestante.setText(getString(R.string.rota_tempo_atraso,
                                        tempoRestante));
                            } else {
                                mTempoRestante.setText(getString(R.string.rota_tempo_restante,
                                        tempoRestante));
                            }
                            mTempoRestanteContent.setVisibility(View.VISIBLE);
                        }

                        // The goal row needs at least one visit and a non-empty value.
                        if (clientesVisitados == 0 || metaAtingida.isEmpty()) {
                            mMetaAtingidaContent.setVisibility(View.GONE);
                        } else {
                            mMetaAtingidaContent.setVisibility(View.VISIBLE);
                            String metaAtingidaPercentual = metaAtingida + "%";
                            // Only values above 50 count as reached and get the #008000 tint with
                            // the check icon; exactly 50 shows the #FF0000 "not reached" text and
                            // icon.
                            if (new BigDecimalEx(metaAtingida).maiorQue(50)) {
                                mMetaAtingidaDescricao.setText(getString(R.string.rota_meta_atingida, metaAtingidaPercentual));
                                mMetaAtingidaDescricao.setTextColor(Color.parseColor("#008000"));

                                // From Lollipop the theme-aware getDrawable overload is used;
                                // older versions fall back to the one-argument form.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                                    mMetaAtingidaIcone.setImageDrawable(getActivity().getResources().
                                            getDrawable(R.drawable.ic_checkbox_marked_circle_outline_white, getActivity().getTheme()));
                                else
                                    mMetaAtingidaIcone.setImageDrawable(getActivity().getResources().
                                            getDrawable(R.drawable.ic_checkbox_marked_circle_outline_white));
                                mMetaAtingidaIcone.setColorFilter(Color.parseColor("#008000"), PorterDuff.Mode.MULTIPLY);
                            } else {
                                mMetaAtingidaDescricao.setText(getString(R.string.rota_meta_nao_atingida, metaAtingidaPercentual));
                                mMetaAtingidaDescricao.setTextColor(Color.parseColor("#FF0000"));

                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                                    mMetaAtingidaIcone.setImageDrawable(getActivity().getResources().
                                            getDrawable(R.drawable.ic_highlight_remove_white, getActivity().getTheme()));
                                else
                                    mMetaAtingidaIcone.setImageDrawable(getActivity().getResources().
                                            getDrawable(R.drawable.ic_highlight_remove_white));
                                mMetaAtingidaIcone.setColorFilter(Color.parseColor("#FF0000"), PorterDuff.Mode.MULTIPLY);
                            }
                        }

                        // The next-route card shows only when the database returned a next route;
                        // its duration line is hidden when empty.
                        if (proximaRota != null) {
                            cardViewProximaRota.setVisibility(View.VISIBLE);
                            mProximaRotaNome.setText(proximaRota.getNOME());
                            if (!proximaRota.getDURACAO().isEmpty()) {
                                mProximaRotaDuracao.setText(getString(R.string.rota_duracao_x_dias, proximaRota.getDURACAO()));
                                mProximaRotaDuracao.setVisibility(View.VISIBLE);
                            } else {
                                mProximaRotaDuracao.setVisibility(View.GONE);
                            }
                        } else {
                            cardViewProximaRota.setVisibility(View.GONE);
                        }

                        // Swaps the progress bar for the filled content.
                        detalhesProgress.setVisibility(View.GONE);
                        detalhesContent.setVisibility(View.VISIBLE);

                        super.onPostExecute(aVoid);
                    }
                }
            }
        }
    }

    /**
     * Inflates the screen's options menu; no item besides home is handled in
     * onOptionsItemSelected.
     */
    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.menu_rotas_clientes_acitivity, menu);
        return true;
    }

    /**
     * Home behaves like back: when a result is expected, the execution is re-posted as a sticky
     * event and RESULT_OK is set before finishing.
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        int id = item.getItemId();

        // Without devolverResultado the screen only finishes, with no result set here.
        if (id == android.R.id.home) {
            if (devolverResultado) {
                if (rotaExecucao != null)
                    EventBus.getDefault().postSticky(rotaExecucao);
                setResult(RESULT_OK, new Intent());
            }
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * The receiver was registered by the list fragment on this activity, so it is removed at the
     * activity's end; the field is cleared so it cannot be unregistered twice.
     */
    @Override
    public void onDestroy() {
        // Cancela o registro do receiver de sincronização
        if (connectivityChangeReceiver != null) {
            unregisterReceiver(connectivityChangeReceiver);
            connectivityChangeReceiver = null;
        }
        super.onDestroy();
    }

    /**
     * Starts the selection of a route client, possibly starting or switching the route execution
     * first; every path ends in verificarPossibilidadeVenda, and the "yes" paths wait for the sync
     * callback.
     */
    public void onClickSelecionarCliente(final BNRotasCliente clienteRota) {

        // Read-only screens never select a client.
        if (apenasVisualizacao) return;

        DatabaseHelper databaseHelper = DatabaseHelper.getInstance(this);

        // With no active execution the user is asked to start this route; "yes" starts it, syncs
        // and continues with the widget refresh flag set, while "no" continues without starting
        // it.
        if (rotaExecucao == null) {
            new AlertDialog.Builder(this).setMessage(R.string.iniciar_execucao_rota).setPositiveButton(R.string.action_yes, (dialog, which) -> {
                dialog.dismiss();
                databaseHelper.setInicioRota(rota);
                databaseHelper.syncToServer(new GenericCallback<String>() {
                    @Override
                    public void run(String result) {
                        verificarPossibilidadeVenda(clienteRota, true);
                    }
                });
            }).setNegativeButton(R.string.action_no, (dialog, which) -> {
                dialog.dismiss();
                verificarPossibilidadeVenda(clienteRota, false);
            }).create().show();
        } else if (!rotaExecucao.getROTA().getCODIGO().equals(rota.getCODIGO())) {
            // An execution of another route is active: "yes" finalizes it, starts this route,
            // refreshes the widget, syncs and then continues; "no" continues and leaves that
            // execution running.
            new AlertDialog.Builder(this).setMessage(R.string.finalizar_iniciar_execucao_rota).setPositiveButton(R.string.action_yes, (dialog, which) -> {
                dialog.dismiss();
                databaseHelper.setRotaFinalizada(rotaExecucao);
                databaseHelper.setInicioRota(rota);
                Utils.atualizarWidget(this);
                databaseHelper.syncToServer(new GenericCallback<String>() {
                    @Override
                    public void run(String result) {
                        verificarPossibilidadeVenda(clienteRota, false);
                    }
                });
            }).setNegativeButton(R.string.action_no, (dialog, which) -> {
                dialog.dismiss();
                verificarPossibilidadeVenda(clienteRota, false);
            }).create().show();
        } else {
            // The active execution is already this route, so the selection goes ahead directly.
            verificarPossibilidadeVenda(clienteRota, false);
        }
    }

    /**
     * Loads the client and its full data, then selects at once when Utils reports no restriction;
     * otherwise hands Utils.verificarRestricaoCliente a callback that selects and, when
     * atualizarWidget is true, refreshes the widget.
     */
    private void verificarPossibilidadeVenda(BNRotasCliente clienteRota, boolean atualizarWidget) {
        DatabaseHelper databaseHelper = DatabaseHelper.getInstance(this);
        // A client missing from the database stays null and is passed to the restriction checks as
        // is.
        BNPessoa cliente = databaseHelper.getPessoa(clienteRota.getCLIENTE());
        if (cliente != null) {
            cliente = databaseHelper.getDadosPessoa(cliente);
        }
        if (!Utils.clientePossuiRestricao(this, cliente)) {
            selecionarCliente(clienteRota);
        } else {
            final BNPessoa finalCliente = cliente;
            // Selection in this path happens only when Utils runs the callback.
            Utils.verificarRestricaoCliente(this, finalCliente, () -> {
                selecionarCliente(clienteRota);
                if (atualizarWidget) {
                    Utils.atualizarWidget(this);
                }
            });
        }
    }

    /**
     * Builds the final step and lets AtendimentoUtils.selecionarClienteTipoNota decide when to run
     * it for the current service record.
     */
    public void selecionarCliente(final BNRotasCliente cliente) {
        Runnable proximoPasso = () -> {
            DatabaseHelper databaseHelper = DatabaseHelper.getInstance(this);
            BNPessoa clienteObj = databaseHelper.getPessoa(cliente.getCLIENTE());
            BNPessoa dadosCliente = databaseHelper.getDadosPessoa(clienteObj);
            // The client's address list is reduced to the route's address, or left empty when the
            // route row has none, so the next screen uses that address.
            dadosCliente.getENDERECOS().clear();
            if (cliente.getENDERECO() != null) {
                dadosCliente.getENDERECOS().add(cliente.getENDERECO());
            }
            EventBus.getDefault().postSticky(dadosCliente);
            setResult(RESULT_OK, new Intent());
            finish();
        };

        // The final step posts the client as a sticky event, sets RESULT_OK and finishes this
        // screen.
        AtendimentoUtils.selecionarClienteTipoNota(this, atendimento, proximoPasso);
    }

    /**
     * Handles the return from a chained route screen opened with request code 1.
     */
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        if (resultCode == RESULT_OK) {
            // RESULT_OK is passed on only when the chained screen left a sticky execution or
            // client waiting; this screen finishes in either case.
            if (requestCode == 1) {
                if (EventBus.getDefault().getStickyEvent(BNRotasExecucao.class) != null ||
                        EventBus.getDefault().getStickyEvent(BNPessoa.class) != null) {
                    setResult(RESULT_OK, new Intent());
                }
                // Finishing here returns the caller straight past this screen.
                finish();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Mirrors the home button: when a result is expected, the execution is re-posted and RESULT_OK
     * is set before finishing.
     */
    @Override
    public void onBackPressed() {
        if (devolverResultado) {
            if (rotaExecucao != null)
                EventBus.getDefault().postSticky(rotaExecucao);
            setResult(RESULT_OK, new Intent());
            finish();
        }
        super.onBackPressed();
    }
}
