package com.soldanex.orders.printer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.ListView;

import com.soldanex.orders.BackendTeste;
import com.soldanex.orders.R;
import com.soldanex.orders.atendimentos.AtendimentosTasks;
import com.soldanex.orders.atendimentos.BNAtendimento;
import com.soldanex.orders.componentes.Utils;
import com.soldanex.orders.notaFiscal.BNNotaFiscal;
import com.soldanex.orders.notaFiscal.NotaFiscalDatabase;
import com.soldanex.orders.printer.beanConverters.NotasPromissoriasConverter;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicBoolean;

/** Printing from ImpressaoHandler on a 48-column ESC/POS Bluetooth printer: the bytes the app sent, read back from the socket; the seller's
 *  order is made on the device with the client, product and payment method the panel placed on the backend and the app's sync brought down. */
public class ImpressaoBluetoothTest extends BackendTeste {

	private final AtomicBoolean fim = new AtomicBoolean();

	/** The order of a seller of Distribuidora Sol logged in (the login brings the unit and the seller down). */
	private BNAtendimento atendimento(String tipoAtendimento, String tipoOperacao) throws Exception {
		vendedorLogado("Distribuidora Sol Ltda");
		return pedidoDeCafe(tipoAtendimento, tipoOperacao);
	}

	private String imprimir(Runnable trabalho) throws Exception {
		ImpressoraBluetooth impressora = ImpressoraBluetooth.parear("BT-58", "00:11:22:33:44:55");
		Utils.setValorDasPreferencias(activity, "impressora", "BT-58");
		trabalho.run();
		return impressora.texto();
	}

	@Test
	public void pedidoNaImpressoraEscolhidaNaLista() throws Exception {
		BNAtendimento pedido = atendimento("1", "V");
		ImpressoraBluetooth impressora = ImpressoraBluetooth.parear("BT-58", "00:11:22:33:44:55");
		new ImpressaoHandler().imprimirAtendimento(activity, pedido, () -> fim.set(true));
		ImpressoraBluetooth.aguardar(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog lista = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf((ListView) shadowOf(lista).getView()).performItemClick(0);
		String texto = impressora.texto();
		ImpressoraBluetooth.aguardar(fim::get);

		assertTrue(fim.get());
		assertEquals("BT-58", Utils.getValorDasPreferencias(activity, "impressora", ""));
		// density, reset, line spacing, then the receipt wrapped at 48 columns
		assertTrue(texto, texto.startsWith("\u0012#\u000F\u001B@\u001B2\u001B3\u0001Nos da Mercado Sao Joao, CPF 123.456.789-09,\nrecebemos de"));
		assertTrue(texto, texto.contains("o atendimento de numero 501\nno valor de R$150,00."));
		assertTrue(texto, texto.contains("\u001BE\u0001\u001Ba\u0001Pedido\u001B!\u0000"));  // bold, centred title
		assertTrue(texto, texto.contains("Cafe Torrado 500g\n  3 UN x 50,00                            150,00"));
		assertTrue(texto, texto.contains("  Parcela 1           10/04/2025          150,00"));
	}

	@Test
	public void devolucao() throws Exception {
		BNAtendimento devolucao = atendimento("1", "D");
		String texto = imprimir(() -> new ImpressaoHandler().imprimirAtendimento(activity, devolucao, () -> fim.set(true)));
		assertTrue(texto, texto.contains("DEVOLUCAO"));
		assertTrue(texto, texto.contains("501\nque concede um credito no valor de R$150,00."));
	}

	@Test
	public void recebimentoDeValores() throws Exception {
		BNAtendimento recebimento = atendimento("7", "V");
		String texto = imprimir(() -> new ImpressaoHandler().imprimirAtendimento(activity, recebimento, () -> fim.set(true)));
		assertTrue(texto, texto.contains("DEMONSTRATIVO FINANCEIRO"));
	}

	@Test
	public void notasPromissoriasComValorPorExtenso() throws Exception {
		BNAtendimento atendimento = atendimento("1", "V");
		assertEquals("cento e cinquenta reais", new NotasPromissoriasConverter(activity, atendimento).converter().notasPromissorias.get(0).valorExtenso);
		String texto = imprimir(() -> new ImpressaoHandler().imprimirNotaPromissoria(activity, atendimento, () -> fim.set(true)));
		assertTrue(texto, texto.contains("\u001Dv0\u0000H\u0000"));  // raster image of the note, 576 dots wide
	}

	/** An order whose first payment was cancelled on the panel and replaced by one in two instalments: notes for the active payment only. */
	@Test
	public void notasPromissoriasSoDoPagamentoAtivo() throws Exception {
		atendimento("1", "V");
		backend.colocar(licenca, "atendimentos", "CODIGO", "601", "DATA", "2025-03-12 10:00:00", "VENDEDOR", com.soldanex.orders.configuracoes.Configuracoes.instance.getVendedor().getCODIGO(),
				"CLIENTE", "100", "SITUACAO", "2", "TIPO_ATENDIMENTO_TIPO", "1", "TIPO_OPERACAO", "V", "TOTAL", "150.00", "EXCLUIDO", "N");
		backend.colocar(licenca, "atendimentos_pagamentos", "CODIGO", "602", "ATENDIMENTO", "601", "MEIO_PAGAMENTO", "M1", "VALOR", "150.00", "EXCLUIDO", "S");
		backend.colocar(licenca, "financeiro_receitas", "CODIGO", "603", "ATENDIMENTO", "601", "PAGAMENTO", "602", "PARCELA", "1", "VALOR", "150.00", "DATA_VENCIMENTO", "2025-04-12", "EXCLUIDO", "S");
		backend.colocar(licenca, "atendimentos_pagamentos", "CODIGO", "604", "ATENDIMENTO", "601", "MEIO_PAGAMENTO", "M1", "VALOR", "150.00", "EXCLUIDO", "N");
		for (int i = 1; i <= 2; i++)
			backend.colocar(licenca, "financeiro_receitas", "CODIGO", "60" + (4 + i), "ATENDIMENTO", "601", "PAGAMENTO", "604", "PARCELA", "" + i, "VALOR", "75.00", "DATA_VENCIMENTO", "2025-0" + (3 + i) + "-12", "EXCLUIDO", "N");
		baixar();
		java.util.List<com.soldanex.orders.printer.lib.nota_promissoria.NotaPromissoria> notas = new NotasPromissoriasConverter(activity,
				com.soldanex.orders.componentes.database.DatabaseHelper.getInstance(activity).getDadosAtendimento("601")).converter().notasPromissorias;
		assertEquals(2, notas.size());
		assertEquals("2/2", notas.get(1).numero);
	}

	@Test
	public void resumoDeVendas() throws Exception {
		atendimento("1", "V");
		com.soldanex.orders.atendimentos.ResumoVendasActivity resumo = resumoDeMarco();
		String texto = imprimir(() -> shadowOf(resumo).clickMenuItem(R.id.action_imprimir));
		assertTrue(texto, texto.contains("Nota promissoria"));
	}

	/** The order's note as the backend authorised it (DANFE model, key, protocol, XML), brought down by the app's sync and loaded as the order's print menu loads it. */
	private String imprimirNota(String modelo, String xml) throws Exception {
		BNAtendimento pedido = atendimento("1", "V");
		backend.colocar(licenca, "notas_fiscais_emitidas", "CODIGO", "901", "NUMERO", "123", "SERIE", "1", "DATA_EMISSAO", "2025-03-10 09:30:00", "SITUACAO", "E");
		backend.colocar(licenca, "atendimentos_notas_fiscais_emitidas", "ATENDIMENTO", "501", "NOTA_FISCAL", "901", "NOTA_FISCAL_SERIE", "1", "NOTA_FISCAL_NUMERO", "123");
		backend.colocar(licenca, "notas_fiscais_emitidas_nfe", "NOTA_FISCAL", "901", "MODELO_DANFE", modelo, "CHAVE_ACESSO", "42250312345678000195650010000001231000001234",
				"PROTOCOLO", "142250000012345", "PROTOCOLO_DATA", "2025-03-10 09:31:00", "XML", "<nfeProc><NFe><infNFe><det nItem=\"1\"><prod><cProd>P1</cProd>"
				+ "<xProd>Café Torrado 500g</xProd><qCom>3</qCom><uCom>UN</uCom><vUnCom>50.00</vUnCom><vProd>150.00</vProd></prod><imposto></imposto></det>"
				+ "<total><vNF>150.00</vNF><vCFe>150.00</vCFe></total>" + xml + "</infNFe></NFe><protNFe/></nfeProc>");
		baixar();
		NotaFiscalDatabase notas = new NotaFiscalDatabase(activity);
		BNNotaFiscal nota = notas.getAtendimentoNotasFiscais("501", "", "'E'").get(0);
		notas.getNotaFiscalNFe(nota);
		return imprimir(() -> new ImpressaoHandler().imprimirNotaFiscal(activity, pedido, nota, () -> fim.set(true)));
	}

	@Test
	public void danfe() throws Exception {
		String texto = imprimirNota("1", "");
		assertTrue(texto, texto.contains("DANFE"));
		assertTrue(texto, texto.contains("Cafe Torrado 500g"));
	}

	@Test
	public void danfceComQrCode() throws Exception {
		String texto = imprimirNota("4", "<infNFeSupl><qrCode><![CDATA[https://sat.sef.sc.gov.br/nfce/consulta?p=42250312345678000195650010000001231000001234|2|1|1|AB12]]></qrCode></infNFeSupl>");
		int consulta = texto.indexOf("https://sat.sef.sc.gov.br/nfce/consulta\n");
		assertTrue(texto, consulta > 0);
		assertTrue(texto, texto.contains("NFC-e numero 123  Serie 1"));
		// QR code of 256 dots sent as 8 raster bands of 576 x 32 after the authorization data
		assertEquals(8, texto.split("\u001Dv0\u0000H\u0000 \u0000", -1).length - 1);
	}

	@Test
	public void satCfe() throws Exception {
		String texto = imprimirNota("6", "<dEmi>20250310</dEmi><hEmi>093000</hEmi><assinaturaQRCODE>AB12</assinaturaQRCODE>");
		assertTrue(texto, texto.contains("Extrato No. 123"));
		assertTrue(texto, texto.contains("CUPOM FISCAL ELETRONICO - SAT"));
	}

	@Test
	public void boletoGeradoEImpresso() throws Exception {
		vendedorLogado("Distribuidora Sol", "ForcaVendas|Boleto");
		BNAtendimento pedido = pedidoNoBoleto();
		String texto = imprimir(() -> AtendimentosTasks.imprimirBoletos(activity, pedido, () -> fim.set(true)));
		assertTrue(texto, texto.contains("1 boleto(s) com o total de\nR$150,00."));
		assertTrue(texto, texto.contains("Nosso numero por boleto: 12345670000120034"));
		assertTrue(texto, texto.contains("\u001Dv0\u0000H\u00000\u0000"));  // boleto image in 48-dot bands
	}

	@Test
	public void semImpressoraPareadaAvisaENadaEnvia() throws Exception {
		BNAtendimento pedido = atendimento("1", "V");
		new ImpressaoHandler().imprimirAtendimento(activity, pedido, () -> fim.set(true));
		ImpressoraBluetooth.aguardar(fim::get);
		assertTrue(fim.get());
		assertEquals(activity.getString(R.string.no_printer_found), ShadowToast.getTextOfLatestToast());
	}
}
