/*
 * Runs the round trip of local changes against the test backend. A client and an order saved
 * offline are uploaded by syncToServer: first with the seller's device key swapped so the server
 * refuses them, then with the key restored so the server assigns numeric codes that replace the
 * local ones. Afterwards 501 orders placed on the server are pulled down by
 * LoginTasks.sincronizar, which must read past the first page to reach the last one.
 */
package com.soldanex.orders.componentes.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;

import com.google.gson.JsonObject;
import com.soldanex.orders.BackendTeste;
import com.soldanex.orders.atendimentos.BNAtendimento;
import com.soldanex.orders.atendimentos.BNAtendimentoItem;
import com.soldanex.orders.componentes.login.LoginTasks;
import com.soldanex.orders.interfaces.GenericCallback;
import com.soldanex.orders.shared.BNPessoa;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

/** Upload of pending rows (syncToServer) and paged download of tables (LoginTasks.sincronizar) against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperSyncTest extends BackendTeste {

	/**
	 * Wraps the asynchronous syncToServer: the callback stores the status string and esperar polls
	 * until it is non-null, so the caller gets that status as a plain return value.
	 */
	private String enviar(DatabaseHelper db) throws InterruptedException {
		AtomicReference<String> resultado = new AtomicReference<>();
		db.syncToServer(new GenericCallback<String>() {
			@Override
			public void run(String r) {
				resultado.set(r);
			}
		});
		esperar(() -> resultado.get() != null);
		return resultado.get();
	}

	@Test
	public void enviaPendentesComCodigosDoServidorEBaixaTabelasEmPaginas() throws Exception {
		String licenca = vendedorLogado("Empório Sincronia");
		DatabaseHelper db = DatabaseHelper.getInstance(activity);
		SQLiteDatabase banco = db.getDatabase();
		BNPessoa cliente = new BNPessoa();
		cliente.setNOME("Mercado Novo");
		// The client is saved first so its local CODIGO exists before the order refers to it.
		db.salvarPessoa(cliente);
		BNAtendimento pedido = new BNAtendimento();
		pedido.setCLIENTE(cliente.getCODIGO());
		pedido.setDATA("2026-03-05 10:00:00");
		BNAtendimentoItem item = new BNAtendimentoItem();
		item.setPRODUTO("P1");
		pedido.getITENS().add(item);
		db.salvarAtendimento(pedido);

		// another device took the seller's key: the server refuses, the rows stay pending
		String chave = backend.licencas.get(licenca).membros.values().iterator().next().chave;
		// The original key is kept in chave so the same member can be given it back after the
		// refused upload.
		backend.licencas.get(licenca).membros.values().iterator().next().chave = "outro-aparelho";
		assertEquals("BLOQUEADO", enviar(db));
		assertEquals("1", valor(banco, "SELECT STATUS FROM atendimentos WHERE CODIGO = '" + pedido.getCODIGO() + "'"));
		assertEquals("1", valor(banco, "SELECT STATUS FROM pessoas WHERE CODIGO = '" + cliente.getCODIGO() + "'"));

		backend.licencas.get(licenca).membros.values().iterator().next().chave = chave;
		// With the key restored, the same pending rows go through and the status string is 0.
		assertEquals("0", enviar(db));
		String codigoCliente = valor(banco, "SELECT CODIGO FROM pessoas WHERE NOME = 'Mercado Novo' AND STATUS = '0'");
		// The server copy carries the device code in CODIGO_OFFLINE, and its CLIENTE must now be
		// the client's new code, so this also checks that the reference was rewritten.
		String codigoPedido = valor(banco, "SELECT CODIGO FROM atendimentos WHERE CODIGO_OFFLINE = '" + pedido.getCODIGO() + "' AND STATUS = '0' AND CLIENTE = '" + codigoCliente + "'");
		// Both codes must be all digits, which shows the local codes were replaced; the message
		// shows both when this fails.
		assertTrue(codigoCliente + " / " + codigoPedido, codigoCliente.matches("\\d+") && codigoPedido.matches("\\d+"));
		assertEquals(codigoPedido, valor(banco, "SELECT ATENDIMENTO FROM atendimentos_itens WHERE STATUS = '0'"));
		// The backend's own rows must hold the new codes too, so the references arrived already
		// remapped.
		assertEquals(codigoCliente, backend.tabela(licenca, "atendimentos").get(0).get("CLIENTE").getAsString());
		assertEquals(codigoPedido, backend.tabela(licenca, "atendimentos_itens").get(0).get("ATENDIMENTO").getAsString());

		// the server holds 501 more orders: two pages of 500
		for (int i = 0; i < 501; i++) {
			JsonObject a = new JsonObject();
			// Codes run from 70000 to 70500; only the last one, 70500, gets a different client
			// name, so finding it proves the page after the first 500 was read.
			a.addProperty("CODIGO", String.valueOf(70000 + i));
			a.addProperty("CLIENTE_EXIBICAO", i == 500 ? "Armazém Último" : "Cliente " + i);
			a.addProperty("DATA", "2026-02-01 08:00:00");
			backend.receberAtendimento(licenca, a);
		}
		AtomicReference<String> baixado = new AtomicReference<>();
		new LoginTasks(activity).sincronizar(false, false, false, () -> baixado.set("ok"));
		esperar(() -> baixado.get() != null);
		// 502 is the one uploaded order plus the 501 downloaded ones.
		assertEquals("502", valor(banco, "SELECT COUNT(*) FROM atendimentos WHERE STATUS = '0'"));
		// The lower-case query without accents must find the accented name of order 70500.
		assertEquals("70500", db.getAtendimentos(0, "armazem ultimo").get(0).getCODIGO());
	}
}
