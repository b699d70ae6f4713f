/*
 * Follows the share flow of an order paid by boleto until the PDF is attached. The share options
 * are loaded into the order menu, the dialog is shown, and its boleto entry is chosen and
 * confirmed. The test then reads the file that the share intent points to.
 */
package com.soldanex.orders.componentes.pdf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;

import com.soldanex.orders.BackendTeste;
import com.soldanex.orders.atendimentos.AtendimentoSelecionado;
import com.soldanex.orders.atendimentos.AtendimentosTasks;
import com.soldanex.orders.atendimentos.BNAtendimento;
import com.soldanex.orders.componentes.Utils;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.ArrayList;

/** Order menu → share → boleto: the boleto generated offline (Banco do Brasil) from the order's boleto payment, drawn in the PDF shared. */
public class BoletoPDFTest extends BackendTeste {

	@Test
	public void boletoDoPedidoEmPDF() throws Exception {
		vendedorLogado("Distribuidora Sol", "ForcaVendas|Boleto");
		BNAtendimento pedido = pedidoNoBoleto();
		AtendimentoSelecionado menu = new AtendimentoSelecionado(activity, pedido);
		// The options must be loaded into the menu before the dialog that lists them is opened.
		menu.carregarOpcoesCompartilhamento(activity, pedido, null);

		AtendimentosTasks.executarOpcoesCompartilhamento(activity, pedido, new AlertDialog.Builder(activity).create(), menu);
		AlertDialog opcoes = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(opcoes.getListView()).performItemClick(1); // "boleto"
		opcoes.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Generation and sharing finish asynchronously, so the test waits for an activity to be
		// started.
		esperar(() -> shadowOf(activity).peekNextStartedActivity() != null);

		// The started intent is a chooser: the send intent sits in its EXTRA_INTENT, and the
		// attachments are in that intent's EXTRA_STREAM.
		ArrayList<Uri> anexos = shadowOf(activity).getNextStartedActivity().<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getParcelableArrayListExtra(Intent.EXTRA_STREAM);
		assertEquals("boleto_7006.pdf", anexos.get(0).getLastPathSegment());
		String texto = RelatoriosPDFTest.texto(new File(Utils.getDeviceDir(activity, "downloads"), "boleto_7006.pdf"));
		// The client's name appears without accents in the extracted text.
		assertTrue(texto, texto.contains("Mercado Sao Joao"));
		assertTrue(texto, texto.contains("05/04/2026"));
		assertTrue(texto, texto.contains("150,00"));
		assertTrue(texto, texto.contains("00190.00009 01234.567004 00120.034178"));
	}
}
