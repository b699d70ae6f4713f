package com.soldanex.orders.atendimentos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.soldanex.orders.BackendTeste;
import com.soldanex.orders.R;
import com.soldanex.orders.componentes.RemoteServer;
import com.soldanex.orders.componentes.database.DatabaseHelper;
import com.soldanex.orders.configuracoes.Configuracoes;
import com.soldanex.orders.interfaces.GenericCallback;

import com.google.gson.JsonParser;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class AtendimentoSelecionadoTest extends BackendTeste {

	/**
	 * Builds order 701 for the logged-in seller with one item whose total equals the order's, so
	 * the two copies differ only in situation and total. It reads the seller code from
	 * Configuracoes.instance, so it works only after login.
	 */
	private static String pedido(String situacao, String total) {
		return "{\"CODIGO\":\"701\",\"DATA\":\"2026-03-06 11:00:00\",\"VENDEDOR\":\"" + Configuracoes.instance.getVendedor().getCODIGO()
				+ "\",\"SITUACAO\":\"" + situacao + "\",\"TOTAL\":\"" + total + "\",\"CLIENTE_EXIBICAO\":\"Padaria Central\",\"ITENS\":[{\"CODIGO\":\"7011\","
				+ "\"ITEM\":\"1\",\"PRODUTO\":\"3\",\"QUANTIDADE\":\"4\",\"VALOR_UNITARIO\":\"20.00\",\"VALOR_TOTAL\":\"" + total + "\"}]}";
	}

	/** The order's options read its online details (buscar_dados_atendimento.php): changes made on the panel come down. */
	@Test
	public void detalhesOnlineAtualizamOAtendimento() throws Exception {
		String licenca = vendedorLogado("Comercial Ivo");
		DatabaseHelper db = DatabaseHelper.getInstance(activity);
		// The device's copy: situation 2, total 80.00.
		db.salvarAtendimentosBaixados(new JSONArray().put(new JSONObject(pedido("2", "80.00"))), null);
		// The panel's change on the server: same code, situation 4, total 95.00.
		backend.receberAtendimento(licenca, JsonParser.parseString(pedido("4", "95.00")).getAsJsonObject());

		// The same details the options read, asked of the backend for code 701.
		String online = emSegundoPlano(() -> RemoteServer.instance.get(activity, "buscar_dados_atendimento.php?codigo=701&nova_versao=S"));
		AtomicReference<ArrayList<String>> opcoes = new AtomicReference<>();
		// The callback may run on another thread; the AtomicReference carries its list back to the
		// test thread.
		new AtendimentoSelecionado(activity, db.getDadosAtendimento("701"), online).buscarOpcoesAtendimentoDaLista(new GenericCallback<ArrayList<String>>() {
			@Override
			public void run(ArrayList<String> o) {
				opcoes.set(o);
			}
		});
		// Only after the callback has delivered is the local row expected to be updated.
		esperar(() -> opcoes.get() != null);

		// Read again from the database rather than the object passed in, so the asserts see what
		// was stored.
		BNAtendimento local = db.getDadosAtendimento("701");
		assertEquals("4", local.getSITUACAO());
		assertEquals("95.00", local.getTOTAL());
		assertTrue(opcoes.get().contains(activity.getString(R.string.compartilhar_atendimento_pdf)));
	}
}
