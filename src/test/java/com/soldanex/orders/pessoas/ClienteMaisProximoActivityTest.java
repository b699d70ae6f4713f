/*
 * Checks that the nearest-client screen orders clients by distance from the seller's saved
 * position. Four clients are placed on the backend with their address coordinates, downloaded, and
 * the seller's latitude and longitude are written to preferences. A widget broadcast then opens
 * the screen, and the test reads its list.
 */
package com.soldanex.orders.pessoas;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.ListView;

import com.soldanex.orders.BackendTeste;
import com.soldanex.orders.R;
import com.soldanex.orders.componentes.Utils;
import com.soldanex.orders.componentes.database.DatabaseHelper;
import com.soldanex.orders.componentes.receivers.SpeechWidgetProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ClienteMaisProximoActivityTest extends BackendTeste {

	@Test
	public void listaOsClientesDoMaisProximoAoMaisDistanteDoVendedor() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		String licenca = vendedorLogado("Comercial Rota");
		// Each row is code, name, latitude and longitude. From the seller at
		// -27.0022975/-48.624351, the second row is about 0.0013 and 0.0006 degrees away, the
		// third about 0.048 and 0.076, and the first about 0.50 and 0.28, which sets the expected
		// order. The fourth row has empty coordinates.
		String[][] clientes = {{"1", "Bar Longe", "-27.50", "-48.90"}, {"2", "Mercado Perto", "-27.0010", "-48.6250"},
				{"3", "Padaria Meio", "-27.05", "-48.70"}, {"4", "Sem Posição", "", ""}};
		for (String[] c : clientes) {
			backend.colocar(licenca, "pessoas", "CODIGO", c[0], "NOME", c[1], "STATUS", "0", "EXCLUIDO", "N");
			backend.colocar(licenca, "pessoas_enderecos", "CODIGO", "E" + c[0], "PESSOA", c[0], "POSICIONAMENTO_LATITUDE", c[2], "POSICIONAMENTO_LONGITUDE", c[3], "EXCLUIDO", "N");
		}
		// The client rows must be downloaded before the screen reads the local database.
		baixar();
		Utils.setValorDasPreferencias(app, "latitude", "-27.0022975");
		Utils.setValorDasPreferencias(app, "longitude", "-48.624351");

		new SpeechWidgetProvider().onReceive(app, new Intent().putExtra("widget_action", "abrir_lista_clientes"));
		Intent aberta = shadowOf(app).getNextStartedActivity();
		assertEquals(ClienteMaisProximoActivity.class.getName(), aberta.getComponent().getClassName());

		ListView lista = abrir(ClienteMaisProximoActivity.class, aberta).findViewById(R.id.lista);
		// Only three items are shown, so the client without coordinates is left out of the list,
		// not placed at its end.
		assertEquals(3, lista.getCount());
		assertEquals("Mercado Perto", lista.getItemAtPosition(0));
		assertEquals("Padaria Meio", lista.getItemAtPosition(1));
		assertEquals("Bar Longe", lista.getItemAtPosition(2));
	}
}
