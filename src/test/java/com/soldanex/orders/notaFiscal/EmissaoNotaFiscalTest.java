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
import br.com.soldanex.tributacao.CFOP;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.soldanex.orders.AppTeste;
import com.soldanex.orders.MainActivity;
import com.soldanex.orders.PrimeiroAcessoActivity;
import com.soldanex.orders.R;
import com.soldanex.orders.SATActivity;
import com.soldanex.orders.atendimentos.AtendimentoCadastroActivity;
import com.soldanex.orders.atendimentos.AtendimentosTasks;
import com.soldanex.orders.atendimentos.BNAtendimento;
import com.soldanex.orders.atendimentos.EmissaoNotaFiscalActivity;
import com.soldanex.orders.componentes.database.DatabaseHelper;
import com.soldanex.orders.componentes.database.SoldanexDatabaseHelper;
import com.soldanex.orders.componentes.Utils;
import com.soldanex.orders.configuracoes.Configuracoes;
import com.soldanex.orders.interfaces.GenericCallback;
import com.soldanex.orders.printer.ImpressaoHandler;
import com.soldanex.orders.printer.ImpressoraBluetooth;
import com.soldanex.orders.standin.BackendStandIn;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.lang3.StringUtils;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.util.UUID;
import java.util.concurrent.TimeUnit;

/** Fiscal documents emitted from an order's menu: the emission form, the tax engine, the XML and the SAT. */
public class EmissaoNotaFiscalTest extends AppTeste {

	private final Gson gson = new Gson();
	private Activity tela;
	private BNAtendimento pedido;
	private String documentoCliente = "123.456.789-09";

	/** Places a row on the licence as the company's web panel would. */
	private void noServidor(String tabela, String... colunaValor) {
		backend.colocar(licenca, tabela, colunaValor);
	}

	/**
	 * Paid account with the fiscal functions; its unit and a client in the state given (app code, UF, IBGE, capital), a product
	 * with its tax rows (CST 10 + IPI or CST 00), the CFOPs, the seller's offline series and a finished order placed on the
	 * backend; the login's sync brings them down and the order is taken as the app loads it.
	 */
	private void pedidoFinalizado(String tipoDocumento, String estado, String uf, String ibge, String capital, boolean comStIpi, String... funcoes) throws Exception {
		String email = contaPaga("Distribuidora Fiscal");
		BackendStandIn.Licenca l = backend.licencas.get(licenca);
		for (String f : funcoes) l.funcoes.add(f);
		BackendStandIn.Membro vendedor = l.membros.values().iterator().next();
		vendedor.permissoes.put("89", 255); // may emit fiscal notes (with 67)
		vendedor.permissoes.put("67", 255);
		vendedor.permissoes.put("69", 255); // may cancel them
		vendedor.permissoes.put("60", 255); // may print
		l.dadosUnidade.addProperty("TRIBUTACAO_MODALIDADE", "4");
		l.dadosUnidade.addProperty("TRIBUTACAO_NORMAL_PIS_ALIQUOTA", "1.65");
		l.dadosUnidade.addProperty("TRIBUTACAO_NORMAL_COFINS_ALIQUOTA", "7.60");
		JsonObject endereco = l.dadosUnidade.getAsJsonObject("PESSOA").getAsJsonArray("ENDERECOS").get(0).getAsJsonObject();
		endereco.add("ESTADO", gson.fromJson(String.format("{CODIGO:'%s',PAIS:'1',NOME:'%s',SIGLA:'%s',CODIGO_IBGE:'%s'}", estado, uf, uf, ibge), JsonObject.class));
		endereco.add("CIDADE", gson.fromJson(String.format("{CODIGO:'%s',ESTADO:'%s',NOME:'Capital',CODIGO_IBGE:'%s'}", capital, estado, capital), JsonObject.class));
		JsonObject nf = l.dadosUnidade.getAsJsonObject("PESSOAS_UNIDADE_NF");
		nf.addProperty("NFCE_CSC_CODIGO", "000002");
		nf.addProperty("NFCE_CSC_NUMERO", "Z9Y8X7W6V5U4T3S2R1Q0P9O8N7M6L5K4J3I2");
		nf.addProperty("CERTIFICADO_A1", java.util.Base64.getEncoder().encodeToString(br.com.rentetix.Fixtures.certificadoA1("senha123")));
		nf.addProperty("CERTIFICADO_A1_SENHA", "senha123");
		nf.addProperty("SAT_CODIGO_ATIVACAO", "87654321");
		nf.addProperty("SAT_SIGN_AC", "SGR-SAT SISTEMA DE GESTAO E RETAGUARDA DO SAT");

		for (CFOP c : DadosFiscaisTeste.cfopsPadrao())
			noServidor("cfops", "CODIGO", c.getCODIGO(), "DESCRICAO", c.getDESCRICAO(), "OPERACAO_FISCAL", c.getOPERACAO_FISCAL(), "ICMS_ST", c.getICMS_ST(),
					"ICMS_ST_RETIDO_ANTERIORMENTE", c.getICMS_ST_RETIDO_ANTERIORMENTE());
		noServidor("unidades_medida", "CODIGO", "3", "SIGLA", "CX", "DESCRICAO", "Caixa", "EXCLUIDO", "N");
		noServidor("ncm", "CODIGO", "21069090", "TOTAL_TRIBUTOS_FEDERAIS_NACIONAL", "15.10", "TOTAL_TRIBUTOS_ESTADUAIS", "17");
		noServidor("produtos", "CODIGO", "230", "NOME", "Suplemento em caixa", "ORIGEM", "0", "NCM", "21069090", "UNIDADE_MEDIDA_VENDA", "3", "FABRICACAO_PROPRIA", "N", "EXCLUIDO", "N");
		noServidor("produtos_tributarios", "PRODUTO", "230", "ICMS_SIMPLES_NACIONAL", "102", "IPI_CST_SAIDA", comStIpi ? "50" : "", "IPI_ALIQUOTA", comStIpi ? "6.5" : "0");
		noServidor("produtos_tributarios_icms", "CODIGO", "231", "PRODUTO", "230", "ESTADO", uf, "CST", comStIpi ? "10" : "00", "ALIQUOTA_ORIGEM", "17", "ALIQUOTA_DESTINO", "17",
				"MVA", comStIpi ? "35" : "0", "MVA_AJUSTAR", "N", "EXCLUIDO", "N");
		noServidor("pessoas", "CODIGO", "4100", "NOME", "Joana Pereira", "TIPO_PESSOA", "F", "DOCUMENTO", documentoCliente, "EXCLUIDO", "N");
		noServidor("pessoas_enderecos", "CODIGO", "4101", "PESSOA", "4100", "PRINCIPAL", "S", "PAIS", "1", "ESTADO", estado, "CIDADE", capital, "CEP", "90010-000",
				"ENDERECO", "Avenida Borges de Medeiros", "NUMERO", "77", "BAIRRO", "Centro", "EXCLUIDO", "N");
		noServidor("pessoas_fiscal", "PESSOA", "4100", "ICMS_NAO_CONTRIBUINTE", "S");
		noServidor("pessoas_vendedor", "PESSOA", vendedor.vendedor, "STATUS", "0", "NFE_OFFLINE_SERIE", tipoDocumento.equals("3") ? "4" : "",
				"NFE_OFFLINE_NUMERO", "90", "NFCE_OFFLINE_SERIE", "5", "NFCE_OFFLINE_NUMERO", "12");
		String total = comStIpi ? "39.94" : "37.50"; // products + IPI
		noServidor("atendimentos", "CODIGO", "7300", "TIPO_ATENDIMENTO_TIPO", "5", "SITUACAO", "2", "TIPO_DOCUMENTO_FISCAL", tipoDocumento, "CLIENTE", "4100",
				"ENDERECO", "4101", "DATA", "2026-12-10 09:15:00", "TOTAL_PRODUTOS", "37.50", "TOTAL_IPI", comStIpi ? "2.44" : "0", "TOTAL", total, "CONSUMIDOR_FINAL", "S", "VENDEDOR", vendedor.vendedor, "EXCLUIDO", "N");
		noServidor("atendimentos_itens", "CODIGO", "7301", "ATENDIMENTO", "7300", "ITEM", "1", "PRODUTO", "230", "GRADE", "0", "QUANTIDADE", "3", "VALOR_UNITARIO", "12.50",
				"VALOR_TOTAL", "37.50", "OPERACAO_FISCAL", "1", "EXCLUIDO", "N");
		noServidor("atendimentos_pagamentos", "CODIGO", "7302", "ATENDIMENTO", "7300", "MEIO_PAGAMENTO", "1", "MEIO_PAGAMENTO_TIPO", "01", "CONDICAO_PAGAMENTO", "1",
				"VALOR", total, "EXCLUIDO", "N");

		PrimeiroAcessoActivity form = iniciarAteFormulario();
		entrar(form, email, "segredo1");
		tela = abrir(AtendimentoCadastroActivity.class, proxima(form, AtendimentoCadastroActivity.class));
		pedido = DatabaseHelper.getInstance(tela).getDadosAtendimento("7300");
	}

	/** Order menu → "emitir nota fiscal" → homologação warning → emission form (CPF), as the user goes. */
	private void emitirPeloMenu(String cpf) throws Exception {
		ShadowAlertDialog.reset();
		AtendimentosTasks.buscarDadosAtendimento(tela, pedido, null);
		escolher(tela.getString(R.string.emitir_nota_fiscal));
		ShadowLooper.idleMainLooper();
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

	/** Offline, the order menu's "Emitir em contingência offline": the app builds the note itself. */
	private void emitirEmContingencia() throws Exception {
		semInternet();
		emitirPeloMenu("");
		escolher("Emitir em contingência offline");
		esperar(() -> emitida() || !mensagemDialogo().isEmpty());
	}

	/** Online, with no offline series of the seller's own: the backend numbers the note. */
	private void emitirOnline() throws Exception {
		shadowOf((ConnectivityManager) tela.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
				ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		emitirPeloMenu("");
		esperar(() -> {
			ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS); // the app waits 1.5 s after its sync
			return emitida() || !mensagemDialogo().isEmpty();
		});
	}

	private boolean emitida() {
		return new NotaFiscalDatabase(tela).getAtendimentoNotaFiscal(pedido) != null;
	}

	@Test
	public void recusaDoBackendMostradaSemNotaAutorizada() throws Exception {
		documentoCliente = "123.456.789-00"; // wrong check digits
		pedidoFinalizado("1", "24", "RS", "43", "4314902", true, "Faturamento|NFe", "ForcaVendas|NFeOnline");
		emitirOnline();
		assertEquals("237 - Rejeição: CPF do destinatário inválido", mensagemDialogo());
		android.database.Cursor c = DatabaseHelper.getInstance(tela).getDatabase().rawQuery("SELECT COUNT(*) FROM notas_fiscais_emitidas", null);
		assertTrue(c.moveToFirst());
		assertEquals(0, c.getInt(0));
		c.close();
	}

	@Test
	public void nfeOnlineEmitidaPeloBackend() throws Exception {
		pedidoFinalizado("1", "24", "RS", "43", "4317103", true, "Faturamento|NFe", "ForcaVendas|NFeOnline");
		emitirOnline();
		assertEquals("", mensagemDialogo());

		BNNotaFiscal nota = new NotaFiscalDatabase(tela).getAtendimentoNotaFiscal(pedido.getCODIGO(), "1", "'E'");
		new NotaFiscalDatabase(tela).getNotaFiscalNFe(nota);
		assertEquals("1", nota.getSERIE());
		String chave = nota.getNFE().getCHAVE_ACESSO(), xml = nota.getNFE().getXML();
		String cnpj = backend.licencas.get(licenca).dadosUnidade.getAsJsonObject("PESSOA").get("DOCUMENTO").getAsString().replaceAll("\\D", "");
		assertTrue(chave.startsWith("43") && chave.substring(6, 20).equals(cnpj) && NotaFiscalUtils.isChaveAcessoValida(chave)); // the unit's state and CNPJ
		assertTrue(xml.contains("Id=\"NFe" + chave + "\"") && xml.contains("<emit><CNPJ>" + cnpj + "</CNPJ>") && xml.contains("<dest><CPF>12345678909</CPF>"));
		// the order's item with its ICMS and IPI, and the totals they make
		assertTrue(xml.contains("<det nItem=\"1\"><prod><cProd>230</cProd>") && xml.contains("<qCom>3.00</qCom><vUnCom>12.50</vUnCom><vProd>37.50</vProd>"));
		assertTrue(xml.contains("<CST>10</CST><modBC>3</modBC><vBC>39.94</vBC><pICMS>17.00</pICMS><vICMS>6.79</vICMS>"));
		assertTrue(xml.contains("<IPITrib><CST>50</CST><vBC>37.50</vBC><pIPI>6.50</pIPI><vIPI>2.44</vIPI></IPITrib>") && xml.contains("<vIPI>2.44</vIPI><vPIS>"));
		assertTrue(xml.contains("<vNF>39.94</vNF>"));
		assertTrue(xml, xml.contains("<cMun>4317103</cMun><xMun>Sant&#39;Ana do Livramento</xMun>")); // the client's city keeps its apostrophe (escaped in the XML)
		assertEquals(nota.getCODIGO(), new NotaFiscalDatabase(tela).getCodigoNotaFiscalDoAtendimento(pedido.getCODIGO()));
	}

	@Test
	public void nfceGeradaNoAppComSerieOfflineAutorizadaOnline() throws Exception {
		pedidoFinalizado("2", "24", "RS", "43", "4314902", false, "ForcaVendas|NFCe"); // the seller's NFC-e series 5: the app builds the note
		emitirOnline();
		NotaFiscalDatabase notaDb = new NotaFiscalDatabase(tela);
		esperar(() -> {
			ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
			return notaDb.getAtendimentoNotaFiscal(pedido, "'E'") != null || !mensagemDialogo().isEmpty();
		});
		assertEquals("", mensagemDialogo());
		BNNotaFiscal nota = notaDb.getAtendimentoNotaFiscal(pedido, "'E'");
		notaDb.getNotaFiscalNFe(nota);
		assertEquals("5", nota.getSERIE());
		assertEquals("13", nota.getNUMERO());
		assertTrue(nota.getNFE().getXML().contains("<protNFe><infProt><chNFe>" + nota.getNFE().getCHAVE_ACESSO() + "</chNFe>"));
		danfceImpressaComQrCodeDoXml();
	}

	/** The order's NFC-e printed to the end: the consultation URL, then the QR code (8 raster bands of 576 x 32) whose text is the XML's qrCode. */
	private void danfceImpressaComQrCodeDoXml() throws Exception {
		BNNotaFiscal nota = new NotaFiscalDatabase(tela).getAtendimentoNotaFiscal(pedido, "'E'");
		String texto = imprimir(nota), qrCode = nota.getNFE().getXML().replaceAll("(?s).*<qrCode><!\\[CDATA\\[(.*)]]></qrCode>.*", "$1");
		assertTrue(texto, qrCode.startsWith("https://") && texto.contains(qrCode.substring(0, qrCode.indexOf('?')) + "\n") && texto.contains("- - - - - - - - - - - - - - - - - - - - - - - -"));
		String[] faixas = texto.split("\u001Dv0\u0000H\u0000 \u0000", -1);
		assertEquals(9, faixas.length);
		int[] pontos = new int[576 * 320]; // with a white margin of 32 dots above and below
		java.util.Arrays.fill(pontos, 0xFFFFFFFF);
		for (int y = 0; y < 256; y++)
			for (int x = 0; x < 576; x++) if ((faixas[1 + y / 32].charAt(y % 32 * 72 + x / 8) >> (7 - x % 8) & 1) == 1) pontos[(y + 32) * 576 + x] = 0xFF000000;
		assertEquals(qrCode, new com.google.zxing.qrcode.QRCodeReader().decode(new com.google.zxing.BinaryBitmap(new com.google.zxing.common.HybridBinarizer(
				new com.google.zxing.RGBLuminanceSource(576, 320, pontos))), java.util.Map.of(com.google.zxing.DecodeHintType.TRY_HARDER, Boolean.TRUE)).getText());
	}

	/** The order's note authorised on the device, its DANFE printed with the protocol of its protNFe. */
	private void autorizadaComProtocolo() throws Exception {
		BNNotaFiscal nota = new NotaFiscalDatabase(tela).getAtendimentoNotaFiscal(pedido, "'E'");
		String texto = imprimir(nota), protocolo = nota.getNFE().getXML().replaceAll("(?s).*<nProt>(\\d+)</nProt>.*", "$1");
		assertTrue(texto, protocolo.matches("\\d{15}") && texto.contains(protocolo));
	}

	/** Hub menu → "Sincronizar", until the sync date moves. */
	private void sincronizarPeloMenu() throws Exception {
		String sincronizado = SoldanexDatabaseHelper.getInstance(tela).getDataSincronizacao(false);
		Thread.sleep(1000); // the sync date counts seconds
		shadowOf(tela).clickMenuItem(R.id.action_sincronizar);
		esperar(() -> !sincronizado.equals(SoldanexDatabaseHelper.getInstance(tela).getDataSincronizacao(false)));
	}

	/** The backend's own NF-e comes back with the sync that replaces the device's tables: authorised, with its item, printed with its protocol. */
	@Test
	public void nfeOnlineDoBackendContinuaAutorizadaAposSincronizar() throws Exception {
		nfeOnlineEmitidaPeloBackend();
		sincronizarPeloMenu();
		autorizadaComProtocolo();
		assertTrue(imprimir(new NotaFiscalDatabase(tela).getAtendimentoNotaFiscal(pedido, "'E'")).contains("Suplemento em caixa"));
	}

	/** The note the app built and the backend authorised stays authorised after the hub's "Sincronizar" and after a restart's login. */
	@Test
	public void nfceGeradaNoAppAutorizadaContinuaAutorizadaAposSincronizar() throws Exception {
		nfceGeradaNoAppComSerieOfflineAutorizadaOnline();
		sincronizarPeloMenu();
		autorizadaComProtocolo();
		danfceImpressaComQrCodeDoXml();

		reiniciarNoHub();
		autorizadaComProtocolo();
		notaDoPedidoNoMenu(tela.getString(R.string.imprimir_danfe));
	}

	/** A restart: the login with the stored token opens the hub. */
	private void reiniciarNoHub() throws Exception {
		encerrarProcesso();
		tela = abrir(AtendimentoCadastroActivity.class, proxima(abrir(MainActivity.class, new Intent(Intent.ACTION_MAIN)), AtendimentoCadastroActivity.class));
	}

	/** The order menu offers no second emission, and its "Imprimir…" offers the print of the order's note. */
	private void notaDoPedidoNoMenu(String impressao) throws Exception {
		ImpressoraBluetooth.parear("BT-58", "00:11:22:33:44:55"); // with the Bluetooth permissions the print menu asks for
		ShadowAlertDialog.reset();
		AtendimentosTasks.buscarDadosAtendimento(tela, pedido, null);
		esperar(() -> ShadowAlertDialog.getLatestAlertDialog() != null && shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView() instanceof ListView);
		ListView opcoes = (ListView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
		for (int i = 0; i < opcoes.getCount(); i++) assertTrue(!opcoes.getItemAtPosition(i).equals(tela.getString(R.string.emitir_nota_fiscal)));
		escolher(tela.getString(R.string.imprimir_opcoes));
		esperar(() -> shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems() != null);
		assertTrue(java.util.Arrays.asList(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems()).contains(impressao));
	}

	@Test
	public void nfceOfflineEmContingenciaEnviadaNaSincronizacao() throws Exception {
		pedidoFinalizado("2", "24", "RS", "43", "4314902", false, "ForcaVendas|NFCe");
		emitirEmContingencia();
		assertEquals("", mensagemDialogo());

		NotaFiscalDatabase notaDb = new NotaFiscalDatabase(tela);
		BNNotaFiscal nota = notaDb.getAtendimentoNotaFiscal(pedido);
		notaDb.getNotaFiscalNFe(nota);
		String chave = nota.getNFE().getCHAVE_ACESSO();
		assertEquals("5", nota.getSERIE());
		assertEquals("13", nota.getNUMERO());
		assertEquals(13, notaDb.getNFCeOfflineNumero());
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
		assertTrue(backend.tabela(licenca, "notas_fiscais_emitidas").stream().anyMatch(n -> n.get("SERIE").getAsString().equals("5") && n.get("NUMERO").getAsString().equals("13") && n.get("ORIGEM_NOTA").getAsString().equals("2")));
		String codigoServidor = notaDb.getCodigoNotaFiscalDoAtendimento(pedido.getCODIGO());
		assertTrue(backend.tabela(licenca, "notas_fiscais_emitidas_nfe").stream().anyMatch(n -> n.get("NOTA_FISCAL").getAsString().equals(codigoServidor)
				&& n.get("CHAVE_ACESSO").getAsString().equals(chave) && n.get("XML").getAsString().contains("<tpEmis>9</tpEmis>")));

		sincronizarPeloMenu(); // the full download replaces the device's order-note links with the backend's: still the order's note
		assertEquals(1, backend.tabela(licenca, "atendimentos_notas_fiscais_emitidas").stream().filter(a -> a.get("ATENDIMENTO").getAsString().equals(pedido.getCODIGO())).count());
		notaDoPedidoNoMenu(tela.getString(R.string.imprimir_danfe_offline));
		reiniciarNoHub();
		notaDoPedidoNoMenu(tela.getString(R.string.imprimir_danfe_offline));
	}

	/** An SP unit with its SAT on the USB port, offline: order menu → "Emitir SAT CF-e" → the coupon emitted (the screen turned while the answer shows, if asked). */
	private void emitirCupomSAT(boolean girarTela) throws Exception {
		pedidoFinalizado("3", "1", "SP", "35", "3550308", false, "Faturamento|NFe", "ForcaVendas|NFeOffline");
		EasySAT.ativarSAT("87654321", "900004019");
		UsbDevice sat = ReflectionHelpers.callConstructor(UsbDevice.class);
		ReflectionHelpers.setField(sat, "mName", "/dev/bus/usb/001/002");
		ReflectionHelpers.setField(sat, "mVendorId", EasySAT.VENDOR_ID);
		shadowOf((UsbManager) tela.getSystemService(Context.USB_SERVICE)).addOrUpdateUsbDevice(sat, true);
		semInternet();
		emitirPeloMenu("");
		escolher("Emitir SAT CF-e");
		ActivityController<SATActivity> satGeracao = Robolectric.buildActivity(SATActivity.class, proxima(tela, SATActivity.class)).setup();
		esperar(() -> !mensagemDialogo().isEmpty());
		if (girarTela) {
			android.content.res.Configuration paisagem = new android.content.res.Configuration(satGeracao.get().getResources().getConfiguration());
			paisagem.orientation = android.content.res.Configuration.ORIENTATION_LANDSCAPE;
			satGeracao.configurationChange(paisagem);
			esperarTarefas();
			ShadowLooper.idleMainLooper();
		}
		assertEquals("Cupom fiscal gerado com sucesso", mensagemDialogo());
		ok();
		assertTrue(satGeracao.get().isFinishing());
	}

	@Test
	public void cupomFiscalSATComATelaGiradaEmitidoUmaVez() throws Exception {
		emitirCupomSAT(true);
		assertEquals(1, new NotaFiscalDatabase(tela).getAtendimentoNotasFiscais(pedido.getCODIGO(), "3", "'E'").size());
	}

	/** The note printed on a paired 48-column Bluetooth printer as the order's print menu prints it: the bytes the printer got. */
	private String imprimir(BNNotaFiscal nota) throws Exception {
		ImpressoraBluetooth impressora = ImpressoraBluetooth.parear("BT-58", "00:11:22:33:44:55");
		Utils.setValorDasPreferencias(tela, "impressora", "BT-58");
		new NotaFiscalDatabase(tela).getNotaFiscalNFe(nota);
		new ImpressaoHandler().imprimirNotaFiscal(tela, pedido, nota, () -> { });
		return impressora.texto();
	}

	@Test
	public void cupomFiscalSATComNotaDoCupomECancelamento() throws Exception {
		emitirCupomSAT(false);
		NotaFiscalDatabase notaDb = new NotaFiscalDatabase(tela);
		BNNotaFiscal cupom = notaDb.getAtendimentoNotaFiscal(pedido.getCODIGO(), "3", "'E'");
		notaDb.getNotaFiscalNFe(cupom);
		assertEquals("900004019", cupom.getSERIE());
		assertEquals("000001", cupom.getNUMERO());
		assertTrue(cupom.getNFE().getXML().contains("<vCFe>37.50</vCFe>"));
		BNNotaFiscal notaDoCupom = notaDb.getAtendimentoNotaFiscal(pedido.getCODIGO(), "1", "'P'");
		assertEquals("91", notaDoCupom.getNUMERO());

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

	@Test
	public void cupomFiscalSATImpressoComOsValoresDoCFe() throws Exception {
		emitirCupomSAT(false);
		comInternet();
		sincronizarPeloMenu(); // the coupon the sync uploaded is still the order's
		notaDoPedidoNoMenu(tela.getString(R.string.imprimir_cupom_fiscal));
		String texto = imprimir(new NotaFiscalDatabase(tela).getAtendimentoNotaFiscal(pedido.getCODIGO(), "3", "'E'"));
		// the item's value (vProd) and the totals (vCFe) the SAT returned: 3 x 12,50
		assertTrue(texto, texto.matches("(?s).*CX x 12,50 +37,50\n.*"));
		assertTrue(texto, texto.contains("Valor total R$" + StringUtils.leftPad("37,50", 34)) && texto.contains("Valor a pagar R$" + StringUtils.leftPad("37,50", 32)));
	}

	@Test
	public void nfceOfflineAssinadaComQrCodeEDanfeImpressaAteOFim() throws Exception {
		pedidoFinalizado("2", "2", "SC", "42", "4202404", false, "ForcaVendas|NFCe"); // unit and client in Blumenau
		emitirEmContingencia();
		assertEquals("", mensagemDialogo());

		BNNotaFiscal nota = new NotaFiscalDatabase(tela).getAtendimentoNotaFiscal(pedido);
		new NotaFiscalDatabase(tela).getNotaFiscalNFe(nota);
		String xml = nota.getNFE().getXML(), chave = nota.getNFE().getCHAVE_ACESSO();
		assertTrue(xml, xml.contains("<cMun>4202404</cMun><xMun>Blumenau</xMun><UF>SC</UF>"));
		// signed with the unit's A1 certificate; QR code of the offline NFC-e: key|2|tpAmb|day|vNF|hex(DigestValue)|CSC id, SHA-1 with the CSC
		java.security.KeyStore a1 = java.security.KeyStore.getInstance("PKCS12");
		a1.load(new java.io.ByteArrayInputStream(br.com.rentetix.Fixtures.certificadoA1("senha123")), "senha123".toCharArray());
		assertTrue(xml, xml.replaceAll("\\s|&#13;", "").contains("<X509Certificate>" + java.util.Base64.getEncoder().encodeToString(a1.getCertificate("cliente").getEncoded())));
		String digest = xml.replaceAll("(?s).*<DigestValue>(.*)</DigestValue>.*", "$1");
		String dados = chave + "|2|2|" + nota.getDATA_EMISSAO().substring(8, 10) + "|37.50|" + org.apache.commons.codec.binary.Hex.encodeHexString(digest.getBytes("UTF-8")) + "|2";
		String qrCode = "https://hom.sat.sef.sc.gov.br/nfce/consulta?p=" + dados + "|" + DigestUtils.sha1Hex(dados + "Z9Y8X7W6V5U4T3S2R1Q0P9O8N7M6L5K4J3I2");
		assertTrue(xml, xml.contains("</infNFe><infNFeSupl><qrCode><![CDATA[" + qrCode + "]]></qrCode><urlChave>https://hom.sat.sef.sc.gov.br/nfce/consulta</urlChave></infNFeSupl><Signature"));

		// the DANFE prints the consultation URL, then the QR code (8 raster bands of 576 x 32) and the lines after it
		String texto = imprimir(nota);
		assertTrue(texto, texto.contains("https://hom.sat.sef.sc.gov.br/nfce/consulta\n"));
		assertEquals(8, texto.split("\u001Dv0\u0000H\u0000 \u0000", -1).length - 1);
		assertTrue(texto, texto.contains("- - - - - - - - - - - - - - - - - - - - - - - -"));
	}

	@Test
	public void notaRecusadaPeloNucleoFiscalNaoGastaONumero() throws Exception {
		pedidoFinalizado("1", "24", "RS", "43", "4314902", true, "Faturamento|NFe", "ForcaVendas|NFeOnline");
		noServidor("atendimentos_pagamentos", "CODIGO", "7302", "ATENDIMENTO", "7300", "MEIO_PAGAMENTO", "1", "MEIO_PAGAMENTO_TIPO", "01", "CONDICAO_PAGAMENTO", "1",
				"VALOR", "30.00", "EXCLUIDO", "N"); // the panel records less than the order's total
		emitirOnline();
		assertEquals("O total pago não pode ser menor que o valor total da nota fiscal.", mensagemDialogo());

		// paid in full on the panel, "Tentar novamente": the note authorised takes the number the refusal left free
		noServidor("atendimentos_pagamentos", "CODIGO", "7302", "ATENDIMENTO", "7300", "MEIO_PAGAMENTO", "1", "MEIO_PAGAMENTO_TIPO", "01", "CONDICAO_PAGAMENTO", "1",
				"VALOR", "39.94", "EXCLUIDO", "N");
		ok();
		escolher(tela.getString(R.string.tentar_novamente));
		esperar(this::emitida);
		assertEquals("1", new NotaFiscalDatabase(tela).getAtendimentoNotaFiscal(pedido).getNUMERO());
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
		sincronizarPeloMenu(); // still cancelled in the rows the backend serves
		android.database.Cursor c = DatabaseHelper.getInstance(tela).getDatabase().rawQuery("SELECT SITUACAO FROM notas_fiscais_emitidas", null);
		assertTrue(c.moveToFirst());
		assertEquals("C", c.getString(0));
		c.close();
	}

	@Test
	public void cancelamentoNFCeOfflineEmContingencia() throws Exception {
		pedidoFinalizado("2", "24", "RS", "43", "4314902", false, "ForcaVendas|NFCe");
		emitirEmContingencia();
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
		pedidoFinalizado("1", "24", "RS", "43", "4314902", false, "Faturamento|NFe", "ForcaVendas|NFeOnline");
		// the consignment (5 units sent) already on the server; the settlement made on the device: 2 of them sold
		backend.receberAtendimento(licenca, gson.fromJson("{'CODIGO':'900','TIPO_OPERACAO':'C','SITUACAO':'2','TOTAL':'50.00',"
				+ "'ITENS':[{'CODIGO':'901','PRODUTO':'230','GRADE':'0','QUANTIDADE':'5','VALOR_UNITARIO':'10.00','VALOR_TOTAL':'50.00','EXCLUIDO':'N'}]}", com.google.gson.JsonObject.class));
		String offline = UUID.randomUUID().toString();
		BNAtendimento acerto = gson.fromJson("{'CODIGO':'" + offline + "','CODIGO_OFFLINE':'" + offline + "','TIPO_ATENDIMENTO_TIPO':'5','SITUACAO':'2','TIPO_DOCUMENTO_FISCAL':'1',"
				+ "'TIPO_OPERACAO':'T','ATENDIMENTO_ACERTO_CONSIGNACAO':'900','CLIENTE':'" + pedido.getCLIENTE() + "','ENDERECO':'4101','TOTAL_PRODUTOS':'20.00','TOTAL':'20.00',"
				+ "'ITENS':[{'CODIGO':'" + UUID.randomUUID() + "','PRODUTO':'230','GRADE':'0','QUANTIDADE':'2','VALOR_UNITARIO':'10.00','VALOR_TOTAL':'20.00','OPERACAO_FISCAL':'1','EXCLUIDO':'N'}]}", BNAtendimento.class);
		acerto.setDADOS_CLIENTE(pedido.getDADOS_CLIENTE());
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
