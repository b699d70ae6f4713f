/*
 * Shows that the REST layer recovers from an expired access token by itself. After the backend
 * expires all tokens, one call to getConfiguracoes still answers 200. The device then holds a
 * different token that the backend maps to the same licence.
 */
package com.soldanex.orders.componentes.rest.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.soldanex.orders.BackendTeste;
import com.soldanex.orders.componentes.database.SoldanexDatabaseHelper;
import com.soldanex.orders.componentes.rest.BNDadosToken;
import com.soldanex.orders.componentes.rest.HttpResult;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


@RunWith(RobolectricTestRunner.class)
public class RestServiceTest extends BackendTeste {

	/** A request made with an expired access token (400) renews it, stores the new one and is sent again. */
	@Test
	public void tokenExpiradoRenovadoEPedidoReenviado() throws Exception {
		String licenca = vendedorLogado("Comercial Carla");
		SoldanexDatabaseHelper db = SoldanexDatabaseHelper.getInstance(activity);
		// The token is read before expiry so that the call below is made with it and the two
		// tokens can be compared afterwards.
		BNDadosToken antigo = db.getToken();
		backend.expirarTokensDeAcesso();

		HttpResult resultado = emSegundoPlano(() -> new LoginService(db.getRestService()).getConfiguracoes(antigo));

		assertEquals(200, resultado.STATUS_CODE);
		// The content is the real configuration reply, not an error, so the request was sent again
		// after renewal.
		assertEquals("N", new JSONObject(resultado.CONTENT).getJSONObject("ATENDIMENTOS").getString("FORCA_VENDAS_SOMENTE_ONLINE"));
		String novo = db.getToken().getTOKEN_ACESSO();
		assertNotEquals(antigo.getTOKEN_ACESSO(), novo);
		assertEquals(licenca, backend.licencaDoToken(novo));
	}
}
