package com.soldanex.orders.atendimentos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.TextView;

import com.soldanex.orders.PrimeiroAcessoActivity;
import com.soldanex.orders.R;
import com.soldanex.orders.componentes.Utils;
import com.soldanex.orders.interfaces.GenericCallback;
import com.soldanex.orders.produtos.ProdutosActivity;
import com.soldanex.orders.standin.BackendStandIn;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/** The remaining jobs of an order's options menu in the hub: duplicate, restock, reopen, share PDF, e-mail, Pix. */
public class MenuAtendimentoHubTest extends HubTeste {

	/**
	 * Builds an item with a random code so items never collide. Unit price 5.00 and total 10.00
	 * stay fixed whatever the quantity, so totals here do not follow quantity × price.
	 */
	private static BNAtendimentoItem item(String produto, String nome, String quantidade, String operacaoFiscal) {
		BNAtendimentoItem i = new BNAtendimentoItem();
		i.setCODIGO(UUID.randomUUID().toString());
		i.setPRODUTO(produto);
		i.setPRODUTO_EXIBICAO(nome);
		i.setGRADE("0");
		i.setQUANTIDADE(quantidade);
		i.setVALOR_UNITARIO("5.00");
		i.setVALOR_TOTAL("10.00");
		i.setOPERACAO_FISCAL(operacaoFiscal);
		return i;
	}

	/** The hub opened on the given orders; waits for the list. */
	private AtendimentoCadastroActivity hub(Intent intent, int pedidos) throws InterruptedException {
		AtendimentoCadastroActivity hub = abrir(AtendimentoCadastroActivity.class, intent);
		// Polls until the adapter holds the expected number of orders, because `abrirMenu` at
		// position 0 needs a bound row.
		esperar(() -> lista(hub).getAdapter().getItemCount() == pedidos);
		return hub;
	}

	/** Duplicate: the catalogue opens on a new open order with the same items. */
	@Test
	public void duplicaComOsMesmosItens() throws Exception {
		Intent intent = entrarAteHub();
		cadastrosDeVenda();
		BNAtendimento a = pedido("pedido-d", "Mercado Bom Preço", "1", "4");
		a.getITENS().add(item("10", "Café Torrado", "2", "1"));
		// Saved again because the item was added after `pedido` had already stored the order.
		db().salvarAtendimento(a);
		AtendimentoCadastroActivity hub = hub(intent, 1);

		escolher(abrirMenu(lista(hub), 0), hub.getString(R.string.duplicar_atendimento));
		proxima(hub, ProdutosActivity.class);
		// The hub hands the copy to the catalogue as a sticky event, so it is read from EventBus
		// rather than from the database.
		BNAtendimento copia = EventBus.getDefault().getStickyEvent(BNAtendimento.class);
		assertNotEquals("pedido-d", copia.getCODIGO());
		assertEquals("1", copia.getSITUACAO());
		assertEquals(1, copia.getITENS().size());
		assertEquals("10", copia.getITENS().get(0).getPRODUTO());
		// Compared as a number with zero tolerance, so "2" and "2.00" both pass.
		assertEquals(2, Double.parseDouble(copia.getITENS().get(0).getQUANTIDADE()), 0);
	}

	/** Edit an order with items: each item comes with its synced product, and a price other than the table's is kept as a changed price. */
	@Test
	public void editaPedidoComItens() throws Exception {
		Intent intent = entrarAteHub();
		cadastrosDeVenda();
		BNAtendimento a = pedido("pedido-i", "Mercado Bom Preço", "1", "1");
		BNAtendimentoItem cafe = item("10", "Café Torrado", "3", "1");
		cafe.setVALOR_UNITARIO("4.50");
		a.getITENS().add(cafe);
		db().salvarAtendimento(a);
		AtendimentoCadastroActivity hub = hub(intent, 1);

		escolher(abrirMenu(lista(hub), 0), hub.getString(R.string.editar));
		proxima(hub, ProdutosActivity.class);
		BNAtendimento editado = EventBus.getDefault().getStickyEvent(BNAtendimento.class);
		assertEquals("Café Torrado", editado.getITENS().get(0).getDADOS_PRODUTO().getNOME());
		// The typed 4.50 differs from the 5.00 the edit records as the original price, so the
		// product lands in the static `produtosAlterados` list with both values.
		assertEquals("4.50|5.00", AtendimentoCadastroActivity.produtosAlterados.get(0).getPRECO_VENDA() + "|" + AtendimentoCadastroActivity.produtosAlterados.get(0).getPRECO_ORIGINAL());
	}

	/** Restock from a return: the catalogue opens on a bonus order with only the items marked for restocking. */
	@Test
	public void reposicaoDaDevolucao() throws Exception {
		Intent intent = entrarAteHub();
		cadastrosDeVenda();
		BNAtendimento a = pedido("pedido-r", "Mercado Bom Preço", "1", "4");
		a.setTIPO_OPERACAO(TipoOperacao.OPERACAO_DEVOLUCAO.getTipo());
		// Only this item, with fiscal operation "4", is expected in the restock. The "1" item
		// below must be dropped, and the kept item's operation becomes "2".
		a.getITENS().add(item("10", "Café Torrado", "2", "4"));
		a.getITENS().add(item("12", "Açúcar", "1", "1"));
		db().salvarAtendimento(a);
		AtendimentoCadastroActivity hub = hub(intent, 1);

		escolher(abrirMenu(lista(hub), 0), hub.getString(R.string.reposicao_mercadorias));
		proxima(hub, ProdutosActivity.class);
		BNAtendimento reposicao = EventBus.getDefault().getStickyEvent(BNAtendimento.class);
		assertNotEquals("pedido-r", reposicao.getCODIGO());
		assertEquals(TipoOperacao.OPERACAO_BONIFICACAO.getTipo(), reposicao.getTIPO_OPERACAO());
		assertTrue(reposicao.isREPONDO_MERCADORIAS());
		assertEquals(1, reposicao.getITENS().size());
		assertEquals("10", reposicao.getITENS().get(0).getPRODUTO());
		assertEquals("2", reposicao.getITENS().get(0).getOPERACAO_FISCAL());
	}

	/** Free version: a finished order offers reopen (not edit); reopening sets it open again. */
	@Test
	public void reabreFinalizadoNaVersaoGratuita() throws Exception {
		String email = "livre-" + UUID.randomUUID().toString().substring(0, 8) + "@loja.example";
		backend.conta(email, "Vendedor Livre", "segredo1");
		PrimeiroAcessoActivity form = iniciarAteFormulario();
		entrar(form, email, "segredo1");
		Intent intent = proxima(form, AtendimentoCadastroActivity.class);
		pedido("pedido-f", "Mercado Bom Preço", "1", "4");
		AtendimentoCadastroActivity hub = hub(intent, 1);

		// The menu labels are read first; on failure the assertion message prints the whole list.
		List<String> menu = opcoes(abrirMenu(lista(hub), 0));
		assertFalse(menu.toString(), menu.contains(hub.getString(R.string.editar)));
		escolher(abrirMenu(lista(hub), 0), hub.getString(R.string.reabrir_atendimento));
		// Reopening is confirmed only through the stored order's situation turning "1", so the
		// test polls it.
		esperar(() -> "1".equals(atual("pedido-f").getSITUACAO()));
	}

	/** Share: the order's PDF is rendered by the backend, downloaded, and handed to a chooser. */
	@Test
	public void compartilhaPdf() throws Exception {
		Intent intent = entrarAteHub();
		cadastrosDeVenda();
		BNAtendimento a = pedido("pedido-s", "Mercado Bom Preço", "1", "2");
		a.getITENS().add(item("10", "Café Torrado", "2", "1"));
		db().salvarAtendimento(a);
		// The order is uploaded before the hub opens, as in `enviaPorEmail`; the PDF file name
		// below uses the order's synced code.
		enviar();
		AtendimentoCadastroActivity hub = hub(intent, 1);

		escolher(abrirMenu(lista(hub), 0), hub.getString(R.string.compartilhar_atendimento_pdf));
		// The chooser starts only after the backend renders and the file downloads, so the test
		// waits for a started activity.
		esperar(() -> shadowOf(hub).peekNextStartedActivity() != null);
		Intent chooser = shadowOf(hub).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent envio = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND_MULTIPLE, envio.getAction());
		assertEquals("application/pdf", envio.getType());
		ArrayList<Uri> uris = envio.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
		// The expected file lives in the device's "downloads" directory and is named after the
		// synced code, for example "<code>.pdf". The URI's last segment must match that name.
		File pdf = new File(Utils.getDeviceDir(hub, "downloads"), atual("pedido-s").getCodigoSincronizado(hub) + ".pdf");
		assertEquals(pdf.getName(), uris.get(0).getLastPathSegment());
		// Reads the first five bytes of the downloaded file and checks for the "%PDF" header.
		assertTrue(new String(Files.readAllBytes(pdf.toPath()), 0, 5).startsWith("%PDF"));
	}

	/** E-mail: the address typed is checked, then the backend sends the order's PDF to it. */
	@Test
	public void enviaPorEmail() throws Exception {
		Intent intent = entrarAteHub();
		cadastrosDeVenda();
		BNAtendimento a = pedido("pedido-m", "Mercado Bom Preço", "1", "2");
		a.getITENS().add(item("10", "Café Torrado", "2", "1"));
		db().salvarAtendimento(a);
		enviar();
		AtendimentoCadastroActivity hub = hub(intent, 1);

		escolher(abrirMenu(lista(hub), 0), hub.getString(R.string.enviar_atendimento_email));
		// Waits for a dialog that actually contains the e-mail field, since the latest dialog
		// could be a different one.
		esperar(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.email_dialog_email) != null);
		AlertDialog dialogo = ShadowAlertDialog.getLatestAlertDialog();
		EditText email = dialogo.findViewById(R.id.email_dialog_email);
		// An address without "@" must be rejected on the field itself, with the dialog left open.
		// The same button is then pressed again with a valid address.
		email.setText("compras-sem-arroba");
		dialogo.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals(hub.getString(R.string.error_invalid_email), email.getError().toString());
		email.setText("compras@bompreco.example");
		dialogo.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The backend records e-mails asynchronously, so the test polls before reading the first
		// one.
		esperar(() -> !backend.emails.isEmpty());
		BackendStandIn.Email enviado = backend.emails.get(0);
		assertEquals("compras@bompreco.example", enviado.para);
		assertTrue(new String(enviado.anexo, 0, 5).startsWith("%PDF"));
	}

	/** Pix: the charge screen asks the backend for the order's Pix and shows its copy-and-paste code for the amount. */
	@Test
	public void cobraPorPix() throws Exception {
		Intent intent = entrarAteHub();
		// The order is paid by the payment method of type "X", the type the other tests give to
		// Pix.
		AtendimentoCadastroActivity hub = hubComPedidoPagoEm(intent, "pedido-x", "X");

		escolher(abrirMenu(lista(hub), 0), hub.getString(R.string.gerar_pagamento_por_pix));
		AtendimentoPagamentoPixActivity tela = abrir(AtendimentoPagamentoPixActivity.class, proxima(hub, AtendimentoPagamentoPixActivity.class));
		TextView codigo = tela.findViewById(R.id.pix_codigo);
		// A Pix copy-and-paste code is an EMV payload that opens with "000201". Waiting for that
		// prefix means the backend's answer has been shown.
		esperar(() -> codigo.getText().toString().startsWith("000201"));
		// In the EMV layout, tag "54" is the amount, "05" its length and "10.00" the value. So
		// "540510.00" checks that the code charges the order's 10.00.
		assertTrue(codigo.getText().toString(), codigo.getText().toString().contains("540510.00"));
		// The amount label formats the same 10.00 with a comma decimal separator.
		assertEquals("$ 10,00", ((TextView) tela.findViewById(R.id.pix_valor)).getText().toString());
	}
}
