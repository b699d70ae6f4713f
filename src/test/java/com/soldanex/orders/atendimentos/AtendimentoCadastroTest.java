/*
 * Each test enters through entrarAteHub, seeds orders or records on the device or on the backend,
 * opens the hub with the returned Intent, and drives its list, menus, dialogs and child screens.
 * Child screens are reached with tela or with proxima plus abrir. Their results are handed back to
 * the hub explicitly with devolver or receiveResult, because Robolectric does not deliver activity
 * results between screens by itself. Checks poll with esperar, since listing, syncing and saving
 * complete after the triggering call returns.
 */
package com.soldanex.orders.atendimentos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.AbsSpinner;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.soldanex.orders.AppTeste;
import com.soldanex.orders.MainActivity;
import com.soldanex.orders.PrimeiroAcessoActivity;
import com.soldanex.orders.R;
import com.soldanex.orders.componentes.database.DatabaseHelper;
import com.soldanex.orders.componentes.database.SoldanexDatabaseHelper;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAbsSpinner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

/** The orders hub, started after the app's own login against the backend stand-in, used as a seller would. */
public class AtendimentoCadastroTest extends HubTeste {

	/** Search by client, page through, filter by type in the filter screen; then an order's options menu. */
	@Test
	public void pesquisaFiltraPaginaEAbreMenu() throws Exception {
		// Forty orders are created: indices 0 to 29 for one client and 30 to 39 for the other,
		// with the third argument alternating between "1" and "2" by index parity.
		Intent intent = entrarAteHub();
		for (int i = 0; i < 40; i++)
			pedido("pedido-" + i, i < 30 ? "Mercado Bom Preço" : "Padaria Central", i % 2 == 0 ? "1" : "2", "1");
		AtendimentoCadastroActivity hub = abrir(AtendimentoCadastroActivity.class, intent);
		RecyclerView lista = lista(hub);
		// Only 35 of the 40 are listed at first, so the list loads in pages; scrolling to the last
		// loaded row, position 34, pulls in the remaining 5.
		esperar(() -> lista.getAdapter().getItemCount() == 35);
		rolarAte(lista, 34);
		esperar(() -> lista.getAdapter().getItemCount() == 40);

		((EditText) hub.findViewById(R.id.hub_atendimentos_pesquisa)).setText("padaria");
		// The lowercase search still finds all ten "Padaria Central" orders, so matching ignores
		// case.
		esperar(() -> lista.getAdapter().getItemCount() == 10);

		shadowOf(hub).clickMenuItem(R.id.action_filtrar);
		Intent f = proxima(hub, AtendimentosFiltroActivity.class);
		AtendimentosFiltroActivity filtro = abrir(AtendimentosFiltroActivity.class, f);
		((Spinner) filtro.findViewById(R.id.classification)).setSelection(1);
		escolherData(filtro, R.id.atendimentos_data_inicial, 2024, 0, 1); // up to today
		shadowOf(filtro).clickMenuItem(R.id.atendimento_aplicar_filtro_action);
		// Passes the filter screen's result code and Intent to the hub, as a real return would.
		shadowOf(hub).receiveResult(f, shadowOf(filtro).getResultCode(), shadowOf(filtro).getResultIntent());
		// Of the ten bakery orders, indices 30, 32, 34, 36 and 38 carry one type value and the
		// other five carry the other, so a type filter on top of the search leaves 5.
		esperar(() -> lista.getAdapter().getItemCount() == 5);

		List<String> menu = opcoes(abrirMenu(lista, 0));
		assertTrue(menu.toString(), menu.contains(hub.getString(R.string.editar)));
		assertTrue(menu.toString(), menu.contains(hub.getString(R.string.cancelar_atendimento)));
		assertTrue(menu.toString(), menu.contains(hub.getString(R.string.duplicar_atendimento)));
	}

	/** The filter screen's period: only the orders made in it are listed. */
	@Test
	public void filtraPeloPeriodo() throws Exception {
		Intent intent = entrarAteHub();
		// Two timestamps fall inside the days picked below. One is just after midnight following
		// the end day, and one is before the start day, so the filter must keep exactly 2.
		String[] datas = {"2025-06-02 08:15:00", "2025-06-05 23:40:00", "2025-06-06 00:10:00", "2025-05-30 11:00:00"};
		for (int i = 0; i < datas.length; i++) {
			BNAtendimento a = pedido("pedido-p" + i, "Mercado Bom Preço", "1", "1");
			a.setDATA(datas[i]);
			// pedido's default date is overwritten and saved again, so each order carries its own
			// timestamp.
			db().salvarAtendimento(a);
		}
		AtendimentoCadastroActivity hub = abrir(AtendimentoCadastroActivity.class, intent);
		esperar(() -> lista(hub).getAdapter().getItemCount() == 4);

		shadowOf(hub).clickMenuItem(R.id.action_filtrar);
		AtendimentosFiltroActivity filtro = tela(hub, AtendimentosFiltroActivity.class);
		((Spinner) filtro.findViewById(R.id.classification)).setSelection(1); // Pedido
		// The month argument is zero-based: 5 selects the month written as 06 in the stored
		// timestamps.
		escolherData(filtro, R.id.atendimentos_data_inicial, 2025, 5, 2);
		escolherData(filtro, R.id.atendimentos_data_final, 2025, 5, 5);
		shadowOf(filtro).clickMenuItem(R.id.atendimento_aplicar_filtro_action);
		devolver(hub, filtro);
		esperar(() -> lista(hub).getAdapter().getItemCount() == 2);
		// Scrolling makes the RecyclerView bind position 1; findViewHolderForAdapterPosition
		// returns null for rows that are not laid out.
		rolarAte(lista(hub), 1);
		// The later of the two matching orders is at position 0, so position 1 holds the earliest
		// one, whose row text ends with its timestamp.
		assertTrue(((TextView) lista(hub).findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.tipo)).getText().toString().endsWith("2025-06-02 08:15:00"));
	}

	/** Cancel asks for a reason of at least 15 letters; a short one is refused, a proper one cancels the order. */
	@Test
	public void cancelaComMotivo() throws Exception {
		Intent intent = entrarAteHub();
		pedido("pedido-c", "Mercado Bom Preço", "1", "1");
		AtendimentoCadastroActivity hub = abrir(AtendimentoCadastroActivity.class, intent);
		esperar(() -> lista(hub).getAdapter().getItemCount() == 1);
		escolher(abrirMenu(lista(hub), 0), hub.getString(R.string.cancelar_atendimento));
		// The wait checks for the reason field itself, not just any dialog, so the steps below act
		// on the reason dialog.
		esperar(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.motivo_dialog_motivo) != null);
		AlertDialog motivo = ShadowAlertDialog.getLatestAlertDialog();
		EditText texto = motivo.findViewById(R.id.motivo_dialog_motivo);
		// "curto" has 5 characters, below the 15 the dialog requires; "Cliente desistiu da compra"
		// has 26.
		texto.setText("curto");
		motivo.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals(hub.getString(R.string.campo_quinze_caracteres), texto.getError().toString());
		// A refused reason leaves the order in the state it was created with.
		assertEquals("1", atual("pedido-c").getSITUACAO());

		texto.setText("Cliente desistiu da compra");
		motivo.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		esperar(() -> "3".equals(atual("pedido-c").getSITUACAO()));
		assertEquals("Cliente desistiu da compra", atual("pedido-c").getMOTIVO_CANCELAMENTO());
	}

	/** Edit from the menu reopens the order in the catalogue; finishing closes it. */
	@Test
	public void editaEFinaliza() throws Exception {
		Intent intent = entrarAteHub();
		pedido("pedido-e", "Mercado Bom Preço", "1", "1");
		AtendimentoCadastroActivity hub = abrir(AtendimentoCadastroActivity.class, intent);
		esperar(() -> lista(hub).getAdapter().getItemCount() == 1);

		escolher(abrirMenu(lista(hub), 0), hub.getString(R.string.editar));
		Intent produtos = proxima(hub, com.soldanex.orders.produtos.ProdutosActivity.class);
		// The order to edit reaches the catalogue as a sticky EventBus event, so it can be read
		// here after the catalogue was started.
		BNAtendimento editado = org.greenrobot.eventbus.EventBus.getDefault().getStickyEvent(BNAtendimento.class);
		assertEquals("pedido-e", editado.getCODIGO());
		assertTrue(editado.isEDICAO());
		// Finishing the catalogue returns to the hub so its menu can be used again for the next
		// action.
		abrir(com.soldanex.orders.produtos.ProdutosActivity.class, produtos).finish();

		escolher(abrirMenu(lista(hub), 0), hub.getString(R.string.finalizar_atendimento));
		// Finishing moves SITUACAO to "4", the same value a card payment sets in
		// cobraNoCartaoERegistraPago.
		esperar(() -> "4".equals(atual("pedido-e").getSITUACAO()));
	}
	/** Client from the route (starting the route), type and operation, catalogue (a product without stock is refused), then payment of what is left. */
	@Test
	public void novoAtendimentoDoClienteDaRota() throws Exception {
		Intent intent = entrarAteHub();
		cadastrosDeVenda();
		AtendimentoCadastroActivity hub = hubComClienteDaRota(intent);
		// Choosing a client from the route also starts the route, which the stored active route
		// shows.
		assertTrue(db().getRotaAtiva() != null);
		assertEquals(View.VISIBLE, hub.findViewById(R.id.cliente_card).getVisibility());

		hub.findViewById(R.id.novo_atendimento).performClick();
		clicarDialogo("Pedido");
		clicarDialogo("Venda");
		com.soldanex.orders.produtos.ProdutosActivity produtos = tela(hub, com.soldanex.orders.produtos.ProdutosActivity.class);
		RecyclerView catalogo = produtos.findViewById(R.id.produtos_lista);
		esperar(() -> catalogo.getAdapter().getItemCount() == 2); // by name: Açúcar, Café Torrado
		// Binds row 0 before its add button is looked up through its view holder.
		rolarAte(catalogo, 0);
		catalogo.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.add).performClick();
		esperar(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertEquals(produtos.getString(R.string.vender_produto_sem_estoque), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// The stock warning is dismissed so the next product can be added.
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
		View cafe = catalogo.findViewHolderForAdapterPosition(1).itemView;
		cafe.findViewById(R.id.add).performClick();
		// The quantity shown on the row counts the units of that product in the order.
		esperar(() -> "1".equals(((android.widget.TextView) cafe.findViewById(R.id.quantity_display)).getText().toString()));
		shadowOf(produtos).clickMenuItem(R.id.action_avancar);
		// The catalogue's "advance" result goes to the hub, which then opens the payment screen.
		devolver(hub, produtos);

		AtendimentoMeiosPagamentoActivity pagamento = tela(hub, AtendimentoMeiosPagamentoActivity.class);
		shadowOf(pagamento).clickMenuItem(R.id.pagamento_salvar_action);
		assertTrue(!pagamento.isFinishing()); // no payment method chosen yet
		assertEquals("5,00", ((EditText) pagamento.findViewById(R.id.valor_pagamento)).getText().toString()); // what is left to pay
	}

	/** The hub's menu starts a blank client register (not only the set-up tour's end); the client saved comes back chosen on the hub's card. */
	@Test
	public void menuCadastraClienteNovo() throws Exception {
		AtendimentoCadastroActivity hub = abrir(AtendimentoCadastroActivity.class, entrarAteHub());
		shadowOf(hub).clickMenuItem(R.id.action_novo_cliente);
		com.soldanex.orders.pessoas.PessoasCadastroActivity cliente = tela(hub, com.soldanex.orders.pessoas.PessoasCadastroActivity.class);
		TextView nome = cliente.findViewById(R.id.pessoas_cadastro_nome);
		// An empty name shows the menu opens a blank register rather than a prefilled one.
		assertEquals("", nome.getText().toString());
		nome.setText("Casa de Frios Aurora");
		shadowOf(cliente).clickMenuItem(R.id.salvar_action);
		devolver(hub, cliente);
		// The saved client returns through devolver and is shown as the hub's chosen client.
		esperar(() -> "Casa de Frios Aurora".equals(((TextView) hub.findViewById(R.id.cliente_nome)).getText().toString()));
		assertEquals(View.VISIBLE, hub.findViewById(R.id.cliente_card).getVisibility());
	}

	/** A client and a product placed on the panel after the login come with the hub's "Sincronizar", which moves the last-sync date; another client with the sync reminder's tap (MainActivity → hub). */
	@Test
	public void sincronizarBaixaNovosCadastros() throws Exception {
		Intent intent = entrarAteHub();
		SoldanexDatabaseHelper geral = SoldanexDatabaseHelper.getInstance(RuntimeEnvironment.getApplication());
		// Kept to prove below that the sync actually ran and stored a new last-sync date.
		String sincronizado = geral.getDataSincronizacao(false);
		noServidor("pessoas", "CODIGO", "600", "NOME", "Empório Vila Nova", "EXCLUIDO", "N", "STATUS", "0");
		noServidor("produtos", "CODIGO", "60", "NOME", "Farinha de Milho", "GRADE", "0", "EXCLUIDO", "N");
		Thread.sleep(1000); // the sync date counts seconds
		shadowOf(abrir(AtendimentoCadastroActivity.class, intent)).clickMenuItem(R.id.action_sincronizar);
		// The sync must bring the new client and the product and also change the stored sync date.
		esperar(() -> db().getPessoa("600") != null && db().temProdutos() && !sincronizado.equals(geral.getDataSincronizacao(false)));

		noServidor("pessoas", "CODIGO", "601", "NOME", "Mercearia Nova Era", "EXCLUIDO", "N", "STATUS", "0");
		encerrarProcesso();
		// The "notificacao_sincronizacao" extra makes MainActivity start as it would from the sync
		// reminder's tap, which must also pull client 601.
		MainActivity main = abrir(MainActivity.class, new Intent(Intent.ACTION_MAIN).putExtra("notificacao_sincronizacao", true));
		abrir(AtendimentoCadastroActivity.class, proxima(main, AtendimentoCadastroActivity.class));
		esperar(() -> db().getPessoa("601") != null);
	}

	/** Orders saved on the device while the backend was out of reach go up with the hub's "Sincronizar" and with the sync reminder's tap (MainActivity → hub). */
	@Test
	public void sincronizarEnviaPedidosEmEspera() throws Exception {
		Intent intent = entrarAteHub();
		pedido("pedido-s1", "Quitanda Morro Alto", "1", "2");
		shadowOf(abrir(AtendimentoCadastroActivity.class, intent)).clickMenuItem(R.id.action_sincronizar);
		esperar(() -> enviado("Quitanda Morro Alto"));

		encerrarProcesso();
		// This order is saved after the process ends, so only the restart through the reminder can
		// send it.
		pedido("pedido-s2", "Armazém Lagoa Seca", "1", "2");
		abrir(AtendimentoCadastroActivity.class, proxima(abrir(MainActivity.class, new Intent(Intent.ACTION_MAIN).putExtra("notificacao_sincronizacao", true)), AtendimentoCadastroActivity.class));
		esperar(() -> enviado("Armazém Lagoa Seca"));
	}

	private boolean enviado(String cliente) {
		// Rows without CLIENTE_EXIBICAO are skipped first, since Gson's get returns null for a
		// missing member and getAsString would then throw.
		return backend.tabela(licenca, "atendimentos").stream().anyMatch(a -> a.has("CLIENTE_EXIBICAO") && cliente.equals(a.get("CLIENTE_EXIBICAO").getAsString()));
	}

	/** Card charge from the order's menu: a card typed into the checkout is approved, the hub records the order as paid. */
	@Test
	public void cobraNoCartaoERegistraPago() throws Exception {
		Intent intent = entrarAteHub();
		AtendimentoCadastroActivity hub = hubComPedidoNoCartao(intent, "pedido-k");

		escolher(abrirMenu(lista(hub), 0), hub.getString(R.string.cobrar_usando_cartao_credito));
		com.fenvevo.merchant.reader.ui.activities.CardReaderPaymentActivity leitor = tela(hub, com.fenvevo.merchant.reader.ui.activities.CardReaderPaymentActivity.class);
		cobrarCartao(leitor, "5555 5555 5555 4444", 3, "827"); // Mastercard: accepted
		// The card screen's result returns to the hub, which records the payment.
		devolver(hub, leitor);

		BNAtendimento pago = atual("pedido-k");
		assertEquals("4", pago.getSITUACAO());
		List<com.soldanex.orders.shared.BNAtendimentoHistorico> historicos = db().getHistoricosAtendimento(pago.getCODIGO());
		// The payment note is the most recent history entry, so the last element is read.
		assertEquals(hub.getString(R.string.pagamento_efetuado_via_maquininha_cartao_sumup), historicos.get(historicos.size() - 1).getOBSERVACAO());
		// The first payment's installment "1" records the charged amount as settled.
		assertEquals("10.00", db().getAtendimentoReceitaParcela(pago.getPAGAMENTOS().get(0).getCODIGO(), "1").getVALOR_LIQUIDADO());
	}
}
