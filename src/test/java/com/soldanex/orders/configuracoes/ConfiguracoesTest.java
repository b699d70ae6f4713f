package com.soldanex.orders.configuracoes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.soldanex.orders.BackendTeste;
import com.soldanex.orders.PrimeiroAcessoActivity;
import com.soldanex.orders.R;
import com.soldanex.orders.atendimentos.AtendimentoCadastroActivity;
import com.soldanex.orders.componentes.Utils;
import com.soldanex.orders.componentes.database.DatabaseHelper;
import com.soldanex.orders.componentes.database.SoldanexDatabaseHelper;
import com.soldanex.orders.shared.BNPessoa;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/** The settings screen and the registrations it opens. */
public class ConfiguracoesTest extends BackendTeste {

	private static void sim() {
		botao(DialogInterface.BUTTON_POSITIVE);
	}

	private static void botao(int qual) {
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(qual).performClick();
		ShadowLooper.idleMainLooper();
	}

	private static void digitar(Activity tela, int id, String texto) {
		((TextView) tela.findViewById(id)).setText(texto);
	}

	/** Paid licence: work offline, unpair the default printer, turn SumUp on through its login. */
	@Test
	public void opcoesDaLicenca() throws Exception {
		vendedorLogado("Comercial Opções");
		Utils.setValorDasPreferencias(activity, "impressora", "MPT-II");
		ConfiguracoesActivity conf = abrir(ConfiguracoesActivity.class, new Intent());

		conf.findViewById(R.id.card_trabalhar_offline).performClick();
		sim();
		assertTrue(Configuracoes.instance.getVendedor().isTrabalhandoOffline());
		assertEquals("S", SoldanexDatabaseHelper.getInstance(conf).getTrabalharOffline());
		assertEquals(conf.getString(R.string.trabalhando_offline), ((TextView) conf.findViewById(R.id.trabalhar_offline_text)).getText().toString());

		assertEquals(conf.getString(R.string.impressora_pareada_x, "MPT-II"), ((TextView) conf.findViewById(R.id.impressora_padrao_text)).getText().toString());
		conf.findViewById(R.id.card_impressora_padrao).performClick();
		sim();
		assertEquals("", Utils.getValorDasPreferencias(conf, "impressora", ""));

		conf.findViewById(R.id.card_sumup).performClick();
		Intent login = shadowOf(conf).getNextStartedActivity();
		assertEquals("com.fenvevo.merchant.reader.identitylib.ui.activities.LoginActivity", login.getComponent().getClassName());
		shadowOf(conf).receiveResult(login, 1, new Intent());
		assertTrue(SoldanexDatabaseHelper.getInstance(conf).isPagamentoSumUpAtivo());
	}

	/** Free version: company data, a payment condition with its instalment, a unit and the speech options. */
	@Test
	public void cadastrosDaVersaoGratuita() throws Exception {
		String email = "livre-" + System.nanoTime() + "@loja.example";
		backend.conta(email, "Vendedor Livre", "segredo1");
		PrimeiroAcessoActivity form = iniciarAteFormulario();
		entrar(form, email, "segredo1");
		proxima(form, AtendimentoCadastroActivity.class);
		DatabaseHelper db = DatabaseHelper.getInstance(activity);
		ConfiguracoesActivity conf = abrir(ConfiguracoesActivity.class, new Intent());

		conf.findViewById(R.id.card_dados_empresa).performClick();
		EmpresaCadastroActivity empresa = abrir(EmpresaCadastroActivity.class, proxima(conf, EmpresaCadastroActivity.class));
		digitar(empresa, R.id.empresa_nome, "Loja Livre ME");
		digitar(empresa, R.id.empresa_email, "contato@loja.example");
		digitar(empresa, R.id.empresa_endereco, "Rua das Flores");
		shadowOf(empresa).clickMenuItem(R.id.cadastrar_empresa_salvar_action);
		assertEquals(Activity.RESULT_OK, shadowOf(empresa).getResultCode());
		BNPessoa dados = db.getEmpresa();
		assertEquals("Loja Livre ME", dados.getNOME());
		assertEquals("contato@loja.example", dados.getEMAILS().get(0).getEMAIL());
		assertEquals("Rua das Flores", dados.getENDERECOS().get(0).getENDERECO());

		db.getDatabase().execSQL("INSERT INTO meios_pagamento (CODIGO, NOME, TIPO, EXCLUIDO) VALUES ('m1', 'Dinheiro', 'D', 'N')");
		conf.findViewById(R.id.card_meios_pagamento).performClick();
		MeiosPagamentoActivity meios = abrir(MeiosPagamentoActivity.class, proxima(conf, MeiosPagamentoActivity.class));
		ListView lista = meios.findViewById(R.id.lista);
		lista.performItemClick(null, 0, 0);
		botao(DialogInterface.BUTTON_NEUTRAL);
		AlertDialog nova = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		((TextView) shadowOf(nova).getView()).setText("30 dias");
		sim();
		String condicao = db.getListaCondicoesPagamento().get(0).getCODIGO();
		ListView condicoes = (ListView) shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getView();
		CheckBox marcar = condicoes.getAdapter().getView(0, null, condicoes).findViewById(R.id.condicao_checkbox);
		marcar.performClick();
		sim();
		assertEquals(condicao, db.getCondicoesPagamento("m1").get(0).getCODIGO());
		assertEquals("30 dias", ((TextView) lista.getAdapter().getView(0, null, lista).findViewById(R.id.pagamento_item_valor)).getText().toString());

		lista.performItemClick(null, 0, 0);
		condicoes = (ListView) shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getView();
		condicoes.getAdapter().getView(0, null, condicoes).findViewById(R.id.condicao_pagamento_actions).performClick();
		sim();
		Intent pedidoParcela = proxima(meios, CondicoesParcelasCadastroActivity.class);
		CondicoesParcelasCadastroActivity parcela = abrir(CondicoesParcelasCadastroActivity.class, pedidoParcela);
		digitar(parcela, R.id.parcela_cadastro_numero, "1");
		digitar(parcela, R.id.parcela_cadastro_dias, "30");
		digitar(parcela, R.id.parcela_cadastro_percentual, "100");
		shadowOf(parcela).clickMenuItem(R.id.cadastrar_parcelas_salvar_action);
		shadowOf(meios).receiveResult(pedidoParcela, shadowOf(parcela).getResultCode(), new Intent());
		assertEquals("30", db.getCondicaoPagamento(condicao).getPARCELAS().get(0).getDIAS());

		conf.findViewById(R.id.card_text_to_speech).performClick();
		TextToSpeechActivity voz = abrir(TextToSpeechActivity.class, proxima(conf, TextToSpeechActivity.class));
		((CheckBox) voz.findViewById(R.id.speech_limite_credito)).performClick();
		assertEquals("N", SoldanexDatabaseHelper.getInstance(voz).getConfiguracoesSpeech().getLIMITE_CREDITO());
		assertTrue(((CheckBox) voz.findViewById(R.id.speech_apelido_cliente)).isChecked());

		conf.findViewById(R.id.card_unidades_medida).performClick();
		UnidadeMedidaActivity unidades = abrir(UnidadeMedidaActivity.class, proxima(conf, UnidadeMedidaActivity.class));
		shadowOf(unidades).clickMenuItem(R.id.lista_cadastro_adicionar_action);
		Intent pedidoUnidade = proxima(unidades, UnidadeMedidaCadastroActivity.class);
		UnidadeMedidaCadastroActivity unidade = abrir(UnidadeMedidaCadastroActivity.class, pedidoUnidade);
		digitar(unidade, R.id.unidade_medida_cadastro_nome, "Caixa");
		digitar(unidade, R.id.unidade_medida_cadastro_sigla, "CX");
		shadowOf(unidade).clickMenuItem(R.id.cadastrar_unmedida_salvar_action);
		esperar(() -> shadowOf(unidade).getResultCode() == Activity.RESULT_OK);
		shadowOf(unidades).receiveResult(pedidoUnidade, Activity.RESULT_OK, new Intent());
		ListView listaUnidades = unidades.findViewById(R.id.lista);
		assertEquals(1, listaUnidades.getAdapter().getCount());
		assertFalse(db.getUnidadesMedida().isEmpty());
	}
}
