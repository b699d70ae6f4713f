/*
 * Drives the settings screen of the orders app and the screens it opens, under Robolectric against
 * the test backend. The tests cover the licence's options, the registers of a free account, the
 * free set-up tour that ends in a client register, local and online backups, the first-backup
 * prompt, the payment login lost on a licence switch, and the CEP address base. Dialogs are
 * answered through sim and botao, which press a button on the latest dialog and idle the main
 * looper. escolherCidade walks the country, state and city lists. Results of started screens are
 * fed back by hand with receiveResult, so each test's steps must keep the order in which the app
 * opens its screens.
 */
package com.soldanex.orders.configuracoes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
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

import org.apache.commons.io.FileUtils;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/** The settings screen and the registrations it opens. */
public class ConfiguracoesTest extends BackendTeste {

	private static void sim() {
		// Presses the positive button, which is how every yes or save prompt in these tests is
		// answered.
		botao(DialogInterface.BUTTON_POSITIVE);
	}

	/**
	 * The latest dialog of any kind is cast to a platform AlertDialog, so this cannot press
	 * buttons on androidx dialogs; the licence-switch test uses ShadowDialog for those.
	 */
	private static void botao(int qual) {
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(qual).performClick();
		// Idling runs work the click posts, so the next dialog or screen is ready to be read.
		ShadowLooper.idleMainLooper();
	}

	private static void digitar(Activity tela, int id, String texto) {
		((TextView) tela.findViewById(id)).setText(texto);
	}

	/** Touches the city field and picks the country, the state and the city in the lists of the geral_* tables. */
	private static void escolherCidade(TextView campo, String... paisEstadoCidade) throws InterruptedException {
		// Touching the field opens the first list; each pick then opens the next one, country to
		// state to city.
		campo.performClick();
		for (String nome : paisEstadoCidade) {
			// The item is looked up by its visible name and clicked by its index, so the test does
			// not depend on the lists' order.
			esperar(() -> itens().contains(nome));
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(itens().indexOf(nome));
		}
	}

	private static List<CharSequence> itens() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// With no dialog, or a dialog without a list, an empty list is returned, so the wait above
		// keeps polling instead of failing on null.
		return d == null || d.getListView() == null ? Collections.emptyList() : Arrays.asList(shadowOf(d).getItems());
	}

	/** Paid licence: work offline, unpair the default printer, turn SumUp on through its login. */
	@Test
	public void opcoesDaLicenca() throws Exception {
		vendedorLogado("Comercial Opções");
		// A printer name is stored in the preferences first, so the settings screen shows a paired
		// default printer.
		Utils.setValorDasPreferencias(activity, "impressora", "MPT-II");
		ConfiguracoesActivity conf = abrir(ConfiguracoesActivity.class, new Intent());

		conf.findViewById(R.id.card_trabalhar_offline).performClick();
		// Confirming switches the seller to offline work; it is checked in memory, in the database
		// and on the card's text.
		sim();
		assertTrue(Configuracoes.instance.getVendedor().isTrabalhandoOffline());
		assertEquals("S", SoldanexDatabaseHelper.getInstance(conf).getTrabalharOffline());
		assertEquals(conf.getString(R.string.trabalhando_offline), ((TextView) conf.findViewById(R.id.trabalhar_offline_text)).getText().toString());

		assertEquals(conf.getString(R.string.impressora_pareada_x, "MPT-II"), ((TextView) conf.findViewById(R.id.impressora_padrao_text)).getText().toString());
		conf.findViewById(R.id.card_impressora_padrao).performClick();
		// Confirming unpairs the printer, which leaves the preference as an empty string.
		sim();
		assertEquals("", Utils.getValorDasPreferencias(conf, "impressora", ""));

		conf.findViewById(R.id.card_sumup).performClick();
		// The payment card starts the payment library's login screen instead of switching anything
		// by itself.
		Intent login = shadowOf(conf).getNextStartedActivity();
		assertEquals("com.fenvevo.merchant.reader.identitylib.ui.activities.LoginActivity", login.getComponent().getClassName());
		// The login's answer is handed back with result code 1, after which the payment option
		// reads as active.
		shadowOf(conf).receiveResult(login, 1, new Intent());
		assertTrue(SoldanexDatabaseHelper.getInstance(conf).isPagamentoSumUpAtivo());
	}

	/** Free version: company data, a payment condition with its instalment, a unit and the speech options. */
	@Test
	public void cadastrosDaVersaoGratuita() throws Exception {
		// The free account gets a new local database, which the counts below rely on.
		vendedorGratuito();
		DatabaseHelper db = DatabaseHelper.getInstance(activity);
		ConfiguracoesActivity conf = abrir(ConfiguracoesActivity.class, new Intent());

		conf.findViewById(R.id.card_dados_empresa).performClick();
		EmpresaCadastroActivity empresa = abrir(EmpresaCadastroActivity.class, proxima(conf, EmpresaCadastroActivity.class));
		digitar(empresa, R.id.empresa_nome, "Loja Livre ME");
		digitar(empresa, R.id.empresa_email, "contato@loja.example");
		digitar(empresa, R.id.empresa_endereco, "Rua das Flores");
		digitar(empresa, R.id.empresa_documento, "11.444.777/0001-61");
		// Country, state and city are chosen in that order, the order in which the lists open.
		escolherCidade(empresa.findViewById(R.id.empresa_cidade), "Brasil", "Goiás", "Goiânia");
		shadowOf(empresa).clickMenuItem(R.id.cadastrar_empresa_salvar_action);
		// The company screen sets RESULT_OK as soon as it saves, so no wait is needed.
		assertEquals(Activity.RESULT_OK, shadowOf(empresa).getResultCode());
		BNPessoa dados = db.getEmpresa();
		assertEquals("Loja Livre ME", dados.getNOME());
		assertEquals("contato@loja.example", dados.getEMAILS().get(0).getEMAIL());
		assertEquals("Rua das Flores", dados.getENDERECOS().get(0).getENDERECO());
		assertEquals("J", dados.getTIPO_PESSOA()); // CNPJ, not CPF, in the reports' header
		assertEquals("Goiânia - GO", dados.getENDERECOS().get(0).getCIDADE().getNOME() + " - " + dados.getENDERECOS().get(0).getESTADO().getSIGLA());

		conf.findViewById(R.id.card_meios_pagamento).performClick();
		MeiosPagamentoActivity meios = abrir(MeiosPagamentoActivity.class, proxima(conf, MeiosPagamentoActivity.class));
		ListView lista = meios.findViewById(R.id.lista);
		// Five methods come with the new database; row 0 is the boleto one, and its code is kept
		// to read its linked conditions.
		assertEquals(5, lista.getCount()); // the new database's own payment methods, named by the app's strings
		assertEquals("Boleto", ((TextView) lista.getAdapter().getView(0, null, lista).findViewById(R.id.pagamento_descricao)).getText().toString());
		String boleto = ((com.soldanex.orders.atendimentos.BNAtendimentoPagamento) lista.getItemAtPosition(0)).getMEIO_PAGAMENTO();
		lista.performItemClick(null, 0, 0);
		// The neutral button opens the name prompt for a new condition.
		botao(DialogInterface.BUTTON_NEUTRAL);
		AlertDialog nova = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		((TextView) shadowOf(nova).getView()).setText("30 dias");
		sim();
		// The new condition is the only one in this database, so index 0 of the full list is it.
		String condicao = db.getListaCondicoesPagamento().get(0).getCODIGO();
		ListView condicoes = (ListView) shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getView();
		// The list dialog opens after the save; ticking row 0 and confirming links the condition
		// to the boleto method.
		CheckBox marcar = condicoes.getAdapter().getView(0, null, condicoes).findViewById(R.id.condicao_checkbox);
		marcar.performClick();
		sim();
		assertEquals(condicao, db.getCondicoesPagamento(boleto).get(0).getCODIGO());
		// The method's row then shows the linked condition's name as its value.
		assertEquals("30 dias", ((TextView) lista.getAdapter().getView(0, null, lista).findViewById(R.id.pagamento_item_valor)).getText().toString());

		lista.performItemClick(null, 0, 0);
		condicoes = (ListView) shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getView();
		// The row's actions button opens a dialog whose positive button starts the instalment
		// register.
		condicoes.getAdapter().getView(0, null, condicoes).findViewById(R.id.condicao_pagamento_actions).performClick();
		sim();
		Intent pedidoParcela = proxima(meios, CondicoesParcelasCadastroActivity.class);
		CondicoesParcelasCadastroActivity parcela = abrir(CondicoesParcelasCadastroActivity.class, pedidoParcela);
		digitar(parcela, R.id.parcela_cadastro_numero, "1");
		digitar(parcela, R.id.parcela_cadastro_dias, "30");
		// One instalment of 100% at 30 days makes the whole condition.
		digitar(parcela, R.id.parcela_cadastro_percentual, "100");
		shadowOf(parcela).clickMenuItem(R.id.cadastrar_parcelas_salvar_action);
		// The instalment is read back from the database, so an empty Intent is enough as the
		// result.
		shadowOf(meios).receiveResult(pedidoParcela, shadowOf(parcela).getResultCode(), new Intent());
		assertEquals("30", db.getCondicaoPagamento(condicao).getPARCELAS().get(0).getDIAS());

		conf.findViewById(R.id.card_text_to_speech).performClick();
		TextToSpeechActivity voz = abrir(TextToSpeechActivity.class, proxima(conf, TextToSpeechActivity.class));
		((CheckBox) voz.findViewById(R.id.speech_limite_credito)).performClick();
		// Unticking the credit-limit option stores "N" at once, with no save action; the
		// client-nickname option keeps its tick.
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
		// Here the test waits on the result code rather than on the screen finishing.
		esperar(() -> shadowOf(unidade).getResultCode() == Activity.RESULT_OK);
		shadowOf(unidades).receiveResult(pedidoUnidade, Activity.RESULT_OK, new Intent());
		ListView listaUnidades = unidades.findViewById(R.id.lista);
		// The list holds exactly the one unit just added, and the database is checked as well.
		assertEquals(1, listaUnidades.getAdapter().getCount());
		assertFalse(db.getUnidadesMedida().isEmpty());
	}

	/** Free set-up tour: back from settings, the hub goes on to register a new client, with the address's city chosen from the app's lists; there the tour ends and does not come back. */
	@Test
	public void roteiroGuiadoTerminaNoCadastroDeCliente() throws Exception {
		// Here vendedorGratuito supplies the intent the hub is opened with.
		AtendimentoCadastroActivity hub = abrir(AtendimentoCadastroActivity.class, vendedorGratuito());
		shadowOf(hub).clickMenuItem(R.id.action_configuracoes);
		Intent pedido = proxima(hub, ConfiguracoesActivity.class);
		ConfiguracoesActivity conf = abrir(ConfiguracoesActivity.class, pedido);
		// Leaving settings through the home button returns a result that lets the hub move on to
		// the next step of the tour.
		shadowOf(conf).clickMenuItem(android.R.id.home);
		shadowOf(hub).receiveResult(pedido, shadowOf(conf).getResultCode(), shadowOf(conf).getResultIntent());

		// Next in the tour the hub starts the client register; the test takes that intent to route
		// the result back.
		pedido = proxima(hub, com.soldanex.orders.pessoas.PessoasCadastroActivity.class);
		com.soldanex.orders.pessoas.PessoasCadastroActivity cliente = abrir(com.soldanex.orders.pessoas.PessoasCadastroActivity.class, pedido);
		digitar(cliente, R.id.pessoas_cadastro_nome, "Empório Serra Azul");
		// Adding an address opens a dialog holding the street and city fields.
		cliente.findViewById(R.id.pessoas_cadastro_adicionar_enderecos).performClick();
		AlertDialog endereco = ShadowAlertDialog.getLatestAlertDialog();
		((TextView) endereco.findViewById(R.id.pessoas_cadastro_endereco_logradouro)).setText("Avenida Boa Viagem");
		TextView cidade = endereco.findViewById(R.id.pessoas_cadastro_endereco_cidade);
		escolherCidade(cidade, "Brasil", "Santa Catarina", "Blumenau"); // any municipality, not only the capitals
		// The city field shows the city and its state's abbreviation.
		assertEquals("Blumenau - SC", cidade.getText().toString());
		// The positive button keeps the address in the form; the client is saved only by the
		// menu's save action.
		endereco.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		shadowOf(cliente).clickMenuItem(R.id.salvar_action);
		shadowOf(hub).receiveResult(pedido, shadowOf(cliente).getResultCode(), shadowOf(cliente).getResultIntent());

		esperar(() -> hub.findViewById(R.id.cliente_card).getVisibility() == View.VISIBLE); // the new client, selected
		// Country 1, state 2 and city 4202404 are the codes the lists give for Brasil, Santa
		// Catarina and Blumenau, as in the CEP test below.
		assertEquals("Empório Serra Azul/1/2/4202404", valor(DatabaseHelper.getInstance(hub).getDatabase(),
				"SELECT NOME || '/' || e.PAIS || '/' || e.ESTADO || '/' || e.CIDADE FROM pessoas JOIN pessoas_enderecos e ON (e.PESSOA = pessoas.CODIGO) WHERE pessoas.STATUS = '1'"));

		shadowOf(hub).clickMenuItem(R.id.action_configuracoes);
		pedido = proxima(hub, ConfiguracoesActivity.class);
		conf = abrir(ConfiguracoesActivity.class, pedido);
		// A second trip through settings must not restart the tour.
		shadowOf(conf).clickMenuItem(android.R.id.home);
		shadowOf(hub).receiveResult(pedido, shadowOf(conf).getResultCode(), shadowOf(conf).getResultIntent());
		ShadowLooper.idleMainLooper();
		// No screen was started after settings, so the hub did not open another client register.
		assertEquals(null, shadowOf(hub).peekNextStartedActivity()); // no other client register
	}

	private static boolean dialogo(Activity tela, int mensagem) {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// Only the first line of the message is compared, so extra lines after it do not matter; a
		// dialog with no message yields "null", which matches no string.
		return d != null && d.isShowing() && tela.getString(mensagem).equals(String.valueOf(shadowOf(d).getMessage()).split("\n")[0]);
	}

	/** Backup screen: the backup button writes a local backup, a touch on it restores it, a long touch deletes it. */
	@Test
	public void backupLocalRestauradoEApagado() throws Exception {
		// A client with code 78 is seeded on the server, and the download puts it on the phone
		// before the backup.
		backend.colocar(vendedorLogado("Comercial Cópia"), "pessoas", "CODIGO", "78", "NOME", "Cliente guardado", "EXCLUIDO", "N", "STATUS", "0");
		baixar();
		ConfiguracoesActivity conf = abrir(ConfiguracoesActivity.class, new Intent());
		conf.findViewById(R.id.card_backup).performClick();
		Intent pedido = proxima(conf, BackupActivity.class);
		BackupActivity tela = abrir(BackupActivity.class, pedido);
		tela.findViewById(R.id.botao_fazer_backup).performClick();
		sim();
		// The backup runs asynchronously; its end is seen through the finishing toast.
		esperar(() -> tela.getString(R.string.backup_online_finalizado).equals(ShadowToast.getTextOfLatestToast()));

		// Opening a new screen with the same request lists the backup just made.
		BackupActivity backups = abrir(BackupActivity.class, pedido);
		ExpandableHeightListView lista = backups.findViewById(R.id.lista_backup);
		esperar(() -> lista.getAdapter().getCount() == 1);
		// The clients are deleted locally so the restore has something to bring back.
		DatabaseHelper.getInstance(activity).getDatabase().execSQL("DELETE FROM pessoas");
		lista.performItemClick(null, 0, 0);
		sim();
		// The restore reports through a dialog whose first line is checked; confirming it closes
		// the screen with RESULT_OK.
		esperar(() -> dialogo(backups, R.string.backup_restaurado_sucesso_sincronizar));
		sim();
		assertTrue(backups.isFinishing());
		assertEquals("Cliente guardado", valor(DatabaseHelper.getInstance(activity).getDatabase(), "SELECT NOME FROM pessoas WHERE CODIGO = '78'"));
		assertEquals(Activity.RESULT_OK, shadowOf(backups).getResultCode());

		BackupActivity apagar = abrir(BackupActivity.class, pedido);
		ExpandableHeightListView restantes = apagar.findViewById(R.id.lista_backup);
		esperar(() -> restantes.getAdapter().getCount() == 1);
		// The long-click listener is called directly, as a long touch on row 0 would.
		restantes.getOnItemLongClickListener().onItemLongClick(restantes, null, 0, 0);
		sim();
		// The empty-list placeholder appears once the only backup is gone, which the device's
		// backup list confirms.
		esperar(() -> apagar.findViewById(R.id.backup_pesquisa_nula).getVisibility() == View.VISIBLE);
		assertTrue(com.soldanex.orders.componentes.BackupDevice.getBackups(apagar).isEmpty());
	}

	/** The backup screen of a seller who logs in through the form (the login brings the server's rows down). */
	private BackupActivity telaDeBackup(String email) throws InterruptedException {
		// The login goes through the form, and proxima expects the hub next.
		PrimeiroAcessoActivity form = iniciarAteFormulario();
		entrar(form, email, "segredo1");
		proxima(form, AtendimentoCadastroActivity.class);
		// Settings is opened directly, not through the hub.
		ConfiguracoesActivity conf = abrir(ConfiguracoesActivity.class, new Intent());
		conf.findViewById(R.id.card_backup).performClick();
		return abrir(BackupActivity.class, proxima(conf, BackupActivity.class));
	}

	/** An online backup made on one install comes down on a fresh install (Backup → Baixar) and restores the client as it was. */
	@Test
	public void backupOnlineBaixadoNumaInstalacaoNova() throws Exception {
		String email = contaPaga("Comercial Nuvem");
		backend.colocar(licenca, "pessoas", "CODIGO", "83", "NOME", "Padaria Aurora", "EXCLUIDO", "N", "STATUS", "0");
		BackupActivity tela = telaDeBackup(email);
		tela.findViewById(R.id.botao_fazer_backup).performClick();
		sim();
		ExpandableHeightListView lista = tela.findViewById(R.id.lista_backup);
		// The screen that made the backup lists it as well.
		esperar(() -> lista.getAdapter().getCount() == 1); // the open screen lists the backup when it ends

		// The server's row is renamed, so a fresh login downloads the new name and the restore can
		// be told apart from it.
		backend.colocar(licenca, "pessoas", "CODIGO", "83", "NOME", "Padaria Aurora Nova", "EXCLUIDO", "N", "STATUS", "0");
		encerrarProcesso();
		// The process is ended and the app's data directory emptied before logging in again.
		FileUtils.cleanDirectory(activity.getDataDir()); // a fresh install: the app's files are gone
		BackupActivity nova = telaDeBackup(email);
		String sql = "SELECT NOME FROM pessoas WHERE CODIGO = '83'";
		// After the second login the phone holds the server's renamed client.
		assertEquals("Padaria Aurora Nova", valor(DatabaseHelper.getInstance(activity).getDatabase(), sql));
		ExpandableHeightListView baixados = nova.findViewById(R.id.lista_backup);
		// The download action fetches the online backups into this screen's list.
		shadowOf(nova).clickMenuItem(R.id.backup_download_action);
		esperar(() -> baixados.getAdapter().getCount() == 1);
		baixados.performItemClick(null, 0, 0);
		sim();
		esperar(() -> dialogo(nova, R.string.backup_restaurado_sucesso_sincronizar));
		// The restore replaces the downloaded row with the backup's older name.
		assertEquals("Padaria Aurora", valor(DatabaseHelper.getInstance(activity).getDatabase(), sql));
	}

	/** A licence with products and no online backup yet, on Wi-Fi: the hub asks for the first one, which is then made. */
	@Test
	public void hubPedePrimeiroBackupOnline() throws Exception {
		String email = contaPaga("Comercial Lembrete");
		// A product is seeded on the server; the first-backup prompt is expected when the licence
		// has products and no online backup.
		backend.colocar(licenca, "produtos", "CODIGO", "61", "NOME", "Farinha de Milho", "GRADE", "0", "EXCLUIDO", "N");
		// The active network is set to a connected Wi-Fi before the login, since the prompt is
		// expected on Wi-Fi.
		shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
				ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		PrimeiroAcessoActivity form = iniciarAteFormulario();
		entrar(form, email, "segredo1");
		AtendimentoCadastroActivity hub = abrir(AtendimentoCadastroActivity.class, proxima(form, AtendimentoCadastroActivity.class));
		// The prompt must already be showing when the hub opens, with no wait.
		assertTrue(dialogo(hub, R.string.primeiro_backup_servidor));
		sim();
		esperar(() -> hub.getString(R.string.backup_online_finalizado).equals(ShadowToast.getTextOfLatestToast()));
	}

	/** SumUp turned on through its login in settings is turned off (and logged out) when the seller switches licence. */
	@Test
	public void sumUpDesligadoNaTrocaDeLicenca() throws Exception {
		vendedorLogado("Empresa Cartão");
		// A second paid licence is added for the same e-mail, so the licences screen lists two.
		backend.licencaPaga(RemoteServer.instance.getEmailAcesso(), "Empresa Sem Cartão");
		ConfiguracoesActivity conf = abrir(ConfiguracoesActivity.class, new Intent());
		conf.findViewById(R.id.card_sumup).performClick();
		Intent pedido = shadowOf(conf).getNextStartedActivity();
		LoginActivity login = abrir(LoginActivity.class, pedido);
		// The login's fields are found by position: the first child of the content view holds the
		// e-mail, the password and the button, in that order.
		ViewGroup campos = (ViewGroup) ((ViewGroup) login.findViewById(android.R.id.content)).getChildAt(0);
		((TextView) campos.getChildAt(0)).setText("loja@sumup.example");
		((TextView) campos.getChildAt(1)).setText("segredo");
		campos.getChildAt(2).performClick();
		// The login's own result is handed to settings, which then turns the payment option on.
		shadowOf(conf).receiveResult(pedido, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
		assertTrue(SumUpAPI.isLoggedIn());
		assertTrue(SoldanexDatabaseHelper.getInstance(conf).isPagamentoSumUpAtivo());

		LicencasActivity licencas = abrir(LicencasActivity.class, new Intent());
		RecyclerView lista = licencas.findViewById(R.id.licencas_lista);
		// The list fills asynchronously; the loop then touches whichever of the two rows is the
		// licence without the payment option.
		esperar(() -> lista.getChildCount() == 2);
		for (int i = 0; i < 2; i++) {
			View item = lista.getChildAt(i);
			if (((TextView) item.findViewById(R.id.licenca_nome)).getText().toString().equals("Empresa Sem Cartão")) item.performClick();
		}
		// The switch is confirmed in an androidx dialog, which ShadowAlertDialog does not report,
		// so ShadowDialog is used.
		esperar(() -> ShadowDialog.getLatestDialog() instanceof androidx.appcompat.app.AlertDialog && ShadowDialog.getLatestDialog().isShowing());
		((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Once the switch ends the screen closes, and both the option and the payment login must
		// be off.
		esperar(licencas::isFinishing);
		assertFalse(SoldanexDatabaseHelper.getInstance(conf).isPagamentoSumUpAtivo());
		assertFalse(SumUpAPI.isLoggedIn());
	}

	/** CEP search in settings (a free account's too) downloads the addresses of the chosen state; the address form then fills the street and district from a typed CEP,
	 *  and the client is saved with the country, state and city the lists would give. */
	@Test
	public void baseDeCepBaixadaPreencheEndereco() throws Exception {
		vendedorGratuito(); // the start seeds the states
		// The address is stored under state code 2, the same code the saved address gets for Santa
		// Catarina at the end.
		backend.adicionarEndereco("2", "89010100", "Blumenau", "Rua XV de Novembro", "Centro");
		ConfiguracoesActivity conf = abrir(ConfiguracoesActivity.class, new Intent());
		conf.findViewById(R.id.card_busca_cep).performClick();
		BuscaCEPActivity cep = abrir(BuscaCEPActivity.class, proxima(conf, BuscaCEPActivity.class));
		ListView estados = cep.findViewById(R.id.estados_checkbox_list);
		// The state list fills asynchronously; 27 rows are expected before the loop walks them.
		esperar(() -> estados.getAdapter().getCount() == 27);
		for (int i = 0; i < 27; i++) {
			CheckBox estado = estados.getAdapter().getView(i, null, estados).findViewById(R.id.estado_checkbox);
			// Only Santa Catarina is ticked, so only its addresses are downloaded.
			if (estado.getText().toString().equals("Santa Catarina")) estado.performClick();
		}
		shadowOf(cep).clickMenuItem(R.id.action_salvar);
		// Saving starts the download; the screen finishing marks its end.
		esperar(cep::isFinishing);

		com.soldanex.orders.pessoas.PessoasCadastroActivity cliente = abrir(com.soldanex.orders.pessoas.PessoasCadastroActivity.class, new Intent());
		digitar(cliente, R.id.pessoas_cadastro_nome, "Armazém da Ilha");
		cliente.findViewById(R.id.pessoas_cadastro_adicionar_enderecos).performClick();
		AlertDialog endereco = ShadowAlertDialog.getLatestAlertDialog();
		((TextView) endereco.findViewById(R.id.pessoas_cadastro_endereco_cep)).setText("89010-100");
		// Typing the CEP alone fills the street, district and city from the downloaded base.
		assertEquals("Rua XV de Novembro", ((TextView) endereco.findViewById(R.id.pessoas_cadastro_endereco_logradouro)).getText().toString());
		assertEquals("Centro", ((TextView) endereco.findViewById(R.id.pessoas_cadastro_endereco_bairro)).getText().toString());
		assertEquals("Blumenau - SC", ((TextView) endereco.findViewById(R.id.pessoas_cadastro_endereco_cidade)).getText().toString());
		endereco.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		// The save is not awaited, so the address row is read right after the menu action.
		shadowOf(cliente).clickMenuItem(R.id.salvar_action);
		assertEquals("1/2/4202404", valor(DatabaseHelper.getInstance(cliente).getDatabase(), // Brasil, SC and Blumenau, as chosen in the lists
				"SELECT PAIS || '/' || ESTADO || '/' || CIDADE FROM pessoas_enderecos WHERE ENDERECO = 'Rua XV de Novembro'"));
	}
}
