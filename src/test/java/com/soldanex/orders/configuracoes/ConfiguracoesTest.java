package com.soldanex.orders.configuracoes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvevo.merchant.reader.api.SumUpAPI;
import com.fenvevo.merchant.reader.identitylib.ui.activities.LoginActivity;
import com.soldanex.orders.BackendTeste;
import com.soldanex.orders.LicencasActivity;
import com.soldanex.orders.PrimeiroAcessoActivity;
import com.soldanex.orders.R;
import com.soldanex.orders.atendimentos.AtendimentoCadastroActivity;
import com.soldanex.orders.componentes.ExpandableHeightListView;
import com.soldanex.orders.componentes.RemoteServer;
import com.soldanex.orders.componentes.Utils;
import com.soldanex.orders.componentes.database.DatabaseHelper;
import com.soldanex.orders.componentes.database.SoldanexDatabaseHelper;
import com.soldanex.orders.shared.BNPessoa;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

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

	private static boolean dialogo(Activity tela, int mensagem) {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		return d != null && d.isShowing() && tela.getString(mensagem).equals(String.valueOf(shadowOf(d).getMessage()).split("\n")[0]);
	}

	/** Backup screen: the backup button writes a local backup, a touch on it restores it, a long touch deletes it. */
	@Test
	public void backupLocalRestauradoEApagado() throws Exception {
		vendedorLogado("Comercial Cópia");
		DatabaseHelper.getInstance(activity).getDatabase().execSQL("INSERT INTO pessoas (CODIGO, NOME) VALUES ('78', 'Cliente guardado')");
		ConfiguracoesActivity conf = abrir(ConfiguracoesActivity.class, new Intent());
		conf.findViewById(R.id.card_backup).performClick();
		Intent pedido = proxima(conf, BackupActivity.class);
		BackupActivity tela = abrir(BackupActivity.class, pedido);
		tela.findViewById(R.id.botao_fazer_backup).performClick();
		sim();
		esperar(() -> tela.getString(R.string.backup_online_finalizado).equals(ShadowToast.getTextOfLatestToast()));

		BackupActivity backups = abrir(BackupActivity.class, pedido);
		ExpandableHeightListView lista = backups.findViewById(R.id.lista_backup);
		esperar(() -> lista.getAdapter().getCount() == 1);
		DatabaseHelper.getInstance(activity).getDatabase().execSQL("DELETE FROM pessoas");
		lista.performItemClick(null, 0, 0);
		sim();
		esperar(() -> dialogo(backups, R.string.backup_restaurado_sucesso_sincronizar));
		sim();
		assertTrue(backups.isFinishing());
		assertEquals("Cliente guardado", valor(DatabaseHelper.getInstance(activity).getDatabase(), "SELECT NOME FROM pessoas WHERE CODIGO = '78'"));
		assertEquals(Activity.RESULT_OK, shadowOf(backups).getResultCode());

		BackupActivity apagar = abrir(BackupActivity.class, pedido);
		ExpandableHeightListView restantes = apagar.findViewById(R.id.lista_backup);
		esperar(() -> restantes.getAdapter().getCount() == 1);
		restantes.getOnItemLongClickListener().onItemLongClick(restantes, null, 0, 0);
		sim();
		esperar(() -> apagar.findViewById(R.id.backup_pesquisa_nula).getVisibility() == View.VISIBLE);
		assertTrue(com.soldanex.orders.componentes.BackupDevice.getBackups(apagar).isEmpty());
	}

	/** SumUp turned on through its login in settings is turned off (and logged out) when the seller switches licence. */
	@Test
	public void sumUpDesligadoNaTrocaDeLicenca() throws Exception {
		vendedorLogado("Empresa Cartão");
		backend.licencaPaga(RemoteServer.instance.getEmailAcesso(), "Empresa Sem Cartão");
		ConfiguracoesActivity conf = abrir(ConfiguracoesActivity.class, new Intent());
		conf.findViewById(R.id.card_sumup).performClick();
		Intent pedido = shadowOf(conf).getNextStartedActivity();
		LoginActivity login = abrir(LoginActivity.class, pedido);
		ViewGroup campos = (ViewGroup) ((ViewGroup) login.findViewById(android.R.id.content)).getChildAt(0);
		((TextView) campos.getChildAt(0)).setText("loja@sumup.example");
		((TextView) campos.getChildAt(1)).setText("segredo");
		campos.getChildAt(2).performClick();
		shadowOf(conf).receiveResult(pedido, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
		assertTrue(SumUpAPI.isLoggedIn());
		assertTrue(SoldanexDatabaseHelper.getInstance(conf).isPagamentoSumUpAtivo());

		LicencasActivity licencas = abrir(LicencasActivity.class, new Intent());
		RecyclerView lista = licencas.findViewById(R.id.licencas_lista);
		esperar(() -> lista.getChildCount() == 2);
		for (int i = 0; i < 2; i++) {
			View item = lista.getChildAt(i);
			if (((TextView) item.findViewById(R.id.licenca_nome)).getText().toString().equals("Empresa Sem Cartão")) item.performClick();
		}
		esperar(() -> ShadowDialog.getLatestDialog() instanceof androidx.appcompat.app.AlertDialog && ShadowDialog.getLatestDialog().isShowing());
		((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		esperar(licencas::isFinishing);
		assertFalse(SoldanexDatabaseHelper.getInstance(conf).isPagamentoSumUpAtivo());
		assertFalse(SumUpAPI.isLoggedIn());
	}

	/** CEP search in settings downloads the addresses of the chosen state; the address form then fills the street and district from a typed CEP. */
	@Test
	public void baseDeCepBaixadaPreencheEndereco() throws Exception {
		vendedorLogado("Comercial CEP");
		backend.adicionarEndereco("1", "13010000", "Campinas", "Rua Barão de Jaguara", "Centro");
		boolean[] iniciado = {false}; // the states the app seeds at start
		SoldanexDatabaseHelper.getInstance(activity).iniciarBancoDeDados(new com.soldanex.orders.interfaces.GenericCallback<Boolean>() {
			@Override
			public void run(Boolean b) { iniciado[0] = true; }
		});
		esperar(() -> iniciado[0]);
		ConfiguracoesActivity conf = abrir(ConfiguracoesActivity.class, new Intent());
		conf.findViewById(R.id.card_busca_cep).performClick();
		BuscaCEPActivity cep = abrir(BuscaCEPActivity.class, proxima(conf, BuscaCEPActivity.class));
		ListView estados = cep.findViewById(R.id.estados_checkbox_list);
		esperar(() -> estados.getAdapter().getCount() == 27);
		for (int i = 0; i < 27; i++) {
			CheckBox estado = estados.getAdapter().getView(i, null, estados).findViewById(R.id.estado_checkbox);
			if (estado.getText().toString().equals("São Paulo")) estado.performClick();
		}
		shadowOf(cep).clickMenuItem(R.id.action_salvar);
		esperar(cep::isFinishing);

		com.soldanex.orders.pessoas.PessoasCadastroActivity cliente = abrir(com.soldanex.orders.pessoas.PessoasCadastroActivity.class, new Intent());
		cliente.findViewById(R.id.pessoas_cadastro_adicionar_enderecos).performClick();
		AlertDialog endereco = ShadowAlertDialog.getLatestAlertDialog();
		((TextView) endereco.findViewById(R.id.pessoas_cadastro_endereco_cep)).setText("13010-000");
		assertEquals("Rua Barão de Jaguara", ((TextView) endereco.findViewById(R.id.pessoas_cadastro_endereco_logradouro)).getText().toString());
		assertEquals("Centro", ((TextView) endereco.findViewById(R.id.pessoas_cadastro_endereco_bairro)).getText().toString());
	}
}
