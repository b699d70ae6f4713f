package com.soldanex.orders.componentes.boletos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.soldanex.orders.BackendTeste;
import com.soldanex.orders.atendimentos.BNAtendimento;
import com.soldanex.orders.componentes.ValueHolder;
import com.soldanex.orders.componentes.database.DatabaseHelper;
import com.soldanex.orders.configuracoes.Configuracoes;
import com.soldanex.orders.interfaces.GenericCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class BoletosTest extends BackendTeste {

	private static String valor(SQLiteDatabase banco, String sql) {
		try (Cursor c = banco.rawQuery(sql, null)) {
			return c.moveToFirst() ? c.getString(0) : null;
		}
	}

	@Test
	public void boletosOnlineDoBanco14GeradosPeloServidor() throws Exception {
		vendedorLogado("Comercial Hugo");
		DatabaseHelper db = DatabaseHelper.getInstance(activity);
		AtomicReference<String> passo = new AtomicReference<>();
		db.sincronizar(false, false, true, () -> passo.set("baixado"));
		esperar(() -> passo.get() != null);
		SQLiteDatabase banco = db.getDatabase();
		String meio = valor(banco, "SELECT CODIGO FROM meios_pagamento WHERE TIPO = 'B' AND BANCO = '14'");

		// an order taken on the device, two boleto instalments, then sent to the server
		String vendedor = Configuracoes.instance.getVendedor().getCODIGO();
		banco.execSQL("INSERT INTO atendimentos (CODIGO, DATA, VENDEDOR, CLIENTE, SITUACAO, TOTAL, STATUS) VALUES ('a1b2-c3', '2026-03-05 10:00:00', '" + vendedor + "', '5', '2', '300.00', '1')");
		banco.execSQL("INSERT INTO atendimentos_pagamentos (CODIGO, ATENDIMENTO, MEIO_PAGAMENTO, VALOR, STATUS) VALUES ('p1-x', 'a1b2-c3', '" + meio + "', '300.00', '1')");
		banco.execSQL("INSERT INTO financeiro_receitas (CODIGO, ATENDIMENTO, PAGAMENTO, PARCELA, VALOR, DATA_VENCIMENTO, STATUS) VALUES "
				+ "('r1-x', 'a1b2-c3', 'p1-x', '1', '150.00', '2026-04-05', '1'), ('r2-x', 'a1b2-c3', 'p1-x', '2', '150.00', '2026-05-05', '1')");
		passo.set(null);
		db.syncToServer(new GenericCallback<String>() {
			@Override
			public void run(String resultado) {
				passo.set(resultado);
			}
		});
		esperar(() -> passo.get() != null);
		assertEquals("0", passo.get());

		BNAtendimento atendimento = new BNAtendimento();
		atendimento.setCODIGO(valor(banco, "SELECT CODIGO FROM atendimentos"));
		ValueHolder<String> erro = new ValueHolder<>("");
		ArrayList<BNBoleto> boletos = Executors.newSingleThreadExecutor().submit(() -> new Boletos(activity, erro).gerarBoleto(atendimento)).get();

		assertEquals(erro.getValue(), 2, boletos.size());
		assertEquals("150.00", boletos.get(1).getVALOR_BOLETO());
		assertEquals("2026-05-05", boletos.get(1).getDATA_VENCIMENTO());
		assertTrue(boletos.get(0).getLINHA_DIGITAVEL().matches("\\d{5}\\.\\d{5} \\d{5}\\.\\d{6} \\d{5}\\.\\d{6} \\d \\d{14}"));
		assertFalse(boletos.get(0).getNOSSO_NUMERO().equals(boletos.get(1).getNOSSO_NUMERO()));
		assertEquals("2", valor(banco, "SELECT COUNT(*) FROM boletos WHERE ATENDIMENTO = '" + atendimento.getCODIGO() + "'"));
	}
}
