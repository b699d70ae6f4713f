/*
 * Covers the two ways an order's report leaves the app: LambdaUtils mailing the report PDF, and
 * RelatoriosService asking the Java API either to render the report and return a link or to mail
 * it itself. An order is placed on the backend first so both paths use the same data. Each check
 * reads back the e-mail the backend recorded or the bytes behind the returned URL.
 */
package com.soldanex.orders.componentes.rest.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonParser;
import com.soldanex.orders.BackendTeste;
import com.soldanex.orders.componentes.LambdaUtils;
import com.soldanex.orders.componentes.database.SoldanexDatabaseHelper;
import com.soldanex.orders.componentes.rest.BNRetornoApi;
import com.soldanex.orders.componentes.rest.BNRetornoRelatorio;
import com.soldanex.orders.componentes.rest.HttpResult;
import com.soldanex.orders.standin.BackendStandIn;

import org.apache.commons.io.IOUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

@RunWith(RobolectricTestRunner.class)
public class RelatoriosServiceTest extends BackendTeste {

	@Test
	public void relatorioDoAtendimentoPorEmailEEmPdf() throws Exception {
		String licenca = vendedorLogado("Comercial Fabio");
		backend.receberAtendimento(licenca, JsonParser.parseString("{\"CODIGO\":\"501\",\"DATA\":\"2026-03-02 10:00:00\",\"CLIENTE_EXIBICAO\":\"Mercado Boa Vista\","
				+ "\"TOTAL\":\"150.00\",\"ITENS\":[{\"PRODUTO_EXIBICAO\":\"Café 500g\",\"QUANTIDADE\":\"10\",\"VALOR_UNITARIO\":\"15.00\",\"VALOR_TOTAL\":\"150.00\"}]}").getAsJsonObject());

		// e-mail with the order's PDF, as AtendimentosTasks.EnviarAtendimentoEmailTask sends it
		Map<String, String> params = new HashMap<>();
		params.put("CODIGO", "501");
		params.put("EMAIL_PARA", "compras@boavista.example");
		params.put("EMAIL_COPIA", "");
		params.put("EMAIL_COPIA_OCULTA", "");
		// A null return means the e-mail went out; a problem comes back as a message string.
		assertNull(emSegundoPlano(() -> LambdaUtils.enviarRelatorioPorEmail("atendimentoRetrato", params, activity)));
		// The last recorded e-mail is the one just sent.
		BackendStandIn.Email email = backend.emails.get(backend.emails.size() - 1);
		assertEquals("compras@boavista.example", email.para);
		// The attachment starts with the %PDF signature.
		assertTrue(new String(email.anexo, 0, 5).startsWith("%PDF"));
		params.put("EMAIL_PARA", "sem-arroba");
		// An address without an at sign is rejected with a message containing 'inválido'.
		assertTrue(emSegundoPlano(() -> LambdaUtils.enviarRelatorioPorEmail("atendimentoRetrato", params, activity)).contains("inválido"));

		// the Java API renders the report and hands back an https URL, which the app downloads
		JavaRestService api = SoldanexDatabaseHelper.getInstance(activity).getJavaRestService();
		HttpResult r = emSegundoPlano(() -> new RelatoriosService(api).getRelatorioAtendimentoDetalhes(activity, "501"));
		assertEquals(200, r.STATUS_CODE);
		// The body is parsed with the helper's Gson into BNRetornoRelatorio to get the report URL.
		String url = SoldanexDatabaseHelper.getInstance(activity).getGson().fromJson(r.CONTENT, BNRetornoRelatorio.class).URL_RELATORIO;
		// The cast to HttpsURLConnection fails unless the returned URL is https.
		byte[] pdf = emSegundoPlano(() -> IOUtils.toByteArray(((HttpsURLConnection) new URL(url).openConnection()).getInputStream()));
		assertTrue(new String(pdf, 0, 5).startsWith("%PDF"));

		HttpResult enviado = emSegundoPlano(() -> new RelatoriosService(api).enviarEmailAtendimentoDetalhes(activity, "501", "financeiro@boavista.example"));
		// The reply's EXTRA is empty, and the backend recorded a new e-mail to the given address.
		assertEquals("", SoldanexDatabaseHelper.getInstance(activity).getGson().fromJson(enviado.CONTENT, BNRetornoApi.class).EXTRA);
		assertEquals("financeiro@boavista.example", backend.emails.get(backend.emails.size() - 1).para);
	}
}
