/*
 * Shows the states of the configured country, saves which ones have CEP search turned on, and
 * deletes a state's stored addresses. EstadosTask loads the states from the database into the
 * adapter. Saving collects the states whose BUSCA_CEP_ATIVADA is "2" and passes them to
 * updateAddresses. Until its callback runs, disableMenu blocks the menu, the home button and the
 * back button. Status "1" closes the screen; any other status reloads the list.
 */
package com.soldanex.orders.configuracoes;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.soldanex.orders.R;
import com.soldanex.orders.componentes.BaseActivity;
import com.soldanex.orders.componentes.ExpandableHeightListView;
import com.soldanex.orders.componentes.Utils;
import com.soldanex.orders.componentes.database.SoldanexDatabaseHelper;
import com.soldanex.orders.interfaces.GenericCallback;
import com.soldanex.orders.shared.BNEstado;

import java.util.ArrayList;
import java.util.List;

public class BuscaCEPActivity extends BaseActivity {

	private EstadosAdapter estadosAdapter;
	private View estadosProgress;
	private LinearLayout estadosListViewWrapper;
	/**
	 * True while addresses are being saved; it blocks the menu items, home and back.
	 */
	private boolean disableMenu = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.title_activity_busca_cep);

		estadosProgress = findViewById(R.id.estados_progress);
		estadosListViewWrapper = (LinearLayout) findViewById(R.id.list_wrapper);
		ExpandableHeightListView estadosList = (ExpandableHeightListView) findViewById(R.id.estados_checkbox_list);
		estadosList.setExpanded(true);
		estadosAdapter = new EstadosAdapter(this, new ArrayList<BNEstado>()) {
			@Override
			public void onDeletarEndereco(final BNEstado estado) {
				new AlertDialog.Builder(getContext())
						.setTitle(R.string.exclusao_enderecos)
						.setMessage(getString(R.string.apagar_ceps_estado))
						.setPositiveButton(R.string.action_yes, (dialog, which) -> {
							dialog.dismiss();
							new ApagarEnderecosEstadoTask().execute(estado);
						})
						.setNegativeButton(R.string.action_no, null)
						.show();
			}
		};
		estadosList.setAdapter(estadosAdapter);
		new EstadosTask().execute();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_busca_cep, menu);
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// invalidateOptionsMenu rebuilds the menu through onCreateOptionsMenu, so items come back
		// enabled once the flag is false again.
		if (disableMenu) {
			for (int i=0; i<menu.size(); i++) {
				menu.getItem(i).setEnabled(false);
			}
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		if (id == android.R.id.home) {
			// The home press is consumed even while blocked, so super never handles it.
			if (!disableMenu) {
				finish();
			}
			return true;
		}
		if (id == R.id.action_salvar) {
			ArrayList<BNEstado> estados = new ArrayList<>();
			for (int i = 0; i < estadosAdapter.getCount(); i++) {
				// "2" is the value that marks a state as selected for saving; empty adapter slots
				// are skipped.
				if (estadosAdapter.getItem(i) != null && "2".equals(estadosAdapter.getItem(i).getBUSCA_CEP_ATIVADA())) {
					estados.add(estadosAdapter.getItem(i));
				}
			}
			if (!estados.isEmpty()) {
				disableMenu = true;
				// Makes onPrepareOptionsMenu run again, which disables every item while the save
				// is in progress.
				invalidateOptionsMenu();
				SoldanexDatabaseHelper.getInstance(this).updateAddresses(new GenericCallback<String>() {
					@Override
					public void run(String status) {
						disableMenu = false;
						invalidateOptionsMenu();
						if (status.equals("1")) {
							finish();
						} else {
							new EstadosTask().execute();
						}
					}
				}, estados.listIterator());
				return true;
			} else {
				// With nothing selected, the user gets a notice, and the call then falls through
				// to super.
				new AlertDialog.Builder(this)
						.setMessage(R.string.selecione_estado_antes_continuar)
						.setPositiveButton(R.string.entendi, (dialog, which) -> dialog.dismiss())
						.show();
			}
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed() {
		// Back presses are ignored while saving; otherwise the screen closes through finish
		// instead of super.
		if (!disableMenu) {
			finish();
		}
	}

	@Override
	protected int getLayoutResource() {
		return R.layout.activity_busca_cep;
	}

	private class EstadosTask extends AsyncTask<Void, Void, List<BNEstado>> {

		/**
		 * Runs on the UI thread when the task is created, so the spinner replaces the list before
		 * loading starts.
		 */
		private EstadosTask() {
			estadosProgress.setVisibility(View.VISIBLE);
			estadosListViewWrapper.setVisibility(View.GONE);
		}

		@Override
		protected List<BNEstado> doInBackground(Void... params) {
			return SoldanexDatabaseHelper.getInstance(BuscaCEPActivity.this)
					.getEstados(Configuracoes.instance.getPais());
		}

		@Override
		protected void onPostExecute(List<BNEstado> estados) {
			estadosAdapter.clear();
			// Clearing first makes a reload replace the list instead of appending to it.
			estadosAdapter.addAll(estados);
			estadosAdapter.notifyDataSetChanged();
			estadosProgress.setVisibility(View.GONE);
			estadosListViewWrapper.setVisibility(View.VISIBLE);
			super.onPostExecute(estados);
		}
	}

	private class ApagarEnderecosEstadoTask extends AsyncTask<BNEstado, Void, Void> {

		private ProgressDialog mProgressDialog;

		@Override
		protected void onPreExecute() {
			if (mProgressDialog == null) {
				mProgressDialog = new ProgressDialog(BuscaCEPActivity.this);
				mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				mProgressDialog.setCancelable(false);
			}
			mProgressDialog.setMessage(getString(R.string.aguarde));
			// The spinner is shown only when Utils.podeMostrarDialog allows it for this activity.
			if (Utils.podeMostrarDialog(BuscaCEPActivity.this, mProgressDialog)) {
				mProgressDialog.show();
			}
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(BNEstado... params) {
			// Without a state argument nothing is deleted, but onPostExecute still shows the
			// success toast.
			if (params.length != 0 && params[0] != null) {
				SoldanexDatabaseHelper.getInstance(BuscaCEPActivity.this)
						.deleteEnderecos(params[0].getCODIGO());
				// The flag is changed on the object that was passed in; onPostExecute then calls
				// notifyDataSetChanged so the adapter redraws the list.
				params[0].setBUSCA_CEP_ATIVADA("0");
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void aVoid) {
			if (Utils.podeEsconderDialog(BuscaCEPActivity.this, mProgressDialog)) {
				mProgressDialog.dismiss();
			}
			Toast.makeText(BuscaCEPActivity.this, R.string.ceps_apagados_sucesso, Toast.LENGTH_LONG).show();
			estadosAdapter.notifyDataSetChanged();
			super.onPostExecute(aVoid);
		}
	}
}
