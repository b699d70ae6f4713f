package com.soldanex.orders.atendimentos;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.database.Cursor;
import android.widget.TextView;

import com.google.gson.JsonParser;
import com.soldanex.orders.BackendTeste;
import com.soldanex.orders.R;
import com.soldanex.orders.componentes.Utils;
import com.soldanex.orders.componentes.database.DatabaseHelper;
import com.soldanex.orders.configuracoes.Configuracoes;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;

@RunWith(RobolectricTestRunner.class)
public class AtendimentosDownloadActivityTest extends BackendTeste {

	/**
	 * Puts an order of one item (two of product 9 at 15.00) on the backend for the logged-in
	 * seller; only its code and date vary.
	 */
	private void pedido(String licenca, String codigo, String data) {
		backend.receberAtendimento(licenca, JsonParser.parseString("{\"CODIGO\":\"" + codigo + "\",\"DATA\":\"" + data + "\",\"VENDEDOR\":\""
				+ Configuracoes.instance.getVendedor().getCODIGO() + "\",\"SITUACAO\":\"2\",\"TOTAL\":\"30.00\",\"ITENS\":[{\"ITEM\":\"1\",\"PRODUTO\":\"9\","
				+ "\"QUANTIDADE\":\"2\",\"VALOR_UNITARIO\":\"15.00\",\"VALOR_TOTAL\":\"30.00\"}]}").getAsJsonObject());
	}

	@Test
	public void baixaOsAtendimentosDoVendedorAPartirDaData() throws Exception {
		String licenca = vendedorLogado("Comercial Gabi");
		pedido(licenca, "601", "2026-03-01 09:00:00");
		// Dated before the start date set below, so it must be left out.
		pedido(licenca, "602", "2026-02-27 17:30:00");

		// The start date is written into its label in the app's own date format.
		AtendimentosDownloadActivity tela = Robolectric.buildActivity(AtendimentosDownloadActivity.class).setup().get();
		((TextView) tela.findViewById(R.id.atendimentos_data_inicial_label))
				.setText(Utils.getFormatadorData(tela).format(new SimpleDateFormat("yyyy-MM-dd").parse("2026-03-01")));
		shadowOf(tela).clickMenuItem(R.id.atendimentos_download_action);
		// The screen finishes once the download is done.
		esperar(tela::isFinishing);

		assertEquals(Activity.RESULT_OK, shadowOf(tela).getResultCode());
		// The LEFT JOIN grouped by order gives one row per stored order with its item count, so an
		// order saved without items would still appear, counting 0.
		try (Cursor c = DatabaseHelper.getInstance(tela).getDatabase().rawQuery(
				"SELECT atendimentos.CODIGO, COUNT(atendimentos_itens.ATENDIMENTO) FROM atendimentos LEFT JOIN atendimentos_itens "
						+ "ON (atendimentos_itens.ATENDIMENTO = atendimentos.CODIGO) GROUP BY atendimentos.CODIGO", null)) {
			assertEquals(1, c.getCount());
			c.moveToFirst();
			assertEquals("601", c.getString(0));
			assertEquals(1, c.getInt(1));
		}
	}
}
