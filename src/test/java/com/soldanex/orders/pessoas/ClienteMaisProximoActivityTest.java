package com.soldanex.orders.pessoas;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.ListView;

import com.soldanex.orders.AppTeste;
import com.soldanex.orders.R;
import com.soldanex.orders.componentes.Utils;
import com.soldanex.orders.componentes.database.DatabaseHelper;
import com.soldanex.orders.componentes.receivers.SpeechWidgetProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ClienteMaisProximoActivityTest extends AppTeste {

	@Test
	public void listaOsClientesDoMaisProximoAoMaisDistanteDoVendedor() {
		Application app = RuntimeEnvironment.getApplication();
		DatabaseHelper db = DatabaseHelper.getInstance(app);
		String[][] clientes = {{"1", "Bar Longe", "-27.50", "-48.90"}, {"2", "Mercado Perto", "-27.0010", "-48.6250"},
				{"3", "Padaria Meio", "-27.05", "-48.70"}, {"4", "Sem Posição", "", ""}};
		for (String[] c : clientes) {
			db.getDatabase().execSQL("INSERT INTO pessoas (CODIGO, NOME, STATUS, EXCLUIDO) VALUES (?, ?, '0', 'N')", new Object[]{c[0], c[1]});
			db.getDatabase().execSQL("INSERT INTO pessoas_enderecos (CODIGO, PESSOA, POSICIONAMENTO_LATITUDE, POSICIONAMENTO_LONGITUDE, STATUS, EXCLUIDO) "
					+ "VALUES (?, ?, ?, ?, '0', 'N')", new Object[]{"E" + c[0], c[0], c[2], c[3]});
		}
		Utils.setValorDasPreferencias(app, "latitude", "-27.0022975");
		Utils.setValorDasPreferencias(app, "longitude", "-48.624351");

		new SpeechWidgetProvider().onReceive(app, new Intent().putExtra("widget_action", "abrir_lista_clientes"));
		Intent aberta = shadowOf(app).getNextStartedActivity();
		assertEquals(ClienteMaisProximoActivity.class.getName(), aberta.getComponent().getClassName());

		ListView lista = abrir(ClienteMaisProximoActivity.class, aberta).findViewById(R.id.lista);
		assertEquals(3, lista.getCount());
		assertEquals("Mercado Perto", lista.getItemAtPosition(0));
		assertEquals("Padaria Meio", lista.getItemAtPosition(1));
		assertEquals("Bar Longe", lista.getItemAtPosition(2));
	}
}
