package com.soldanex.orders.atendimentos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.soldanex.orders.R;
import com.soldanex.orders.produtos.ProdutosActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** A new order for a route client carried from the hub through catalogue, payment, transport and signed summary to the server. */
public class NovoAtendimentoHubTest extends HubTeste {

	/** Two coffees plus freight, paid by cheque in two instalments (dates chosen on the screen), signed: saved, stock reserved, uploaded. */
	@Test
	public void pedidoAssinadoVaiAoServidor() throws Exception {
		AtendimentoCadastroActivity hub = hubComClienteDaRota(l -> noServidor("pessoas_enderecos", "CODIGO", "502", "PESSOA", "500", "ENDERECO", "Rua Itajaí", "NUMERO", "80", "PRINCIPAL", "S", "EXCLUIDO", "N"));
		concluirPedido(hub);
		esperar(() -> dialogoAberto() && hub.getString(R.string.atendimento_salvo).equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString()));

		assertEquals("1|500|13.00|S|0", valor("SELECT COUNT(*) || '|' || CLIENTE || '|' || TOTAL || '|' || ASSINATURA || '|' || STATUS FROM atendimentos")); // freight included
		assertEquals("10|2", valor("SELECT PRODUTO || '|' || QUANTIDADE FROM atendimentos_itens"));
		assertEquals("21|33|13.00", valor("SELECT MEIO_PAGAMENTO || '|' || CONDICAO_PAGAMENTO || '|' || VALOR FROM atendimentos_pagamentos"));
		assertEquals("2030-01-10,2030-02-10", valor("SELECT GROUP_CONCAT(DATA_VENCIMENTO) FROM (SELECT DATA_VENCIMENTO FROM financeiro_receitas ORDER BY 1)"));
		// a sale reserves the items at the company's stock (location 0); the quantity on hand stays until invoicing
		assertEquals("10|2.00", valor("SELECT QUANTIDADE_ATUAL || '|' || QUANTIDADE_RESERVA FROM produtos_estoques WHERE PRODUTO = '10' AND LOCALIZACAO = '0'"));

		List<JsonObject> enviados = backend.tabela(licenca, "atendimentos");
		assertEquals(1, enviados.size());
		assertEquals("500", enviados.get(0).get("CLIENTE").getAsString());
		assertEquals("502", enviados.get(0).get("ENDERECO").getAsString()); // the address the card shows
		assertEquals("0", enviados.get(0).get("FRETE_MODALIDADE").getAsString());
		assertEquals("13.00", enviados.get(0).get("TOTAL_PAGO").getAsString());
		assertEquals("2", backend.tabela(licenca, "atendimentos_itens").get(0).get("QUANTIDADE").getAsString());
		assertEquals("21", backend.tabela(licenca, "atendimentos_pagamentos").get(0).get("MEIO_PAGAMENTO").getAsString());
		assertEquals(2, backend.tabela(licenca, "financeiro_receitas").size());
	}

	/** With credit control in the licence, an order paid on credit above the client's available limit is refused at the end, and nothing is saved or sent. */
	@Test
	public void limiteDeCreditoExcedidoNaoGrava() throws Exception {
		AtendimentoCadastroActivity hub = hubComClienteDaRota(l -> l.funcoes.add("Atendimentos|ControleCredito"));
		noServidor("pessoas_comercial_venda", "PESSOA", "500", "LIMITE_CREDITO", "8.00");
		baixar();
		concluirPedido(hub);
		esperar(() -> dialogoAberto() && hub.getString(R.string.limite_credito_item_excedido).equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
		assertEquals("0", valor("SELECT COUNT(*) FROM atendimentos"));
		assertEquals("0", valor("SELECT IFNULL(SUM(QUANTIDADE_RESERVA), 0) FROM produtos_estoques"));
		assertTrue(backend.tabela(licenca, "atendimentos").isEmpty());
	}

	/** The new order's operations, with consignment, loan and returns in the licence, are offered by the names the seller reads. */
	@Test
	public void operacoesPelosNomes() throws Exception {
		AtendimentoCadastroActivity hub = abrir(AtendimentoCadastroActivity.class,
				entrarAteHub(l -> l.configuracoes.getAsJsonObject("ATENDIMENTOS").addProperty("OPERACOES_FISCAIS", "1,3,4,6")));
		hub.findViewById(R.id.novo_atendimento).performClick();
		clicarDialogo("Pedido");
		assertEquals(java.util.Arrays.asList("Venda", "Consignação", "Comodato", "Devolução", "Devolução por avaria", "Devolução de comodato"),
				java.util.Arrays.asList(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems()));
	}

	/** The order just saved, paid by Pix at sight: the saved dialog's Pix option charges it as the order's menu does (its receivable made on saving),
	 * and the list, reloaded after the upload, shows it by the server's number and opens its menu. */
	@Test
	public void opcoesDoPedidoSalvo() throws Exception {
		Intent intent = entrarAteHub();
		noServidor("meios_pagamento", "CODIGO", "23", "NOME", "Pix", "TIPO", "X", "EXCLUIDO", "N");
		noServidor("condicoes_meios_pagamento", "CODIGO", "56", "CONDICAO", "30", "MEIO_PAGAMENTO", "23", "EXCLUIDO", "N"); // à vista
		cadastrosDeVenda();
		AtendimentoCadastroActivity hub = hubComClienteDaRota(intent);
		concluir(hub, pedidoDeCafes(hub, 3, "Pix"));
		salvo(hub);
		escolher((ListView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView(), hub.getString(R.string.gerar_pagamento_por_pix));
		AtendimentoPagamentoPixActivity pix = abrir(AtendimentoPagamentoPixActivity.class, proxima(hub, AtendimentoPagamentoPixActivity.class));
		TextView codigo = pix.findViewById(R.id.pix_codigo);
		esperar(() -> codigo.getText().toString().startsWith("000201"));
		assertTrue(codigo.getText().toString(), codigo.getText().toString().contains("540515.00"));

		String numero = hub.getString(R.string.numero_x, backend.tabela(licenca, "atendimentos").get(0).get("CODIGO").getAsString());
		esperar(() -> lista(hub).getAdapter().getItemCount() == 1);
		rolarAte(lista(hub), 0);
		assertEquals(numero, ((TextView) lista(hub).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.codigo)).getText().toString());
		assertTrue(opcoes(abrirMenu(lista(hub), 0)).contains(hub.getString(R.string.cancelar_atendimento)));
	}

	/** Cancelling a saved order from its menu gives back the stock it reserved (Pix, not yet received: cash taken at the sale is). */
	@Test
	public void cancelarLiberaReserva() throws Exception {
		Intent intent = entrarAteHub();
		noServidor("meios_pagamento", "CODIGO", "23", "NOME", "Pix", "TIPO", "X", "EXCLUIDO", "N");
		noServidor("condicoes_meios_pagamento", "CODIGO", "56", "CONDICAO", "30", "MEIO_PAGAMENTO", "23", "EXCLUIDO", "N"); // à vista
		cadastrosDeVenda();
		AtendimentoCadastroActivity hub = hubComClienteDaRota(intent);
		concluir(hub, pedidoDeCafes(hub, 4, "Pix"));
		salvo(hub);
		assertEquals(4, Double.parseDouble(valor("SELECT QUANTIDADE_RESERVA FROM produtos_estoques WHERE PRODUTO = '10' AND LOCALIZACAO = '0'")), 0);
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
		esperar(() -> lista(hub).getAdapter().getItemCount() == 1);

		escolher(abrirMenu(lista(hub), 0), hub.getString(R.string.cancelar_atendimento));
		esperar(() -> dialogoAberto() && ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.motivo_dialog_motivo) != null);
		((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.motivo_dialog_motivo)).setText("Pedido lançado em duplicidade");
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		esperar(() -> "3".equals(valor("SELECT SITUACAO FROM atendimentos")));
		esperar(() -> Double.parseDouble(valor("SELECT QUANTIDADE_RESERVA FROM produtos_estoques WHERE PRODUTO = '10' AND LOCALIZACAO = '0'")) == 0);
	}

	/** Cheque 30/60/90 (fixed days): the receivables are made on saving, by the condition's days and shares, go up with the order and are the client's open instalments. */
	@Test
	public void parcelasDeDiasFixos() throws Exception {
		AtendimentoCadastroActivity hub = hubCom306090();
		concluir(hub, pedidoDeCafes(hub, 7, "Cheque")); // 35.00
		salvo(hub);

		java.time.LocalDate hoje = java.time.LocalDate.now();
		assertEquals("1|11.67|" + hoje.plusDays(30) + ",2|11.67|" + hoje.plusDays(60) + ",3|11.66|" + hoje.plusDays(90),
				valor("SELECT GROUP_CONCAT(PARCELA || '|' || VALOR || '|' || DATA_VENCIMENTO) FROM (SELECT * FROM financeiro_receitas ORDER BY PARCELA)"));
		assertEquals(3, backend.tabela(licenca, "financeiro_receitas").size());
		shadowOf(hub).clickMenuItem(R.id.action_parcelas_em_aberto);
		RecyclerView parcelas = tela(hub, ParcelasEmAbertoActivity.class).findViewById(R.id.parcelas_lista);
		esperar(() -> parcelas.getAdapter().getItemCount() == 3);
	}

	/** Freight typed after the payment (35,00 + 5,75): the 30/60/90 instalments follow the payment's final value, by the condition's shares, the rest in the last. */
	@Test
	public void parcelasComFrete() throws Exception {
		AtendimentoCadastroActivity hub = hubCom306090();
		concluir(hub, pedidoDeCafes(hub, 7, "Cheque"), "5,75");
		salvo(hub);
		assertEquals("13.58,13.58,13.59", valor("SELECT GROUP_CONCAT(VALOR) FROM (SELECT VALOR FROM financeiro_receitas ORDER BY PARCELA)"));
	}

	/** The device turned with the transport screen open (the hub behind it recreated): the freight typed there reaches the saved order. */
	@Test
	public void freteComOHubRecriado() throws Exception {
		Intent intent = entrarAteHub();
		cadastrosDeVenda();
		AtendimentoCadastroActivity hub = hubComClienteDaRota(intent);
		AtendimentoMeiosPagamentoActivity pagamento = pedidoDeCafes(hub, 2, "Dinheiro");
		shadowOf(pagamento).clickMenuItem(R.id.pagamento_salvar_action);
		devolver(hub, pagamento);
		AtendimentoTransporteActivity transporte = tela(hub, AtendimentoTransporteActivity.class);
		controleHub.recreate();
		((Spinner) transporte.findViewById(R.id.atendimento_transporte_modalidade_frete)).setSelection(1);
		((TextView) transporte.findViewById(R.id.atendimento_transporte_valor_frete)).setText("3,00");
		shadowOf(transporte).clickMenuItem(R.id.atendimento_transporte_salvar_action);
		devolver(controleHub.get(), transporte);
		AtendimentoResumoActivity resumo = tela(controleHub.get(), AtendimentoResumoActivity.class);
		shadowOf(resumo).clickMenuItem(R.id.action_save);
		devolver(controleHub.get(), resumo);
		salvo(controleHub.get());
		assertEquals("13.00", valor("SELECT TOTAL FROM atendimentos"));
	}

	/** Cash at sight is received at the sale: its receivable goes up settled and the client has nothing open (no defaulter the next day). */
	@Test
	public void dinheiroAVistaRecebido() throws Exception {
		pedidoEmDinheiroSalvo();
		assertEquals(0, db().getValorTotalParcelasEmAberto("500").doubleValue(), 0);
		assertEquals("10.00", backend.tabela(licenca, "financeiro_receitas").get(0).get("VALOR_LIQUIDADO").getAsString());
		assertEquals("", backend.tabela(licenca, "atendimentos").get(0).get("ENDERECO").getAsString()); // the route's client has no address
	}

	/** A duplicated order, its total unchanged, goes on with its own payment (not a new blank one) and is saved with its three instalments. */
	@Test
	public void duplicadoSegueComSeuPagamento() throws Exception {
		duplicarESalvar(pedido306090NaLista(3, "Cheque"));
		assertEquals("2|6", valor("SELECT COUNT(*) || '|' || (SELECT COUNT(*) FROM financeiro_receitas) FROM atendimentos_pagamentos WHERE VALOR = '15.00'"));
	}

	/** Duplicates the listed order from its menu (the original not cancelled) and saves the copy with its own payment. */
	private void duplicarESalvar(AtendimentoCadastroActivity hub) throws InterruptedException {
		escolher(abrirMenu(lista(hub), 0), hub.getString(R.string.duplicar_atendimento));
		esperar(() -> dialogoAberto() && hub.getString(R.string.duplicar_atendimento).equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString()));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick(); // the original is not cancelled
		ProdutosActivity produtos = tela(hub, ProdutosActivity.class);
		shadowOf(produtos).clickMenuItem(R.id.action_avancar);
		devolver(hub, produtos);
		AtendimentoMeiosPagamentoActivity pagamento = tela(hub, AtendimentoMeiosPagamentoActivity.class);
		esperar(() -> ((Spinner) pagamento.findViewById(R.id.condicao_pagamento)).getSelectedItemPosition() == 1);
		concluir(hub, pagamento);
		salvo(hub);
	}

	/** Pix 30/60/90 whose first instalment was paid (settled on the company's panel, brought down by sync): Pix charges the second. */
	@Test
	public void pixCobraAParcelaEmAberto() throws Exception {
		AtendimentoCadastroActivity hub = pedido306090NaLista(7, "Pix");
		List<String> paga = new java.util.ArrayList<>();
		String segunda = null;
		for (JsonObject r : backend.tabela(licenca, "financeiro_receitas"))
			if (r.get("PARCELA").getAsString().equals("1"))
				r.entrySet().forEach(c -> java.util.Collections.addAll(paga, c.getKey(), c.getKey().equals("VALOR_LIQUIDADO") ? r.get("VALOR").getAsString() : c.getValue().getAsString()));
			else if (r.get("PARCELA").getAsString().equals("2"))
				segunda = r.get("CODIGO").getAsString();
		noServidor("financeiro_receitas", paga.toArray(new String[0]));
		baixar();
		escolher(abrirMenu(lista(hub), 0), hub.getString(R.string.gerar_pagamento_por_pix));
		TextView codigo = abrir(AtendimentoPagamentoPixActivity.class, proxima(hub, AtendimentoPagamentoPixActivity.class)).findViewById(R.id.pix_codigo);
		esperar(() -> codigo.getText().toString().startsWith("000201"));
		assertTrue(codigo.getText().toString(), codigo.getText().toString().contains("RC" + segunda.toUpperCase()));
	}

	/** The saved-order dialog comes back after sharing the order's PDF, so another option can be chosen. */
	@Test
	public void dialogoSalvoVoltaDepoisDeCompartilhar() throws Exception {
		AtendimentoCadastroActivity hub = pedidoEmDinheiroSalvo();
		android.app.AlertDialog dialogo = ShadowAlertDialog.getLatestAlertDialog();
		escolher((ListView) shadowOf(dialogo).getView(), hub.getString(R.string.compartilhar_atendimento_pdf));
		esperar(() -> shadowOf(hub).peekNextStartedActivity() != null);
		assertEquals(Intent.ACTION_CHOOSER, shadowOf(hub).getNextStartedActivity().getAction());
		esperar(() -> dialogo.isShowing() && dialogo.getWindow().getDecorView().getVisibility() == View.VISIBLE);
	}

	/** Two coffees for the route's client paid in cash at sight, saved up to the "Atendimento salvo" options. */
	private AtendimentoCadastroActivity pedidoEmDinheiroSalvo() throws Exception {
		Intent intent = entrarAteHub();
		cadastrosDeVenda();
		AtendimentoCadastroActivity hub = hubComClienteDaRota(intent);
		concluir(hub, pedidoDeCafes(hub, 2, "Dinheiro"));
		salvo(hub);
		return hub;
	}

	/** An order of that many coffees paid by that method in 30/60/90, saved; the saved dialog closed and the hub listing the order. */
	private AtendimentoCadastroActivity pedido306090NaLista(int cafes, String meio) throws Exception {
		AtendimentoCadastroActivity hub = hubCom306090();
		concluir(hub, pedidoDeCafes(hub, cafes, meio));
		salvo(hub);
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
		esperar(() -> lista(hub).getAdapter().getItemCount() == 1);
		return hub;
	}

	/** Cheque (22) and Pix (23) in 30/60/90 (fixed days, 33,33/33,33/33,34 %), the sale's other data, the hub with the route's client. */
	private AtendimentoCadastroActivity hubCom306090() throws Exception {
		return hubComClienteDaRota(cadastros306090());
	}

	/** Logs in and places the sale's data with cheque and Pix in 30/60/90; the intent the login opens the hub with. */
	private Intent cadastros306090() throws Exception {
		Intent intent = entrarAteHub();
		noServidor("meios_pagamento", "CODIGO", "22", "NOME", "Cheque", "TIPO", "H", "EXCLUIDO", "N");
		noServidor("meios_pagamento", "CODIGO", "23", "NOME", "Pix", "TIPO", "X", "EXCLUIDO", "N");
		noServidor("condicoes_pagamento", "CODIGO", "50", "NOME", "30/60/90", "VALOR_MINIMO", "0.00", "EXCLUIDO", "N");
		for (int i = 1; i <= 3; i++)
			noServidor("condicoes_pagamento_parcelas", "CODIGO", "5" + i, "CONDICAO", "50", "NUMERO", "" + i, "DIAS", "" + 30 * i, "PERCENTUAL", i < 3 ? "33.33" : "33.34", "EXCLUIDO", "N");
		noServidor("condicoes_meios_pagamento", "CODIGO", "54", "CONDICAO", "50", "MEIO_PAGAMENTO", "22", "EXCLUIDO", "N");
		noServidor("condicoes_meios_pagamento", "CODIGO", "55", "CONDICAO", "50", "MEIO_PAGAMENTO", "23", "EXCLUIDO", "N");
		cadastrosDeVenda();
		return intent;
	}

	/** The set-up tour on a licence (no showcase over the cards its settings hide) ends at a new client's register; the order for that client reaches the server with the client's server code. */
	@Test
	public void pedidoDoClienteNovoVaiComCodigoDoServidor() throws Exception {
		Intent intent = entrarAteHub();
		cadastrosDeVenda();
		AtendimentoCadastroActivity hub = abrir(AtendimentoCadastroActivity.class, intent);
		shadowOf(hub).clickMenuItem(R.id.action_configuracoes);
		com.soldanex.orders.configuracoes.ConfiguracoesActivity conf = tela(hub, com.soldanex.orders.configuracoes.ConfiguracoesActivity.class);
		android.view.ViewGroup janela = (android.view.ViewGroup) conf.getWindow().getDecorView();
		for (int i = 0; i < janela.getChildCount(); i++) assertTrue(!(janela.getChildAt(i) instanceof com.github.amlcurran.showcaseview.ShowcaseView));
		shadowOf(conf).clickMenuItem(android.R.id.home);
		devolver(hub, conf);
		com.soldanex.orders.pessoas.PessoasCadastroActivity cliente = tela(hub, com.soldanex.orders.pessoas.PessoasCadastroActivity.class);
		((TextView) cliente.findViewById(R.id.pessoas_cadastro_nome)).setText("Empório Serra Azul");
		shadowOf(cliente).clickMenuItem(R.id.salvar_action);
		devolver(hub, cliente);
		esperar(() -> hub.findViewById(R.id.cliente_card).getVisibility() == View.VISIBLE);
		concluir(hub, pedidoDeCafes(hub, 1, "Dinheiro"));
		salvo(hub);

		String codigo = valor("SELECT CODIGO FROM pessoas WHERE NOME = 'Empório Serra Azul'");
		assertEquals("Empório Serra Azul", backend.tabela(licenca, "pessoas").stream().filter(p -> p.get("CODIGO").getAsString().equals(codigo)).findFirst().get().get("NOME").getAsString());
		assertEquals(codigo, backend.tabela(licenca, "atendimentos").get(0).get("CLIENTE").getAsString());
	}

	/** Two clients registered one after the other from the hub's menu, each with an order begun at once (the second once its client is on the server): each order reaches the server with its client's server code. */
	@Test
	public void clientesNovosComSeusPedidos() throws Exception {
		Intent intent = entrarAteHub();
		cadastrosDeVenda();
		AtendimentoCadastroActivity hub = abrir(AtendimentoCadastroActivity.class, intent);
		String[] nomes = {"Armazém Santa Luzia", "Quitanda do Porto"};
		for (String nome : nomes) {
			shadowOf(hub).clickMenuItem(R.id.action_novo_cliente);
			com.soldanex.orders.pessoas.PessoasCadastroActivity cliente = tela(hub, com.soldanex.orders.pessoas.PessoasCadastroActivity.class);
			((TextView) cliente.findViewById(R.id.pessoas_cadastro_nome)).setText(nome);
			shadowOf(cliente).clickMenuItem(R.id.salvar_action);
			devolver(hub, cliente);
			if (nome.equals(nomes[1])) esperar(() -> backend.tabela(licenca, "pessoas").stream().anyMatch(p -> p.has("NOME") && nome.equals(p.get("NOME").getAsString())));
			concluir(hub, pedidoDeCafes(hub, 1, "Dinheiro"));
			salvo(hub);
			ShadowAlertDialog.getLatestAlertDialog().dismiss();
		}
		List<String> clientes = new java.util.ArrayList<>();
		for (JsonObject pedido : backend.tabela(licenca, "atendimentos"))
			backend.tabela(licenca, "pessoas").stream().filter(p -> p.get("CODIGO").getAsString().equals(pedido.get("CLIENTE").getAsString())).forEach(p -> clientes.add(p.get("NOME").getAsString()));
		assertEquals(java.util.Arrays.asList(nomes), clientes);
	}

	/** A client registered from the hub's menu with a CPF and an address, its order begun at once: the order goes up with the client's address;
	 *  once the client is on the server the hub holds it under the server's code, so its open instalments are listed and an edit from the card
	 *  changes the one client; the order slip prints its CPF as a CPF. */
	@Test
	public void clienteNovoDepoisDoEnvio() throws Exception {
		AtendimentoCadastroActivity hub = abrir(AtendimentoCadastroActivity.class, cadastros306090());
		String codigo = clienteNovoComPedido(hub, "Padaria Vale Verde", "318.604.572-07", false);
		esperar(() -> backend.tabela(licenca, "atendimentos").size() == 1); // the client went up before its order
		assertEquals(enderecoNoServidor(codigo), backend.tabela(licenca, "atendimentos").get(0).get("ENDERECO").getAsString());
		parcelasEmAberto(hub, 3);
		umClienteDepoisDaEdicao(hub, "Vale Verde", "318.604.572-07");

		com.soldanex.orders.printer.ImpressoraBluetooth impressora = com.soldanex.orders.printer.ImpressoraBluetooth.parear("BT-58", "00:11:22:33:44:55");
		com.soldanex.orders.componentes.Utils.setValorDasPreferencias(hub, "impressora", "BT-58");
		new com.soldanex.orders.printer.ImpressaoHandler().imprimirAtendimento(hub, db().getDadosAtendimento(backend.tabela(licenca, "atendimentos").get(0).get("CODIGO").getAsString()), () -> { });
		String slip = impressora.texto();
		assertTrue(slip, slip.contains("CPF: \u001B!\u0000318.604.572-07"));
	}

	/** The same while the backend is out of reach: client and order wait on the device and go up together with the hub's "Sincronizar",
	 *  the order with the server's code of the client's address; the hub then holds the client under its server code. */
	@Test
	public void clienteNovoEnviadoPeloSincronizar() throws Exception {
		AtendimentoCadastroActivity hub = abrir(AtendimentoCadastroActivity.class, cadastros306090());
		rede(hub, false);
		String offline = clienteNovoComPedido(hub, "Mercearia Ponte Alta", "", false);
		rede(hub, true);
		shadowOf(hub).clickMenuItem(R.id.action_sincronizar);
		esperar(() -> backend.tabela(licenca, "atendimentos").size() == 1);
		String numero = hub.getString(R.string.numero_x, backend.tabela(licenca, "atendimentos").get(0).get("CODIGO").getAsString());
		esperar(() -> { // the sync has ended: the hub lists the order under the server's number
			rolarAte(lista(hub), 0);
			RecyclerView.ViewHolder linha = lista(hub).findViewHolderForAdapterPosition(0);
			return linha != null && numero.equals(((TextView) linha.itemView.findViewById(R.id.codigo)).getText().toString());
		});
		String codigo = db().getCodigoServidor(offline);
		assertEquals(enderecoNoServidor(codigo), backend.tabela(licenca, "atendimentos").get(0).get("ENDERECO").getAsString());
		parcelasEmAberto(hub, 3);
	}

	/** Registered with no network, the client goes up with its order's own save once the network is back (no "Sincronizar"):
	 *  the hub then holds it under the server's code, so its open instalments are listed and an edit from the card changes the one client. */
	@Test
	public void clienteOfflineEnviadoPeloPedido() throws Exception {
		AtendimentoCadastroActivity hub = abrir(AtendimentoCadastroActivity.class, cadastros306090());
		rede(hub, false);
		clienteNovoComPedido(hub, "Armazém Boa Vista", "529.982.247-25", true);
		assertEquals(1, backend.tabela(licenca, "atendimentos").size());
		parcelasEmAberto(hub, 3);
		umClienteDepoisDaEdicao(hub, "Boa Vista", "529.982.247-25");
	}

	/** The same order, saved offline too, finalized from its menu once the network is back (no "Sincronizar"): that upload takes the client up,
	 *  and the hub then holds it under the server's code. */
	@Test
	public void clienteOfflineEnviadoAoFinalizar() throws Exception {
		AtendimentoCadastroActivity hub = abrir(AtendimentoCadastroActivity.class, cadastros306090());
		rede(hub, false);
		clienteNovoComPedido(hub, "Empório Lagoa Seca", "111.444.777-35", false);
		rede(hub, true);
		esperar(() -> lista(hub).getAdapter().getItemCount() == 1);
		escolher(abrirMenu(lista(hub), 0), hub.getString(R.string.finalizar_atendimento));
		esperar(() -> backend.tabela(licenca, "atendimentos").size() == 1);
		clienteDoServidorNoHub(hub, "Lagoa Seca", "111.444.777-35");
	}

	/** Idem, uploaded by another screen (a unit of measure saved from the settings): back at the hub, it holds the client under the server's code. */
	@Test
	public void clienteOfflineEnviadoPorOutraTela() throws Exception {
		org.robolectric.android.controller.ActivityController<AtendimentoCadastroActivity> controle = org.robolectric.Robolectric.buildActivity(AtendimentoCadastroActivity.class, cadastros306090()).setup();
		AtendimentoCadastroActivity hub = controle.get();
		rede(hub, false);
		clienteNovoComPedido(hub, "Casa de Carnes Rio Claro", "123.456.789-09", false);
		rede(hub, true);
		shadowOf(hub).clickMenuItem(R.id.action_configuracoes);
		controle.pause();
		com.soldanex.orders.configuracoes.ConfiguracoesActivity conf = tela(hub, com.soldanex.orders.configuracoes.ConfiguracoesActivity.class);
		conf.findViewById(R.id.card_unidades_medida).performClick();
		com.soldanex.orders.configuracoes.UnidadeMedidaActivity unidades = tela(conf, com.soldanex.orders.configuracoes.UnidadeMedidaActivity.class);
		shadowOf(unidades).clickMenuItem(R.id.lista_cadastro_adicionar_action);
		com.soldanex.orders.configuracoes.UnidadeMedidaCadastroActivity unidade = tela(unidades, com.soldanex.orders.configuracoes.UnidadeMedidaCadastroActivity.class);
		((TextView) unidade.findViewById(R.id.unidade_medida_cadastro_nome)).setText("Fardo");
		((TextView) unidade.findViewById(R.id.unidade_medida_cadastro_sigla)).setText("FD");
		shadowOf(unidade).clickMenuItem(R.id.cadastrar_unmedida_salvar_action);
		esperar(() -> backend.tabela(licenca, "atendimentos").size() == 1);
		controle.resume();
		clienteDoServidorNoHub(hub, "Rio Claro", "123.456.789-09");
	}

	/** Competitor prices typed for a client registered offline, the hub taking the client's server code on its return from the survey screen:
	 *  "Pesquisa de preço" shows them again and they are saved with the client's next order, on the device and on the server. */
	@Test
	public void pesquisaDoClienteOfflineAoVoltar() throws Exception {
		pesquisaDoClienteOffline(false, "Mercearia Três Pontes", "390.533.447-05");
	}

	/** Idem, typed while still offline, the hub taking the server code after "Sincronizar". */
	@Test
	public void pesquisaDoClienteOfflinePeloSincronizar() throws Exception {
		pesquisaDoClienteOffline(true, "Bazar Campo Largo", "714.602.890-99");
	}

	private void pesquisaDoClienteOffline(boolean porSincronizar, String nome, String documento) throws Exception {
		org.robolectric.android.controller.ActivityController<AtendimentoCadastroActivity> controle = org.robolectric.Robolectric.buildActivity(AtendimentoCadastroActivity.class, cadastros306090()).setup();
		AtendimentoCadastroActivity hub = controle.get();
		rede(hub, false);
		clienteNovo(hub, nome, documento);
		if (!porSincronizar)
			rede(hub, true);
		digitarPesquisa(controle, "12,40", "7,85");
		if (porSincronizar) {
			rede(hub, true);
			shadowOf(hub).clickMenuItem(R.id.action_sincronizar);
		}
		esperarTarefas();
		org.robolectric.shadows.ShadowLooper.idleMainLooper();
		assertEquals("12,40 7,85", digitarPesquisa(controle));
		concluir(hub, pedidoDeCafes(hub, 7, "Cheque"));
		salvo(hub);
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
		esperar(() -> backend.tabela(licenca, "atendimentos_pesquisa_concorrencia").size() == 2);
		String pedido = backend.tabela(licenca, "atendimentos").get(0).get("CODIGO").getAsString();
		assertTrue(backend.tabela(licenca, "atendimentos_pesquisa_concorrencia").stream().allMatch(p -> pedido.equals(p.get("ATENDIMENTO").getAsString())));
		assertEquals("2", valor("SELECT COUNT(*) FROM atendimentos_pesquisa_concorrencia p JOIN atendimentos a ON a.CODIGO = p.ATENDIMENTO"));
		clienteDoServidorNoHub(hub, nome.substring(nome.indexOf(' ') + 1), documento);
	}

	/** Hub menu "Pesquisa de preço", the hub paused meanwhile: types these prices (Açúcar, Café Torrado) and saves; the prices the screen showed. */
	private static String digitarPesquisa(org.robolectric.android.controller.ActivityController<AtendimentoCadastroActivity> controle, String... precos) throws InterruptedException {
		AtendimentoCadastroActivity hub = controle.get();
		shadowOf(hub).clickMenuItem(R.id.action_pesquisa_preco);
		controle.pause();
		com.soldanex.orders.trademarketing.PesquisaPrecoConcorrenciaActivity pesquisa = tela(hub, com.soldanex.orders.trademarketing.PesquisaPrecoConcorrenciaActivity.class);
		RecyclerView produtos = pesquisa.findViewById(R.id.produtos_lista);
		esperar(() -> produtos.getAdapter().getItemCount() == 2);
		StringBuilder mostrados = new StringBuilder();
		for (int i = 0; i < 2; i++) {
			rolarAte(produtos, i);
			TextView preco = ((com.soldanex.orders.trademarketing.ProdutosPesquisaPrecoListAdapter.ViewHolder) produtos.findViewHolderForAdapterPosition(i)).mPreco;
			mostrados.append(i > 0 ? " " : "").append(preco.getText());
			if (precos.length > 0)
				preco.setText(precos[i]);
		}
		shadowOf(pesquisa).clickMenuItem(R.id.action_save);
		devolver(hub, pesquisa);
		controle.resume();
		return mostrados.toString();
	}

	/** Once the uploads have ended: the client's three open instalments are listed, and an edit from the card changes the one client. */
	private void clienteDoServidorNoHub(AtendimentoCadastroActivity hub, String apelido, String documento) throws InterruptedException {
		esperarTarefas();
		org.robolectric.shadows.ShadowLooper.idleMainLooper();
		parcelasEmAberto(hub, 3);
		umClienteDepoisDaEdicao(hub, apelido, documento);
	}

	/** Takes the device's network away (false) or gives it back (true) once what ran without it (the register's upload) has ended. */
	private void rede(AtendimentoCadastroActivity hub, boolean ligada) throws InterruptedException {
		esperarTarefas();
		android.net.ConnectivityManager rede = (android.net.ConnectivityManager) hub.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
		if (!ligada)
			conectada = rede.getActiveNetworkInfo();
		shadowOf(rede).setActiveNetworkInfo(ligada ? conectada : null);
	}

	private android.net.NetworkInfo conectada;

	/** Card's actions → "Editar cliente", a nickname saved: one client with that document, on the device and on the server. */
	private void umClienteDepoisDaEdicao(AtendimentoCadastroActivity hub, String apelido, String documento) throws InterruptedException {
		hub.findViewById(R.id.cliente_button_actions).performClick();
		clicarDialogo(hub.getString(R.string.editar_cliente));
		com.soldanex.orders.pessoas.PessoasCadastroActivity edicao = abrir(com.soldanex.orders.pessoas.PessoasCadastroActivity.class, proxima(hub, com.soldanex.orders.pessoas.PessoasCadastroActivity.class));
		((TextView) edicao.findViewById(R.id.pessoas_cadastro_apelido)).setText(apelido);
		shadowOf(edicao).clickMenuItem(R.id.salvar_action);
		esperar(() -> backend.tabela(licenca, "pessoas").stream().anyMatch(p -> p.has("APELIDO") && apelido.equals(p.get("APELIDO").getAsString())));
		assertEquals("1", valor("SELECT COUNT(*) FROM pessoas WHERE DOCUMENTO = '" + documento + "'"));
		assertEquals(1, backend.tabela(licenca, "pessoas").stream().filter(p -> p.has("DOCUMENTO") && documento.equals(p.get("DOCUMENTO").getAsString())).count());
	}

	/** Registers a client as clienteNovo does and (the network back first if asked) saves an order begun at once, 35,00 by cheque in 30/60/90; its device code. */
	private String clienteNovoComPedido(AtendimentoCadastroActivity hub, String nome, String documento, boolean redeDeVolta) throws Exception {
		clienteNovo(hub, nome, documento);
		if (redeDeVolta)
			rede(hub, true);
		concluir(hub, pedidoDeCafes(hub, 7, "Cheque"));
		salvo(hub);
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
		return valor("SELECT CLIENTE FROM atendimentos");
	}

	/** Registers a client with that document and an address from the hub's menu; the hub selects it. */
	private void clienteNovo(AtendimentoCadastroActivity hub, String nome, String documento) throws InterruptedException {
		shadowOf(hub).clickMenuItem(R.id.action_novo_cliente);
		com.soldanex.orders.pessoas.PessoasCadastroActivity cliente = tela(hub, com.soldanex.orders.pessoas.PessoasCadastroActivity.class);
		((TextView) cliente.findViewById(R.id.pessoas_cadastro_nome)).setText(nome);
		((TextView) cliente.findViewById(R.id.pessoas_cadastro_documento)).setText(documento);
		cliente.findViewById(R.id.pessoas_cadastro_adicionar_enderecos).performClick();
		android.app.AlertDialog endereco = ShadowAlertDialog.getLatestAlertDialog();
		((TextView) endereco.findViewById(R.id.pessoas_cadastro_endereco_logradouro)).setText("Rua Blumenau");
		((TextView) endereco.findViewById(R.id.pessoas_cadastro_endereco_numero)).setText("45");
		endereco.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		org.robolectric.shadows.ShadowLooper.idleMainLooper(); // the button answers through the looper
		shadowOf(cliente).clickMenuItem(R.id.salvar_action);
		devolver(hub, cliente);
	}

	private String enderecoNoServidor(String cliente) {
		return backend.tabela(licenca, "pessoas_enderecos").stream().filter(e -> e.get("PESSOA").getAsString().equals(cliente)).findFirst().get().get("CODIGO").getAsString();
	}

	/** Hub menu "Parcelas em aberto" for the client on the card lists that many instalments. */
	private static void parcelasEmAberto(AtendimentoCadastroActivity hub, int quantas) throws InterruptedException {
		shadowOf(hub).clickMenuItem(R.id.action_parcelas_em_aberto);
		RecyclerView parcelas = tela(hub, ParcelasEmAbertoActivity.class).findViewById(R.id.parcelas_lista);
		esperar(() -> parcelas.getAdapter().getItemCount() == quantas);
	}

	/** A duplicated order is dated when the copy is made: on the device and on the server, like the original. */
	@Test
	public void duplicadoTemData() throws Exception {
		duplicarESalvar(pedido306090NaLista(4, "Cheque"));
		String hoje = java.time.LocalDate.now().toString();
		assertEquals("2", valor("SELECT COUNT(*) FROM atendimentos WHERE DATA LIKE '" + hoje + " %' AND DATA_INICIO = DATA"));
		for (JsonObject pedido : backend.tabela(licenca, "atendimentos"))
			assertTrue(pedido.get("DATA").getAsString(), pedido.get("DATA").getAsString().startsWith(hoje));
	}

	/** "3x datas a combinar" (no days, 40/35/25 %), dates picked by the seller, freight typed after the payment (35,00 + 1,93): the instalments are split from the payment's final value by the condition's shares, the rest in the last. */
	@Test
	public void parcelasDeDatasEscolhidas() throws Exception {
		pedidoEmDatasACombinar("0.00", new String[]{"40", "35", "25"}, 2031, 4, 5, "2031-07-05");
		assertEquals("14.77,12.93,9.23", valor("SELECT GROUP_CONCAT(VALOR) FROM (SELECT VALOR FROM financeiro_receitas ORDER BY DATA_VENCIMENTO)"));
		assertEquals(36.93, backend.tabela(licenca, "financeiro_receitas").stream().mapToDouble(r -> r.get("VALOR").getAsDouble()).sum(), 0.001);
	}

	/** A condition the panel sends with no minimum value, instalments from the 31st: the payment stays on the order and the third falls on the 31st again, not on the 28th of the second. */
	@Test
	public void parcelasDoDia31EmCondicaoSemValorMinimo() throws Exception {
		pedidoEmDatasACombinar("", new String[]{"33", "33", "34"}, 2031, 0, 31, "2031-03-31");
		assertEquals("2031-01-31,2031-02-28,2031-03-31", valor("SELECT GROUP_CONCAT(DATA_VENCIMENTO) FROM (SELECT DATA_VENCIMENTO FROM financeiro_receitas ORDER BY DATA_VENCIMENTO)"));
		assertEquals(36.93, backend.tabela(licenca, "financeiro_receitas").stream().mapToDouble(r -> r.get("VALOR").getAsDouble()).sum(), 0.001);
	}

	/** Logs in, seeds "3x datas a combinar" by "Cheque pré" (no days; the condition's minimum value and shares as given) and saves an order of seven coffees
	 *  paid with it, the first due date picked by the seller (month from 0), R$ 1,93 freight typed after the payment. */
	private void pedidoEmDatasACombinar(String valorMinimo, String[] percentuais, int ano, int mes, int dia, String ultima) throws Exception {
		Intent intent = entrarAteHub();
		noServidor("meios_pagamento", "CODIGO", "26", "NOME", "Cheque pré", "TIPO", "H", "EXCLUIDO", "N");
		noServidor("condicoes_pagamento", "CODIGO", "60", "NOME", "3x datas a combinar", "VALOR_MINIMO", valorMinimo, "EXCLUIDO", "N");
		for (int i = 1; i <= 3; i++)
			noServidor("condicoes_pagamento_parcelas", "CODIGO", "6" + i, "CONDICAO", "60", "NUMERO", "" + i, "DIAS", "", "PERCENTUAL", percentuais[i - 1], "EXCLUIDO", "N");
		noServidor("condicoes_meios_pagamento", "CODIGO", "64", "CONDICAO", "60", "MEIO_PAGAMENTO", "26", "EXCLUIDO", "N");
		cadastrosDeVenda();
		AtendimentoCadastroActivity hub = hubComClienteDaRota(intent);
		AtendimentoMeiosPagamentoActivity pagamento = pedidoDeCafes(hub, 7, "Cheque pré");
		escolherVencimentos(pagamento, ano, mes, dia, ultima);
		concluir(hub, pagamento, "1,93");
		salvo(hub);
	}

	private void salvo(AtendimentoCadastroActivity hub) throws InterruptedException {
		esperar(() -> dialogoAberto() && hub.getString(R.string.atendimento_salvo).equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString()));
	}

	/** Logs in, seeds the seller's data (with a cheque paid in two instalments whose dates the seller sets), opens the hub and picks the route's client. */
	private AtendimentoCadastroActivity hubComClienteDaRota(java.util.function.Consumer<com.soldanex.orders.standin.BackendStandIn.Licenca> licenca) throws Exception {
		Intent intent = entrarAteHub(licenca);
		noServidor("meios_pagamento", "CODIGO", "21", "NOME", "Cheque", "TIPO", "H", "EXCLUIDO", "N");
		noServidor("condicoes_pagamento", "CODIGO", "33", "NOME", "2x pré-datado", "VALOR_MINIMO", "0.00", "EXCLUIDO", "N");
		noServidor("condicoes_pagamento_parcelas", "CODIGO", "34", "CONDICAO", "33", "NUMERO", "1", "DIAS", "", "PERCENTUAL", "50", "EXCLUIDO", "N");
		noServidor("condicoes_pagamento_parcelas", "CODIGO", "35", "CONDICAO", "33", "NUMERO", "2", "DIAS", "", "PERCENTUAL", "50", "EXCLUIDO", "N");
		noServidor("condicoes_meios_pagamento", "CODIGO", "36", "CONDICAO", "33", "MEIO_PAGAMENTO", "21", "EXCLUIDO", "N");
		cadastrosDeVenda();
		return hubComClienteDaRota(intent);
	}

	/** New sale order: two coffees, cheque in two instalments from 10/01/2030, R$ 3,00 freight, the client signs the summary. */
	private void concluirPedido(AtendimentoCadastroActivity hub) throws Exception {
		AtendimentoMeiosPagamentoActivity pagamento = pedidoDeCafes(hub, 2, "Cheque");
		assertEquals(2, ((ListView) pagamento.findViewById(R.id.lista_pagamento_parcelas)).getCount());
		escolherVencimentos(pagamento, 2030, 0, 10, "2030-02-10");
		shadowOf(pagamento).clickMenuItem(R.id.pagamento_salvar_action);
		devolver(hub, pagamento);

		AtendimentoTransporteActivity transporte = tela(hub, AtendimentoTransporteActivity.class);
		((Spinner) transporte.findViewById(R.id.atendimento_transporte_modalidade_frete)).setSelection(1); // freight hired by the sender
		((TextView) transporte.findViewById(R.id.atendimento_transporte_valor_frete)).setText("3,00");
		shadowOf(transporte).clickMenuItem(R.id.atendimento_transporte_salvar_action);
		devolver(hub, transporte);

		AtendimentoResumoActivity resumo = tela(hub, AtendimentoResumoActivity.class);
		View assinatura = resumo.findViewById(R.id.resumo_assinatura);
		assinatura.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		assinatura.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 80, 40, 0));
		shadowOf(resumo).clickMenuItem(R.id.action_save);
		devolver(hub, resumo);
	}

	/** Picks the first instalment's due date (month from 0) on the payment screen; waits for the last one, set a month after the other. */
	private static void escolherVencimentos(AtendimentoMeiosPagamentoActivity pagamento, int ano, int mes, int dia, String ultima) throws InterruptedException {
		ListView parcelas = pagamento.findViewById(R.id.lista_pagamento_parcelas);
		parcelas.performItemClick(null, 0, 0);
		esperar(() -> ShadowDialog.getLatestDialog() instanceof DatePickerDialog);
		DatePickerDialog data = (DatePickerDialog) ShadowDialog.getLatestDialog();
		data.updateDate(ano, mes, dia);
		data.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		esperar(() -> ultima.equals(((BNFinanceiroReceita) parcelas.getItemAtPosition(parcelas.getCount() - 1)).getDATA_VENCIMENTO()));
	}

	private boolean dialogoAberto() {
		return ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing();
	}

	private String valor(String sql) {
		try (Cursor c = db().getDatabase().rawQuery(sql, null)) {
			return c.moveToFirst() ? c.getString(0) : null;
		}
	}
}
