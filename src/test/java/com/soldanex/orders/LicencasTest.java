package com.soldanex.orders;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.soldanex.orders.atendimentos.AtendimentoCadastroActivity;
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

	/** Log in choosing one of two licences, switch to the other in LicencasActivity; the next start logs into it. */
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

		LicencasActivity licencas = abrir(LicencasActivity.class, new Intent());
		RecyclerView lista = licencas.findViewById(R.id.licencas_lista);
		esperar(() -> item(lista, "Empresa Dois") != null);
		item(lista, "Empresa Dois").performClick();
		esperar(() -> ShadowDialog.getLatestDialog() instanceof androidx.appcompat.app.AlertDialog && ShadowDialog.getLatestDialog().isShowing());
		((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		esperar(licencas::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(licencas).getResultCode());
		assertEquals(licencaDois, SoldanexDatabaseHelper.getInstance(RuntimeEnvironment.getApplication()).getLicencaAtiva());

		encerrarProcesso();
		proxima(abrir(MainActivity.class, new Intent(Intent.ACTION_MAIN)), AtendimentoCadastroActivity.class);
		assertEquals(licencaDois, Configuracoes.instance.getLicenca().getCODIGO());
	}
}
