package com.soldanex.orders.printer;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.google.gson.Gson;
import com.soldanex.orders.atendimentos.BNAtendimento;
import com.soldanex.orders.componentes.database.DatabaseHelper;
import com.soldanex.orders.componentes.Utils;
import com.soldanex.orders.configuracoes.BNPessoaUnidade;
import com.soldanex.orders.configuracoes.BNVendedor;
import com.soldanex.orders.configuracoes.Configuracoes;
import com.soldanex.orders.shared.BNResumoVenda;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The 32-column models (MPT-II, Leopardo A8): ImpressaoHandler -> PrintResumoVendasTask -> Printer -> PrinterA8/PrinterNovaA8 -> NfePrinterA7. */
@RunWith(RobolectricTestRunner.class)
public class Impressora32ColunasTest {

	@After
	public void fecharBanco() {
		DatabaseHelper.resetarInstancia();
	}

	private Activity activity;

	@Before
	public void preparar() {
		Configuracoes.instance.setConfiguracoesUnidade(new Gson().fromJson(ImpressaoBluetoothTest.EMPRESA, BNPessoaUnidade.class));
		Configuracoes.instance.setVendedor(new Gson().fromJson("{CODIGO:'10',NOME:'Ana Souza'}", BNVendedor.class));
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	private String imprimirResumo(String modelo) throws Exception {
		ImpressoraBluetooth impressora = ImpressoraBluetooth.parear(modelo, "00:11:22:33:44:66");
		Utils.setValorDasPreferencias(activity, "impressora", modelo);
		BNResumoVenda resumo = new Gson().fromJson("{periodoInicial:'01/03/2025',periodoFinal:'10/03/2025',vendedor:'Ana Souza',vendas:{total:'150.00',"
				+ "pagamentos:[{MEIO_PAGAMENTO_EXIBICAO:'Dinheiro',VALOR:'150.00'}]}}", BNResumoVenda.class);
		new ImpressaoHandler().imprimirResumoVendas(activity, resumo);
		return impressora.texto();
	}

	@Test
	public void resumoDeVendasNosModelosDe32Colunas() throws Exception {
		String mptII = imprimirResumo("MPT-II");
		// MPT-II: reset before every 32-column line (+2 blanks)
		assertTrue(mptII, mptII.contains("\u001B@        RESUMO DE VENDAS          \u001B@"));
		assertTrue(mptII, mptII.contains("\u001B@Dinheiro                  150,00  \u001B@"));
		assertTrue(mptII, mptII.contains("TOTAL VENDIDO             150,00"));

		String leopardo = imprimirResumo("Leopardo A8");
		// Leopardo A8: plain 32-column lines
		assertTrue(leopardo, leopardo.startsWith("\n        RESUMO DE VENDAS        "));
		assertTrue(leopardo, leopardo.contains("Dinheiro                  150,00"));
	}

	/** An order saved on the device, printed on an MPT-II: PrintTask -> DatabaseHelper.preparePrint -> Printer -> PrinterA8 -> NfePrinterA7. */
	@Test
	public void pedidoDoBancoNaImpressoraDe32Colunas() throws Exception {
		BNAtendimento pedido = ImpressaoBluetoothTest.atendimento(",TIPO_ATENDIMENTO:'1',TOTAL_PRODUTOS:'150.00',PAGAMENTOS:[{MEIO_PAGAMENTO:'M1',VALOR:'150.00',RECEITAS:[{PARCELA:'1',DATA_VENCIMENTO:'2025-04-10',VALOR:'150.00'}]}]");
		DatabaseHelper db = DatabaseHelper.getInstance(activity);
		db.getDatabase().execSQL("INSERT INTO atendimentos_tipos (CODIGO, DESCRICAO, TIPO) VALUES ('1', 'Pedido', '1')");
		db.getDatabase().execSQL("INSERT INTO meios_pagamento (CODIGO, NOME, TIPO) VALUES ('M1', 'Nota promissoria', 'N')");
		db.getDatabase().execSQL("INSERT INTO unidades_medida (CODIGO, SIGLA) VALUES ('U1', 'UN')");
		db.getDatabase().execSQL("INSERT INTO produtos (CODIGO, NOME, UNIDADE_MEDIDA_VENDA) VALUES ('P1', 'Café Torrado 500g', 'U1')");
		db.salvarPessoa(pedido.getDADOS_CLIENTE());
		db.salvarAtendimento(pedido);
		ImpressoraBluetooth impressora = ImpressoraBluetooth.parear("MPT-II", "00:11:22:33:44:66");
		Utils.setValorDasPreferencias(activity, "impressora", "MPT-II");
		new ImpressaoHandler().imprimirAtendimento(activity, pedido, null);
		String texto = impressora.texto();
		assertTrue(texto, texto.startsWith("\u001B@\u001B@Nos da Mercado Sao Joao, CPF      \u001B@123.456.789-09, recebemos de"));
		assertTrue(texto, texto.contains("o pedido de   \u001B@numero 501 no valor de $ 150,00"));
		assertTrue(texto, texto.contains("\u001B@Cafe Torrado 500g                 \u001B@           3 UN x 50,00 = 150,00  "));
		assertTrue(texto, texto.contains("\u001B@SUB-TOTAL                 150,00  "));
		assertTrue(texto, texto.contains("\u001B@1         10/04/2025      150,00  "));
	}
}
