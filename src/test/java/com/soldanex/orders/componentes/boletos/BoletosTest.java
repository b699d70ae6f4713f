/*
 * Checks that generating boletos for an order whose boleto payment was already sent asks the
 * server for them and stores the result on the device. The test logs a seller in, builds the sent
 * order with two instalments and runs Boletos.gerarBoleto through emSegundoPlano. It then compares
 * the returned list with the instalments and with the local boletos table.
 */
package com.soldanex.orders.componentes.boletos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.soldanex.orders.BackendTeste;
import com.soldanex.orders.atendimentos.BNAtendimento;
import com.soldanex.orders.componentes.ValueHolder;
import com.soldanex.orders.componentes.database.DatabaseHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class BoletosTest extends BackendTeste {

	/** Bank 14 boletos are issued by the server (Java API) from the instalments the app sent, then kept on the device. */
	@Test
	public void boletosOnlineDoBanco14GeradosPeloServidor() throws Exception {
		vendedorLogado("Comercial Hugo");
		BNAtendimento atendimento = atendimentoComBoletosEnviado("2026-04-05", "150.00", "2026-05-05", "150.00");

		// Starts empty and is handed to Boletos, so when the count assertion fails its message is
		// whatever error text Boletos wrote here.
		ValueHolder<String> erro = new ValueHolder<>("");
		ArrayList<BNBoleto> boletos = emSegundoPlano(() -> new Boletos(activity, erro).gerarBoleto(atendimento));

		assertEquals(erro.getValue(), 2, boletos.size());
		assertEquals("150.00", boletos.get(1).getVALOR_BOLETO());
		assertEquals("2026-05-05", boletos.get(1).getDATA_VENCIMENTO());
		// The typeable line must come in groups of 5+5, 5+6, 5+6, 1 and 14 digits, 47 in all.
		assertTrue(boletos.get(0).getLINHA_DIGITAVEL().matches("\\d{5}\\.\\d{5} \\d{5}\\.\\d{6} \\d{5}\\.\\d{6} \\d \\d{14}"));
		assertNotEquals(boletos.get(0).getNOSSO_NUMERO(), boletos.get(1).getNOSSO_NUMERO());
		// Two rows under this order's CODIGO means each returned boleto was stored once.
		assertEquals("2", valor(DatabaseHelper.getInstance(activity).getDatabase(), "SELECT COUNT(*) FROM boletos WHERE ATENDIMENTO = '" + atendimento.getCODIGO() + "'"));
	}
}
