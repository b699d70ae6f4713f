/*
 * Logs in a seller, creates an order with one boleto, and generates that boleto off the main
 * thread. It then sends the boletos to an e-mail address and waits for the completion callback.
 * The last e-mail the backend recorded must carry that address and a subject naming the order code
 * and the company.
 */
package com.soldanex.orders.componentes.boletos;

import static org.junit.Assert.assertEquals;

import com.soldanex.orders.BackendTeste;
import com.soldanex.orders.atendimentos.AtendimentosTasks;
import com.soldanex.orders.atendimentos.BNAtendimento;
import com.soldanex.orders.componentes.ValueHolder;
import com.soldanex.orders.standin.BackendStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicBoolean;

/** An order's boletos e-mailed to the client through the backend (AtendimentosTasks.enviarBoletosEmail). */
@RunWith(RobolectricTestRunner.class)
public class BoletosEmailTest extends BackendTeste {

	@Test
	public void boletosEnviadosPorEmail() throws Exception {
		vendedorLogado("Comercial Hugo");
		// Creates an order with a 150.00 boleto due on the given date.
		BNAtendimento atendimento = atendimentoComBoletosEnviado("2026-04-05", "150.00");
		ValueHolder<String> erro = new ValueHolder<>("");
		// erro collects the generator's message and serves as the assertion message, so it
		// explains a count other than one.
		assertEquals(erro.getValue(), 1, emSegundoPlano(() -> new Boletos(activity, erro).gerarBoleto(atendimento)).size());

		AtomicBoolean enviado = new AtomicBoolean();
		// The callback flag is the only signal that sending has finished.
		AtendimentosTasks.enviarBoletosEmail(activity, atendimento, "financeiro@mercado.example", () -> enviado.set(true));
		esperar(enviado::get);

		// The last recorded e-mail is taken as the one this call sent.
		BackendStandIn.Email email = backend.emails.get(backend.emails.size() - 1);
		assertEquals("financeiro@mercado.example", email.para);
		assertEquals("Boletos do atendimento " + atendimento.getCODIGO() + " - Comercial Hugo", email.assunto);
	}
}
