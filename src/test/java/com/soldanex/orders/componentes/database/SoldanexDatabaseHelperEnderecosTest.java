/*
 * Checks the download of a state's street addresses used for postcode lookup. updateAddresses
 * takes an iterator of states, fetches the addresses of those states from the backend and reports
 * through its callback; getEndereco then answers from the device.
 */
package com.soldanex.orders.componentes.database;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.soldanex.orders.BackendTeste;
import com.soldanex.orders.interfaces.GenericCallback;
import com.soldanex.orders.shared.BNEstado;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class SoldanexDatabaseHelperEnderecosTest extends BackendTeste {

	@Test
	public void enderecosDoEstadoBaixadosParaBuscaCep() throws Exception {
		vendedorLogado("Comercial Davi");
		backend.adicionarEndereco("1", "01001000", "São Paulo", "Praça da Sé", "Sé");
		backend.adicionarEndereco("1", "13010000", "Campinas", "Rua Barão de Jaguara", "Centro");
		// State 15 also has an address on the server, but it is not in the list passed below.
		backend.adicionarEndereco("15", "69900000", "Rio Branco", "Rua Benjamin Constant", "Centro");
		BNEstado sp = new BNEstado();
		sp.setCODIGO("1"); // the seed's numbering (rentetix Estados order)
		sp.setNOME("São Paulo");
		ArrayList<BNEstado> estados = new ArrayList<>();
		estados.add(sp);

		SoldanexDatabaseHelper db = SoldanexDatabaseHelper.getInstance(activity);
		AtomicReference<String> status = new AtomicReference<>();
		db.updateAddresses(new GenericCallback<String>() {
			@Override
			public void run(String s) {
				status.set(s);
			}
		}, estados.listIterator());
		esperar(() -> status.get() != null);

		// The callback reports 1 for this run.
		assertEquals("1", status.get());
		// The postcode is asked with a hyphen although it was added as eight plain digits; the
		// answer holds state, city, street and district.
		assertArrayEquals(new String[]{"1", "Campinas", "Rua Barão de Jaguara", "Centro"}, db.getEndereco("1", "13010-000"));
		// Only listed states are downloaded, so state 15's postcode is not found.
		assertNull(db.getEndereco("1", "69900-000"));
	}
}
