/*
 * Shows a client's chosen address as a marker on a MapView and offers navigation to it when the
 * marker is tapped. onCreateView creates the MapView, and setUpMap requests the map
 * asynchronously. When the map is ready, it installs the marker-click handler and calls
 * pesquisarDetalhesEnderecoTask. That lookup needs the map plus the client and contact data from
 * setDetalhesCliente, so it only proceeds on whichever of the two calls comes last. The background
 * task resolves the address code into the shared endereco field, and onPostExecute places the
 * marker; the remaining lifecycle callbacks forward to the MapView and ignore its exceptions.
 */
package com.soldanex.orders.pessoas;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.soldanex.orders.R;
import com.soldanex.orders.atendimentos.BNDadosContato;
import com.soldanex.orders.componentes.database.DatabaseHelper;
import com.soldanex.orders.shared.BNPessoa;
import com.soldanex.orders.shared.BNPessoaEndereco;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;

public class ClienteMapaFragment extends Fragment {
    private Context context;
    private MapView mapView;
    /**
     * Address found by the latest lookup; written by the background task and read by the marker
     * click handler, which acts only while the address has a defined position.
     */
    private BNPessoaEndereco endereco;
    private GoogleMap mMap;
    /**
     * Latest lookup started; cancelled in onPause while running and restarted in onResume when it
     * was cancelled.
     */
    private AsyncTask<String, Void, Void> task;
    /**
     * The single marker kept on the map; each new result with coordinates replaces it instead of
     * adding another.
     */
    private Marker marker;
    private BNPessoa cliente;
    private BNDadosContato dadosContato;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.context = getActivity();
        View view = inflater.inflate(R.layout.fragment_cliente_mapa, container, false);

        mapView = (MapView) view.findViewById(R.id.mapa_cliente);
        // Both are reset for the newly created view, so setUpMap requests a fresh map and
        // setUpMarkers never removes a marker belonging to a previous map.
        mMap = null;
        marker = null;
        if (mapView != null) {
            // The MapView's own state is nested under its own key by onSaveInstanceState and taken
            // back out here.
            Bundle mapViewSaveState = (savedInstanceState != null) ? savedInstanceState.getBundle("mapViewSaveState") : null;
            try {
                mapView.onCreate(mapViewSaveState);
            } catch (Exception e) {
                // If the MapView cannot be created, the view is returned without a map, so mMap
                // stays null and no lookup can run.
                return view;
            }
            setUpMap();
        }

        return view;
    }


    /**
     * Obtém o mapa de forma assíncrona e configura o clique no marcador para navegar até o endereço.
     */
    private void setUpMap() {
        // Skipped once the map has been received, so the call from onResume does not register the
        // callbacks again.
        if (mMap == null) {
            if (mapView != null) {
                // Seta o listener para aguardar quando o mapa estiver pronto
                mapView.getMapAsync(new OnMapReadyCallback() {
                    @Override
                    public void onMapReady(GoogleMap googleMap) {
                        // Certifica-se de que o mapa foi criado
                        if (googleMap != null) {
                            mMap = googleMap;

                            mMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                                @Override
                                public boolean onMarkerClick(final Marker marker) {
                                    // The action dialog opens only for an address with a defined
                                    // position. The handler returns false in every case, so the
                                    // map's default marker behaviour (info window and centring)
                                    // still happens.
                                    if (endereco != null && endereco.isPOSICIONAMENTO_DEFINIDO()) {
                                        final ArrayList<String> options = new ArrayList<String>();
                                        // One-option list; onItemClick compares the tapped text
                                        // with the same string resource to pick the action.
                                        options.add(context.getString(R.string.navegar_no_mapa));
                                        AlertDialog.Builder dialog = new AlertDialog.Builder(context).setTitle(R.string.selecione_acao);

                                        // Configura a lista a ser exibida no diálogo
                                        ListView listView = new ListView(context);
                                        listView.setAdapter(new ArrayAdapter(context, android.R.layout.select_dialog_item, options));

                                        // Seta a ListView para o diálogo
                                        dialog.setView(listView);

                                        // Created before the item listener is set, so the listener
                                        // can dismiss this exact dialog.
                                        final AlertDialog actionDialog = dialog.create();

                                        // Seta o listener para ação de clicar em um dos itens da listaView
                                        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                            @Override
                                            public void onItemClick(AdapterView<?> adapter, View arg1, int position, long arg3) {
                                                if (context.getString(R.string.navegar_no_mapa).equals(options.get(position))) {
                                                    actionDialog.dismiss();
                                                    // Navigation URI built from the stored coordinates
                                                    // in driving mode, e.g. latitude -23.5 and longitude
                                                    // -46.6 give q=-23.5 , -46.6&mode=d.
                                                    String uri = "google.navigation:q="+endereco.getPOSICIONAMENTO_LATITUDE()+" , "+endereco.getPOSICIONAMENTO_LONGITUDE()+"&mode=d";
                                                    Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(uri));
                                                    intent.setPackage("com.google.android.apps.maps");
                                                    // The intent is restricted to one maps package and
                                                    // started only if an activity resolves it, so
                                                    // nothing happens when that app is absent.
                                                    if (intent.resolveActivity(context.getPackageManager()) != null) {
                                                        startActivity(intent);
                                                    }
                                                }
                                            }
                                        });

                                        actionDialog.show();
                                    }
                                    return false;
                                }
                            });

                            // Lookup started now that mMap is set; if setDetalhesCliente has not
                            // run yet, this returns early and that setter starts it later.
                            pesquisarDetalhesEnderecoTask();

                            try {
                                mapView.onResume();
                            } catch (Exception e) {

                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * Pesquisa em segundo plano os dados do endereço do contato para exibi-lo no mapa
     */
    public void pesquisarDetalhesEnderecoTask() {
        // All three are required: the map to draw on, the client whose address list is searched,
        // and the contact data whose ENDERECO code picks the address. A missing one makes this a
        // no-op until the map callback or setDetalhesCliente calls again.
        if (mMap == null || cliente == null || dadosContato == null) {
            return;
        }
        // A running lookup is cancelled with interruption; a cancelled AsyncTask skips
        // onPostExecute, so only the newest lookup places a marker.
        if (task != null && task.getStatus() == AsyncTask.Status.RUNNING) {
            task.cancel(true);
        }
        // Runs on the shared thread pool with the address code as its single parameter.
        task = new PesquisarDadosEnderecoTask(context, cliente).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, dadosContato.getENDERECO());
    }

    /**
     * Resolves an address code to a BNPessoaEndereco off the main thread, then draws its marker on
     * the main thread.
     */
    private class PesquisarDadosEnderecoTask extends AsyncTask<String, Void, Void> {
        private Context context;
        private BNPessoa pessoa;

        public PesquisarDadosEnderecoTask(Context context, BNPessoa pessoa) {
            this.context = context;
            this.pessoa = pessoa;
        }

        @Override
        protected Void doInBackground(String... strings) {
            // Cleared first so a null, empty or unknown code leaves no earlier address for the
            // click handler.
            endereco = null;
            // With no code there is no address, and onPostExecute places no marker.
            if (strings[0] == null || strings[0].isEmpty()) {
                return null;
            }

            // The client's in-memory addresses are searched first; the first one whose CODIGO
            // matches wins.
            for (BNPessoaEndereco enderecoTmp : pessoa.getENDERECOS()) {
                if (enderecoTmp.getCODIGO().equals(strings[0])) {
                    endereco = enderecoTmp;
                    break;
                }
            }

            if (endereco == null) {
                // Database fallback when the code is not among the client's addresses; endereco
                // can still end up null.
                endereco = DatabaseHelper.getInstance(context).getDadosEndereco(strings[0]);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void values) {
            // The stored context is treated as an Activity; nothing is drawn once it is finishing.
            if (context == null || ((Activity)context).isFinishing()) {
                return;
            }
            if (endereco != null) {
                String observacao = endereco.getENDERECO_FORMATADO(this.context, false);

                // As coordenadas só são usadas quando o posicionamento estiver definido
                LatLng latLng = null;
                if (endereco.isPOSICIONAMENTO_DEFINIDO()) {
                    // Coordinates are held as strings and parsed with Double.valueOf, e.g.
                    // "-23.55" becomes -23.55.
                    latLng = new LatLng(Double.valueOf(endereco.getPOSICIONAMENTO_LATITUDE()), Double.valueOf(endereco.getPOSICIONAMENTO_LONGITUDE()));
                }
                // Client name becomes the marker title and the formatted address the snippet; a
                // null latLng leaves the map unchanged.
                setUpMarkers(pessoa.getNOME(), observacao, latLng);
            }
            super.onPostExecute(values);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        try {
            // A copy of outState that the MapView writes into, nested under "mapViewSaveState" for
            // onCreateView to restore.
            Bundle mapViewSaveState = new Bundle(outState);

            mapView.onSaveInstanceState(mapViewSaveState);
            outState.putBundle("mapViewSaveState", mapViewSaveState);

            if (mapView != null) {
                mapView.onSaveInstanceState(outState);
            }
            super.onSaveInstanceState(outState);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onResume() {
        // Requests the map if it has not arrived yet, then resumes the MapView.
        setUpMap();
        try {
            mapView.onResume();
        } catch (Exception e) {
        }
        super.onResume();
        // Only a lookup cancelled by onPause is rerun; a finished one is not repeated.
        if (task != null && task.isCancelled()) {
            pesquisarDetalhesEnderecoTask();
        }
    }

    @Override
    public void onPause() {
        // Cancelling a running lookup here marks it so onResume restarts it.
        if (task != null && task.getStatus().equals(AsyncTask.Status.RUNNING)) {
            task.cancel(true);
        }
        try {
            mapView.onPause();
        } catch (Exception e) {
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        try {
            // Markers and overlays are cleared and the reference dropped before the MapView itself
            // is destroyed.
            if (mMap != null) {
                mMap.clear();
                mMap = null;
            }
            mapView.onDestroy();
        } catch (Exception e) {
        }
        super.onDestroy();
    }

    @Override
    public void onStop() {
        try {
            mapView.onStop();
        } catch (Exception e) {
        }
        super.onStop();
    }

    @Override
    public void onLowMemory() {
        try {
            mapView.onLowMemory();
        } catch (Exception e) {
        }
        super.onLowMemory();
    }

    /**
     * Receives the client and contact data and tries the lookup at once; it waits for the map
     * callback if the map is not ready.
     */
    public void setDetalhesCliente(Context context, BNPessoa cliente, BNDadosContato dadosContato) {
        this.context = context;
        this.cliente = cliente;
        this.dadosContato = dadosContato;
        pesquisarDetalhesEnderecoTask();
    }

    /**
     * Posiciona o marcador do cliente no mapa
     *
     * @param nomeCliente Nome do Cliente
     * @param endereco    Endereço
     * @param latLng      Latitude e Longitude
     */
    private void setUpMarkers(String nomeCliente, String endereco, LatLng latLng) {
        // Without a map there is nothing to draw on and the result is dropped.
        if (mMap == null) {
            return;
        }
        // Results without coordinates keep whatever marker is already shown.
        if (latLng != null) {
            if (marker != null) {
                marker.remove();
            }

            MarkerOptions markerOptions = new MarkerOptions()
                    .position(latLng)
                    .title(nomeCliente)
                    .snippet(endereco);

            // The camera jumps without animation to the address at zoom level 16 before the marker
            // is added.
            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 16));
            // Kept so the next result can remove it.
            marker = mMap.addMarker(markerOptions);
        }
    }

}
