package com.soldanex.orders.printer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.soldanex.orders.BackendTeste;
import com.soldanex.orders.R;
import com.soldanex.orders.atendimentos.BNAtendimento;
import com.soldanex.orders.atendimentos.ResumoVendasActivity;
import com.soldanex.orders.componentes.Utils;

import org.junit.Test;

/** The 32-column models (MPT-II, Leopardo A8): ImpressaoHandler -> PrintResumoVendasTask -> Printer -> PrinterA8/PrinterNovaA8 -> NfePrinterA7. */
public class Impressora32ColunasTest extends BackendTeste {

	/** The sales summary screen's print of a seller's order (pedidoDeCafe) on that model. */
	private String imprimirResumo(ResumoVendasActivity resumo, String modelo) throws Exception {
		ImpressoraBluetooth impressora = ImpressoraBluetooth.parear(modelo, "00:11:22:33:44:66");
		Utils.setValorDasPreferencias(activity, "impressora", modelo);
		shadowOf(resumo).clickMenuItem(R.id.action_imprimir);
		return impressora.texto();
	}

	@Test
	public void resumoDeVendasNosModelosDe32Colunas() throws Exception {
		vendedorLogado("Distribuidora Sol Ltda");
		pedidoDeCafe("1", "V");
		ResumoVendasActivity resumo = resumoDeMarco();
		String mptII = imprimirResumo(resumo, "MPT-II");
		// MPT-II: reset before every 32-column line (+2 blanks)
		assertTrue(mptII, mptII.contains("\u001B@        RESUMO DE VENDAS          \u001B@"));
		assertTrue(mptII, mptII.contains("\u001B@Nota promissoria          150,00  \u001B@"));
		assertTrue(mptII, mptII.contains("TOTAL VENDIDO             150,00"));

		String leopardo = imprimirResumo(resumo, "Leopardo A8");
		// Leopardo A8: plain 32-column lines
		assertTrue(leopardo, leopardo.startsWith("\n        RESUMO DE VENDAS        "));
		assertTrue(leopardo, leopardo.contains("Nota promissoria          150,00"));
	}

	/** An order saved on the device, printed on an MPT-II: PrintTask -> DatabaseHelper.preparePrint -> Printer -> PrinterA8 -> NfePrinterA7. */
	private String pedidoImpresso() throws Exception {
		BNAtendimento pedido = pedidoDeCafe("1", "V");
		ImpressoraBluetooth impressora = ImpressoraBluetooth.parear("MPT-II", "00:11:22:33:44:66");
		Utils.setValorDasPreferencias(activity, "impressora", "MPT-II");
		new ImpressaoHandler().imprimirAtendimento(activity, pedido, null);
		return impressora.texto();
	}

	@Test
	public void pedidoDoBancoNaImpressoraDe32Colunas() throws Exception {
		vendedorLogado("Distribuidora Sol Ltda");
		String texto = pedidoImpresso();
		assertTrue(texto, texto.startsWith("\u001B@\u001B@Nos da Mercado Sao Joao, CPF      \u001B@123.456.789-09, recebemos de"));
		assertTrue(texto, texto.contains("o pedido de   \u001B@numero 501 no valor de $ 150,00"));
		assertTrue(texto, texto.contains("\u001B@Cafe Torrado 500g                 \u001B@           3 UN x 50,00 = 150,00  "));
		assertTrue(texto, texto.contains("\u001B@SUB-TOTAL                 150,00  "));
		assertTrue(texto, texto.contains("\u001B@1         10/04/2025      150,00  "));
	}

	/** The company's document typed on the panel without its leading zero (10 digits), brought by the app's next login: printed as it is. */
	@Test
	public void empresaComDocumentoDeDezDigitos() throws Exception {
		vendedorLogado("Distribuidora Sol Ltda");
		backend.licencas.get(licenca).dadosUnidade.getAsJsonObject("PESSOA").addProperty("DOCUMENTO", "1234567890");
		java.util.concurrent.atomic.AtomicBoolean entrou = new java.util.concurrent.atomic.AtomicBoolean();
		new com.soldanex.orders.componentes.login.LoginTasks(activity).login(new com.soldanex.orders.interfaces.GenericCallback<com.soldanex.orders.componentes.login.LoginResult>() {
			@Override
			public void run(com.soldanex.orders.componentes.login.LoginResult r) {
				entrou.set(true);
			}
		});
		esperar(entrou::get);
		String texto = pedidoImpresso();
		assertTrue(texto, texto.contains("CNPJ 1234567890"));
	}
}
