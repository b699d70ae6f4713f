/*
 * Walks a new hub order through a boleto payment with a discount, then transport and a signed
 * summary, and checks what is saved and uploaded. A 30-day condition (37) is tied to the licence's
 * boleto account on the server and synced down before the order is built. A discount equal to the
 * 10.00 payment (two coffees at 5.00) is refused on saving, and the screen stays open. A 2,00
 * discount is accepted. The payment keeps VALOR 10.00, and the discount goes into
 * INFORMACOES_ADICIONAIS as VALOR_DESCONTO 2.0 and TIPO_DESCONTO 1, both locally and in the
 * uploaded row.
 */
package com.soldanex.orders.atendimentos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.soldanex.orders.R;
import com.soldanex.orders.produtos.ProdutosActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** A new order from the hub paid by the licence's boleto account with a discount the seller gives on the payment screen. */
public class BoletoDescontoHubTest extends HubTeste {

	/** The licence allows boleto discounts and the seller (an administrator) holds authorisation 173: a discount as large as the payment
	 * is refused on saving; R$ 2,00 is kept with the boleto payment, whose value stays the order's total, and the order is saved. */
	@Test
	public void boletoComDesconto() throws Exception {
		// The setting is changed before login, so the login brings it down with the licence.
		android.content.Intent intent = entrarAteHub(l -> l.configuracoes.getAsJsonObject("ATENDIMENTOS").addProperty("PERMITIR_DESCONTO_BOLETO", "S"));
		cadastrosDeVenda();
		String boleto = valor("SELECT CODIGO FROM meios_pagamento WHERE TIPO = 'B' AND BANCO = '14'"); // the licence's boleto account, brought by the sync
		// Condition 37 has a single instalment of 100% at 30 days and is linked to the boleto
		// account, so it is the condition offered when that method is chosen.
		noServidor("condicoes_pagamento", "CODIGO", "37", "NOME", "30 dias", "VALOR_MINIMO", "0.00", "EXCLUIDO", "N");
		noServidor("condicoes_pagamento_parcelas", "CODIGO", "38", "CONDICAO", "37", "NUMERO", "1", "DIAS", "30", "PERCENTUAL", "100", "EXCLUIDO", "N");
		noServidor("condicoes_meios_pagamento", "CODIGO", "39", "CONDICAO", "37", "MEIO_PAGAMENTO", boleto, "EXCLUIDO", "N");
		// A second sync, since these rows were placed after cadastrosDeVenda had already synced.
		baixar();
		AtendimentoCadastroActivity hub = hubComClienteDaRota(intent);

		// Two coffees at 5.00 make the payment 10.00.
		AtendimentoMeiosPagamentoActivity pagamento = pedidoDeCafes(hub, 2, "Boleto online");
		EditText desconto = pagamento.findViewById(R.id.valor_desconto);
		// The field is tapped only once it is shown.
		esperar(() -> desconto.getVisibility() == View.VISIBLE);

		descontoDe(desconto, "10,00"); // the whole payment (10.00): refused
		assertEquals("(desconto de R$ 10,00 fixo)", desconto.getText().toString());
		// Saving is refused: the field gets the error and the screen stays open.
		shadowOf(pagamento).clickMenuItem(R.id.pagamento_salvar_action);
		assertEquals("O desconto deve ser menor que o valor do pagamento", String.valueOf(desconto.getError()));
		assertFalse(pagamento.isFinishing());

		descontoDe(desconto, "2,00");
		shadowOf(pagamento).clickMenuItem(R.id.pagamento_salvar_action);
		// devolver asserts that the screen finished, so this also checks that the 2,00 discount
		// was accepted.
		devolver(hub, pagamento);

		AtendimentoTransporteActivity transporte = tela(hub, AtendimentoTransporteActivity.class);
		shadowOf(transporte).clickMenuItem(R.id.atendimento_transporte_salvar_action);
		devolver(hub, transporte);
		AtendimentoResumoActivity resumo = tela(hub, AtendimentoResumoActivity.class);
		View assinatura = resumo.findViewById(R.id.resumo_assinatura);
		// A down followed by a move draws a stroke on the summary's signature pad before saving.
		assinatura.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		assinatura.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 80, 40, 0));
		shadowOf(resumo).clickMenuItem(R.id.action_save);
		devolver(hub, resumo);
		// The hub confirms the save with a dialog titled by atendimento_salvo.
		esperar(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
				&& hub.getString(R.string.atendimento_salvo).equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString()));

		// VALOR stays 10.00: the discount is kept apart from the payment's value.
		assertEquals(boleto + "|37|10.00", valor("SELECT MEIO_PAGAMENTO || '|' || CONDICAO_PAGAMENTO || '|' || VALOR FROM atendimentos_pagamentos"));
		String informacoes = valor("SELECT INFORMACOES_ADICIONAIS FROM atendimentos_pagamentos");
		assertTrue(informacoes, informacoes != null && informacoes.contains("\"VALOR_DESCONTO\":2.0") && informacoes.contains("\"TIPO_DESCONTO\":1"));
		// The upload runs on its own, so the test waits for the backend row.
		esperar(() -> !backend.tabela(licenca, "atendimentos_pagamentos").isEmpty()); // uploaded with the order
		com.google.gson.JsonObject enviado = backend.tabela(licenca, "atendimentos_pagamentos").get(0);
		assertEquals("B|10.00", enviado.get("MEIO_PAGAMENTO_TIPO").getAsString() + "|" + enviado.get("VALOR").getAsString());
		assertTrue(enviado.get("INFORMACOES_ADICIONAIS").getAsString().contains("\"VALOR_DESCONTO\":2.0"));
	}

	/** Taps the discount field and answers its dialog with a fixed discount in reais. */
	private static void descontoDe(EditText campo, String valor) throws InterruptedException {
		// Tapping the field opens the discount dialog.
		campo.performClick();
		// The discount dialog is told apart from list dialogs by its LinearLayout view.
		esperar(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
				&& shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView() instanceof LinearLayout);
		AlertDialog dialogo = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) ((LinearLayout) shadowOf(dialogo).getView()).getChildAt(2)).setText(valor);
		dialogo.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The field then reads, for example, "(desconto de R$ 2,00 fixo)".
		esperar(() -> campo.getText().toString().contains("R$ " + valor));
	}

	/**
	 * Returns the first column of the first row, or null when the query finds none; further rows
	 * are ignored.
	 */
	private String valor(String sql) {
		try (Cursor c = db().getDatabase().rawQuery(sql, null)) {
			return c.moveToFirst() ? c.getString(0) : null;
		}
	}
}
