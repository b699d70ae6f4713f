/*
 * Drives the order hub end to end under Robolectric, the way a seller would use it. Each test
 * first seeds server tables with noServidor and syncs them down with cadastrosDeVenda or baixar.
 * It then opens AtendimentoCadastroActivity, taps through the screens and dialogs, and checks the
 * text, colours and visibility shown. Most data loads asynchronously, so reads are wrapped in
 * esperar polls that advance the main looper's clock. The route test depends on call order: only
 * the first pick answers the "start the route?" question, because after that the route is already
 * running.
 */
package com.soldanex.orders.atendimentos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.soldanex.orders.R;
import com.soldanex.orders.comissoes.RegrasComissionamento;
import com.soldanex.orders.configuracoes.Configuracoes;
import com.soldanex.orders.shared.BNProduto;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** The client card's tabs, the seller panel and a route run, from the hub as a seller uses them. */
public class PainelClienteHubTest extends HubTeste {

	/**
	 * Casts the found view to TextView, so a missing id fails with NullPointerException and a view
	 * of another type fails with ClassCastException.
	 */
	private static String texto(View raiz, int id) {
		return ((TextView) raiz.findViewById(id)).getText().toString();
	}

	/** Lets the main looper's clock run (layout frames, animations). */
	private static void avancar() {
		// Moves the looper's clock forward by 500 ms, running every task that falls due inside
		// that span.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
	}

	/** Shows the card's tab and returns its view once the pager has made it. */
	private static View aba(AtendimentoCadastroActivity hub, int i) throws InterruptedException {
		ViewPager abas = hub.findViewById(R.id.cliente_pager);
		abas.setCurrentItem(i);
		// The wait below polls this fragment object's view, so it relies on getItem returning the
		// instance the pager attached.
		Fragment f = ((androidx.legacy.app.FragmentStatePagerAdapter) abas.getAdapter()).getItem(i);
		// Each poll advances the clock so the pager's transaction and layout can run; otherwise
		// getView would stay null.
		esperar(() -> { avancar(); return f.getView() != null; });
		return f.getView();
	}

	private static boolean dialogoAberto() {
		// The latest dialog may already be dismissed, so isShowing is what tells an open dialog
		// from a stale one.
		return ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing();
	}

	/** The routes screen (from the hub's menu, or the one the hub opened itself); taps the client; answers "start the route?" if asked. */
	private RotasClientesActivity escolherNaRota(AtendimentoCadastroActivity hub, boolean menu, int posicao, Integer iniciar) throws Exception {
		// Clears dialogs from earlier steps so a previous dialog is not mistaken for this pick's
		// question.
		ShadowAlertDialog.reset();
		// With menu false the routes screen is expected to have been opened by the hub itself.
		if (menu) shadowOf(hub).clickMenuItem(R.id.action_rotas);
		RotasClientesActivity rotas = tela(hub, RotasClientesActivity.class);
		RecyclerView lista = rotas.findViewById(R.id.clientes_rota_lista);
		// The list must hold at least posicao + 1 rows; for example, position 1 needs two clients
		// loaded.
		esperar(() -> lista.getAdapter().getItemCount() > posicao);
		// Scrolling first matters because findViewHolderForAdapterPosition returns null for rows
		// that are not laid out.
		rolarAte(lista, posicao);
		lista.findViewHolderForAdapterPosition(posicao).itemView.findViewById(R.id.wrapper).performClick();
		// A null iniciar means no question is expected; otherwise it is the DialogInterface button
		// to press.
		if (iniciar != null) {
			esperar(PainelClienteHubTest::dialogoAberto);
			ShadowAlertDialog.getLatestAlertDialog().getButton(iniciar).performClick();
		}
		// The routes screen finishing is the sign that the pick was taken before control goes back
		// to the hub.
		esperar(rotas::isFinishing);
		devolver(hub, rotas);
		return rotas;
	}

	/** The card of a route client chosen in the hub: details, map (no Play services: the MapView stays empty), purchase target, past orders. */
	@Test
	public void cartaoDoClienteMostraAsQuatroAbas() throws Exception {
		Intent intent = entrarAteHub();
		// All four rows belong to person 500, the same client set on the earlier order below.
		noServidor("pessoas_enderecos", "CODIGO", "600", "PESSOA", "500", "ENDERECO", "Rua das Flores", "NUMERO", "12", "BAIRRO", "Centro", "PRINCIPAL", "S", "EXCLUIDO", "N");
		noServidor("pessoas_telefones", "CODIGO", "601", "PESSOA", "500", "TIPO", "C", "PRINCIPAL", "S", "DDD", "11", "TELEFONE", "33334444", "EXCLUIDO", "N");
		noServidor("pessoas_contatos", "CODIGO", "602", "PESSOA", "500", "NOME", "Joana", "TIPO_CONTATO", "C", "EXCLUIDO", "N");
		noServidor("pessoas_comercial_venda", "PESSOA", "500", "META_COMPRA", "200.00", "PERFIL", "0");
		cadastrosDeVenda(); // brings them down with the sale registers
		BNAtendimento anterior = pedido("pedido-anterior", "Mercado Bom Preço", "1", "4");
		anterior.setCLIENTE("500");
		// The order is dated now and totals 50.00, the realized figure the target tab should show
		// beside the 200.00 target.
		anterior.setDATA(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
		anterior.setTOTAL("50.00");
		db().salvarAtendimento(anterior);
		// Location permissions are granted before the hub opens so it starts with them already
		// held.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION);
		AtendimentoCadastroActivity hub = abrir(AtendimentoCadastroActivity.class, intent);

		// BUTTON_NEGATIVE declines starting the route but still picks the client.
		escolherNaRota(hub, true, 0, DialogInterface.BUTTON_NEGATIVE); // the client, without starting the route
		assertEquals(View.VISIBLE, hub.findViewById(R.id.cliente_card).getVisibility());
		View detalhes = aba(hub, 0);
		// Polls because the address arrives asynchronously; startsWith allows more text after "Rua
		// das Flores, 12".
		esperar(() -> texto(detalhes, R.id.cliente_endereco).startsWith("Rua das Flores, 12"));
		assertEquals("Mercado Bom Preço", texto(detalhes, R.id.cliente_nome));
		// endsWith ignores any prefix in the phone text, and the first argument prints the actual
		// text if the check fails.
		assertTrue(texto(detalhes, R.id.cliente_telefone), texto(detalhes, R.id.cliente_telefone).endsWith("(11) 33334444"));
		assertEquals(hub.getString(R.string.contato_nome, "Joana"), texto(detalhes, R.id.cliente_contato));

		assertTrue(aba(hub, 1).findViewById(R.id.mapa_cliente) instanceof com.google.android.gms.maps.MapView);

		View metas = aba(hub, 2);
		esperar(() -> metas.findViewById(R.id.metas_compra_painel).getVisibility() == View.VISIBLE);
		// Amounts are shown in Brazilian format, so 200.00 must read "200,00".
		assertTrue(texto(metas, R.id.meta_compra_previsto), texto(metas, R.id.meta_compra_previsto).endsWith("200,00"));
		assertTrue(texto(metas, R.id.meta_compra_realizado), texto(metas, R.id.meta_compra_realizado).endsWith("50,00"));

		RecyclerView pedidos = aba(hub, 3).findViewById(R.id.atendimentos_lista);
		// Exactly one past order is expected: the one saved above for client 500.
		esperar(() -> pedidos.getAdapter().getItemCount() == 1);
		assertEquals(View.VISIBLE, pedidos.getVisibility());
	}

	/** The seller panel: targets, flex balance and expected commission as synced; back closes the sheet first. Commission of an item by the matching rule. */
	@Test
	public void painelDoVendedorEComissao() throws Exception {
		// Before login, grants the Metas and ControleComissao functions and turns on
		// CONTA_CORRENTE under ATENDIMENTOS.
		Intent intent = entrarAteHub(l -> {
			l.funcoes.add("Atendimentos|Metas");
			l.funcoes.add("Atendimentos|ControleComissao");
			l.configuracoes.getAsJsonObject("ATENDIMENTOS").addProperty("CONTA_CORRENTE", "S");
		});
		String vendedor = Configuracoes.instance.getVendedor().getCODIGO();
		noServidor("pessoas_vendedor", "PESSOA", vendedor, "CONTA_CORRENTE", "150.00", "COMISSAO", "320.50");
		// Target 1000.00 must later read "1.000,00", with a dot as the thousands separator.
		noServidor("pessoas_metas", "CODIGO", "70", "PESSOA", vendedor, "TIPO", "2", "DATA_INICIO", "2026-01-01", "META_PREVISTA", "1000.00", "META_REALIZADA", "250.00", "EXCLUIDO", "N");
		baixar();
		AtendimentoCadastroActivity hub = abrir(AtendimentoCadastroActivity.class, intent);

		// The panel only becomes visible once its data has loaded, so the test waits for it before
		// tapping.
		esperar(() -> hub.findViewById(R.id.painel_notificacoes).getVisibility() == View.VISIBLE);
		hub.findViewById(R.id.botao_notificacoes).performClick();
		View folha = hub.findViewById(R.id.bottom_sheet);
		assertEquals(View.VISIBLE, folha.getVisibility());
		assertTrue(texto(folha, R.id.saldo_conta_corrente), texto(folha, R.id.saldo_conta_corrente).endsWith("150,00"));
		assertTrue(texto(folha, R.id.comissao_prevista), texto(folha, R.id.comissao_prevista).endsWith("320,50"));
		// Target rows are built later than the sheet, so the check tests for null before reading
		// the text.
		esperar(() -> { avancar(); return folha.findViewById(R.id.meta_previsto) != null && texto(folha, R.id.meta_previsto).endsWith("1.000,00"); });
		assertTrue(texto(folha, R.id.meta_realizado), texto(folha, R.id.meta_realizado).endsWith("250,00"));

		// The first back press must only close the sheet, leaving the hub open with its panel
		// still visible.
		hub.onBackPressed();
		esperar(() -> { avancar(); return folha.getVisibility() == View.GONE; });
		assertEquals(View.VISIBLE, hub.findViewById(R.id.painel_notificacoes).getVisibility());
		assertTrue(!hub.isFinishing());

		noServidor("comissoes_regras", "CODIGO", "80", "VALOR", "5", "PRIORIDADE", "1", "EXCLUIDO", "N");
		noServidor("comissoes_regras_parametros", "CODIGO", "81", "REGRA", "80", "TIPO", "4", "VALOR", "10", "VALOR_ADICIONAL", "0", "EXCLUIDO", "N");
		// Rule 82 is the one the expected results below leave unused.
		noServidor("comissoes_regras", "CODIGO", "82", "VALOR", "9", "PRIORIDADE", "2", "EXCLUIDO", "N"); // another seller's rule
		noServidor("comissoes_regras_parametros", "CODIGO", "83", "REGRA", "82", "TIPO", "9", "VALOR", "99999", "EXCLUIDO", "N");
		baixar();
		BNAtendimento a = new BNAtendimento();
		a.setCLIENTE("500");
		// Each item is 4 × 5.00 = 20.00; the expected total 1.00 is 20.00 × 5 / 100, that is rule
		// 80's VALOR on one item only.
		for (String produto : new String[]{"10", "12"}) {
			BNAtendimentoItem item = new BNAtendimentoItem();
			BNProduto dados = new BNProduto();
			dados.setCODIGO(produto);
			item.setDADOS_PRODUTO(dados);
			item.setPRODUTO(produto);
			item.setQUANTIDADE("4");
			item.setVALOR_UNITARIO("5.00");
			a.getITENS().add(item);
		}
		assertEquals("1.00", RegrasComissionamento.calcularComissao(hub, a).toString());
		assertEquals("80", a.getITENS().get(0).getCOMISSAO_REGRA());
		// The second item matches no rule and gets 0.00.
		assertEquals("0.00", a.getITENS().get(1).getCOMISSAO_VALOR());
	}

	/** Start the route at its first stop, an order there marks it visited, the next stop is taken; starting the next route finishes this one. */
	@Test
	public void rotaIniciadaVisitadaEmOrdemEFinalizada() throws Exception {
		// With the Rotas function the hub opens the routes screen by itself after login.
		Intent intent = entrarAteHub(l -> l.funcoes.add("Atendimentos|Rotas"));
		noServidor("pessoas", "CODIGO", "501", "NOME", "Padaria Central", "EXCLUIDO", "N", "STATUS", "0");
		// Client 501 is stop ORDEM 2 of route 40; route 41, "Bairro", is the next route offered.
		noServidor("rotas_clientes", "ROTA", "40", "CLIENTE", "501", "ORDEM", "2");
		noServidor("rotas", "CODIGO", "41", "NOME", "Bairro", "ORDEM", "2", "EXCLUIDO", "N");
		cadastrosDeVenda();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION);
		AtendimentoCadastroActivity hub = abrir(AtendimentoCadastroActivity.class, intent);
		// BUTTON_POSITIVE starts the route at its first stop.
		escolherNaRota(hub, false, 0, DialogInterface.BUTTON_POSITIVE); // with the Rotas function the hub opens the routes after login
		View detalhes = aba(hub, 0);
		esperar(() -> "Mercado Bom Preço".equals(texto(detalhes, R.id.cliente_nome)));
		BNAtendimento visita = pedido("pedido-rota", "Mercado Bom Preço", "1", "2");
		visita.setCLIENTE("500");
		visita.setDATA(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
		db().salvarAtendimento(visita);
		// Once the visit is saved, the options for a new order must include moving to the route's
		// next client.
		assertTrue(new AtendimentoSelecionado(hub, visita).buscarOpcoesNovoAtendimento(db().getRotaAtiva()).contains(hub.getString(R.string.proximo_cliente_rota)));

		RotasClientesActivity rotas = escolherNaRota(hub, true, 1, null); // the route is running: no question
		RecyclerView lista = rotas.findViewById(R.id.clientes_rota_lista);
		// Row 0, already visited, is drawn in #999999; the pending row 1 stays #666666.
		assertEquals(Color.parseColor("#999999"), ((TextView) lista.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.description1)).getCurrentTextColor());
		assertEquals(Color.parseColor("#666666"), ((TextView) lista.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.description1)).getCurrentTextColor());
		esperar(() -> "Padaria Central".equals(texto(detalhes, R.id.cliente_nome)));

		shadowOf(hub).clickMenuItem(R.id.action_rotas);
		RotasClientesActivity execucaoRota = tela(hub, RotasClientesActivity.class);
		((ViewPager) execucaoRota.findViewById(R.id.pager)).setCurrentItem(2);
		// Page 2 of the routes pager holds the execution details, which appear only after layout
		// runs.
		esperar(() -> { avancar(); View d = execucaoRota.findViewById(R.id.rotas_detalhes_content); return d != null && d.getVisibility() == View.VISIBLE; });
		assertEquals(execucaoRota.getString(R.string.rota_clientes_visitados, "1"), texto(execucaoRota.getWindow().getDecorView(), R.id.rotas_detalhes_clientes_visitados));
		assertEquals("Bairro", texto(execucaoRota.getWindow().getDecorView(), R.id.rotas_detalhes_proxima_rota_nome));
		ShadowAlertDialog.reset();
		execucaoRota.findViewById(R.id.rotas_detalhes_proxima_rota_acoes).performClick();
		clicarDialogo(execucaoRota.getString(R.string.iniciar_rota));
		// Comparing the message tells the "finish and start" confirmation apart from the action
		// dialog answered just before.
		esperar(() -> dialogoAberto() && execucaoRota.getString(R.string.finalizar_iniciar_execucao_rota)
				.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		proxima(execucaoRota, RotasClientesActivity.class); // the next route's stops

		// The active route must now be 41.
		assertEquals("41", db().getRotaAtiva().getROTA().getCODIGO());
		boolean[] fimNoServidor = {false};
		// Passes if any execution row for route 40 on the server has a non-empty DATA_FIM.
		for (com.google.gson.JsonObject e : backend.tabela(licenca, "rotas_execucoes"))
			fimNoServidor[0] |= e.has("DATA_FIM") && "40".equals(e.get("ROTA").getAsString()) && !e.get("DATA_FIM").getAsString().isEmpty();
		// On failure the message prints the whole rotas_execucoes table.
		assertTrue(backend.tabela(licenca, "rotas_execucoes").toString(), fimNoServidor[0]);
	}
}
