package com.soldanex.orders.notaFiscal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import br.com.easysat.EasySAT;
import br.com.soldanex.DadosFiscaisTeste;
import br.com.soldanex.notasFiscais.NotaFiscalUtils;
import br.com.soldanex.tributacao.MovimentacaoUtils;

import com.google.gson.Gson;
import com.soldanex.orders.AppTeste;
import com.soldanex.orders.PrimeiroAcessoActivity;
import com.soldanex.orders.R;
import com.soldanex.orders.SATActivity;
import com.soldanex.orders.atendimentos.AtendimentoCadastroActivity;
import com.soldanex.orders.atendimentos.AtendimentosTasks;
import com.soldanex.orders.atendimentos.BNAtendimento;
import com.soldanex.orders.atendimentos.EmissaoNotaFiscalActivity;
import com.soldanex.orders.componentes.database.DatabaseHelper;
import com.soldanex.orders.configuracoes.BNPermissao;
import com.soldanex.orders.configuracoes.BNPessoaUnidade;
import com.soldanex.orders.configuracoes.Configuracoes;
import com.soldanex.orders.interfaces.GenericCallback;
import com.soldanex.orders.shared.BNNCM;
import com.soldanex.orders.shared.BNPessoa;
import com.soldanex.orders.shared.BNPessoaEndereco;
import com.soldanex.orders.shared.BNProduto;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.util.UUID;
import java.util.concurrent.TimeUnit;

/** Fiscal documents emitted from an order's menu: the emission form, the tax engine, the XML and the SAT. */
public class EmissaoNotaFiscalTest extends AppTeste {

	private static final String ENDERECO = "{'CODIGO':'%s','PRINCIPAL':'S','EXCLUIDO':'N','PAIS':{'CODIGO':'1','CODIGO_BACEN':'1058','NOME':'Brasil'},"
			+ "'ESTADO':{'CODIGO':'%s','CODIGO_IBGE':'%s','SIGLA':'%s','NOME':'%s'},'CIDADE':{'CODIGO':'%s00001','CODIGO_IBGE':'%s00001','NOME':'Capital'},"
			+ "'CEP':'80010000','ENDERECO':'Rua das Flores','NUMERO':'100','BAIRRO':'Centro'}";

	private final Gson gson = new Gson();
	private Activity tela;
	private BNAtendimento pedido;
	private boolean voltouAoMenu;

	/** Paid account with the fiscal functions, logged in; unit, client and a finished order in the state given. */
	private void pedidoFinalizado(String tipoDocumento, String estado, String uf, String ibge, String... funcoes) throws Exception {
		String email = contaPaga("Distribuidora Fiscal");
		for (String f : funcoes) backend.licencas.get(licenca).funcoes.add(f);
		PrimeiroAcessoActivity form = iniciarAteFormulario();
		entrar(form, email, "segredo1");
		tela = abrir(AtendimentoCadastroActivity.class, proxima(form, AtendimentoCadastroActivity.class));

		Configuracoes.instance.getVendedor().getPERMISSOES().add(gson.fromJson("{'PERMISSAO':'69','VALOR':255}", BNPermissao.class)); // may cancel fiscal notes
		Configuracoes.instance.getVendedor().getPERMISSOES().add(gson.fromJson("{'PERMISSAO':'89','VALOR':255}", BNPermissao.class)); // may emit them
		Configuracoes.instance.getVendedor().getPERMISSOES().add(gson.fromJson("{'PERMISSAO':'67','VALOR':255}", BNPermissao.class));
		BNPessoaUnidade unidade = Configuracoes.instance.getConfiguracoesUnidade();
		unidade.setTRIBUTACAO_MODALIDADE("4");
		unidade.setTRIBUTACAO_NORMAL_PIS_ALIQUOTA("1.65");
		unidade.setTRIBUTACAO_NORMAL_COFINS_ALIQUOTA("7.60");
		unidade.getPESSOA().setDOCUMENTO("11222333000181");
		unidade.getPESSOA().setDOCUMENTO2("110042490114");
		unidade.getPESSOA().getENDERECOS().clear(); // the unit's full address in place of the one the backend sent
		unidade.getPESSOA().getENDERECOS().add(endereco("U1", estado, ibge, uf));
		unidade.getPESSOAS_UNIDADE_NF().setNFCE_CSC_CODIGO("000001");
		unidade.getPESSOAS_UNIDADE_NF().setNFCE_CSC_NUMERO("A1B2C3D4E5F6G7H8I9J0K1L2M3N4O5P6Q7R8");
		unidade.getPESSOAS_UNIDADE_NF().setSAT_CODIGO_ATIVACAO("12345678");
		unidade.getPESSOAS_UNIDADE_NF().setSAT_SIGN_AC("SGR-SAT SISTEMA DE GESTAO E RETAGUARDA DO SAT");
		MovimentacaoUtils.cfops.clear();
		MovimentacaoUtils.cfops.addAll(DadosFiscaisTeste.cfopsPadrao());

		DatabaseHelper db = DatabaseHelper.getInstance(tela);
		db.getDatabase().execSQL("INSERT INTO pessoas_vendedor (PESSOA, STATUS, NFE_OFFLINE_SERIE, NFE_OFFLINE_NUMERO, NFCE_OFFLINE_SERIE, NFCE_OFFLINE_NUMERO) VALUES (?, '0', '2', '40', '3', '7')",
				new String[]{Configuracoes.instance.getVendedor().getCODIGO()});

		BNPessoa cliente = gson.fromJson("{'CODIGO':'" + UUID.randomUUID() + "','NOME':'Maria da Silva','TIPO_PESSOA':'F','DOCUMENTO':'52998224725'}", BNPessoa.class);
		cliente.getENDERECOS().add(endereco("C1", estado, ibge, uf));
		cliente.getDADOS_FISCAIS().setICMS_NAO_CONTRIBUINTE("S");
		db.salvarPessoa(cliente);

		String codigo = UUID.randomUUID().toString();
		pedido = gson.fromJson("{'CODIGO':'" + codigo + "','CODIGO_OFFLINE':'" + codigo + "','TIPO_ATENDIMENTO_TIPO':'5','SITUACAO':'2','TIPO_DOCUMENTO_FISCAL':'" + tipoDocumento + "',"
				+ "'CLIENTE':'" + cliente.getCODIGO() + "','ENDERECO':'C1','TOTAL_PRODUTOS':'20.00','TOTAL':'20.00','CONSUMIDOR_FINAL':'S',"
				+ "'ITENS':[{'CODIGO':'" + UUID.randomUUID() + "','PRODUTO':'100','GRADE':'0','QUANTIDADE':'2','VALOR_UNITARIO':'10.00','VALOR_TOTAL':'20.00','OPERACAO_FISCAL':'1','EXCLUIDO':'N'}],"
				+ "'PAGAMENTOS':[{'CODIGO':'" + UUID.randomUUID() + "','MEIO_PAGAMENTO':'1','MEIO_PAGAMENTO_TIPO':'01','CONDICAO_PAGAMENTO':'1','VALOR':'20.00','EXCLUIDO':'N'}]}", BNAtendimento.class);
		pedido.setDADOS_CLIENTE(cliente);
		BNProduto produto = DadosFiscaisTeste.produto("100", "10.00", DadosFiscaisTeste.icms(uf, "00", "18", "18"));
		produto.getTRIBUTARIO().setICMS_SIMPLES_NACIONAL("102"); // tax data already loaded
		produto.setDADOS_NCM(gson.fromJson("{'CODIGO':'22021000','TOTAL_TRIBUTOS_FEDERAIS_NACIONAL':'13.45','TOTAL_TRIBUTOS_ESTADUAIS':'18'}", BNNCM.class));
		pedido.getITENS().get(0).setDADOS_PRODUTO(produto);
		db.salvarAtendimento(pedido);
	}

	private BNPessoaEndereco endereco(String codigo, String estado, String ibge, String uf) {
		return gson.fromJson(String.format(ENDERECO, codigo, estado, ibge, uf, uf, ibge, ibge), BNPessoaEndereco.class);
	}

	/** Order menu → "emitir nota fiscal" → homologação warning → emission form (CPF), as the user goes. */
	private void emitirPeloMenu(String cpf) throws Exception {
		AlertDialog menu = new AlertDialog.Builder(tela).create();
		AtendimentosTasks.executarEmissaoNotaFiscal(tela, pedido, menu, () -> voltouAoMenu = true, false);
		emitirNoFormulario(cpf);
	}

	/** Homologação warning → emission form (CPF) → emit. */
	private void emitirNoFormulario(String cpf) throws Exception {
		ok();
		EmissaoNotaFiscalActivity form = abrir(EmissaoNotaFiscalActivity.class, proxima(tela, EmissaoNotaFiscalActivity.class));
		((EditText) form.findViewById(R.id.emissao_cpf)).setText(cpf);
		ShadowAlertDialog.reset();
		form.findViewById(R.id.emissao_emitir).performClick();
	}

	private NetworkInfo rede;

	private void semInternet() {
		ConnectivityManager cm = (ConnectivityManager) tela.getSystemService(Context.CONNECTIVITY_SERVICE);
		rede = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
	}

	private void comInternet() {
		shadowOf((ConnectivityManager) tela.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(rede);
	}

	private void ok() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
	}

	/** Waits for a list dialog and picks the option with that text. */
	private void escolher(String opcao) throws InterruptedException {
		esperar(() -> ShadowAlertDialog.getLatestAlertDialog() != null && shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView() instanceof ListView);
		ListView opcoes = (ListView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
		for (int i = 0; i < opcoes.getCount(); i++) {
			if (opcoes.getItemAtPosition(i).equals(opcao)) {
				opcoes.performItemClick(null, i, i);
				return;
			}
		}
		StringBuilder oferecidas = new StringBuilder();
		for (int i = 0; i < opcoes.getCount(); i++) oferecidas.append(opcoes.getItemAtPosition(i)).append("; ");
		fail("option not offered: " + opcao + " in " + oferecidas);
	}

	private String mensagemDialogo() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		return d == null || d instanceof ProgressDialog || shadowOf(d).getMessage() == null ? "" : shadowOf(d).getMessage().toString();
	}

	/** Online, with no offline series of the seller's own: the backend numbers the note. */
	private void emitirOnline() throws Exception {
		DatabaseHelper.getInstance(tela).getDatabase().execSQL("UPDATE pessoas_vendedor SET NFE_OFFLINE_SERIE = ''");
		shadowOf((ConnectivityManager) tela.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
				ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		emitirPeloMenu("");
		esperar(() -> {
			ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS); // the app waits 1.5 s after its sync
			return voltouAoMenu || !mensagemDialogo().isEmpty();
		});
	}

	@Test
	public void recusaDoBackendMostradaSemNotaAutorizada() throws Exception {
		pedidoFinalizado("1", "16", "PR", "41", "Faturamento|NFe", "ForcaVendas|NFeOnline");
		DatabaseHelper.getInstance(tela).getDatabase().execSQL("UPDATE pessoas SET DOCUMENTO = '52998224700' WHERE CODIGO = ?", new String[]{pedido.getCLIENTE()}); // wrong check digits
		emitirOnline();
		assertEquals("237 - Rejeição: CPF do destinatário inválido", mensagemDialogo());
		android.database.Cursor c = DatabaseHelper.getInstance(tela).getDatabase().rawQuery("SELECT COUNT(*) FROM notas_fiscais_emitidas", null);
		assertTrue(c.moveToFirst());
		assertEquals(0, c.getInt(0));
		c.close();
	}

	@Test
	public void nfeOnlineEmitidaPeloBackend() throws Exception {
		pedidoFinalizado("1", "16", "PR", "41", "Faturamento|NFe", "ForcaVendas|NFeOnline");
		emitirOnline();
		assertEquals("", mensagemDialogo());

		BNNotaFiscal nota = new NotaFiscalDatabase(tela).getAtendimentoNotaFiscal(pedido.getCODIGO(), "1", "'E'");
		new NotaFiscalDatabase(tela).getNotaFiscalNFe(nota);
		assertEquals("1", nota.getSERIE());
		assertTrue(nota.getNFE().getCHAVE_ACESSO().matches("\\d{44}"));
		assertTrue(nota.getNFE().getXML().contains("NFe" + nota.getNFE().getCHAVE_ACESSO()));
		assertEquals(nota.getCODIGO(), new NotaFiscalDatabase(tela).getCodigoNotaFiscalDoAtendimento(pedido.getCODIGO()));
	}

	@Test
	public void nfceOfflineEmContingenciaEnviadaNaSincronizacao() throws Exception {
		pedidoFinalizado("2", "16", "PR", "41", "ForcaVendas|NFCe");
		semInternet();
		emitirPeloMenu("");
		escolher("Emitir em contingência offline");
		esperar(() -> voltouAoMenu || !mensagemDialogo().isEmpty());
		assertEquals("", mensagemDialogo());

		NotaFiscalDatabase notaDb = new NotaFiscalDatabase(tela);
		BNNotaFiscal nota = notaDb.getAtendimentoNotaFiscal(pedido);
		notaDb.getNotaFiscalNFe(nota);
		String chave = nota.getNFE().getCHAVE_ACESSO();
		assertEquals("3", nota.getSERIE());
		assertEquals("8", nota.getNUMERO());
		assertEquals(8, notaDb.getNFCeOfflineNumero());
		assertTrue(NotaFiscalUtils.isChaveAcessoValida(chave));
		assertEquals('9', chave.charAt(34));
		assertTrue(nota.getNFE().getXML().contains("<infNFe Id=\"NFe" + chave + "\""));
		assertTrue(nota.getNFE().getXML().contains("<tpEmis>9</tpEmis>"));
		assertTrue(nota.getNFE().getXML().contains("<dhCont>"));

		// the next sync uploads the note generated offline
		comInternet();
		String[] envio = {null};
		DatabaseHelper.getInstance(tela).syncToServer(new GenericCallback<String>() {
			@Override
			public void run(String resultado) {
				envio[0] = resultado;
			}
		});
		esperar(() -> envio[0] != null);
		assertEquals("0", envio[0]);
		assertTrue(backend.tabela(licenca, "notas_fiscais_emitidas").stream().anyMatch(n -> n.get("SERIE").getAsString().equals("3") && n.get("NUMERO").getAsString().equals("8") && n.get("ORIGEM_NOTA").getAsString().equals("2")));
		String codigoServidor = notaDb.getCodigoNotaFiscalDoAtendimento(DatabaseHelper.getInstance(tela).getCodigoAtendimento(pedido.getCODIGO_OFFLINE()));
		assertTrue(backend.tabela(licenca, "notas_fiscais_emitidas_nfe").stream().anyMatch(n -> n.get("NOTA_FISCAL").getAsString().equals(codigoServidor)
				&& n.get("CHAVE_ACESSO").getAsString().equals(chave) && n.get("XML").getAsString().contains("<tpEmis>9</tpEmis>")));
	}

	@Test
	public void cupomFiscalSATComNotaDoCupomECancelamento() throws Exception {
		pedidoFinalizado("3", "1", "SP", "35", "Faturamento|NFe", "ForcaVendas|NFeOffline");
		EasySAT.ativarSAT("12345678", "900004019");
		UsbDevice sat = ReflectionHelpers.callConstructor(UsbDevice.class);
		ReflectionHelpers.setField(sat, "mName", "/dev/bus/usb/001/002");
		ReflectionHelpers.setField(sat, "mVendorId", EasySAT.VENDOR_ID);
		shadowOf((UsbManager) tela.getSystemService(Context.USB_SERVICE)).addOrUpdateUsbDevice(sat, true);
		semInternet();
		emitirPeloMenu("");
		escolher("Emitir SAT CF-e");
		SATActivity satGeracao = abrir(SATActivity.class, proxima(tela, SATActivity.class));
		esperar(() -> !mensagemDialogo().isEmpty());
		assertEquals("Cupom fiscal gerado com sucesso", mensagemDialogo());
		ok();
		assertTrue(voltouAoMenu && satGeracao.isFinishing());

		NotaFiscalDatabase notaDb = new NotaFiscalDatabase(tela);
		BNNotaFiscal cupom = notaDb.getAtendimentoNotaFiscal(pedido.getCODIGO(), "3", "'E'");
		notaDb.getNotaFiscalNFe(cupom);
		assertEquals("900004019", cupom.getSERIE());
		assertEquals("000001", cupom.getNUMERO());
		assertTrue(cupom.getNFE().getXML().contains("<vCFe>20.00</vCFe>"));
		BNNotaFiscal notaDoCupom = notaDb.getAtendimentoNotaFiscal(pedido.getCODIGO(), "1", "'P'");
		assertEquals("41", notaDoCupom.getNUMERO());

		// cancelling the coupon from the order menu
		ShadowAlertDialog.reset();
		AtendimentosTasks.buscarDadosAtendimento(tela, pedido, null);
		escolher(tela.getString(R.string.cancelar_cupom_fiscal));
		ShadowLooper.idleMainLooper();
		AlertDialog confirmar = ShadowAlertDialog.getLatestAlertDialog();
		((TextView) confirmar.findViewById(R.id.motivo_dialog_motivo)).setText("Cliente desistiu da compra no caixa");
		confirmar.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		abrir(SATActivity.class, proxima(tela, SATActivity.class));
		esperar(() -> mensagemDialogo().startsWith("Cupom fiscal"));
		assertEquals("Cupom fiscal cancelado com sucesso", mensagemDialogo());
		ok();
		assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof AlertDialog && !(d instanceof ProgressDialog)
				&& tela.getString(R.string.documento_fiscal_cancelado).equals(String.valueOf(shadowOf((AlertDialog) d).getMessage()))));
		notaDb.getNotaFiscalNFe(cupom);
		assertTrue(cupom.getNFE().getCANCELAMENTO_XML().contains("chCanc=\"CFe" + cupom.getNFE().getCHAVE_ACESSO() + "\""));
	}

	/** Order menu → cancel option → reason → yes. */
	private void cancelarPeloMenu(int opcao) throws Exception {
		ShadowAlertDialog.reset();
		AtendimentosTasks.buscarDadosAtendimento(tela, pedido, null);
		escolher(tela.getString(opcao));
		ShadowLooper.idleMainLooper();
		AlertDialog confirmar = ShadowAlertDialog.getLatestAlertDialog();
		((TextView) confirmar.findViewById(R.id.motivo_dialog_motivo)).setText("Cliente desistiu da compra");
		confirmar.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		esperar(() -> {
			ShadowLooper.idleMainLooper();
			return ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof AlertDialog && !(d instanceof ProgressDialog)
					&& tela.getString(R.string.documento_fiscal_cancelado).equals(String.valueOf(shadowOf((AlertDialog) d).getMessage())));
		});
	}

	@Test
	public void cancelamentoNFeOnlinePeloBackend() throws Exception {
		nfeOnlineEmitidaPeloBackend();
		cancelarPeloMenu(R.string.cancelar_nfe);
		android.database.Cursor c = DatabaseHelper.getInstance(tela).getDatabase().rawQuery("SELECT SITUACAO FROM notas_fiscais_emitidas", null);
		assertTrue(c.moveToFirst());
		assertEquals("C", c.getString(0));
		c.close();
	}

	@Test
	public void cancelamentoNFCeOfflineEmContingencia() throws Exception {
		pedidoFinalizado("2", "16", "PR", "41", "ForcaVendas|NFCe");
		semInternet();
		emitirPeloMenu("");
		escolher("Emitir em contingência offline");
		esperar(() -> voltouAoMenu || !mensagemDialogo().isEmpty());
		cancelarPeloMenu(R.string.cancelar_nfe_offline);
		android.database.Cursor c = DatabaseHelper.getInstance(tela).getDatabase().rawQuery("SELECT CANCELAMENTO_RESPONSAVEL, CANCELAMENTO_JUSTIFICATIVA FROM notas_fiscais_emitidas", null);
		assertTrue(c.moveToFirst());
		assertEquals(Configuracoes.instance.getVendedor().getCODIGO(), c.getString(0));
		assertEquals("Cliente desistiu da compra", c.getString(1));
		c.close();
	}

	@Test
	public void danfeEnviadaPorEmailPeloMenu() throws Exception {
		nfeOnlineEmitidaPeloBackend();
		ShadowAlertDialog.reset();
		AtendimentosTasks.buscarDadosAtendimento(tela, pedido, null);
		escolher(tela.getString(R.string.enviar_por_email_opcoes));
		ShadowLooper.idleMainLooper();
		AlertDialog dados = ShadowAlertDialog.getLatestAlertDialog();
		((TextView) dados.findViewById(R.id.email_dialog_email)).setText("maria@cliente.example");
		dados.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		esperar(() -> {
			ShadowLooper.idleMainLooper();
			return ShadowAlertDialog.getLatestAlertDialog().getListView() != null;
		});
		AlertDialog envios = ShadowAlertDialog.getLatestAlertDialog();
		for (int i = 0; i < envios.getListView().getCount(); i++)
			if (envios.getListView().getItemAtPosition(i).equals(tela.getString(R.string.danfe_email))) envios.getListView().performItemClick(null, i, i);
		envios.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		esperar(() -> backend.emails.stream().anyMatch(e -> e.para.equals("maria@cliente.example") && e.assunto.startsWith("Nota fiscal")
				&& e.anexo != null && new String(e.anexo, 0, 4).equals("%PDF")));
	}

	@Test
	public void danfeEmPdfCompartilhadaPeloMenu() throws Exception {
		nfeOnlineEmitidaPeloBackend();
		ShadowAlertDialog.reset();
		AtendimentosTasks.buscarDadosAtendimento(tela, pedido, null);
		escolher(tela.getString(R.string.compartilhar_opcoes));
		esperar(() -> ShadowAlertDialog.getLatestAlertDialog().getListView() != null);
		AlertDialog opcoes = ShadowAlertDialog.getLatestAlertDialog();
		for (int i = 0; i < opcoes.getListView().getCount(); i++)
			if (opcoes.getListView().getItemAtPosition(i).equals(tela.getString(R.string.compartilhar_nota_fiscal))) opcoes.getListView().performItemClick(null, i, i);
		opcoes.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		esperar(() -> shadowOf(tela).peekNextStartedActivity() != null);
		Intent escolha = shadowOf(tela).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, escolha.getAction());
		Intent envio = escolha.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND_MULTIPLE, envio.getAction());
		assertEquals("application/pdf", envio.getType());
		java.util.ArrayList<android.net.Uri> arquivos = envio.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
		assertEquals(1, arquivos.size());
		java.io.File pdf = new java.io.File(com.soldanex.orders.componentes.Utils.getDeviceDir(tela, "downloads"), arquivos.get(0).getLastPathSegment());
		assertEquals("%PDF", new String(java.nio.file.Files.readAllBytes(pdf.toPath()), 0, 4));
	}

	@Test
	public void notasDoAcertoDeConsignacaoPeloMenu() throws Exception {
		pedidoFinalizado("1", "16", "PR", "41", "Faturamento|NFe", "ForcaVendas|NFeOnline");
		// the consignment (5 units sent) already on the server; the settlement made on the device: 2 of them sold
		backend.receberAtendimento(licenca, gson.fromJson("{'CODIGO':'900','TIPO_OPERACAO':'C','SITUACAO':'2','TOTAL':'50.00',"
				+ "'ITENS':[{'CODIGO':'901','PRODUTO':'100','GRADE':'0','QUANTIDADE':'5','VALOR_UNITARIO':'10.00','VALOR_TOTAL':'50.00','EXCLUIDO':'N'}]}", com.google.gson.JsonObject.class));
		String offline = UUID.randomUUID().toString();
		BNAtendimento acerto = gson.fromJson("{'CODIGO':'" + offline + "','CODIGO_OFFLINE':'" + offline + "','TIPO_ATENDIMENTO_TIPO':'5','SITUACAO':'2','TIPO_DOCUMENTO_FISCAL':'1',"
				+ "'TIPO_OPERACAO':'T','ATENDIMENTO_ACERTO_CONSIGNACAO':'900','CLIENTE':'" + pedido.getCLIENTE() + "','ENDERECO':'C1','TOTAL_PRODUTOS':'20.00','TOTAL':'20.00',"
				+ "'ITENS':[{'CODIGO':'" + UUID.randomUUID() + "','PRODUTO':'100','GRADE':'0','QUANTIDADE':'2','VALOR_UNITARIO':'10.00','VALOR_TOTAL':'20.00','OPERACAO_FISCAL':'1','EXCLUIDO':'N'}]}", BNAtendimento.class);
		acerto.setDADOS_CLIENTE(pedido.getDADOS_CLIENTE());
		acerto.getITENS().get(0).setDADOS_PRODUTO(pedido.getITENS().get(0).getDADOS_PRODUTO());
		DatabaseHelper db = DatabaseHelper.getInstance(tela);
		db.salvarAtendimento(acerto);
		shadowOf((ConnectivityManager) tela.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
				ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));

		String[] envio = {null};
		db.syncToServer(new GenericCallback<String>() { // the menu offers the settlement notes for an order on the server
			@Override
			public void run(String resultado) {
				envio[0] = resultado;
			}
		});
		esperar(() -> envio[0] != null);
		acerto.getCodigoSincronizado(tela);

		ShadowAlertDialog.reset();
		AtendimentosTasks.buscarDadosAtendimento(tela, acerto, null);
		escolher(tela.getString(R.string.emitir_notas_acerto_consignacao));
		ShadowLooper.idleMainLooper();
		emitirNoFormulario("");
		esperar(() -> {
			ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS); // the app waits 1.5 s after its sync
			return tela.getString(R.string.notas_emitidas_sucesso).equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()) || !mensagemDialogo().isEmpty();
		});
		assertEquals("", mensagemDialogo());

		String codigo = db.getCodigoAtendimento(offline);
		java.util.List<BNNotaFiscal> notas = new NotaFiscalDatabase(tela).getAtendimentoNotasFiscais(codigo, "1", "'E'");
		assertEquals(2, notas.size());
		assertTrue(notas.stream().anyMatch(n -> n.getCFOP().equals("5114") && n.getTOTAL().igualA("20")));
		assertTrue(notas.stream().anyMatch(n -> n.getCFOP().equals("1918") && n.getTOTAL().igualA("30")));
	}
}
