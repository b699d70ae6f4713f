package com.soldanex.orders.atendimentos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.AbsSpinner;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import com.soldanex.orders.AppTeste;
import com.soldanex.orders.PrimeiroAcessoActivity;
import com.soldanex.orders.R;
import com.soldanex.orders.componentes.database.DatabaseHelper;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAbsSpinner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

/** The orders hub, started after the app's own login against the backend stand-in, used as a seller would: what its tests share. */
@Config(shadows = HubTeste.SpinnerComoAparelho.class)
public abstract class HubTeste extends AppTeste {


	/** Robolectric calls a spinner's listener on every setSelection(int); a device does not when the position stays the same. */
	@Implements(AbsSpinner.class)
	public static class SpinnerComoAparelho extends ShadowAbsSpinner {
		@org.robolectric.annotation.RealObject AbsSpinner spinner;
		private int posicao = -1;

		@Implementation
		@Override
		protected void setSelection(int position) {
			if (position == posicao) return;
			posicao = position;
			// the selection is in place when the listener runs, as after a device's layout pass
			org.robolectric.util.ReflectionHelpers.callInstanceMethod(android.widget.AdapterView.class, spinner, "setSelectedPositionInt",
					org.robolectric.util.ReflectionHelpers.ClassParameter.from(int.class, position));
			org.robolectric.util.ReflectionHelpers.callInstanceMethod(android.widget.AdapterView.class, spinner, "setNextSelectedPositionInt", // what getSelectedItemPosition() reads
					org.robolectric.util.ReflectionHelpers.ClassParameter.from(int.class, position));
			super.setSelection(position);
		}
	}

	protected org.robolectric.android.controller.ActivityController<AtendimentoCadastroActivity> controleHub;

	protected DatabaseHelper db() {
		return DatabaseHelper.getInstance(RuntimeEnvironment.getApplication());
	}

	/** Logs in (as an administrator seller of a paid licence) and returns the intent the login opens the hub with. */
	protected Intent entrarAteHub() throws Exception {
		return entrarAteHub(l -> { });
	}

	/** Idem, with the licence (functions, settings) changed first, as the login will bring it down. */
	protected Intent entrarAteHub(java.util.function.Consumer<com.soldanex.orders.standin.BackendStandIn.Licenca> antes) throws Exception {
		String email = contaPaga("Distribuidora Hub");
		antes.accept(backend.licencas.get(licenca));
		backend.licencas.get(licenca).membros.get(backend.contas.get(email).codigo).tipo = "1";
		noServidor("atendimentos_tipos", "CODIGO", "1", "TIPO", "1", "DESCRICAO", "Pedido", "EXCLUIDO", "N");
		noServidor("atendimentos_tipos", "CODIGO", "2", "TIPO", "2", "DESCRICAO", "Orçamento", "EXCLUIDO", "N");
		PrimeiroAcessoActivity form = iniciarAteFormulario();
		entrar(form, email, "segredo1");
		return proxima(form, AtendimentoCadastroActivity.class);
	}

	/** Places a row on the licence's tables on the backend stand-in, as the company's web panel would. */
	protected void noServidor(String tabela, String... colunaValor) {
		backend.colocar(licenca, tabela, colunaValor);
	}

	/** An order made on the device, saved the way the hub saves one. */
	protected BNAtendimento pedido(String codigo, String cliente, String tipo, String situacao) {
		BNAtendimento a = new BNAtendimento();
		a.setCODIGO(codigo);
		a.setDATA("2026-12-01 10:00:00");
		a.setCLIENTE_EXIBICAO(cliente);
		a.setTIPO_ATENDIMENTO(tipo);
		a.setTIPO_ATENDIMENTO_TIPO(tipo);
		a.setSITUACAO(situacao);
		a.setTOTAL("10.00");
		db().salvarAtendimento(a);
		return a;
	}

	/** The order as stored now: after its upload it is found by its device code (CODIGO_OFFLINE). */
	protected BNAtendimento atual(String codigo) {
		String servidor = db().getCodigoAtendimento(codigo);
		BNAtendimento a = db().getDadosAtendimento(servidor);
		return a != null || servidor.equals(db().getCodigoAtendimento(codigo)) ? a : atual(codigo); // the upload changed the code in between
	}

	protected static RecyclerView lista(Activity hub) {
		return hub.findViewById(R.id.hub_atendimentos_lista);
	}

	protected static void rolarAte(RecyclerView lista, int posicao) {
		lista.scrollToPosition(posicao);
		lista.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		lista.layout(0, 0, 480, 4000);
	}

	/** Taps an order of the list and waits for its options menu; returns the options. */
	protected static ListView abrirMenu(RecyclerView lista, int posicao) throws InterruptedException {
		rolarAte(lista, posicao);
		lista.findViewHolderForAdapterPosition(posicao).itemView.findViewById(R.id.wrapper).performClick();
		esperar(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
				&& shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView() instanceof ListView);
		return (ListView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
	}

	protected static List<String> opcoes(ListView menu) {
		List<String> l = new ArrayList<>();
		for (int i = 0; i < menu.getCount(); i++) l.add(menu.getItemAtPosition(i).toString());
		return l;
	}

	protected static void escolher(ListView menu, String opcao) {
		menu.performItemClick(null, opcoes(menu).indexOf(opcao), 0);
	}

	/** Catalogue, cash payment, route client, placed on the server and brought down by the app's sync. */
	protected void cadastrosDeVenda() throws InterruptedException {
		noServidor("pessoas", "CODIGO", "500", "NOME", "Mercado Bom Preço", "EXCLUIDO", "N", "STATUS", "0");
		noServidor("produtos", "CODIGO", "10", "NOME", "Café Torrado", "GRADE", "0", "EXCLUIDO", "N");
		noServidor("produtos_precos", "CODIGO", "11", "PRODUTO", "10", "GRADE", "0", "PRECO_VENDA", "5.00", "PRECO_ORIGINAL", "5.00");
		noServidor("produtos_estoques", "CODIGO", "14", "PRODUTO", "10", "GRADE", "0", "LOCALIZACAO", "0", "QUANTIDADE_ATUAL", "10");
		noServidor("produtos_estoques", "CODIGO", "15", "PRODUTO", "10", "GRADE", "0", "LOCALIZACAO", com.soldanex.orders.configuracoes.Configuracoes.instance.getVendedor().getLOCALIZACAO(), "QUANTIDADE_INTERNA", "10");
		noServidor("produtos", "CODIGO", "12", "NOME", "Açúcar", "GRADE", "0", "EXCLUIDO", "N"); // no stock
		noServidor("produtos_precos", "CODIGO", "13", "PRODUTO", "12", "GRADE", "0", "PRECO_VENDA", "4.00", "PRECO_ORIGINAL", "4.00");
		noServidor("meios_pagamento", "CODIGO", "20", "NOME", "Dinheiro", "TIPO", "D", "EXCLUIDO", "N");
		noServidor("condicoes_pagamento", "CODIGO", "30", "NOME", "À vista", "VALOR_MINIMO", "0.00", "EXCLUIDO", "N");
		noServidor("condicoes_pagamento_parcelas", "CODIGO", "31", "CONDICAO", "30", "NUMERO", "1", "DIAS", "0", "PERCENTUAL", "100", "EXCLUIDO", "N");
		noServidor("condicoes_meios_pagamento", "CODIGO", "32", "CONDICAO", "30", "MEIO_PAGAMENTO", "20", "EXCLUIDO", "N");
		noServidor("rotas", "CODIGO", "40", "NOME", "Centro", "ORDEM", "1", "EXCLUIDO", "N");
		noServidor("rotas_clientes", "ROTA", "40", "CLIENTE", "500", "ORDEM", "1");
		baixar();
	}

	/** Runs the screen the hub started for a result and hands its answer back to the hub. */
	protected static <T extends Activity> T tela(Activity hub, Class<T> classe) throws InterruptedException {
		return abrir(classe, proxima(hub, classe));
	}

	protected static void devolver(Activity hub, Activity tela) {
		assertTrue(tela.isFinishing());
		shadowOf(hub).receiveResult(tela.getIntent(), shadowOf(tela).getResultCode(), shadowOf(tela).getResultIntent());
	}

	protected static void clicarDialogo(String item) throws InterruptedException {
		esperar(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
				&& shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems() != null);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(java.util.Arrays.asList(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems()).indexOf(item));
	}

	/** Sets a date of the filter screen through its date picker (month from 0; the picker stops at today). */
	protected static void escolherData(AtendimentosFiltroActivity filtro, int campo, int ano, int mes, int dia) throws InterruptedException {
		filtro.findViewById(campo).performClick();
		esperar(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() instanceof android.app.DatePickerDialog && org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
		android.app.DatePickerDialog picker = (android.app.DatePickerDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
		picker.updateDate(ano, mes, dia);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		org.robolectric.shadows.ShadowLooper.idleMainLooper(); // the dialog's button answers through the looper
		org.robolectric.shadows.ShadowDialog.reset();
	}

	/** Saves the payment screen, then transport and summary as they come, up to the hub's "Atendimento salvo" options. */
	protected static void concluir(Activity hub, AtendimentoMeiosPagamentoActivity pagamento) throws InterruptedException {
		concluir(hub, pagamento, null);
	}

	/** Idem, with that freight (hired by the sender) typed on the transport screen. */
	protected static void concluir(Activity hub, AtendimentoMeiosPagamentoActivity pagamento, String frete) throws InterruptedException {
		shadowOf(pagamento).clickMenuItem(R.id.pagamento_salvar_action);
		devolver(hub, pagamento);
		AtendimentoTransporteActivity transporte = tela(hub, AtendimentoTransporteActivity.class);
		if (frete != null) {
			((Spinner) transporte.findViewById(R.id.atendimento_transporte_modalidade_frete)).setSelection(1);
			((EditText) transporte.findViewById(R.id.atendimento_transporte_valor_frete)).setText(frete);
		}
		shadowOf(transporte).clickMenuItem(R.id.atendimento_transporte_salvar_action);
		devolver(hub, transporte);
		AtendimentoResumoActivity resumo = tela(hub, AtendimentoResumoActivity.class);
		shadowOf(resumo).clickMenuItem(R.id.action_save);
		devolver(hub, resumo);
	}

	/** The hub with the route's client (Mercado Bom Preço, 500) chosen from the routes screen, starting the route; its controller in controleHub. */
	protected AtendimentoCadastroActivity hubComClienteDaRota(Intent intent) throws InterruptedException {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION);
		AtendimentoCadastroActivity hub = (controleHub = org.robolectric.Robolectric.buildActivity(AtendimentoCadastroActivity.class, intent).setup()).get();
		shadowOf(hub).clickMenuItem(R.id.action_rotas);
		RotasClientesActivity rotas = tela(hub, RotasClientesActivity.class);
		rotas.onClickSelecionarCliente(db().getClientesRota("40", 0).get(0));
		esperar(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // start the route
		esperar(rotas::isFinishing);
		devolver(hub, rotas);
		return hub;
	}

	/** SumUp on and logged in; an order of 10.00 to be paid by card in one instalment, sent by the app's sync; the hub listing it. */
	protected AtendimentoCadastroActivity hubComPedidoNoCartao(Intent intent, String codigo) throws InterruptedException {
		com.soldanex.orders.componentes.database.SoldanexDatabaseHelper.getInstance(RuntimeEnvironment.getApplication()).setPagamentoSumUpAtivo(true);
		com.fenvevo.merchant.reader.ReaderModuleCoreState.Instance().get(com.fenvevo.merchant.reader.identitylib.models.IdentityModel.class).logIn("loja@sumup.example");
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.BLUETOOTH_SCAN, android.Manifest.permission.BLUETOOTH_CONNECT);
		return hubComPedidoPagoEm(intent, codigo, "C");
	}

	/** Types a card valid through March of that many years from now into the checkout's manual entry (the SDK's ManualEntryFragment) and charges it. */
	protected static void cobrarCartao(Activity leitor, String numero, int anos, String cvv) {
		((EditText) leitor.findViewById(com.fenvevo.merchant.reader.R.id.card_number_field)).setText(numero);
		((EditText) leitor.findViewById(com.fenvevo.merchant.reader.R.id.expire_month_field)).setText("03");
		((EditText) leitor.findViewById(com.fenvevo.merchant.reader.R.id.expire_year_field)).setText(String.valueOf((java.util.Calendar.getInstance().get(java.util.Calendar.YEAR) + anos) % 100));
		((EditText) leitor.findViewById(com.fenvevo.merchant.reader.R.id.card_cvv_field)).setText(cvv);
		leitor.findViewById(com.fenvevo.merchant.reader.R.id.pay_button).performClick();
	}

	/** An order of 10.00 to be paid in one instalment by a payment method of that type, sent by the app's sync; the hub listing it. */
	protected AtendimentoCadastroActivity hubComPedidoPagoEm(Intent intent, String codigo, String tipoMeio) throws InterruptedException {
		BNAtendimento a = pedido(codigo, "Mercado Bom Preço", "1", "2");
		BNAtendimentoPagamento pagamento = new BNAtendimentoPagamento();
		pagamento.setMEIO_PAGAMENTO_TIPO(tipoMeio);
		pagamento.setVALOR("10.00");
		BNFinanceiroReceita parcela = new BNFinanceiroReceita();
		parcela.setPARCELA("1");
		parcela.setVALOR("10.00");
		pagamento.getRECEITAS().add(parcela);
		a.getPAGAMENTOS().add(pagamento);
		db().salvarAtendimento(a);
		enviar();
		AtendimentoCadastroActivity hub = abrir(AtendimentoCadastroActivity.class, intent);
		esperar(() -> lista(hub).getAdapter().getItemCount() == 1);
		return hub;
	}

	/** Uploads what the device holds through the app's sync (the order's menu then reads its online details). */
	protected void enviar() throws InterruptedException {
		boolean[] enviado = {false};
		db().syncToServer(new com.soldanex.orders.interfaces.GenericCallback<String>() {
			@Override
			public void run(String r) { enviado[0] = true; }
		}, true, false);
		esperar(() -> enviado[0]);
	}

	/** A new sale order for the chosen client with that many coffees (cadastrosDeVenda), up to the payment screen with the method chosen and its first condition. */
	protected static AtendimentoMeiosPagamentoActivity pedidoDeCafes(Activity hub, int cafes, String meio) throws InterruptedException {
		hub.findViewById(R.id.novo_atendimento).performClick();
		clicarDialogo("Pedido");
		clicarDialogo("Venda");
		com.soldanex.orders.produtos.ProdutosActivity produtos = tela(hub, com.soldanex.orders.produtos.ProdutosActivity.class);
		RecyclerView catalogo = produtos.findViewById(R.id.produtos_lista);
		esperar(() -> catalogo.getAdapter().getItemCount() == 2);
		rolarAte(catalogo, 1);
		View cafe = catalogo.findViewHolderForAdapterPosition(1).itemView;
		for (int i = 1; i <= cafes; i++) {
			String n = String.valueOf(i);
			cafe.findViewById(R.id.add).performClick();
			esperar(() -> n.equals(((android.widget.TextView) cafe.findViewById(R.id.quantity_display)).getText().toString()));
		}
		shadowOf(produtos).clickMenuItem(R.id.action_avancar);
		devolver(hub, produtos);
		AtendimentoMeiosPagamentoActivity pagamento = tela(hub, AtendimentoMeiosPagamentoActivity.class);
		Spinner meios = pagamento.findViewById(R.id.meio_pagamento), condicoes = pagamento.findViewById(R.id.condicao_pagamento);
		esperar(() -> meios.getCount() > 1);
		for (int i = 0; i < meios.getCount(); i++)
			if (meio.equals(meios.getItemAtPosition(i))) meios.setSelection(i);
		esperar(() -> condicoes.getSelectedItemPosition() == 1); // its first condition comes chosen
		return pagamento;
	}
}
