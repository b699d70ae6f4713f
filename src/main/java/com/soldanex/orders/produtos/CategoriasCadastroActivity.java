/*
 * Screen for creating or editing a product category. It takes the category to edit from a sticky
 * EventBus event, or starts a new one under the parent code passed in the intent. It then fills a
 * name field, a type spinner and a document-control radio group, and on save it validates, stores
 * through DatabaseHelper and syncs. The category, its parent code and the apenas_cadastro flag
 * survive recreation through the instance-state bundle. While the screen is open, a receiver for
 * the data-synced broadcast rewrites ids in the category and the parent code. After a save,
 * dialogs decide whether to finish with RESULT_OK, hand the category back as a sticky event, or
 * clear the form for another entry.
 */
package com.soldanex.orders.produtos;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Spinner;

import com.soldanex.orders.R;
import com.soldanex.orders.componentes.BaseActivity;
import com.soldanex.orders.componentes.MaterialDivider;
import com.soldanex.orders.componentes.PermissionChecker;
import com.soldanex.orders.componentes.SpinnerSingleLineAdapter;
import com.soldanex.orders.componentes.Utils;
import com.soldanex.orders.componentes.database.DatabaseHelper;
import com.soldanex.orders.configuracoes.Configuracoes;
import com.soldanex.orders.interfaces.GenericCallback;
import com.rengwuxian.materialedittext.MaterialEditText;

import java.util.ArrayList;
import java.util.Iterator;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CategoriasCadastroActivity extends BaseActivity {

	/**
	 * Category being created or edited. It is replaced by a fresh object when the user chooses to
	 * register another, or by an existing deleted record on reactivation.
	 */
	private BNCategoria categoria;

	private MaterialEditText mNome;
	private Spinner mTipoSpinner;
	private MaterialDivider mTipoDivider;
	private RadioGroup mControlesRadioGroup;

	private BroadcastReceiver connectivityChangeReceiver;
	/**
	 * Set once something was saved while staying on the screen, so leaving through
	 * verificarAlteracoes reports RESULT_OK.
	 */
	private boolean atualizarListaCategorias = false;

	/**
	 * True from a valid save until the form is cleared for a new entry. It greys out menu items in
	 * onPrepareOptionsMenu and stops verificarAlteracoes from finishing, so a second save or exit
	 * cannot start while the post-save dialogs or sync are pending.
	 */
	private boolean disableMenu = false;
	/**
	 * Chooses which post-save dialog appears, and whether a category whose status is not "1"
	 * finishes right after sync without asking.
	 */
	private boolean apenasCadastro = false;
	/**
	 * Parent category code. It is "0" when none was given, in which case no parent is looked up;
	 * the sync receiver may rewrite it.
	 */
	private String categoriaPai;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.title_activity_categorias_cadastro);

		if (savedInstanceState == null) {
			// Removing the sticky event consumes it, so a later opening of this screen does not
			// pick up the same category again. A null result means a new category.
			categoria = EventBus.getDefault().removeStickyEvent(BNCategoria.class);

			categoriaPai = getIntent().getStringExtra("categoria_pai");
			apenasCadastro = getIntent().getBooleanExtra("apenas_cadastro", false);
		}
		else {
			// On recreation, values come from the bundle written in onSaveInstanceState instead of
			// the intent.
			categoria = (BNCategoria) savedInstanceState.getSerializable("categoria");

			categoriaPai = savedInstanceState.getString("categoria_pai");
			apenasCadastro = savedInstanceState.getBoolean("apenas_cadastro", false);
		}

		mNome = findViewById(R.id.categoria_cadastro_nome);

		mTipoSpinner = findViewById(R.id.categoria_cadastro_tipo);
		mTipoDivider = findViewById(R.id.categoria_cadastro_tipo_divider);
		// Spinner positions are fixed: 0 is the prompt, 1 medicamento and 2 outro. The switches
		// below and the item-selected listener rely on this order.
		SpinnerSingleLineAdapter adapter = new SpinnerSingleLineAdapter(this, new ArrayList<>());
		adapter.add(getString(R.string.selecione_tipo_categoria));
		adapter.add(getString(R.string.medicamento));
		adapter.add(getString(R.string.outro));
		mTipoSpinner.setAdapter(adapter);

		LinearLayout painelTipo = findViewById(R.id.painel_categoria_cadastro_tipo);
		// The type panel is shown only when the medicine-products permission holds; the null check
		// covers a layout without this panel.
		if (painelTipo != null)
			painelTipo.setVisibility(PermissionChecker.produtosMedicamentos() ? View.VISIBLE : View.GONE);

		mControlesRadioGroup = findViewById(R.id.painel_categoria_cadastro_controle);
		// Provisional visibility, overridden below from the category type.
		mControlesRadioGroup.setVisibility(PermissionChecker.produtosMedicamentos() ? View.VISIBLE : View.GONE);

		if (categoriaPai == null)
			categoriaPai = "0";

		if (categoria == null) {
			categoria = new BNCategoria();
			categoria.setSTATUS("1");
			categoria.setCATEGORIA_PAI(categoriaPai);

			// A subcategory inherits its parent's type, so the spinner is locked and only displays
			// it. Example: a parent with TIPO "2" selects position 1; a TIPO matching neither case
			// leaves the prompt at 0.
			if (!categoriaPai.equals("0")) {
				mTipoSpinner.setEnabled(false);

				BNCategoria parent = DatabaseHelper.getInstance(this).getCategoria(categoriaPai);
				if (parent != null)
					categoria.setTIPO(parent.getTIPO());

				// Spinner positions: 1 = medicamento, 2 = outro
				switch (categoria.getTIPO()) {
					case "0":
						mTipoSpinner.setSelection(2);
						break;
					case "2":
						mTipoSpinner.setSelection(1);
						break;
					default:
						mTipoSpinner.setSelection(0);
				}
			}
			else
				mTipoSpinner.setSelection(0);

			// New categories default to selling without an alert.
			if (mControlesRadioGroup != null)
				mControlesRadioGroup.check(R.id.categoria_cadastro_venda_sem_alerta_radio);
		}
		else {
			mNome.setText(Utils.formatarTexto(categoria.getNOME()));

			// An edited subcategory also takes its type from the parent as currently stored,
			// overriding the type it was saved with.
			if (!categoriaPai.equals("0")) {
				BNCategoria parent = DatabaseHelper.getInstance(this).getCategoria(categoriaPai);
				if (parent != null)
					categoria.setTIPO(parent.getTIPO());
			}

			mTipoSpinner.setEnabled(false);

			// Maps the stored control code to a radio button: "2" alerts on expiry, "1" blocks the
			// sale, and anything else sells without an alert.
			switch (categoria.getMEDICAMENTO_CONTROLE_DOCUMENTOS()) {
				case "2":
					mControlesRadioGroup.check(R.id.categoria_cadastro_alertar_vencimento_radio);
					break;
				case "1":
					mControlesRadioGroup.check(R.id.categoria_cadastro_impedir_venda_radio);
					break;
				default:
					mControlesRadioGroup.check(R.id.categoria_cadastro_venda_sem_alerta_radio);
			}

			switch (categoria.getTIPO()) {
				case "0":
					mTipoSpinner.setSelection(2);
					break;
				case "2":
					mTipoSpinner.setSelection(1);
					break;
				default:
					mTipoSpinner.setSelection(0);
			}
		}

		// Control options are shown only for TIPO "2", which the spinner shows as medicamento.
		mControlesRadioGroup.setVisibility(categoria.getTIPO().equals("2") ? View.VISIBLE : View.GONE);

		mTipoSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Only position 1, medicamento, shows the controls.
				mControlesRadioGroup.setVisibility(position == 1 ? View.VISIBLE: View.GONE);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		if (connectivityChangeReceiver == null) {
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction("com.soldanex.orders.DATA_SYNCED");

			connectivityChangeReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					// The return extra is read as a JSON array of objects. Each object's keys are
					// old ids and each value is an array holding the new id at index 1.
					// Utils.updateIds handles the category, and the parent code is swapped here.
					// Example: with categoriaPai "-5", the item {"-5":["-5","123"]} makes it
					// "123".
					if (Configuracoes.instance.getLicenca() != null && intent.getAction().equals("com.soldanex.orders.DATA_SYNCED")) {
						try {
							Utils.updateIds(categoria, new JSONArray(intent.getStringExtra("return")));

							JSONArray newIds = new JSONArray(intent.getStringExtra("return"));
							for (int i = 0; i < newIds.length(); i++) {
								JSONObject item = newIds.getJSONObject(i);
								Iterator<String> iterator = item.keys();

								while (iterator.hasNext()) {
									String key = iterator.next();

									if (categoriaPai.equals(key)) {
										JSONArray values = item.getJSONArray(key);
										categoriaPai = values.getString(1);

										// Stops scanning this item's keys once matched; the outer
										// loop still visits the remaining items.
										break;
									}
								}
							}
						} catch (JSONException ex) {
							// Malformed JSON is only logged, and the ids stay as they were.
							ex.printStackTrace();
						}
					}
				}
			};

			// From Android 13, a receiver registered at runtime must declare whether it is
			// exported; this one only takes broadcasts from within the app.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
				registerReceiver(connectivityChangeReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
			else
				registerReceiver(connectivityChangeReceiver, intentFilter);
		}
	}

	@Override
	protected void onDestroy() {
		if (connectivityChangeReceiver != null) {
			// Matches the registration in onCreate, so the receiver does not outlive the activity.
			unregisterReceiver(connectivityChangeReceiver);
			connectivityChangeReceiver = null;
		}

		super.onDestroy();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putSerializable("categoria", categoria);
		outState.putBoolean("apenas_cadastro", apenasCadastro);
		outState.putString("categoria_pai", categoriaPai);

		super.onSaveInstanceState(outState);
	}

	@Override
	protected int getLayoutResource() {
		return R.layout.activity_categorias_cadastro;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_categorias_cadastro, menu);

		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// invalidateOptionsMenu makes this run again, so setting disableMenu and then invalidating
		// is how a save greys out the menu.
		if (disableMenu) {
			for (int i = 0; i < menu.size(); i++) {
				MenuItem menuItem = menu.getItem(i);
				menuItem.setEnabled(false);
			}
		}

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				// The toolbar up arrow behaves like back and checks for unsaved edits first.
				verificarAlteracoes();
				return true;
			case R.id.cadastrar_categoria_salvar_action:
				// Clears earlier errors so only the current problems show.
				mNome.setError(null);
				mTipoDivider.setError(null);

				final DatabaseHelper db = DatabaseHelper.getInstance(this);
				// Finds a category with the same formatted name under the same parent, for the
				// duplicate check.
				BNCategoria categoriaExistente = db.getCategoriaByPaiAndNome(categoria.getCATEGORIA_PAI(), Utils.formatarTexto(mNome.getText().toString()));

				// Name checks use the formatted text and stop at the first failure: empty, fewer
				// than 3 characters, more than 100, or a duplicate. Example: "ab" gets the
				// three-character error. A match whose CODIGO differs is rejected, but a match
				// with this category's own record is not.
				boolean campoValido = true;
				if (Utils.formatarTexto(mNome.getText().toString()).isEmpty()) {
					campoValido = false;
					mNome.setError(getString(R.string.informe_nome_categoria));
				}
				else if (Utils.formatarTexto(mNome.getText().toString()).length() < 3) {
					campoValido = false;
					mNome.setError(getString(R.string.nome_tres_caracteres));
				}
				else if (Utils.formatarTexto(mNome.getText().toString()).length() > 100) {
					campoValido = false;
					mNome.setError(getString(R.string.nome_maximo_cem_caracteres));
				}
				else if (categoriaExistente != null && !categoria.getCODIGO().equals(categoriaExistente.getCODIGO())) {
					campoValido = false;
					mNome.setError(getString(R.string.categoria_existente));

					// Reactivation is offered only when the current name formats to empty and the
					// duplicate is marked deleted with "S". Accepting makes the existing record
					// the one being edited, undeletes it and syncs it, instead of creating a
					// second record.
					if (Utils.formatarTexto(categoria.getNOME()).isEmpty() && "S".equals(categoriaExistente.getEXCLUIDO())) {
						AlertDialog dialog = new AlertDialog.Builder(this)
								.setMessage(R.string.confirmar_reativar_categoria)
								.setPositiveButton(R.string.action_yes, new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										categoria = categoriaExistente;
										categoriaPai = categoriaExistente.getCATEGORIA_PAI();
										categoria.setEXCLUIDO("N");
										if (!categoria.getSTATUS().equals("1"))
											categoria.setSTATUS("2");
										mNome.setText(Utils.formatarTexto(categoria.getNOME()));
										mNome.setError(null);
										db.setCategoria(categoria);
										db.syncToServer(null);

										atualizarListaCategorias = true;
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
				}

				// Checked apart from the name so both errors can show at once; the prompt at
				// position 0 is not a valid type.
				if (mTipoSpinner != null && PermissionChecker.produtosMedicamentos() && mTipoSpinner.getSelectedItemPosition() == 0) {
					campoValido = false;
					mTipoDivider.setError(getString(R.string.selecione_tipo_categoria));
				}

				if (campoValido) {
					disableMenu = true;
					// Disabling the menu before the dialogs appear prevents the save from being
					// triggered twice.
					invalidateOptionsMenu();

					categoria.setNOME(Utils.formatarTexto(mNome.getText().toString()));
					// Defaults to the other type and switches to medicine only when the selected
					// spinner text equals the medicamento label.
					categoria.setTIPO(BNCategoria.tipoOutros);
					if (mTipoSpinner != null && mTipoSpinner.getSelectedItem().equals(getString(R.string.medicamento)))
						categoria.setTIPO(BNCategoria.tipoMedicamento);

					if (!categoria.getSTATUS().equals("1"))
						categoria.setSTATUS("2");

					// The checked radio button is stored even when the group is hidden.
					switch (mControlesRadioGroup.getCheckedRadioButtonId()) {
						case R.id.categoria_cadastro_alertar_vencimento_radio:
							categoria.setMEDICAMENTO_CONTROLE_DOCUMENTOS(BNCategoria.controlePermiteVendaAlertar);
							break;
						case R.id.categoria_cadastro_impedir_venda_radio:
							categoria.setMEDICAMENTO_CONTROLE_DOCUMENTOS(BNCategoria.controleProibidoVenda);
							break;
						default:
							categoria.setMEDICAMENTO_CONTROLE_DOCUMENTOS(BNCategoria.controlePermiteVenda);
					}
					
					// Stored locally first; syncing and finishing happen in the dialog handlers
					// below.
					db.setCategoria(categoria);

					// A status still "1", as onCreate sets for new categories, leads to dialogs
					// offering to register another. Any other status was turned into "2" above.
					if (categoria.getSTATUS().equals("1")) {
						if (apenasCadastro) {
							AlertDialog dialogSubmenu = new AlertDialog.Builder(this)
									.setCancelable(false)
									.setMessage(R.string.cadastrar_visualizar_subcategorias)
									.setPositiveButton(R.string.visualizar, new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											dialog.dismiss();

											// finish runs inside the sync callback, so the result
											// is set only once syncToServer calls back. The result
											// carries categoriaPai to the caller.
											db.syncToServer(new GenericCallback<String>() {

												@Override
												public void run(String object) {
													Intent intent = new Intent();
													intent.putExtra("categoria_pai", categoriaPai);
													setResult(RESULT_OK, intent);
													finish();
												}
											});
										}
									})
									.setNegativeButton(R.string.nova, new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											//Limpa a categoria para cadastrar uma nova
											categoria = new BNCategoria();
											categoria.setCATEGORIA_PAI(categoriaPai);
											categoria.setSTATUS("1");

											BNCategoria parent = DatabaseHelper.getInstance(CategoriasCadastroActivity.this).getCategoria(categoriaPai);
											if (parent != null)
												categoria.setTIPO(parent.getTIPO());

											mNome.setText("");
											dialog.dismiss();
											// The first record is already saved, so leaving later
											// still reports RESULT_OK.
											atualizarListaCategorias = true;
											// Re-enables saving for the next entry.
											disableMenu = false;
											invalidateOptionsMenu();
										}
									})
									.show();
						}
						else {
							AlertDialog dialogSelecionar = new AlertDialog.Builder(this)
									.setCancelable(false)
									.setMessage(R.string.cadastrar_selecionar_categoria)
									.setPositiveButton(R.string.selecionar, new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											dialog.dismiss();

											// Posts the saved category as a sticky event, so a
											// subscriber that registers later still receives it.
											EventBus.getDefault().postSticky(categoria);

											db.syncToServer(new GenericCallback<String>() {

												@Override
												public void run(String object) {
													Intent intent = new Intent();
													setResult(RESULT_OK, intent);
													finish();
												}
											});
										}
									})
									.setNegativeButton(R.string.nova, new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											//Limpa a categoria para cadastrar uma nova
											categoria = new BNCategoria();
											categoria.setCATEGORIA_PAI(categoriaPai);
											categoria.setSTATUS("1");

											BNCategoria parent = DatabaseHelper.getInstance(CategoriasCadastroActivity.this).getCategoria(categoriaPai);
											if (parent != null)
												categoria.setTIPO(parent.getTIPO());
											else
												mTipoSpinner.setSelection(0);

											mNome.setText("");
											dialog.dismiss();
											atualizarListaCategorias = true;
											disableMenu = false;
											invalidateOptionsMenu();
										}
									})
									.show();
						}
					}
					else {
						if (apenasCadastro) {
							// No question is asked here: the activity syncs and finishes with
							// RESULT_OK.
							db.syncToServer(new GenericCallback<String>() {

								@Override
								public void run(String object) {
									Intent intent = new Intent();
									setResult(RESULT_OK, intent);
									finish();
								}
							});
						}
						else {
							// Asks whether to use this category. Both answers sync and finish with
							// RESULT_OK, but only yes posts it as a sticky event.
							AlertDialog dialogSelecionarCategoria = new AlertDialog.Builder(this)
									.setCancelable(false)
									.setMessage(R.string.selecionar_categoria_produto)
									.setPositiveButton(R.string.action_yes, new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											EventBus.getDefault().postSticky(categoria);
											dialog.dismiss();

											db.syncToServer(new GenericCallback<String>() {

												@Override
												public void run(String object) {
													Intent intent = new Intent();
													setResult(RESULT_OK, intent);
													finish();
												}
											});
										}
									})
									.setNegativeButton(R.string.action_no, new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											dialog.dismiss();

											db.syncToServer(new GenericCallback<String>() {

												@Override
												public void run(String object) {
													Intent intent = new Intent();
													setResult(RESULT_OK, intent);
													finish();
												}
											});
										}
									})
									.show();
						}
					}

					return true;
				}
				// Invalid input returns the superclass result without finishing, so the error
				// messages stay on screen.
				break;
		}

		return super.onOptionsItemSelected(item);
	}

	private void verificarAlteracoes() {
		// Compares the raw text with the stored name, and any difference asks before discarding.
		// On both paths the result is OK only if something was saved earlier, and finishing is
		// skipped while disableMenu is set.
		if (!mNome.getText().toString().equals(categoria.getNOME())) {
			AlertDialog dialog = new AlertDialog.Builder(CategoriasCadastroActivity.this)
					.setMessage(R.string.confirm_lose_data)
					.setPositiveButton(R.string.action_yes, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();

							if (atualizarListaCategorias) {
								Intent intent = new Intent();
								setResult(RESULT_OK, intent);
							}

							if (!disableMenu)
								finish();
						}
					})
					.setNegativeButton(R.string.action_no, null)
					.show();
		}
		else {
			if (atualizarListaCategorias)
				setResult(RESULT_OK, new Intent());

			if (!disableMenu)
				finish();
		}
	}

	@Override
	public void onBackPressed() {
		// Back goes through the same unsaved-changes check instead of finishing directly.
		verificarAlteracoes();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Applies the null enter and slide-out-right exit animations to the transition that brings
		// this screen back.
		overridePendingTransition(R.anim.anim_null, R.anim.anim_slide_out_right);
	}
}
