/*
 * Edits the freight and transport data of an AtendimentoTmp and returns it to the caller as the
 * "atendimento" extra with RESULT_OK. onCreate takes the object from a sticky EventBus event or,
 * after recreation, from the saved state. It fills the form, then starts two background loads that
 * fill the delivery-form and vehicle-state spinners and select the stored values. Choosing a
 * delivery form shows its carrier. The save action validates, copies the form back into the
 * object, recomputes a single payment and finishes, while back and home go through a change check
 * that asks before discarding edits.
 */
package com.soldanex.orders.atendimentos;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import br.com.soldanex.utils.BigDecimalEx;
import br.com.rentetix.notasfiscais.modelos.ModalidadesFrete;

import com.soldanex.orders.R;
import com.soldanex.orders.componentes.AtendimentoUtils;
import com.soldanex.orders.componentes.BaseActivity;
import com.soldanex.orders.componentes.DateTimePickerFragment;
import com.soldanex.orders.componentes.Mask;
import com.soldanex.orders.componentes.MaterialDivider;
import com.soldanex.orders.componentes.SpinnerSingleLineAdapter;
import com.soldanex.orders.componentes.Utils;
import com.soldanex.orders.componentes.database.SoldanexDatabaseHelper;
import com.soldanex.orders.componentes.database.DatabaseHelper;
import com.soldanex.orders.configuracoes.Configuracoes;
import com.soldanex.orders.shared.BNEstado;
import com.soldanex.orders.shared.BNFormaEntrega;
import com.rengwuxian.materialedittext.MaterialEditText;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public class AtendimentoTransporteActivity extends BaseActivity {

	private Spinner mSpinnerModalidadeFrete;
	private Spinner mSpinnerUFVeiculo;
	private Spinner mSpinnerFormasEntrega;
	private Spinner mSpinnerTransportadora;
	private MaterialEditText mValorFrete;
	private MaterialEditText mPlacaVeiculo;
	private MaterialEditText mObservacaoFrete;
	private TextView mDataEntrega;
	private TextView mDataSaida;

	private MaterialDivider mDividerUFVeiculo;
	private MaterialDivider mDividerDataEntrega;

	/**
	 * The object being edited, shared by the form setup, both loader tasks, the save action and
	 * the change check; only onCreate checks it for null before use.
	 */
	private AtendimentoTmp atendimento;
	private LinearLayout painelDadosTransporte;
	private LinearLayout painelFormasEntrega;
	private LinearLayout painelTransportadoras;
	private SpinnerSingleLineAdapter formasEntregaAdapter;
	/**
	 * Backing list for the delivery-form spinner, whose adapter holds a prompt at position 0, so
	 * spinner position p maps to formasEntrega.get(p - 1); the same offset holds for estados and
	 * the vehicle-state spinner.
	 */
	private final ArrayList<BNFormaEntrega> formasEntrega = new ArrayList<>();
	private SpinnerSingleLineAdapter transportadorasAdapter;
	private SpinnerSingleLineAdapter estadosAdapter;
	private final ArrayList<BNEstado> estados = new ArrayList<>();

	/**
	 * Set once a valid save begins; onPrepareOptionsMenu then disables every menu item and
	 * verificarAlteracoes stops calling finish, so save and exit cannot run twice.
	 */
	private boolean disableMenu = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setTitle(R.string.title_activity_transporte);

		if (savedInstanceState == null) {
			// The sticky event is removed as it is read, so a recreated activity cannot get it
			// again and reads the copy kept by onSaveInstanceState instead.
			atendimento = EventBus.getDefault().removeStickyEvent(AtendimentoTmp.class);
		}
		else {
			atendimento = (AtendimentoTmp) savedInstanceState.getSerializable("atendimento");
		}

		painelDadosTransporte = findViewById(R.id.painel_atendimento_dados_transporte);
		painelFormasEntrega = findViewById(R.id.painel_atendimento_formas_entrega);
		painelTransportadoras = findViewById(R.id.painel_atendimento_transportadoras);
		mSpinnerModalidadeFrete = findViewById(R.id.atendimento_transporte_modalidade_frete);
		mPlacaVeiculo = findViewById(R.id.atendimento_transporte_placa_veiculo);
		mSpinnerUFVeiculo = findViewById(R.id.atendimento_transporte_uf_veiculo);
		mDividerUFVeiculo = findViewById(R.id.atendimento_transporte_uf_veiculo_divider);
		mValorFrete = findViewById(R.id.atendimento_transporte_valor_frete);
		mObservacaoFrete = findViewById(R.id.atendimento_transporte_observacao_frete);
		// The weight field may be absent from the layout, hence the null check before it is filled
		// below.
		MaterialEditText mPesoTotal = findViewById(R.id.atendimento_transporte_peso_total);

		mPlacaVeiculo.addTextChangedListener(Mask.insert("#######", mPlacaVeiculo));
		// The AllCaps filter upper-cases typed letters, matching the uppercase-only pattern the
		// save check applies to the plate.
		mPlacaVeiculo.setFilters(new InputFilter[]{new InputFilter.AllCaps()});

		estadosAdapter = new SpinnerSingleLineAdapter(this, new ArrayList<>());
		mSpinnerUFVeiculo.setAdapter(estadosAdapter);
		mSpinnerUFVeiculo.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				mDividerUFVeiculo.setError(null);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {}
		});

		final SpinnerSingleLineAdapter adapterModalidadeFrete = new SpinnerSingleLineAdapter(this, new ArrayList<>());
		// Adapter order must match the switch below and getCodigoModalidadeSelecionada: position 0
		// is the no-freight entry and positions 1 to 5 hold codes "0" to "4", as the trailing
		// comments note.
		adapterModalidadeFrete.add(getString(R.string.sem_frete)); //9
		adapterModalidadeFrete.add(getString(R.string.contratacao_frete_remetente)); //0
		adapterModalidadeFrete.add(getString(R.string.contratacao_frete_destinatario)); //1
		adapterModalidadeFrete.add(getString(R.string.contratacao_frete_terceiros)); //2
		adapterModalidadeFrete.add(getString(R.string.transporte_remetente)); //3
		adapterModalidadeFrete.add(getString(R.string.transporte_destinatario)); //4

		mSpinnerModalidadeFrete.setAdapter(adapterModalidadeFrete);
		mSpinnerModalidadeFrete.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Only the no-freight entry at position 0 hides the transport panel.
				painelDadosTransporte.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {}
		});

		mSpinnerFormasEntrega = findViewById(R.id.atendimento_transporte_forma_entrega);
		formasEntregaAdapter = new SpinnerSingleLineAdapter(this, new ArrayList<>());
		mSpinnerFormasEntrega.setAdapter(formasEntregaAdapter);
		mSpinnerFormasEntrega.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Each new delivery form resets the carrier to its prompt and hides it; position 0
				// is the prompt, so only a real form loads a carrier, e.g. position 2 uses
				// formasEntrega.get(1).
				mSpinnerTransportadora.setSelection(0);
				painelTransportadoras.setVisibility(View.GONE);

				if (position > 0) {
					listarTransportadora(formasEntrega.get(position - 1));
				}
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {}
		});

		mSpinnerTransportadora = findViewById(R.id.atendimento_transporte_transportadora);
		transportadorasAdapter = new SpinnerSingleLineAdapter(this, new ArrayList<>());
		mSpinnerTransportadora.setAdapter(transportadorasAdapter);

		painelTransportadoras.setVisibility(View.GONE);

		mDataSaida = findViewById(R.id.atendimento_transporte_data_saida);

		// The date panels are looked up as optional and get a listener only when found; each opens
		// a picker seeded with the current text and writes the picked value back as "dd/MM/yyyy
		// HH:mm".
		LinearLayout painelDataSaida = findViewById(R.id.painel_data_saida);
		if (painelDataSaida != null) {
			painelDataSaida.setOnClickListener(v -> {
				final DateTimePickerFragment picker = new DateTimePickerFragment();

				Bundle args = new Bundle();
				args.putString("data_hora", mDataSaida.getText().toString());
				args.putString("formato_data", "dd/MM/yyyy HH:mm");
				picker.setArguments(args);

				picker.setOnDateTimePickerChange(novaData -> mDataSaida.setText(Utils.converterDateParaString("dd/MM/yyyy HH:mm", novaData)));
				picker.show(getSupportFragmentManager(), "dateTimePicker");
			});
		}

		mDividerDataEntrega = findViewById(R.id.atendimento_transporte_data_entrega_divider);
		mDataEntrega = findViewById(R.id.atendimento_transporte_data_entrega);

		LinearLayout painelDataEntrega = findViewById(R.id.painel_data_entrega);
		if (painelDataEntrega != null) {
			painelDataEntrega.setOnClickListener(v -> {
				DateTimePickerFragment picker = new DateTimePickerFragment();

				Bundle args = new Bundle();
				args.putString("data_hora", mDataEntrega.getText().toString());
				args.putString("formato_data", "dd/MM/yyyy HH:mm");
				picker.setArguments(args);

				picker.setOnDateTimePickerChange(novaData -> mDataEntrega.setText(Utils.converterDateParaString("dd/MM/yyyy HH:mm", novaData)));
				picker.show(getSupportFragmentManager(), "dateTimePicker");
			});
		}

		if (atendimento != null) {
			// Empty stored dates leave the fields blank; otherwise the stored value is converted
			// by Utils.dateTimeFromRest for display.
			if (atendimento.getDATA_ENTREGA().isEmpty()) {
				mDataEntrega.setText("");
			}
			else {
				mDataEntrega.setText(Utils.dateTimeFromRest(atendimento.getDATA_ENTREGA(), false));
			}
			if (atendimento.getFRETE_DATA_SAIDA().isEmpty()) {
				mDataSaida.setText("");
			}
			else {
				mDataSaida.setText(Utils.dateTimeFromRest(atendimento.getFRETE_DATA_SAIDA(), false));
			}
			if (mPesoTotal != null) {
				mPesoTotal.setText(new BigDecimalEx(atendimento.getPESO_TOTAL()).formatar());
			}
			mValorFrete.setText(new BigDecimalEx(atendimento.getFRETE_VALOR()).formatar());
			mObservacaoFrete.setText(atendimento.getTEXTOS().getOBSERVACAO_ENTREGA());

			String modalidadeFrete = atendimento.getFRETE_MODALIDADE();
			// A stored no-freight modality is replaced by the unit's default modality when a
			// licence is configured, so such a record opens with that default preselected.
			if (Configuracoes.instance.getLicenca() != null && (atendimento.getFRETE_MODALIDADE().equals(ModalidadesFrete.SEM_FRETE.getValor()))) {
				modalidadeFrete = Configuracoes.instance.getConfiguracoesUnidade().getPESSOAS_UNIDADE_NF().getFRETE_MODALIDADE_PADRAO();
			}

			// Maps the code to its adapter position, e.g. "2" selects position 3; a code other
			// than "0" to "4" or "9" makes no setSelection call.
			switch (modalidadeFrete) {
				case "9":
					mSpinnerModalidadeFrete.setSelection(0);
					break;

				case "0":
					mSpinnerModalidadeFrete.setSelection(1);
					break;

				case "1":
					mSpinnerModalidadeFrete.setSelection(2);
					break;

				case "2":
					mSpinnerModalidadeFrete.setSelection(3);
					break;

				case "3":
					mSpinnerModalidadeFrete.setSelection(4);
					break;

				case "4":
					mSpinnerModalidadeFrete.setSelection(5);
					break;
			}
		}
		else {
			mSpinnerModalidadeFrete.setSelection(0);
		}

		// Both loads run in parallel on the thread pool; their constructors clear the lists and
		// adapters here on the UI thread before either starts.
		new BuscarFormasEntregaTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		new BuscarEstadosTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * Fills the carrier spinner with a prompt plus the one carrier linked to the delivery form; a
	 * form without a carrier returns early, leaving the spinner as the selection listener reset
	 * and hid it. The carrier is preselected when its code equals the stored carrier or when the
	 * status is anything other than "2".
	 */
	private void listarTransportadora(BNFormaEntrega formaEntrega) {
		if (formaEntrega.getTRANSPORTADORA() == null) {
			return;
		}
		transportadorasAdapter.clear();
		transportadorasAdapter.add(getString(R.string.selecione_transportadora));
		transportadorasAdapter.add(formaEntrega.getTRANSPORTADORA().getNOME());

		if ((atendimento.getTRANSPORTADORA().equals(formaEntrega.getTRANSPORTADORA().getCODIGO())) || (!atendimento.getSTATUS().equals("2"))) {
			mSpinnerTransportadora.setSelection(1);
		}
		painelTransportadoras.setVisibility(View.VISIBLE);

		transportadorasAdapter.notifyDataSetChanged();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.atendimento_transporte, menu);
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		if (disableMenu) {
			for (int i = 0; i < menu.size(); i++) {
				menu.getItem(i).setEnabled(false);
			}
		}

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				verificarAlteracoes();
				return true;

			case R.id.atendimento_transporte_salvar_action:
				String dataSaidaString = "";
				String dataEntregaString = "";
				boolean valido = true;

				// Errors from an earlier attempt are cleared first so only the current checks
				// show.
				mValorFrete.setError(null);
				mPlacaVeiculo.setError(null);
				mDividerUFVeiculo.setError(null);
				mDividerDataEntrega.setError(null);

				final String codigoModalidadeSelecionada = getCodigoModalidadeSelecionada(mSpinnerModalidadeFrete.getSelectedItem());

				// Value and dates are checked only when a freight modality is chosen; with no
				// freight they are skipped and later discarded.
				if (!codigoModalidadeSelecionada.equals(ModalidadesFrete.SEM_FRETE.getValor())) {
					// For example "-5" fails, while zero passes because only values below 0 are
					// rejected.
					if (new BigDecimalEx(mValorFrete.getText().toString()).menorQue(0)) {
						mValorFrete.setError(getString(R.string.valor_frete_positivo));
						valido = false;
					}

					if (!mDataSaida.getText().toString().isEmpty()) {
						String dataSaidaRest = Utils.dateTimeToRest(mDataSaida.getText().toString(), false);
						// Seconds ":00" are appended to the converted value; a null conversion
						// leaves the string empty.
						if (dataSaidaRest != null) dataSaidaString = dataSaidaRest + ":00";
					}

					if (!mDataEntrega.getText().toString().isEmpty()) {
						String dataEntregaRest = Utils.dateTimeToRest(mDataEntrega.getText().toString(), false);
						if (dataEntregaRest != null) dataEntregaString = dataEntregaRest + ":00";

						// A delivery earlier than departure flags the delivery field, e.g.
						// departure at 14:00 and delivery at 13:00 on the same day.
						long dataEntregaLong = Utils.converterStringParaDate(dataEntregaString).getTime();
						long dataSaidaLong = Utils.converterStringParaDate(dataSaidaString).getTime();

						if (dataEntregaLong < dataSaidaLong) {
							mDividerDataEntrega.setError(getString(R.string.data_saida_superior));
							valido = false;
						}
					}
				}

				// A filled plate must be three letters and four digits, such as ABC1234, or three
				// letters, a digit, a letter and two digits, such as ABC1D23.
				if (!mPlacaVeiculo.getText().toString().isEmpty() && (!mPlacaVeiculo.getText().toString().matches("[A-Z]{3}[0-9]{4}|[A-Z]{3}[0-9][A-Z][0-9]{2}"))) {
					mPlacaVeiculo.setError(getString(R.string.placa_invalida));
					valido = false;
				}

				// Plate and vehicle state are required together: either one without the other is
				// an error.
				if (!mPlacaVeiculo.getText().toString().isEmpty() && mSpinnerUFVeiculo.getSelectedItemPosition() == 0) {
					mDividerUFVeiculo.setError(getString(R.string.selecione_uf_veiculo));
					valido = false;
				}

				if (mSpinnerUFVeiculo.getSelectedItemPosition() > 0 && mPlacaVeiculo.getText().toString().isEmpty()) {
					mPlacaVeiculo.setError(getString(R.string.informe_placa_veiculo));
					valido = false;
				}

				if (valido) {
					// The menu is disabled before the object is changed, so a second tap cannot
					// start another save.
					disableMenu = true;
					invalidateOptionsMenu();

					atendimento.setFRETE_DATA_SAIDA(dataSaidaString);
					atendimento.setDATA_ENTREGA(dataEntregaString);
					atendimento.setFRETE_MODALIDADE(codigoModalidadeSelecionada);
					// All transport fields are cleared first so a no-freight save leaves none of
					// them behind; only the freight branch fills them again.
					atendimento.setFORMA_ENTREGA("");
					atendimento.setTRANSPORTE_VEICULO_PLACA("");
					atendimento.setTRANSPORTE_VEICULO_ESTADO("");
					atendimento.setTRANSPORTE_VEICULO_ESTADO_SIGLA("");
					atendimento.setFORMA_ENTREGA_EXIBICAO("");
					atendimento.setTRANSPORTADORA("");
					atendimento.getTEXTOS().setOBSERVACAO_ENTREGA("");

					if (codigoModalidadeSelecionada.equals(ModalidadesFrete.SEM_FRETE.getValor())) {
						atendimento.setFRETE_VALOR(new BigDecimalEx().formatar());
					}
					else {
						// A delivery form is stored only when a real entry is chosen, and its
						// carrier only when the carrier spinner is past its prompt.
						if (mSpinnerFormasEntrega.getSelectedItemPosition() > 0) {
							BNFormaEntrega formaEntrega = formasEntrega.get(mSpinnerFormasEntrega.getSelectedItemPosition() - 1);
							atendimento.setFORMA_ENTREGA(formaEntrega.getCODIGO());
							atendimento.setFORMA_ENTREGA_EXIBICAO(formaEntrega.getNOME());

							if (mSpinnerTransportadora.getSelectedItemPosition() > 0) {
								atendimento.setTRANSPORTADORA(formaEntrega.getTRANSPORTADORA().getCODIGO());
							}
						}

						// Plate and state are saved only as a pair; hyphens are stripped, the
						// reverse of the formatting done in BuscarEstadosTask.
						if (!mPlacaVeiculo.getText().toString().isEmpty() && mSpinnerUFVeiculo.getSelectedItemPosition() > 0) {
							BNEstado estado = estados.get(mSpinnerUFVeiculo.getSelectedItemPosition() - 1);
							atendimento.setTRANSPORTE_VEICULO_PLACA(mPlacaVeiculo.getText().toString().replace("-", ""));
							atendimento.setTRANSPORTE_VEICULO_ESTADO(estado.getCODIGO());
							atendimento.setTRANSPORTE_VEICULO_ESTADO_SIGLA(estado.getSIGLA());
						}

						atendimento.setFRETE_VALOR(new BigDecimalEx(mValorFrete.getText().toString()).formatar());
						atendimento.getTEXTOS().setOBSERVACAO_ENTREGA(Utils.formatarTexto(mObservacaoFrete.getText().toString()));
					}

					// Runs after FRETE_VALOR is set so the recomputed total uses the new freight
					// value.
					totalizarAtendimentoNovoFrete();

					setResult(RESULT_OK, new Intent().putExtra("atendimento", atendimento));
					finish();
				}

				break;

			default:
				break;
		}
		// Reached after the save case breaks, including when validation failed and the activity
		// stays open.
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Compares the form with the stored object and finishes directly when nothing changed,
	 * otherwise asks before discarding; once a save has begun, neither path finishes again.
	 */
	private void verificarAlteracoes() {
		String codigoModalidadeSelecionada = getCodigoModalidadeSelecionada(mSpinnerModalidadeFrete.getSelectedItem());

		boolean naoFoiAlterado = new BigDecimalEx(atendimento.getFRETE_VALOR()).igualA(mValorFrete.getText().toString());
		naoFoiAlterado = naoFoiAlterado && (mSpinnerModalidadeFrete.getSelectedItem() == null || atendimento.getFRETE_MODALIDADE().equals(codigoModalidadeSelecionada));
		// The delivery form counts as unchanged when no item is selected, when no freight is
		// chosen, when the stored display name is empty and the spinner shows the literal prompt
		// text, or when the stored display name equals the selected label.
		naoFoiAlterado = naoFoiAlterado && (mSpinnerFormasEntrega.getSelectedItem() == null || codigoModalidadeSelecionada.equals(ModalidadesFrete.SEM_FRETE.getValor()) || ((!atendimento.getFORMA_ENTREGA_EXIBICAO().isEmpty() || mSpinnerFormasEntrega.getSelectedItem().equals("Selecione uma forma de entrega")) && (atendimento.getFORMA_ENTREGA_EXIBICAO().isEmpty() || atendimento.getFORMA_ENTREGA_EXIBICAO().equals(mSpinnerFormasEntrega.getSelectedItem()))));

		if (naoFoiAlterado) {
			if (!disableMenu) {
				finish();
			}
		}
		else {
			new AlertDialog.Builder(AtendimentoTransporteActivity.this)
					.setMessage(R.string.confirm_lose_data)
					.setPositiveButton(R.string.action_yes, (dialog, which) -> {
						dialog.dismiss();
						if (!disableMenu) finish();
					})
					.setNegativeButton(R.string.action_no, null)
					.show();
		}
	}

	/**
	 * Maps the selected label back to its modality code by comparing it with the same string
	 * resources used to build the adapter; any other label, including the no-freight one, yields
	 * the no-freight code.
	 */
	private String getCodigoModalidadeSelecionada(Object modalidadeFreteselecionada) {
		if (modalidadeFreteselecionada.equals(getString(R.string.contratacao_frete_remetente))) {
			return ModalidadesFrete.FRETE_REMETENTE.getValor();
		}
		else if (modalidadeFreteselecionada.equals(getString(R.string.contratacao_frete_destinatario))) {
			return ModalidadesFrete.FRETE_DESTINATARIO.getValor();
		}
		else if (modalidadeFreteselecionada.equals(getString(R.string.contratacao_frete_terceiros))) {
			return ModalidadesFrete.FRETE_TERCEIROS.getValor();
		}
		else if (modalidadeFreteselecionada.equals(getString(R.string.transporte_remetente))) {
			return ModalidadesFrete.TRANSPORTE_PROPRIO_REMETENTE.getValor();
		}
		else if (modalidadeFreteselecionada.equals(getString(R.string.transporte_destinatario))) {
			return ModalidadesFrete.TRANSPORTE_PRPPRIO_DESTINATARIO.getValor();
		}

		return ModalidadesFrete.SEM_FRETE.getValor();
	}

	/**
	 * Only a single payment is rewritten, to the total from AtendimentoUtils; with zero or several
	 * payments nothing changes.
	 */
	private void totalizarAtendimentoNovoFrete() {
		if (atendimento.getPAGAMENTOS().size() != 1) return;

		BNAtendimentoPagamento pagamento = atendimento.getPAGAMENTOS().get(0);
		pagamento.setVALOR(AtendimentoUtils.calcularTotalAtendimento(atendimento));
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Kept so onCreate can restore the object after recreation, since the sticky event was
		// already consumed.
		outState.putSerializable("atendimento", atendimento);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onBackPressed() {
		verificarAlteracoes();
	}

	@Override
	protected int getLayoutResource() {
		return R.layout.activity_atendimento_transporte;
	}

	/**
	 * Loads delivery forms from DatabaseHelper off the UI thread behind a non-cancellable progress
	 * dialog, then rebuilds the spinner and selects the stored form.
	 */
	private class BuscarFormasEntregaTask extends AsyncTask<String, Void, ArrayList<BNFormaEntrega>> {
		private ProgressDialog spinnerDialog;

		/**
		 * Runs on the UI thread when the task is created, clearing stale entries before loading.
		 */
		private BuscarFormasEntregaTask() {
			formasEntregaAdapter.clear();
			formasEntrega.clear();
			transportadorasAdapter.clear();
		}

		@Override
		protected void onPreExecute() {
			if (spinnerDialog == null) {
				spinnerDialog = new ProgressDialog(AtendimentoTransporteActivity.this);
				spinnerDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				spinnerDialog.setCancelable(false);
			}
			spinnerDialog.setMessage(getString(R.string.aguarde));
			spinnerDialog.show();
			super.onPreExecute();
		}

		@Override
		protected ArrayList<BNFormaEntrega> doInBackground(String... params) {
			return DatabaseHelper.getInstance(AtendimentoTransporteActivity.this).getFormasEntrega();
		}

		@Override
		protected void onPostExecute(ArrayList<BNFormaEntrega> result) {
			// If the activity is finishing, the result is dropped and no view is touched.
			if (isFinishing()) return;

			if (spinnerDialog != null) {
				spinnerDialog.dismiss();
			}

			// The prompt is added first so that the list offset of one holds for every later
			// entry.
			formasEntregaAdapter.add(getString(R.string.selecione_forma_entrega));

			if (!result.isEmpty()) {
				formasEntrega.addAll(result);

				for (int i = 0; i < formasEntrega.size(); i++) {
					formasEntregaAdapter.add(formasEntrega.get(i).getNOME());

					// Selection is offset by one for the prompt, e.g. a match at index 0 selects
					// position 1, so the selection listener can load that form's carrier.
					if (atendimento.getFORMA_ENTREGA().equals(formasEntrega.get(i).getCODIGO())) {
						mSpinnerFormasEntrega.setSelection(i + 1);
					}
				}
			}
			else {
				// With no forms the whole panel is hidden, leaving only the prompt in the adapter.
				painelFormasEntrega.setVisibility(View.GONE);
			}

			formasEntregaAdapter.notifyDataSetChanged();
			invalidateOptionsMenu();
			super.onPostExecute(result);
		}
	}

	/**
	 * Loads the states of the configured country from SoldanexDatabaseHelper, selects the stored
	 * one by code and then restores the stored plate.
	 */
	private class BuscarEstadosTask extends AsyncTask<Void, Void, ArrayList<BNEstado>> {
		private ProgressDialog spinnerDialog;

		private BuscarEstadosTask() {
			estadosAdapter.clear();
			estados.clear();
		}

		@Override
		protected void onPreExecute() {
			if (spinnerDialog == null) {
				spinnerDialog = new ProgressDialog(AtendimentoTransporteActivity.this);
				spinnerDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				spinnerDialog.setCancelable(false);
			}
			spinnerDialog.setMessage(getString(R.string.aguarde));
			spinnerDialog.show();
			super.onPreExecute();
		}

		@Override
		protected ArrayList<BNEstado> doInBackground(Void... params) {
			return SoldanexDatabaseHelper.getInstance(AtendimentoTransporteActivity.this).getEstados(Configuracoes.instance.getPais());
		}

		@Override
		protected void onPostExecute(ArrayList<BNEstado> result) {
			if (isFinishing()) return;

			estadosAdapter.add(getString(R.string.selecione_estado));

			if (!result.isEmpty()) {
				estados.addAll(result);
				String codigoEstado = atendimento.getTRANSPORTE_VEICULO_ESTADO();

				for (int i = 0; i < estados.size(); i++) {
					BNEstado estado = estados.get(i);
					estadosAdapter.add(estado.getNOME());

					// An empty stored code selects nothing, leaving the prompt at position 0.
					if (!codigoEstado.isEmpty() && codigoEstado.equals(estado.getCODIGO())) {
						mSpinnerUFVeiculo.setSelection(i + 1);
					}
				}
			}

			estadosAdapter.notifyDataSetChanged();

			// The plate is shown only after states load; a stored value of 7 or more characters
			// gets a hyphen after the third, e.g. "ABC1234" becomes "ABC-1234", with characters
			// past the seventh dropped, and shorter values show unchanged.
			String placaVeiculo = atendimento.getTRANSPORTE_VEICULO_PLACA();
			if (!placaVeiculo.isEmpty()) {
				String placa = placaVeiculo.length() >= 7 ? placaVeiculo.substring(0, 3) + "-" + placaVeiculo.substring(3, 7) : placaVeiculo;
				mPlacaVeiculo.setText(placa);
			}

			// Refreshes the menu once the form is filled.
			invalidateOptionsMenu();

			if (spinnerDialog != null) {
				spinnerDialog.dismiss();
			}
			super.onPostExecute(result);
		}
	}
}
