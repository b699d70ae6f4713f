/*
 * Logs in a seller who holds two paid licences, picks one in the chooser, then switches licence
 * twice through the hub's menu. After each switch it checks the active licence, the seller key,
 * the payment methods held locally and the single order the restarted hub lists. Each licence gets
 * one order on the backend with its own client, so the listed client shows whose data were synced.
 */
package com.soldanex.orders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.soldanex.orders.atendimentos.AtendimentoCadastroActivity;
import com.soldanex.orders.componentes.database.DatabaseHelper;
import com.soldanex.orders.componentes.database.SoldanexDatabaseHelper;
import com.soldanex.orders.configuracoes.Configuracoes;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class LicencasTest extends AppTeste {

	/**
	 * Scans only the rows the list has attached, so it returns null until that row is laid out;
	 * callers poll it through esperar.
	 */
	private static View item(RecyclerView lista, String nome) {
		for (int i = 0; i < lista.getChildCount(); i++) {
			View v = lista.getChildAt(i);
			if (((TextView) v.findViewById(R.id.licenca_nome)).getText().toString().equals(nome)) return v;
		}
		return null;
	}

	/** Log in choosing one of two licences, switch to the other from the hub's menu (no local data): the hub restarts on its orders; the next
	 * start logs into it; switching back to the first (local data kept) logs into it before syncing, so its own seller key and data are used. */
	@Test
	public void trocaDeLicenca() throws Exception {
		String email = contaPaga("Empresa Um");
		// licencaPaga on the backend does not touch the field, so the first code is copied before
		// the second licence is made.
		String licencaUm = licenca;
		String licencaDois = backend.licencaPaga(email, "Empresa Dois");
		backend.colocar(licencaUm, "atendimentos", "CODIGO", "81", "DATA", "2026-11-03 08:15:00", "CLIENTE_EXIBICAO", "Padaria Aurora", "SITUACAO", "2", "TOTAL", "18.40", "EXCLUIDO", "N");
		backend.colocar(licencaDois, "atendimentos", "CODIGO", "82", "DATA", "2026-11-04 16:40:00", "CLIENTE_EXIBICAO", "Mercearia Boa Vista", "SITUACAO", "2", "TOTAL", "27.90", "EXCLUIDO", "N");

		PrimeiroAcessoActivity form = iniciarAteFormulario();
		entrar(form, email, "segredo1");
		// The chooser is told apart from other dialogs by its ListView content.
		esperar(() -> ShadowAlertDialog.getLatestAlertDialog() != null && shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView() instanceof ListView);
		ListView escolha = (ListView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
		assertEquals(2, escolha.getCount());
		// The adapter order is not assumed; the index of "Empresa Um" is worked out from item 0.
		escolha.performItemClick(null, escolha.getAdapter().getItem(0).equals("Empresa Um") ? 0 : 1, 0);
		AtendimentoCadastroActivity hub = abrir(AtendimentoCadastroActivity.class, proxima(form, AtendimentoCadastroActivity.class));
		assertEquals(licencaUm, Configuracoes.instance.getLicenca().getCODIGO());

		com.soldanex.orders.shared.BNPessoa local = new com.soldanex.orders.shared.BNPessoa(); // a client registered on the device, saved as its register screen saves it
		local.setNOME("Cliente Local");
		DatabaseHelper.getInstance(form).salvarPessoa(local);

		trocarPara(hub, "Empresa Dois", licencaDois, email, "Mercearia Boa Vista");
		// Singletons are dropped while files stay, so the next start must find the active licence
		// from what was stored.
		encerrarProcesso();
		// The start now goes straight from MainActivity to the hub, with no login form.
		hub = abrir(AtendimentoCadastroActivity.class, proxima(abrir(MainActivity.class, new Intent(Intent.ACTION_MAIN)), AtendimentoCadastroActivity.class));
		assertEquals(licencaDois, Configuracoes.instance.getLicenca().getCODIGO());

		trocarPara(hub, "Empresa Um", licencaUm, email, "Padaria Aurora");
	}

	private void trocarPara(AtendimentoCadastroActivity hub, String nome, String codigo, String email, String cliente) throws Exception {
		assertTrue(((Toolbar) hub.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_licencas).isVisible());
		shadowOf(hub).clickMenuItem(R.id.action_licencas);
		LicencasActivity licencas = abrir(LicencasActivity.class, proxima(hub, LicencasActivity.class));
		RecyclerView lista = licencas.findViewById(R.id.licencas_lista);
		esperar(() -> item(lista, nome) != null);
		item(lista, nome).performClick();
		// Waits for the appcompat confirmation dialog; its positive button confirms the switch.
		esperar(() -> ShadowDialog.getLatestDialog() instanceof androidx.appcompat.app.AlertDialog && ShadowDialog.getLatestDialog().isShowing());
		((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The licence screen finishes by itself once the switch is done.
		esperar(licencas::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(licencas).getResultCode());
		assertEquals(codigo, SoldanexDatabaseHelper.getInstance(RuntimeEnvironment.getApplication()).getLicencaAtiva());
		// Each licence has its own seller key for this e-mail, so this proves the login used the
		// new licence.
		assertEquals(backend.chaveVendedor(codigo, email), Configuracoes.instance.getVendedor().getCHAVE());
		try (Cursor c = DatabaseHelper.getInstance(licencas).getDatabase().rawQuery("SELECT GROUP_CONCAT(IFNULL(BENEFICIARIO, NOME)) FROM meios_pagamento", null)) { // only its own: none of the free version's seeded ones
			assertTrue(c.moveToFirst());
			// GROUP_CONCAT skips nulls and joins the rest with commas, so equality with the bare
			// name means a single non-null value.
			assertEquals(nome, c.getString(0));
		}
		// The result is passed back to the hub by hand, and the hub then starts a fresh hub.
		shadowOf(hub).receiveResult(licencas.getIntent(), shadowOf(licencas).getResultCode(), shadowOf(licencas).getResultIntent());
		RecyclerView pedidos = abrir(AtendimentoCadastroActivity.class, proxima(hub, AtendimentoCadastroActivity.class)).findViewById(R.id.hub_atendimentos_lista);
		// Exactly one row means only this licence's order is listed.
		esperar(() -> pedidos.getChildCount() == 1);
		assertEquals(cliente, ((TextView) pedidos.getChildAt(0).findViewById(R.id.cliente)).getText().toString());
	}
}
