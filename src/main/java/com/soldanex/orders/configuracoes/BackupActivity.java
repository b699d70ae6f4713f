/*
 * Lists the backups stored on the device and lets the user restore or delete one, make an online
 * backup, or download one from the server. onCreate hides the online panel and the options text,
 * then asks for write permission. backupActivity() runs either at once, when that request returns
 * true, or later from onRequestPermissionsResult. It looks up the list views, wires the click
 * handlers and adapter, and starts PesquisarBackupsTask. That task reloads backupsDataSet, the
 * list shared by the adapter and every click handler. A successful restore ends the screen with
 * RESULT_OK.
 */
package com.soldanex.orders.configuracoes;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;

import com.soldanex.orders.R;
import com.soldanex.orders.componentes.BackupDevice;
import com.soldanex.orders.componentes.BaseActivity;
import com.soldanex.orders.componentes.ExpandableHeightListView;
import com.soldanex.orders.componentes.KeyValuePair;
import com.soldanex.orders.componentes.ListSingleLineAdapter;
import com.soldanex.orders.componentes.Utils;
import com.soldanex.orders.interfaces.GenericAsyncCallback;
import com.soldanex.orders.interfaces.GenericCallback;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class BackupActivity extends BaseActivity {

	private CardView painelBackupOnline;
	private TextView backupsNulo, backupOptions;
	public ListSingleLineAdapter<KeyValuePair> backupsAdapter;
	private ExpandableHeightListView backupsLista;
	private ProgressBar backupsProgress;
	/**
	 * Each entry keeps the raw backup name as key and the label shown to the user as value. Click
	 * positions index straight into this list, so it must stay in the order the adapter shows.
	 */
	private ArrayList<KeyValuePair> backupsDataSet = new ArrayList<>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setTitle(R.string.title_activity_backup);

		painelBackupOnline = (CardView) findViewById(R.id.painel_backup_online);

		ImageView iconeBackupLocal = (ImageView) findViewById(R.id.icone_backup_local);
		int cor = Color.parseColor("#757575");
		iconeBackupLocal.setColorFilter(cor, PorterDuff.Mode.MULTIPLY);

		// onCreateOptionsMenu reads this visibility to decide whether the download action is
		// shown.
		painelBackupOnline.setVisibility(View.GONE); // Esconde o painel inicialmente
		backupOptions = (TextView) findViewById(R.id.backup_options);
		backupOptions.setVisibility(View.GONE); // Esconde o painel inicialmente

		// Verifica permissoes de escrita
		if (Utils.solicitarPermissoesEscrita(this)) {
			// When this returns false, backupActivity() is instead called from
			// onRequestPermissionsResult once the user grants the permission.
			backupActivity();
		}
	}

	/**
	 * Must run before any PesquisarBackupsTask is created, because the task's constructor uses
	 * backupsNulo, backupsProgress and backupsLista, which are only assigned here. The online
	 * panel is shown only when the seller's USUARIO is not empty.
	 */
	public void backupActivity() {
		// Exibe o painel de backup online se o usuario não estiver vazio
		painelBackupOnline.setVisibility(
				Configuracoes.instance.getVendedor().getUSUARIO().isEmpty() ? View.GONE : View.VISIBLE);

		backupsNulo = (TextView) findViewById(R.id.backup_pesquisa_nula);
		backupsProgress = (ProgressBar) findViewById(R.id.backup_progress);
		backupsLista = (ExpandableHeightListView) findViewById(R.id.lista_backup);
		backupsLista.setExpanded(true);

		backupsLista.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, final View v, final int position, long id) {
				// The confirmation shows the entry's label (value), while the restore below
				// receives its raw name (key).
				new AlertDialog.Builder(BackupActivity.this)
						.setTitle(R.string.backup_restore)
						.setMessage(getString(R.string.backup_ask_restore_confirm) + "\n\n" + backupsDataSet.get(position).getValue())
						.setPositiveButton(R.string.action_yes, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								BackupDevice.restaurarBackupLocal(BackupActivity.this, backupsDataSet.get(position).getKey(), new GenericAsyncCallback<String>() {
									@Override
									public void onSuccess(String success) {
										exibirDialogoBackupRestoreSucesso();
									}

									@Override
									public void onFailure(String error) {
										Toast.makeText(BackupActivity.this, error, Toast.LENGTH_LONG).show();
									}
								});
								// The dialog is dismissed right after the restore call is made;
								// the outcome arrives through the callback, which either opens the
								// success dialog or shows the error text.
								dialog.dismiss();
							}
						})
						.setNegativeButton(R.string.action_no, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						})
						.show();
			}
		});

		backupsLista.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View v, final int position, long id) {
				new AlertDialog.Builder(BackupActivity.this)
						.setMessage(getString(R.string.confirmar_remover_backup, backupsDataSet.get(position).getValue()))
						.setPositiveButton(R.string.action_yes, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								BackupDevice.deletarBackupLocal(BackupActivity.this, backupsDataSet.get(position).getKey(), new GenericCallback<String>() {
									@Override
									public void run(String erro) {
										// An empty string means the delete worked, so the list is
										// reloaded; any other text is shown as the error.
										if (erro.isEmpty()) {
											new PesquisarBackupsTask().execute();
										} else {
											Toast.makeText(BackupActivity.this, erro, Toast.LENGTH_LONG).show();
										}
									}
								});
							}
						})
						.setNegativeButton(R.string.action_no, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						})
						.show();
				// Returning true consumes the long press, so the restore dialog from the item
				// click does not also open.
				return true;
			}
		});

		backupsAdapter = new ListSingleLineAdapter<KeyValuePair>(this, backupsDataSet) {
			@Override
			protected void setExibicao(ViewHolder holder, KeyValuePair backup) {
				// Rows show only the readable label, never the raw file name.
				holder.description.setText(backup.getValue());
			}
		};

		backupsLista.setAdapter(backupsAdapter);

		TextView botaoFazerBackup = (TextView) findViewById(R.id.botao_fazer_backup);
		// The layout may not contain this button, so the listener is attached only when it is
		// found.
		if (botaoFazerBackup != null) {
			botaoFazerBackup.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (Utils.isOnline(BackupActivity.this)) {
						BackupDevice.fazerBackupOnline(BackupActivity.this);
					} else {
						Toast.makeText(BackupActivity.this, R.string.error_offline_request, Toast.LENGTH_LONG).show();
					}
				}
			});
		}

		new PesquisarBackupsTask().execute();
	}

	/**
	 * The dialog cannot be cancelled, so the user must press OK, which returns RESULT_OK to the
	 * caller and closes the screen.
	 */
	private void exibirDialogoBackupRestoreSucesso() {
		new AlertDialog.Builder(this)
				.setCancelable(false)
				.setMessage(R.string.backup_restaurado_sucesso_sincronizar)
				.setPositiveButton(R.string.action_ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						setResult(Activity.RESULT_OK, new Intent());
						finish();
					}
				})
				.show();
	}

	// Chamado quando um usuário aceita ou nega uma permissão do Android
	@Override
	public void onRequestPermissionsResult(int requestCode,
										   String permissions[], int[] grantResults) {
		// Only the write-permission request is handled here; every other result goes straight to
		// super.
		if (requestCode == Utils.MULTIPLE_PERMISSIONS) {
			if (Utils.verificarPermissoesEscrita(BackupActivity.this, permissions, grantResults)) {
				backupActivity();
			}
		}
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_backup, menu);
		// Baixar o backup online só onde o painel de backup online é exibido
		menu.findItem(R.id.backup_download_action).setVisible(painelBackupOnline.getVisibility() == View.VISIBLE);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				return true;
			case R.id.backup_download_action:
				// On success the server's message is shown and the list is reloaded, so the
				// downloaded backup appears.
				BackupDevice.downloadBackupServidor(this, "", new GenericAsyncCallback<String>() {
					@Override
					public void onSuccess(String success) {
						Toast.makeText(BackupActivity.this, success, Toast.LENGTH_LONG).show();
						new PesquisarBackupsTask().execute();
					}

					@Override
					public void onFailure(String error) {
						Toast.makeText(BackupActivity.this, error, Toast.LENGTH_LONG).show();
					}
				});
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	@Override
	protected int getLayoutResource() {
		return R.layout.activity_backup;
	}

	/**
	 * Loads backup names off the UI thread and turns each one into a labelled entry in
	 * backupsDataSet.
	 */
	private class PesquisarBackupsTask extends AsyncTask<String, Void, List<String>> {

		/**
		 * Runs on the thread that creates the task, the UI thread. It empties the data set and
		 * shows only the spinner until onPostExecute finishes.
		 */
		private PesquisarBackupsTask() {
			// Limpa a lista e exibe apenas o progresso antes de iniciar a pesquisa
			backupsDataSet.clear();
			backupOptions.setVisibility(View.GONE);
			backupsNulo.setVisibility(View.GONE);
			backupsProgress.setVisibility(View.VISIBLE);
			backupsLista.setVisibility(View.GONE);
		}

		@Override
		protected List<String> doInBackground(String... params) {
			return BackupDevice.getBackups(BackupActivity.this);
		}

		@Override
		protected void onPostExecute(List<String> listaBackups) {
			// The constructor has emptied backupsDataSet, so this branch in practice depends on
			// whether getBackups returned any names.
			if (backupsDataSet.size() <= 0 && listaBackups.size() <= 0) {
				// Exibe o <TextView> alertando que não há Backups para serem exibidos
				backupOptions.setVisibility(View.GONE);
				backupsNulo.setVisibility(View.VISIBLE);
				backupsProgress.setVisibility(View.GONE);
				backupsLista.setVisibility(View.GONE);
			} else {
				backupsNulo.setVisibility(View.GONE);
				backupsProgress.setVisibility(View.GONE);
				backupsLista.setVisibility(View.VISIBLE);
				backupOptions.setVisibility(View.VISIBLE);
			}

			String itemview = "";
			if (listaBackups.size() > 0 ) {
				for (String backupFinal : listaBackups) {
					try {
						// Converte a String do Backup para uma Data
						Date backupDate = new SimpleDateFormat("yyyy-MM-dd HH-mm-ss", Locale.getDefault()).parse(backupFinal.replace("_", " "));
						DateFormat hourFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.getDefault());

						// Calcula a diferença de dias entre hoje e a data do backup
						Calendar diaHoje = Calendar.getInstance();
						diaHoje.setTime(new Date());

						Calendar calendar = Calendar.getInstance();
						calendar.setTime(backupDate);
						int diferencaDiasFinal;
						// Within the same year, today's day 40 and a backup on day 38 give 2,
						// shown with the "x days" text. Across a year boundary, a backup on day
						// 364 of a 365-day year with today on day 2 gives 1 + 2 = 3.
						if (diaHoje.get(Calendar.YEAR) == calendar.get(Calendar.YEAR)) {
							// Mesmo ano
							diferencaDiasFinal = diaHoje.get(Calendar.DAY_OF_YEAR) - calendar.get(Calendar.DAY_OF_YEAR);
						} else {
							// Anos diferentes
							int diasDoBackupAteFimDoAno = calendar.getActualMaximum( Calendar.DAY_OF_YEAR ) - calendar.get(Calendar.DAY_OF_YEAR);
							diferencaDiasFinal = diasDoBackupAteFimDoAno + diaHoje.get(Calendar.DAY_OF_YEAR);
						}

						// <TextView> onde o backup é renderizado com uma descrição extensa
						if (diferencaDiasFinal <= 0) {
							itemview = getString(R.string.backup_hoje) + " - " + hourFormat.format(backupDate);
						} else if (diferencaDiasFinal == 1) {
							itemview = getString(R.string.backup_ontem) + " - " + hourFormat.format(backupDate);
						} else {
							itemview = getString(R.string.backup_de_x_dias, String.valueOf(diferencaDiasFinal)) + " - " + hourFormat.format(backupDate);
						}

					} catch (ParseException e) {
						// Exibe o nome do arquivo
						itemview = backupFinal;
					}

					// Salva localmente o item renderizado do Backup
					KeyValuePair kvp = new KeyValuePair(backupFinal, itemview);
					// The key keeps the raw name because restore and delete need it; only the
					// label is displayed.
					backupsDataSet.add(kvp);
				}
			}

			// The adapter is notified once, after every entry has been added.
			backupsAdapter.notifyDataSetChanged();

			super.onPostExecute(listaBackups);
		}
	}
}
