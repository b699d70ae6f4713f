/*
 * Exercises the screens that register product categories, units of measure and payment conditions,
 * each driven under Robolectric against the test backend with a logged-in seller. Each test fills
 * a register screen, saves it through its menu action and feeds the screen's result back to the
 * list that opened it. It then checks the phone's SQLite tables through valor and, where the
 * server is involved, the backend's tables. A local STATUS of 0 is what the tests wait for before
 * reading the server side. The two payment tests first wait for a full sync, so the server's
 * payment method and conditions are on the phone.
 */
package com.soldanex.orders.configuracoes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.soldanex.orders.BackendTeste;
import com.soldanex.orders.R;
import com.soldanex.orders.componentes.database.DatabaseHelper;
import com.soldanex.orders.produtos.CategoriasCadastroActivity;
import com.soldanex.orders.standin.BackendStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/** Registers of the seller's catalogue and payment terms, saved on the phone and uploaded to the server. */
@RunWith(RobolectricTestRunner.class)
public class CadastrosTest extends BackendTeste {

	/** The registers are kept by the licence's administrator (TIPO 1), who has every permission. */
	@Override
	protected String contaPaga(String empresa) throws Exception {
		String email = super.contaPaga(empresa);
		// Every member of the licence is set to tipo "1", so whichever member logs in gets the
		// administrator's rights over the registers.
		for (BackendStandIn.Membro m : backend.licencas.get(licenca).membros.values()) m.tipo = "1";
		return email;
	}

	private String valor(String sql) {
		try (Cursor c = DatabaseHelper.getInstance(activity).getDatabase().rawQuery(sql, null)) {
			// Only the first column of the first row is read; an empty result gives null, and the
			// cursor is closed by the try block either way.
			return c.moveToFirst() ? c.getString(0) : null;
		}
	}

	private static void texto(Activity a, int id, String v) {
		((TextView) a.findViewById(id)).setText(v);
	}

	@Test
	public void cadastraCategoriaEEnviaAoServidor() throws Exception {
		vendedorLogado("Atacado Categorias");
		CategoriasCadastroActivity tela = abrir(CategoriasCadastroActivity.class, new Intent().putExtra("apenas_cadastro", true));
		// Two letters are too short: saving must keep the screen open, which the next check
		// asserts.
		texto(tela, R.id.categoria_cadastro_nome, "Be");
		shadowOf(tela).clickMenuItem(R.id.cadastrar_categoria_salvar_action);
		assertFalse("nome curto recusado", tela.isFinishing());
		// With a valid name the save goes through, then asks about subcategories in a dialog that
		// the positive button answers.
		texto(tela, R.id.categoria_cadastro_nome, "Bebidas");
		((Spinner) tela.findViewById(R.id.categoria_cadastro_tipo)).setSelection(2);
		shadowOf(tela).clickMenuItem(R.id.cadastrar_categoria_salvar_action);
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick(); // ver subcategorias
		// Saving finishes the screen only after asynchronous work, so the test waits on
		// isFinishing instead of checking it at once.
		esperar(tela::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(tela).getResultCode());
		// A numeric code followed by status 0 is expected, for example "17/0"; any other status
		// means the category was not marked as uploaded.
		assertTrue(valor("SELECT CODIGO || '/' || STATUS FROM produtos_categorias WHERE NOME = 'Bebidas'").matches("\\d+/0"));
	}

	@Test
	public void cadastraUnidadeDeMedidaPelaLista() throws Exception {
		vendedorLogado("Atacado Unidades");
		UnidadeMedidaActivity lista = abrir(UnidadeMedidaActivity.class, new Intent());
		shadowOf(lista).clickMenuItem(R.id.lista_cadastro_adicionar_action);
		// The list's add action starts the register screen; its intent is taken so the result can
		// be routed back to the same request.
		Intent pedido = proxima(lista, UnidadeMedidaCadastroActivity.class);
		UnidadeMedidaCadastroActivity tela = abrir(UnidadeMedidaCadastroActivity.class, pedido);
		texto(tela, R.id.unidade_medida_cadastro_nome, "Fardo");
		texto(tela, R.id.unidade_medida_cadastro_sigla, "FD");
		((Spinner) tela.findViewById(R.id.unidade_medida_fracionada)).setSelection(1);
		shadowOf(tela).clickMenuItem(R.id.cadastrar_unmedida_salvar_action);
		esperar(tela::isFinishing);
		// Handing the result to the list makes it reload, which is why it now shows the one new
		// unit.
		shadowOf(lista).receiveResult(pedido, shadowOf(tela).getResultCode(), shadowOf(tela).getResultIntent());

		ListView unidades = lista.findViewById(R.id.lista);
		assertEquals(1, unidades.getCount());
		assertTrue(valor("SELECT CODIGO || '/' || STATUS FROM unidades_medida WHERE SIGLA = 'FD'").matches("\\d+/0"));
	}

	/** A payment condition made on the phone, hung on the server's payment method, reaches the server with its instalments. */
	@Test
	public void cadastraCondicaoDePagamentoComParcelasEEnviaAoServidor() throws Exception {
		vendedorLogado("Atacado Parcelas");
		DatabaseHelper db = DatabaseHelper.getInstance(activity);
		boolean[] baixado = {false};
		db.sincronizar(true, true, true, () -> baixado[0] = true); // the first sync after the login
		esperar(() -> baixado[0]);

		MeiosPagamentoActivity meios = abrir(MeiosPagamentoActivity.class, new Intent());
		ListView lista = meios.findViewById(R.id.lista);
		// After the sync there is exactly one payment method, so row 0 is the one the conditions
		// are hung on.
		assertEquals(1, lista.getCount()); // the licence's boleto account
		lista.performItemClick(null, 0, 0);
		// The neutral button opens the prompt for a new condition's name; the positive button then
		// saves it as "28/56".
		botao(AlertDialog.BUTTON_NEUTRAL); // nova condição
		((TextView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).setText("28/56");
		botao(AlertDialog.BUTTON_POSITIVE);
		// The latest dialog is now the list of conditions for that payment method, and row 0 is
		// ticked to link the new condition.
		ListView condicoes = (ListView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
		condicoes.getAdapter().getView(0, null, condicoes).findViewById(R.id.condicao_checkbox).performClick();
		botao(AlertDialog.BUTTON_POSITIVE);
		// The link is uploaded asynchronously; the local status turning "0" is the signal that it
		// reached the server.
		esperar(() -> "0".equals(valor("SELECT STATUS FROM condicoes_pagamento WHERE NOME = '28/56'"))); // uploaded with the link
		// Each triple is instalment number, days and percentage: 1 at 28 days and 2 at 56 days,
		// 50% each, so the two add up to 100%.
		for (String[] p : new String[][]{{"1", "28", "50"}, {"2", "56", "50"}}) {
			lista.performItemClick(null, 0, 0);
			// The item click posts the dialog to the main looper, so it must be idled before the
			// dialog can be read.
			ShadowLooper.idleMainLooper();
			condicoes = (ListView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
			// The row's actions button opens a dialog whose positive button starts the instalment
			// register.
			condicoes.getAdapter().getView(0, null, condicoes).findViewById(R.id.condicao_pagamento_actions).performClick();
			ShadowLooper.idleMainLooper();
			botao(AlertDialog.BUTTON_POSITIVE); // adicionar parcela
			Intent pedido = proxima(meios, CondicoesParcelasCadastroActivity.class);
			CondicoesParcelasCadastroActivity tela = abrir(CondicoesParcelasCadastroActivity.class, pedido);
			texto(tela, R.id.parcela_cadastro_numero, p[0]);
			texto(tela, R.id.parcela_cadastro_dias, p[1]);
			texto(tela, R.id.parcela_cadastro_percentual, p[2]);
			shadowOf(tela).clickMenuItem(R.id.cadastrar_parcelas_salvar_action);
			// This screen closes synchronously on save, unlike the category screen above.
			assertTrue(tela.isFinishing());
			shadowOf(meios).receiveResult(pedido, shadowOf(tela).getResultCode(), shadowOf(tela).getResultIntent());
		}

		// Both conditions must hold: two instalments on the server, and no local instalment row
		// with a status above "0".
		esperar(() -> backend.tabela(licenca, "condicoes_pagamento_parcelas").size() == 2 && "0".equals(valor("SELECT MAX(STATUS) FROM condicoes_pagamento_parcelas")));
		// Read after the upload, so it is the code the condition carries on the server; the
		// asserts below tie every server row to it.
		String condicao = valor("SELECT CODIGO FROM condicoes_pagamento WHERE NOME = '28/56' AND STATUS = '0'"); // the server's code
		assertEquals("28/56", backend.tabela(licenca, "condicoes_pagamento").get(0).get("NOME").getAsString());
		assertEquals(condicao, backend.tabela(licenca, "condicoes_pagamento").get(0).get("CODIGO").getAsString());
		// The link row and each instalment must point to that same code, not to a phone-only one.
		assertEquals(condicao, backend.tabela(licenca, "condicoes_meios_pagamento").get(0).get("CONDICAO").getAsString());
		for (com.google.gson.JsonObject parcela : backend.tabela(licenca, "condicoes_pagamento_parcelas"))
			assertEquals(condicao, parcela.get("CONDICAO").getAsString());
	}

	/** Of two payment conditions on the server, the one ticked for the boleto account is linked and uploaded; none is uploaded for the one never linked. */
	@Test
	public void meioDePagamentoEnviaSoAsLigacoesFeitas() throws Exception {
		// This licence is a local variable, so the server tables below are read for the licence
		// just logged in.
		String licenca = vendedorLogado("Atacado Ligações");
		// Two conditions are seeded on the server, codes 61 and 62, before the sync brings them
		// down.
		backend.colocar(licenca, "condicoes_pagamento", "CODIGO", "61", "NOME", "À vista", "VALOR_MINIMO", "0.00", "EXCLUIDO", "N");
		backend.colocar(licenca, "condicoes_pagamento", "CODIGO", "62", "NOME", "30 dias", "VALOR_MINIMO", "0.00", "EXCLUIDO", "N");
		boolean[] baixado = {false};
		DatabaseHelper.getInstance(activity).sincronizar(true, true, true, () -> baixado[0] = true); // the first sync after the login
		esperar(() -> baixado[0]);

		MeiosPagamentoActivity meios = abrir(MeiosPagamentoActivity.class, new Intent());
		((ListView) meios.findViewById(R.id.lista)).performItemClick(null, 0, 0);
		ShadowLooper.idleMainLooper();
		ListView condicoes = (ListView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
		// Only row 0 is ticked; the other condition stays unlinked.
		condicoes.getAdapter().getView(0, null, condicoes).findViewById(R.id.condicao_checkbox).performClick();
		botao(AlertDialog.BUTTON_POSITIVE);
		// Waits until no local link row has a status above "0", meaning every link made was
		// uploaded.
		esperar(() -> "0".equals(valor("SELECT MAX(STATUS) FROM condicoes_meios_pagamento")));
		// One row, not two: the unlinked condition produced no link on the server.
		assertEquals(1, backend.tabela(licenca, "condicoes_meios_pagamento").size());
		assertEquals("N", backend.tabela(licenca, "condicoes_meios_pagamento").get(0).get("EXCLUIDO").getAsString());
	}

	private static void botao(int qual) {
		// Always acts on the latest AlertDialog, so callers must press buttons in the order the
		// dialogs open.
		ShadowAlertDialog.getLatestAlertDialog().getButton(qual).performClick();
		// Idling runs whatever the click posted, such as the next dialog, before the caller reads
		// it.
		ShadowLooper.idleMainLooper();
	}
}
