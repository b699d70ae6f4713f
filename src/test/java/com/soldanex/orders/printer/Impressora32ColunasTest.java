package com.soldanex.orders.printer;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.google.gson.Gson;
import com.soldanex.orders.componentes.Utils;
import com.soldanex.orders.configuracoes.BNPessoaUnidade;
import com.soldanex.orders.configuracoes.BNVendedor;
import com.soldanex.orders.configuracoes.Configuracoes;
import com.soldanex.orders.shared.BNResumoVenda;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The 32-column models (MPT-II, Leopardo A8): ImpressaoHandler -> PrintResumoVendasTask -> Printer -> PrinterA8/PrinterNovaA8 -> NfePrinterA7. */
@RunWith(RobolectricTestRunner.class)
public class Impressora32ColunasTest {

	private String imprimirResumo(String modelo) throws Exception {
		Configuracoes.instance.setConfiguracoesUnidade(new Gson().fromJson(ImpressaoBluetoothTest.EMPRESA, BNPessoaUnidade.class));
		Configuracoes.instance.setVendedor(new Gson().fromJson("{CODIGO:'10',NOME:'Ana Souza'}", BNVendedor.class));
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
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
}
