package com.soldanex.orders.printer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.ListView;

import com.google.gson.Gson;
import com.soldanex.orders.R;
import com.soldanex.orders.atendimentos.BNAtendimento;
import com.soldanex.orders.componentes.Utils;
import com.soldanex.orders.configuracoes.BNPessoaUnidade;
import com.soldanex.orders.configuracoes.BNVendedor;
import com.soldanex.orders.componentes.boletos.BNBoleto;
import com.soldanex.orders.componentes.boletos.BNBoletoPagamento;
import com.soldanex.orders.componentes.boletos.BoletoBB;
import com.soldanex.orders.componentes.database.DatabaseHelper;
import com.soldanex.orders.configuracoes.Configuracoes;
import com.soldanex.orders.notaFiscal.BNNotaFiscal;
import com.soldanex.orders.printer.beanConverters.NotasPromissoriasConverter;
import com.soldanex.orders.shared.BNResumoVenda;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicBoolean;

/** Printing from ImpressaoHandler on a 48-column ESC/POS Bluetooth printer: the bytes the app sent, read back from the socket. */
@RunWith(RobolectricTestRunner.class)
public class ImpressaoBluetoothTest {

	static final String EMPRESA = "{PESSOA:{CODIGO:'1',NOME:'Distribuidora Sol Ltda',DOCUMENTO:'12.345.678/0001-95',ENDERECOS:[{ENDERECO:'Rua A',NUMERO:'10',"
			+ "BAIRRO:'Centro',CEP:'89000-000',CIDADE:{NOME:'Blumenau'},ESTADO:{SIGLA:'SC'}}]}}";
	static final String CLIENTE = "DADOS_CLIENTE:{CODIGO:'100',NOME:'Mercado São João',DOCUMENTO:'123.456.789-09',ENDERECOS:[{ENDERECO:'Rua B',NUMERO:'5',"
			+ "CIDADE:{NOME:'Gaspar'},ESTADO:{SIGLA:'SC'}}]}";

	private Activity activity;
	private final AtomicBoolean fim = new AtomicBoolean();

	@Before
	public void preparar() {
		Configuracoes.instance.setConfiguracoesUnidade(new Gson().fromJson(EMPRESA, BNPessoaUnidade.class));
		Configuracoes.instance.setVendedor(new Gson().fromJson("{CODIGO:'10',NOME:'Ana Souza'}", BNVendedor.class));
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@After
	public void fecharBanco() {
		DatabaseHelper.resetarInstancia();
	}

	static BNAtendimento atendimento(String campos) {
		return new Gson().fromJson("{CODIGO:'501',DATA:'2025-03-10 09:30:00',CLIENTE:'100',TIPO_ATENDIMENTO_EXIBICAO:'Pedido',TIPO_ATENDIMENTO_TIPO:'1',"
				+ "TIPO_OPERACAO:'V',TOTAL:'150.00'," + CLIENTE + ",ITENS:[{ITEM:'1',PRODUTO:'P1',PRODUTO_EXIBICAO:'Café Torrado 500g',QUANTIDADE:'3',"
				+ "VALOR_UNITARIO:'50.00',VALOR_TOTAL:'150.00',DADOS_PRODUTO:{DADOS_UNIDADE_MEDIDA_VENDA:{SIGLA:'UN',QUANTIDADE_FRACIONADA:'N'}}}],"
				+ "PAGAMENTOS:[{MEIO_PAGAMENTO_EXIBICAO:'Nota promissória',VALOR:'150.00',RECEITAS:[{PARCELA:'1',DATA_VENCIMENTO:'2025-04-10',VALOR:'150.00'}]}]"
				+ campos + "}", BNAtendimento.class);
	}

	private String imprimir(Runnable trabalho) throws Exception {
		ImpressoraBluetooth impressora = ImpressoraBluetooth.parear("BT-58", "00:11:22:33:44:55");
		Utils.setValorDasPreferencias(activity, "impressora", "BT-58");
		trabalho.run();
		return impressora.texto();
	}

	@Test
	public void pedidoNaImpressoraEscolhidaNaLista() throws Exception {
		ImpressoraBluetooth impressora = ImpressoraBluetooth.parear("BT-58", "00:11:22:33:44:55");
		new ImpressaoHandler().imprimirAtendimento(activity, atendimento(""), () -> fim.set(true));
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
		String texto = imprimir(() -> new ImpressaoHandler().imprimirAtendimento(activity, atendimento(",TIPO_OPERACAO:'D'"), () -> fim.set(true)));
		assertTrue(texto, texto.contains("DEVOLUCAO"));
		assertTrue(texto, texto.contains("que concede um credito no valor de R$150,00."));
	}

	@Test
	public void recebimentoDeValores() throws Exception {
		String texto = imprimir(() -> new ImpressaoHandler().imprimirAtendimento(activity, atendimento(",TIPO_ATENDIMENTO_TIPO:'7'"), () -> fim.set(true)));
		assertTrue(texto, texto.contains("DEMONSTRATIVO FINANCEIRO"));
	}

	@Test
	public void notasPromissoriasComValorPorExtenso() throws Exception {
		BNAtendimento atendimento = atendimento("");
		assertEquals("cento e cinquenta reais", new NotasPromissoriasConverter(activity, atendimento).converter().notasPromissorias.get(0).valorExtenso);
		String texto = imprimir(() -> new ImpressaoHandler().imprimirNotaPromissoria(activity, atendimento, () -> fim.set(true)));
		assertTrue(texto, texto.contains("\u001Dv0\u0000H\u0000"));  // raster image of the note, 576 dots wide
	}

	@Test
	public void resumoDeVendas() throws Exception {
		BNResumoVenda resumo = new Gson().fromJson("{periodoInicial:'2025-03-01',periodoFinal:'2025-03-10',vendas:{total:'150.00',pagamentos:"
				+ "[{MEIO_PAGAMENTO_EXIBICAO:'Dinheiro',VALOR:'150.00'}]}}", BNResumoVenda.class);
		String texto = imprimir(() -> {
			new ImpressaoHandler().imprimirResumoVendas(activity, resumo);
		});
		assertTrue(texto, texto.contains("Dinheiro"));
	}

	private String imprimirNota(String modelo, String xml) throws Exception {
		BNNotaFiscal nota = new Gson().fromJson("{NUMERO:'123',SERIE:'1',DATA_EMISSAO:'2025-03-10 09:30:00',NFE:{MODELO_DANFE:'" + modelo + "',"
				+ "CHAVE_ACESSO:'42250312345678000195650010000001231000001234',PROTOCOLO:'142250000012345',PROTOCOLO_DATA:'2025-03-10 09:31:00'}}", BNNotaFiscal.class);
		nota.getNFE().setXML("<nfeProc><NFe><infNFe><det nItem=\"1\"><prod><cProd>P1</cProd><xProd>Café Torrado 500g</xProd><qCom>3</qCom><uCom>UN</uCom>"
				+ "<vUnCom>50.00</vUnCom><vProd>150.00</vProd></prod><imposto></imposto></det><total><vNF>150.00</vNF><vCFe>150.00</vCFe></total>" + xml
				+ "</infNFe></NFe><protNFe/></nfeProc>");
		return imprimir(() -> new ImpressaoHandler().imprimirNotaFiscal(activity, atendimento(""), nota, () -> fim.set(true)));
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
		DatabaseHelper.getInstance(activity).getDatabase().execSQL("INSERT INTO pessoas (CODIGO, NOME, DOCUMENTO, STATUS) VALUES ('1', 'Distribuidora Sol Ltda', '12.345.678/0001-95', '0')");
		BNBoleto boleto = new BNBoleto();
		boleto.setVALOR_BOLETO("150.00");
		new BoletoBB(activity).processarBoleto(boleto, new Gson().fromJson("{VENCIMENTO:'15/03/2025',DATA:'2025-03-10',BOLETO_PREFIXO_NUMERO:'12',NOSSO_NUMERO:'34',"
				+ "CLIENTE:'100',ENDERECO:'1',BENEFICIARIO:'1',CLIENTE_NOME:'Mercado São João',CLIENTE_DOCUMENTO:'123.456.789-09',CEDENTE:'1234567',CARTEIRA:'17',AGENCIA:'1234',CONTA:'56789'}", BNBoletoPagamento.class));
		String texto = imprimir(() -> new ImpressaoHandler().imprimirBoletos(activity, new ArrayList<>(Collections.singletonList(boleto)), atendimento(""), () -> fim.set(true)));
		assertTrue(texto, texto.contains("1 boleto(s) com o total de\nR$150,00."));
		assertTrue(texto, texto.contains("Nosso numero por boleto: 12345670000120034"));
		assertTrue(texto, texto.contains("\u001Dv0\u0000H\u00000\u0000"));  // boleto image in 48-dot bands
	}

	@Test
	public void semImpressoraPareadaAvisaENadaEnvia() throws Exception {
		new ImpressaoHandler().imprimirAtendimento(activity, atendimento(""), () -> fim.set(true));
		ImpressoraBluetooth.aguardar(fim::get);
		assertTrue(fim.get());
		assertEquals(activity.getString(R.string.no_printer_found), ShadowToast.getTextOfLatestToast());
	}
}
