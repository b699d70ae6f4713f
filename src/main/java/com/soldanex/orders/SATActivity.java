/*
 * Drives a USB-attached SAT device to issue or cancel a fiscal coupon for a sale, as chosen by the
 * "acao" extra. onCreate takes the sale data and an optional callback from sticky EventBus events,
 * or from saved state after recreation. It then checks the unit's SAT settings, registers a USB
 * receiver, and either uses an already permitted SAT device or asks for permission. Every path
 * that obtains a device calls processarAcao, which starts at most one background task per screen;
 * that task builds the XML, talks to the device, parses its pipe-separated reply and saves the
 * result. The resulting text is shown in a dialog whose OK button runs the callback and finishes
 * the activity.
 */
package com.soldanex.orders;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Base64;
import android.widget.TextView;
import android.widget.Toast;

import br.com.easysat.EasySAT;
import br.com.easysat.SATCommunicationException;
import br.com.easysat.SATException;
import br.com.easysat.SATNotConnectedException;

import com.soldanex.orders.atendimentos.AtendimentoTmp;
import com.soldanex.orders.componentes.BaseActivity;
import com.soldanex.orders.componentes.Utils;
import com.soldanex.orders.componentes.ValueHolder;
import com.soldanex.orders.componentes.database.DatabaseHelper;
import com.soldanex.orders.componentes.printer.PrinterUtils;
import com.soldanex.orders.configuracoes.Configuracoes;
import com.soldanex.orders.interfaces.GenericCallback;
import com.soldanex.orders.notaFiscal.BNNotaFiscal;
import com.soldanex.orders.notaFiscal.NotaFiscalDatabase;
import com.soldanex.orders.notaFiscal.NotaFiscalGerador;
import com.soldanex.orders.shared.BNAtendimentoHistorico;
import com.soldanex.orders.shared.DadosNotaHolder;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.util.Date;
import java.util.HashMap;
import java.util.Random;

import org.greenrobot.eventbus.EventBus;

public class SATActivity extends BaseActivity {

	/**
	 * Action of the permission broadcast; setPackage on the PendingIntent keeps it addressed to
	 * this app.
	 */
	private final static String ACTION_USB_PERMISSION = "com.soldanex.orders.USB_PERMISSION";

	/**
	 * These texts are also the success results of the background tasks, and criarDialog matches
	 * the shown message against them to decide what to post, so editing one changes both the
	 * message and that branch.
	 */
	private final String MENSAGEM_CUPOM_GERADO_SUCESSO = "Cupom fiscal gerado com sucesso";
	private final String MENSAGEM_CUPOM_CANCELADO_SUCESSO = "Cupom fiscal cancelado com sucesso";

	/**
	 * Copied from the unit settings in onCreate and sent with every device call.
	 */
	public String CODIGO_DE_ATIVACAO = "";
	DadosNotaHolder dadosNota = new DadosNotaHolder();
	private String acao = "", motivo = "";
	/**
	 * processandoAcao blocks a second start while a task runs and is cleared in onPostExecute;
	 * acaoExecutada stays true and is saved, so a recreated screen never sends again.
	 */
	private boolean processandoAcao = false;
	private boolean acaoExecutada = false; // já enviada ao SAT, também pela tela antes de ser recriada

	private NotaFiscalDatabase notaDB;
	private NotaFiscalGerador geradorDaNota;
	private BroadcastReceiver mUsbReceiver;
	private EasySAT easySat;
	private DatabaseHelper db;
	/**
	 * Only set on first creation, because valueHolder is read from the sticky event only then;
	 * after recreation it stays null and the dialog simply finishes.
	 */
	private Runnable callback;
	private ValueHolder<Runnable> valueHolder;

	@Override
	protected int getLayoutResource() {
		return R.layout.activity_sat;
	}

	@Override
	@SuppressLint("UnspecifiedRegisterReceiverFlag")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if(savedInstanceState == null) {
			// removeStickyEvent consumes the event, so a later screen cannot pick up the same sale
			// data.
			dadosNota = EventBus.getDefault().removeStickyEvent(DadosNotaHolder.class);
			motivo = getIntent().getStringExtra("motivo");
			acao = getIntent().getStringExtra("acao");
			valueHolder = EventBus.getDefault().removeStickyEvent(ValueHolder.class);
		} else
			{
			dadosNota = (DadosNotaHolder) savedInstanceState.getSerializable("dadosNota");
			motivo = savedInstanceState.getString("motivo");
			acao = savedInstanceState.getString("acao");
			acaoExecutada = savedInstanceState.getBoolean("acaoExecutada");
		}

		if(valueHolder != null)
			callback = valueHolder.getValue();
		// Without an action there is nothing to do, so the screen closes before touching USB.
		if(acao == null || acao.isEmpty()) {
			finish();
			return;
		}

		// Both the activation code and SignAC must be set before any device call; otherwise the
		// user is told and the screen closes.
		if(Configuracoes.instance.getConfiguracoesUnidade() == null || Configuracoes.instance.getConfiguracoesUnidade().getPESSOAS_UNIDADE_NF() == null
				|| Configuracoes.instance.getConfiguracoesUnidade().getPESSOAS_UNIDADE_NF().getSAT_CODIGO_ATIVACAO().isEmpty()) {
			exibirToast("O código de ativação do SAT-CFe não foi configurado");
			finish();
			return;
		}

		if (Configuracoes.instance.getConfiguracoesUnidade().getPESSOAS_UNIDADE_NF().getSAT_SIGN_AC().isEmpty()) {
			exibirToast("O campo SignAC do SAT-CFe não foi configurado");
			finish();
			return;
		}

		CODIGO_DE_ATIVACAO = Configuracoes.instance.getConfiguracoesUnidade().getPESSOAS_UNIDADE_NF().getSAT_CODIGO_ATIVACAO();

		db = DatabaseHelper.getInstance(this);
		notaDB = new NotaFiscalDatabase(this);

		// Handles two broadcasts: a granted permission sets the device and starts the action, and
		// detaching a SAT device clears it from easySat.
		mUsbReceiver = new BroadcastReceiver() {
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				if (ACTION_USB_PERMISSION.equals(action)) {
					synchronized (this) {
						UsbDevice device = intent.getParcelableExtra("device");
						UsbManager usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
						if (intent.getBooleanExtra("permission", false))
							if (device != null && usbManager != null && usbManager.hasPermission(device)) {
								easySat.setDevice(device);

								processarAcao();
								exibirToast("Conectado com SAT");
							}
					}
				} else if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {
					UsbDevice device = intent.getParcelableExtra("device");
					if (EasySAT.isEasySATDevice(device)) {
						easySat.setDevice(null);
						exibirToast("SAT desconectado");
					}
				}
			}
		};

		UsbManager mUsbManager = (UsbManager) getSystemService(USB_SERVICE);
		if (mUsbManager == null) {

			finish();
			return;
		}

		easySat = new EasySAT(mUsbManager);
		// Covers the case where the launching intent already carries the device.
		resolveIntent();

		// On API 31+ the intent must be mutable so the system can add the device and permission
		// extras read by the receiver.
		PendingIntent mPermissionIntent = PendingIntent.getBroadcast(this, 0, new Intent(ACTION_USB_PERMISSION).setPackage(getPackageName()), Build.VERSION.SDK_INT >= 31 ? PendingIntent.FLAG_MUTABLE : 0);

		// On API 33+ the app's own permission action is registered as not exported; the detach
		// action is a system broadcast.
		if (Build.VERSION.SDK_INT >= 33) {
			registerReceiver(mUsbReceiver, new IntentFilter(ACTION_USB_PERMISSION), Context.RECEIVER_NOT_EXPORTED);
			registerReceiver(mUsbReceiver, new IntentFilter(UsbManager.ACTION_USB_DEVICE_DETACHED));
		}
		else {
			registerReceiver(mUsbReceiver, new IntentFilter(ACTION_USB_PERMISSION));
			registerReceiver(mUsbReceiver, new IntentFilter(UsbManager.ACTION_USB_DEVICE_DETACHED));
		}

		// Only the first SAT device found is used; the loop breaks whether permission was already
		// held or had to be requested. A non-empty list with no SAT device changes nothing on
		// screen.
		HashMap<String, UsbDevice> deviceList = mUsbManager.getDeviceList();
		if (deviceList != null && !deviceList.isEmpty()) {
			for (UsbDevice device : deviceList.values()) {
				if (EasySAT.isEasySATDevice(device)) {
					if (mUsbManager.hasPermission(device)) {
						easySat.setDevice(device);
						processarAcao();
					} else
						mUsbManager.requestPermission(device, mPermissionIntent);

					break;
				}
			}
		} else {
			// With no USB devices at all, the user is asked to connect one; a later intent
			// carrying the device reaches resolveIntent through onNewIntent.
			TextView mensagem = (TextView) findViewById(R.id.sat_texto_carregando);
			mensagem.setText(R.string.sat_conectar_aguardar);
		}

	}

	/**
	 * Reached from the receiver, from the device scan and from resolveIntent; the two flags turn
	 * every call after the first into a no-op.
	 */
	private void processarAcao(){
		if(processandoAcao || acaoExecutada)
			return;
		processandoAcao = true;
		acaoExecutada = true;

		// Any other action shows a toast and closes; acao cannot be null here because onCreate
		// already returned for that.
		switch (acao) {
			case "gerarNota" :
				onEnviarDadosVendaClick();
				break;
			case "cancelarNota" :
				onCancelarUltimaVendaClick();
				break;
			default:
				Toast.makeText(this, "Nenhuma ação encontrada para o SAT", Toast.LENGTH_LONG).show();
				finish();
				break;
		}
	}

	/**
	 * acaoExecutada is saved with the data so recreation does not resend the sale to the device.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putSerializable("dadosNota", dadosNota);
		outState.putString("motivo", motivo);
		outState.putString("acao", acao);
		outState.putBoolean("acaoExecutada", acaoExecutada);
		super.onSaveInstanceState(outState);
	}

	/**
	 * A success carries the note data and a failure carries the message; the field not set by the
	 * chosen constructor stays null.
	 */
	private static class RetornoGeracao {
		private final boolean resultado;
		private String mensagem;

		private DadosNotaHolder dadosNota;

		RetornoGeracao(boolean resultado, String mensagem){
			this.resultado = resultado;
			this.mensagem = mensagem;
		}

		RetornoGeracao(boolean resultado, DadosNotaHolder dadosNota){
			this.resultado = resultado;
			this.dadosNota = dadosNota;
		}
	}

	/**
	 * Prepares the accompanying note on a separate AtendimentoTmp copy, so the shared dadosNota is
	 * left to the coupon step. It reuses a pending note from the database when one exists,
	 * otherwise generates one, then checks offline series and builds the XML. Generator errors and
	 * a missing series stop with a message.
	 */
	private RetornoGeracao gerarNotaFiscal() {
		DadosNotaHolder tmpDadosNota = new DadosNotaHolder();

		tmpDadosNota.setEmail(dadosNota.getEmail());
		tmpDadosNota.setObservacao(dadosNota.getObservacao());
		tmpDadosNota.setNotasReferenciadas(dadosNota.getNotasReferenciadas());
		tmpDadosNota.setCpfNaNota(dadosNota.getCpfNaNota());

		tmpDadosNota.setAtendimento(new AtendimentoTmp(dadosNota.getAtendimento()));
		tmpDadosNota.getAtendimento().setCODIGO(dadosNota.getAtendimento().getCODIGO());
		// The coupon type "3" is mapped to "1" for this note, so an atendimento stored as "3" is
		// checked against the NFe offline series below.
		if (tmpDadosNota.getAtendimento().getTIPO_DOCUMENTO_FISCAL().equals("3"))
			tmpDadosNota.getAtendimento().setTIPO_DOCUMENTO_FISCAL("1");

		NotaFiscalDatabase notaFiscalDatabase = new NotaFiscalDatabase(this);

		BNNotaFiscal notaFiscal = notaFiscalDatabase.getAtendimentoNotaFiscalPendenteCompleta(tmpDadosNota.getAtendimento());
		tmpDadosNota.setNotaFiscal(notaFiscal);

		geradorDaNota = new NotaFiscalGerador(this, notaFiscalDatabase, tmpDadosNota);
		geradorDaNota.setNotaDeCupomFiscal(true);

		if (notaFiscal == null)
			notaFiscal = geradorDaNota.gerarNotaFiscal(tmpDadosNota);

		if (!geradorDaNota.getErro().isEmpty()) {
			return new RetornoGeracao(false, geradorDaNota.getErro());
		}

		// Type "1" needs a positive NFe offline series and type "2" a positive NFCe one; any other
		// type skips this check.
		if (tmpDadosNota.getAtendimento().getTIPO_DOCUMENTO_FISCAL().equals("1")) {
			if (notaFiscalDatabase.getNFeOfflineSerie() <= 0) {

				return new RetornoGeracao(false, getString(R.string.configurar_vendedor_emissao_nota_offline));
			}
		} else if (tmpDadosNota.getAtendimento().getTIPO_DOCUMENTO_FISCAL().equals("2")) {
			if (notaFiscalDatabase.getNFCeOfflineSerie() <= 0) {
				return new RetornoGeracao(false, getString(R.string.configurar_vendedor_emissao_nota_offline));
			}
		}

		//Gera o XML
		geradorDaNota.gerarXML(false);

		if (!geradorDaNota.getErro().isEmpty()) {
			return new RetornoGeracao(false, geradorDaNota.getErro());
		}

		// Set again because gerarNotaFiscal may have produced a new note after the holder was
		// first filled.
		tmpDadosNota.setNotaFiscal(notaFiscal);

		return new RetornoGeracao(true, tmpDadosNota);
	}

	/**
	 * Temporarily sets the shared atendimento to type "3" to build the coupon. Every failure path
	 * restores the previous type; on success "3" is kept and written to the database.
	 */
	private RetornoGeracao gerarCupomFiscalVenda() throws SATNotConnectedException, SATCommunicationException, UnsupportedEncodingException {
		String tipoAtual = dadosNota.getAtendimento().getTIPO_DOCUMENTO_FISCAL();

		dadosNota.getAtendimento().setTIPO_DOCUMENTO_FISCAL("3");
		NotaFiscalGerador geradorNotaFiscal = new NotaFiscalGerador(this, notaDB, dadosNota);

		// A note already in the holder is reused, and its XML is only generated when empty, so a
		// retry does not rebuild it.
		if(dadosNota.getNotaFiscal() == null)
			dadosNota.setNotaFiscal(geradorNotaFiscal.gerarNotaFiscal(dadosNota));

		if(!geradorNotaFiscal.getErro().isEmpty()) {
			dadosNota.getAtendimento().setTIPO_DOCUMENTO_FISCAL(tipoAtual);
			return new RetornoGeracao(false, geradorNotaFiscal.getErro());
		}

		//Gera a nota de cupom fiscal
		if(dadosNota.getNotaFiscal().getNFE().getXML().isEmpty()) {
			geradorNotaFiscal.gerarXML();

			String erro = geradorNotaFiscal.getErro();

			if (!erro.isEmpty()) {
				dadosNota.getAtendimento().setTIPO_DOCUMENTO_FISCAL(tipoAtual);

				return new RetornoGeracao(false, erro);
			}
		}

		//Gera o cupom fiscal SAT
		String xml = dadosNota.getNotaFiscal().getNFE().getXML();
		// The session number is random; see gerarNumeroSessao for its range.
		String resultado = easySat.enviarDadosVenda(gerarNumeroSessao(), CODIGO_DE_ATIVACAO, xml);

		// A reply with at least nine pipe-separated fields counts as success: field 6 is Base64
		// XML, field 7 a yyyyMMddHHmmss timestamp and field 8 the key. The serial and number come
		// from the nserieSAT and nCFe tags of the decoded XML.
		String[] token = resultado.split("\\|");
		if(token.length >= 9 )
		{
			Date dataCupomFiscal = Utils.converterStringParaDate("yyyyMMddHHmmss", token[7]);

			dadosNota.getNotaFiscal().getNFE().setXML(new String(Base64.decode(token[6], 0), "UTF-8"));
			dadosNota.getNotaFiscal().setSERIE(PrinterUtils.getTagValue(dadosNota.getNotaFiscal().getNFE().getXML(), "nserieSAT"));
			dadosNota.getNotaFiscal().setNUMERO(PrinterUtils.getTagValue(dadosNota.getNotaFiscal().getNFE().getXML(), "nCFe"));

			dadosNota.getNotaFiscal().setDATA_EMISSAO(Utils.converterDateParaString("yyyy-MM-dd HH:mm:ss", dataCupomFiscal));
			// The "CFe" prefix is stripped before storing, e.g. "CFe123" becomes "123";
			// cancellation adds it back.
			dadosNota.getNotaFiscal().getNFE().setCHAVE_ACESSO(token[8].replace("CFe", ""));
			dadosNota.getNotaFiscal().setSITUACAO("E");

			// The coupon is saved before the atendimento type is updated, so the stored type
			// matches a saved coupon.
			geradorNotaFiscal.salvarNota();
			db.setAtendimentoTipoDocumentoFiscal(dadosNota.getAtendimento().getCODIGO(), dadosNota.getAtendimento().getTIPO_DOCUMENTO_FISCAL());

			return new RetornoGeracao(true, dadosNota);
		}
		else
		{
			// For a short reply such as "a|b|c|d" the message is "d (b-c). "; field 5 is appended
			// only when present.
			String erro =  token[3] + " (" + token[1] + "-" + token[2] + "). ";
			if(token.length > 5)
				erro +=  token[5].trim();
			dadosNota.getAtendimento().setTIPO_DOCUMENTO_FISCAL(tipoAtual);
			return new RetornoGeracao(false, erro);
		}
	}

	/**
	 * Runs in order: accompanying note, then coupon, then linking the coupon key to the note. The
	 * note is saved only after the coupon succeeds, and a history entry is written for each.
	 */
	private void onEnviarDadosVendaClick() {
		executarAcaoInTask(new RunnableWithException() {
			@Override
			public String run() throws SATException, IOException {

				RetornoGeracao resultGeracaoNota = gerarNotaFiscal();

				if(!resultGeracaoNota.resultado)
					return resultGeracaoNota.mensagem;

				RetornoGeracao resultCupomFiscal = gerarCupomFiscalVenda();
				if(!resultCupomFiscal.resultado)
					return resultCupomFiscal.mensagem;

				// The contains check keeps the key from being added twice when the same note is
				// saved again.
				if(!resultGeracaoNota.dadosNota.getNotaFiscal().getNFES_REFERENCIADAS().contains(resultCupomFiscal.dadosNota.getNotaFiscal().getNFE().getCHAVE_ACESSO()))
					resultGeracaoNota.dadosNota.getNotaFiscal().getNFES_REFERENCIADAS().add(resultCupomFiscal.dadosNota.getNotaFiscal().getNFE().getCHAVE_ACESSO());

				// geradorDaNota is the generator kept by gerarNotaFiscal, so this saves the
				// accompanying note with the new reference.
				geradorDaNota.salvarNota();
				inserirHistoricoAtendimento(resultCupomFiscal.dadosNota, "Cupom fiscal emitido", "1");
				inserirHistoricoAtendimento(resultGeracaoNota.dadosNota, "Nota emitida", "1");

				return MENSAGEM_CUPOM_GERADO_SUCESSO;
			}
		});
	}

	/**
	 * Observation text is the message plus series and number, e.g. "Nota emitida: série 1 - número
	 * 25".
	 */
	private void inserirHistoricoAtendimento(DadosNotaHolder dadosNota, String mensagem, String tipo) {
		BNAtendimentoHistorico historico = new BNAtendimentoHistorico();
		historico.setSTATUS("1");
		historico.setATENDIMENTO(dadosNota.getAtendimento().getCODIGO());
		historico.setTIPO(tipo);
		historico.setOBSERVACAO(mensagem + ": série " + dadosNota.getNotaFiscal().getSERIE() + " - número " + dadosNota.getNotaFiscal().getNUMERO());
		historico.setPERMISSAO("2");
		db.inserirAtendimentoHistorico(historico);
	}

	/**
	 * Cancels using the coupon in dadosNota: loads its NFe data, builds the cancellation XML and
	 * sends the stored key with its "CFe" prefix restored.
	 */
	private void onCancelarUltimaVendaClick() {
		executarAcaoInTask(new RunnableWithException() {
			@Override
			public String run() throws SATException, IOException {
				if(dadosNota.getNotaFiscal() == null)
					return "O cupom fiscal não foi recebido";

				notaDB.getNotaFiscalNFe(dadosNota.getNotaFiscal());

				NotaFiscalGerador geradorNotaFiscal = new NotaFiscalGerador(SATActivity.this, notaDB, dadosNota);

				String xmlCancelamento = geradorNotaFiscal.gerarCancelamentoCupomFiscalSAT();

				if(!geradorNotaFiscal.getErro().isEmpty())
					return geradorNotaFiscal.getErro();

				String resultado = easySat.cancelarUltimaVenda(gerarNumeroSessao(),
						CODIGO_DE_ATIVACAO, "CFe" + dadosNota.getNotaFiscal().getNFE().getCHAVE_ACESSO(), xmlCancelamento);

				String[] token = resultado.split("\\|");
				// Same reply layout as on issue: field 6 is the Base64 cancellation XML and field
				// 7 its timestamp, stored with the reason passed in the "motivo" extra.
				if(token.length >= 9 )
				{
					Date dataCancelamento = Utils.converterStringParaDate("yyyyMMddHHmmss", token[7]);

					dadosNota.getNotaFiscal().getNFE().setCANCELAMENTO_XML(new String(Base64.decode(token[6], 0), "UTF-8"));
					dadosNota.getNotaFiscal().setCANCELAMENTO_DATA(Utils.converterDateParaString("yyyy-MM-dd HH:mm:ss", dataCancelamento));
					dadosNota.getNotaFiscal().setCANCELAMENTO_JUSTIFICATIVA(motivo);

					notaDB.salvarNotaCancelada(dadosNota.getNotaFiscal());
					inserirHistoricoAtendimento(dadosNota, "Cupom fiscal cancelado", "9");

					return MENSAGEM_CUPOM_CANCELADO_SUCESSO;
				}
				else
				{
					String erro =  token[3] + " (" + token[1] + "-" + token[2] + "). ";
					if(token.length > 5)
						erro +=  token[5].trim();
					// The full key is added to the error so the user can identify the coupon that
					// failed.
					erro += "\n\nChave de acesso:\nCFe" + dadosNota.getNotaFiscal().getNFE().getCHAVE_ACESSO();
					return erro;
				}
			}
		});
	}

	/**
	 * Reads a "device" extra from the current intent; when present it is used directly, with no
	 * permission request.
	 */
	private void resolveIntent() {
		Intent intent = getIntent();
		UsbDevice device = intent.getParcelableExtra("device");

		if (device != null) {
			easySat.setDevice(device);
			processarAcao();
			Toast.makeText(this, "Conectado com SAT", Toast.LENGTH_LONG).show();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent is needed so resolveIntent reads the new intent rather than the one that
		// created the screen.
		setIntent(intent);
		resolveIntent();
	}

	private long gerarNumeroSessao() {
		// nextInt(900000) gives 0 to 899999, so the session number always has six digits, from
		// 100000 to 999999.
		return new Random().nextInt(900000) + 100000;
	}

	/**
	 * Turns an exception from the task into its full stack trace, which is then shown in the
	 * result dialog.
	 */
	private String getExceptionAsString(Exception ex) {
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		ex.printStackTrace(pw);
		String sStackTrace = sw.toString(); // stack trace as a string
		return sStackTrace;
	}

	/**
	 * Not cancelable, so OK is the only way out. Any message runs the callback, if present, then
	 * finishes; only the issue success message first posts the note and atendimento as sticky
	 * events for the next screen.
	 */
	private void criarDialog(String msg) {
		AlertDialog.Builder dialog1 = new AlertDialog.Builder(this);
		dialog1.setMessage(msg);
		dialog1.setCancelable(false);
		dialog1.setPositiveButton("OK", (dialog, which) -> {
			dialog.dismiss();

			if(callback != null) {
				switch (msg){
					case MENSAGEM_CUPOM_GERADO_SUCESSO :
						EventBus.getDefault().postSticky(dadosNota.getNotaFiscal());
						EventBus.getDefault().postSticky(dadosNota.getAtendimento());
						callback.run();
						break;
					case MENSAGEM_CUPOM_CANCELADO_SUCESSO :
						callback.run();
						break;
					default:
						callback.run();
						break;
				}
			}
			finish();
		});
		dialog1.create().show();
	}

	/**
	 * Unlike Runnable, its run returns a result text and may throw; SATGenericTask catches
	 * whatever it throws.
	 */
	private abstract static class RunnableWithException {
		public abstract String run() throws Exception;
	}

	/**
	 * Shows a non-cancelable spinner, runs the action off the main thread and passes its text,
	 * whether a result or an error, to the callback.
	 */
	private class SATGenericTask extends AsyncTask<Void, Void, String> {

		RunnableWithException acaoTask;
		GenericCallback<String> callback;
		private ProgressDialog spinnerDialog;

		SATGenericTask(RunnableWithException acaoTask, GenericCallback<String> acaoRun) {

			this.acaoTask = acaoTask;
			callback = acaoRun;
		}

		@Override
		protected void onPreExecute() {
			spinnerDialog = new ProgressDialog(SATActivity.this);
			spinnerDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			spinnerDialog.setCancelable(false);
			spinnerDialog.setMessage(getString(R.string.aguarde));
			spinnerDialog.show();

			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Void... voids) {
			try {
				return acaoTask.run();
			} catch (Exception e) {
				return getExceptionAsString(e);
			}
		}

		@Override
		protected void onPostExecute(String resultado) {

			// If the activity is no longer running, the method returns at once: the spinner is not
			// dismissed and processandoAcao stays set.
			if(!Utils.isActivityRunning(SATActivity.this))
				return;

			if (spinnerDialog != null && spinnerDialog.isShowing())
				spinnerDialog.dismiss();

			processandoAcao = false;

			if (callback != null)
				callback.run(resultado);

			super.onPostExecute(resultado);
		}
	}

	private void exibirToast(String texto)
	{
		Toast.makeText(this, texto, Toast.LENGTH_LONG).show();
	}

	@Override
	protected void onDestroy() {
		// One receiver was registered with two filters; a single unregister removes it for both.
		if (mUsbReceiver != null)
		{
			unregisterReceiver(mUsbReceiver);
			mUsbReceiver = null;
		}

		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// Back runs the callback without posting the sticky events, so the caller gets no note
		// data.
		if(callback != null)
			callback.run();
		super.onBackPressed();
	}

	/**
	 * Every task result, success or error, ends up in criarDialog.
	 */
	private void executarAcaoInTask(RunnableWithException acaoTask){
		new SATGenericTask(acaoTask, new GenericCallback<String>() {
			@Override
			public void run(String returnValue) {
				criarDialog(returnValue);
			}
		}).execute();
	}

}
