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

	private static View item(RecyclerView lista, String nome) {
		for (int i = 0; i < lista.getChildCount(); i++) {
			View v = lista.getChildAt(i);
			if (((TextView) v.findViewById(R.id.licenca_nome)).getText().toString().equals(nome)) return v;
		}
		return null;
	}

	/** Log in choosing one of two licences, switch to the other in LicencasActivity (no local data); the next start logs into it;
	 * switching back to the first (local data kept) logs into it before syncing, so its own seller key and data are used. */
	@Test
	public void trocaDeLicenca() throws Exception {
		String email = contaPaga("Empresa Um");
		String licencaUm = licenca;
		String licencaDois = backend.licencaPaga(email, "Empresa Dois");

		PrimeiroAcessoActivity form = iniciarAteFormulario();
		entrar(form, email, "segredo1");
		esperar(() -> ShadowAlertDialog.getLatestAlertDialog() != null && shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView() instanceof ListView);
		ListView escolha = (ListView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
		assertEquals(2, escolha.getCount());
		escolha.performItemClick(null, escolha.getAdapter().getItem(0).equals("Empresa Um") ? 0 : 1, 0);
		proxima(form, AtendimentoCadastroActivity.class);
		assertEquals(licencaUm, Configuracoes.instance.getLicenca().getCODIGO());

		DatabaseHelper.getInstance(form).getDatabase().execSQL("INSERT INTO pessoas (CODIGO, NOME) VALUES (900001, 'Cliente Local')");

		trocarPara("Empresa Dois", licencaDois, email);
		encerrarProcesso();
		proxima(abrir(MainActivity.class, new Intent(Intent.ACTION_MAIN)), AtendimentoCadastroActivity.class);
		assertEquals(licencaDois, Configuracoes.instance.getLicenca().getCODIGO());

		trocarPara("Empresa Um", licencaUm, email);
	}

	private void trocarPara(String nome, String codigo, String email) throws Exception {
		LicencasActivity licencas = abrir(LicencasActivity.class, new Intent());
		RecyclerView lista = licencas.findViewById(R.id.licencas_lista);
		esperar(() -> item(lista, nome) != null);
		item(lista, nome).performClick();
		esperar(() -> ShadowDialog.getLatestDialog() instanceof androidx.appcompat.app.AlertDialog && ShadowDialog.getLatestDialog().isShowing());
		((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		esperar(licencas::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(licencas).getResultCode());
		assertEquals(codigo, SoldanexDatabaseHelper.getInstance(RuntimeEnvironment.getApplication()).getLicencaAtiva());
		assertEquals(backend.chaveVendedor(codigo, email), Configuracoes.instance.getVendedor().getCHAVE());
		try (Cursor c = DatabaseHelper.getInstance(licencas).getDatabase().rawQuery("SELECT GROUP_CONCAT(BENEFICIARIO) FROM meios_pagamento", null)) {
			assertTrue(c.moveToFirst());
			assertEquals(nome, c.getString(0));
		}
	}
}
