package com.soldanex.orders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.soldanex.orders.atendimentos.AtendimentoCadastroActivity;
import com.soldanex.orders.atendimentos.BNAtendimento;
import com.soldanex.orders.componentes.database.DatabaseHelper;
import com.soldanex.orders.componentes.database.SoldanexDatabaseHelper;
import com.soldanex.orders.componentes.login.LoginResult;
import com.soldanex.orders.configuracoes.Configuracoes;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.net.SocketAddress;
import java.net.URI;
import java.util.concurrent.TimeUnit;
import java.util.List;

public class LoginTest extends AppTeste {

	/**
	 * The app-wide database, holding the login, token and active licence, as opposed to the
	 * per-licence DatabaseHelper.
	 */
	private SoldanexDatabaseHelper db() {
		return SoldanexDatabaseHelper.getInstance(RuntimeEnvironment.getApplication());
	}

	/** First start: the form; its own check, the server's refusal, then the login that stores licence, seller and settings. */
	@Test
	public void primeiroAcessoEntraComContaPaga() throws Exception {
		String email = contaPaga("Distribuidora Alfa");
		PrimeiroAcessoActivity form = iniciarAteFormulario();

		// With an empty e-mail, the form's own check sets the field error before any request is
		// made.
		entrar(form, "", "segredo1");
		assertEquals(form.getString(R.string.informe_email), ((TextView) form.findViewById(R.id.primeiro_acesso_email)).getError().toString());

		entrar(form, email, "errada");
		esperar(() -> !mensagem(form).isEmpty());
		assertEquals("Usuário ou senha inválidos", mensagem(form));
		// A refused login must not start any screen.
		assertNull(shadowOf(form).peekNextStartedActivity());

		entrar(form, email, "segredo1");
		proxima(form, AtendimentoCadastroActivity.class);
		LoginResult login = db().getLogin();
		assertEquals(licenca, login.getLICENCA().getCODIGO());
		JSONObject vendedor = new JSONObject(login.getLICENCA().getCONFIGURACOES().getString("vendedor"));
		// The stored seller code must be the one this account's member row has on that licence.
		assertEquals(backend.licencas.get(licenca).membros.get(backend.contas.get(email).codigo).vendedor, vendedor.getString("CODIGO"));
		assertEquals(backend.chaveVendedor(licenca, email), vendedor.getString("CHAVE"));
		// The same "1,2" value must appear in the in-memory settings and in the stored JSON.
		assertEquals("1,2", Configuracoes.instance.getConfiguracoesAtendimento().getOPERACOES_FISCAIS());
		assertEquals("1,2", new JSONObject(login.getLICENCA().getCONFIGURACOES().getString("configuracoes"))
				.getJSONObject("ATENDIMENTOS").getString("OPERACOES_FISCAIS"));
		// The stored access token must be bound to the licence just logged into.
		assertEquals(licenca, backend.licencaDoToken(db().getToken().getTOKEN_ACESSO()));
	}

	/**
	 * Logs a new paid account in through the form up to the hub and returns its e-mail. The
	 * licenca field is left pointing at that account's licence.
	 */
	private String entrarPeloFormulario() throws Exception {
		String email = contaPaga("Distribuidora Beta");
		PrimeiroAcessoActivity form = iniciarAteFormulario();
		entrar(form, email, "segredo1");
		proxima(form, AtendimentoCadastroActivity.class);
		return email;
	}

	/** A start recreated (rotation) after the stored login was read: the new screen keeps the login and opens the hub, not the first-access form. */
	@Test
	public void inicioRecriadoContinuaLogado() throws Exception {
		entrarPeloFormulario();
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
		proxima(main.get(), AtendimentoCadastroActivity.class);
		// recreate() stands for a rotation. The second check proves the new instance also forwards
		// to the hub.
		main.recreate();
		proxima(main.get(), AtendimentoCadastroActivity.class);
	}

	/** A new e-mail/password login while another licence is active: the new licence's token is stored, the old row kept. */
	@Test
	public void novoLoginComOutraLicencaAtiva() throws Exception {
		entrarPeloFormulario();
		// Both values are kept now, because the next contaPaga moves the licenca field to the new
		// licence.
		String licencaAnterior = licenca, tokenAnterior = db().getToken().getTOKEN_ACESSO();
		PrimeiroAcessoActivity form = abrir(PrimeiroAcessoActivity.class, new Intent());
		entrar(form, contaPaga("Distribuidora Gama"), "segredo1");
		// Waits for either outcome, so a server message shows up in the assertion below instead of
		// as a timeout.
		esperar(() -> shadowOf(form).peekNextStartedActivity() != null || !mensagem(form).isEmpty());
		assertEquals("", mensagem(form));
		proxima(form, AtendimentoCadastroActivity.class);
		assertEquals(licenca, db().getLicencaAtiva());
		assertEquals(licenca, backend.licencaDoToken(db().getToken().getTOKEN_ACESSO()));
		// Switching back must bring back the old token, so a token row is kept for each licence.
		db().selecionarLicencaAtiva(licencaAnterior);
		assertEquals(tokenAnterior, db().getToken().getTOKEN_ACESSO());
	}

	/** A free login: the hub's menu offers the welcome screen (not the licence-only items); once the account has a licence on the backend, entering there brings it,
	 *  with its products and payment methods in the licence's own database, also after a restart. */
	@Test
	public void contaGratuitaEntraNaLicencaPeloInicio() throws Exception {
		// nanoTime keeps the address unique, so the backend never sees this account as already
		// registered.
		String email = "gratis-" + System.nanoTime() + "@armazem.example";
		backend.conta(email, "Vendedora Gratuita", "livre123");
		PrimeiroAcessoActivity form = iniciarAteFormulario();
		entrar(form, email, "livre123");
		AtendimentoCadastroActivity hub = abrir(AtendimentoCadastroActivity.class, proxima(form, AtendimentoCadastroActivity.class));
		Menu menu = ((Toolbar) hub.findViewById(R.id.toolbar)).getMenu();
		// A free account sees neither download, sync nor licence switching, only the welcome
		// screen.
		assertFalse(menu.findItem(R.id.action_baixar_atendimentos).isVisible());
		assertFalse(menu.findItem(R.id.action_sincronizar).isVisible());
		assertFalse(menu.findItem(R.id.action_licencas).isVisible());
		assertTrue(menu.findItem(R.id.action_inicio).isVisible());

		// The paid licence is created only after the free login, so only the new login from the
		// welcome screen can bring it.
		String paga = backend.licencaPaga(email, "Armazém Serra Azul");
		backend.colocar(paga, "produtos", "CODIGO", "71", "NOME", "Mel Silvestre", "GRADE", "0", "EXCLUIDO", "N");
		shadowOf(hub).clickMenuItem(R.id.action_inicio);
		InicioActivity inicio = abrir(InicioActivity.class, proxima(hub, InicioActivity.class));
		assertEquals(View.GONE, inicio.findViewById(R.id.criar_conta).getVisibility());
		inicio.findViewById(R.id.login_email).performClick();
		PrimeiroAcessoActivity novo = abrir(PrimeiroAcessoActivity.class, proxima(inicio, PrimeiroAcessoActivity.class));
		entrar(novo, email, "livre123");
		proxima(novo, AtendimentoCadastroActivity.class);
		assertEquals(paga, Configuracoes.instance.getLicenca().getCODIGO());
		// The value has the form "products|payment methods". Exactly one of each is expected.
		assertEquals("Mel Silvestre|Armazém Serra Azul", produtosEMeiosDePagamento()); // none of the free version's seeded methods

		// After a restart the same data must come from the licence's own stored database.
		encerrarProcesso();
		proxima(abrir(MainActivity.class, new Intent(Intent.ACTION_MAIN)), AtendimentoCadastroActivity.class);
		assertEquals("Mel Silvestre|Armazém Serra Azul", produtosEMeiosDePagamento());
	}

	/** Account A's order waits on the device; account B logs in in the same run: B's hub lists and sends only B's orders; A's next login and "Sincronizar" send A's order to A. */
	@Test
	public void outraContaNoMesmoUsoTemSeuProprioBanco() throws Exception {
		String contaA = entrarPeloFormulario(), licencaA = licenca;
		// Saved only on the device, so the order is still waiting to be sent.
		DatabaseHelper.getInstance(RuntimeEnvironment.getApplication()).salvarAtendimento(new Gson().fromJson("{CODIGO:'pedido-a1',DATA:'2026-10-07 14:20:00',"
				+ "CLIENTE_EXIBICAO:'Empório Alto da Serra',SITUACAO:'2',TOTAL:'33.50'}", BNAtendimento.class)); // saved as the hub saves one, the backend out of reach
		// The licenca field now holds B's licence.
		String contaB = contaPaga("Atacadão Litoral"), licencaB = licenca;
		backend.colocar(licencaB, "atendimentos", "CODIGO", "91", "DATA", "2026-10-08 09:05:00", "CLIENTE_EXIBICAO", "Bazar Beira-Mar", "SITUACAO", "2", "TOTAL", "12.75", "EXCLUIDO", "N");
		AtendimentoCadastroActivity hub = entrarNoHub(contaB);
		// Placed after B's login, so only the sync below can bring it. That is why two orders are
		// expected.
		backend.colocar(licencaB, "atendimentos", "CODIGO", "92", "DATA", "2026-10-09 11:30:00", "CLIENTE_EXIBICAO", "Loja Praia Mansa", "SITUACAO", "2", "TOTAL", "8.20", "EXCLUIDO", "N");
		shadowOf(hub).clickMenuItem(R.id.action_sincronizar);
		esperar(() -> ((RecyclerView) hub.findViewById(R.id.hub_atendimentos_lista)).getAdapter().getItemCount() == 2); // B's two orders, after the sync
		// The backend holds exactly B's two orders, so A's waiting order was not sent under B.
		assertEquals(2, backend.tabela(licencaB, "atendimentos").size());

		shadowOf(entrarNoHub(contaA)).clickMenuItem(R.id.action_sincronizar);
		// A's own login and sync must deliver the order to A's licence.
		esperar(() -> backend.tabela(licencaA, "atendimentos").stream().anyMatch(a -> "Empório Alto da Serra".equals(a.get("CLIENTE_EXIBICAO").getAsString())));
	}

	private AtendimentoCadastroActivity entrarNoHub(String email) throws Exception {
		PrimeiroAcessoActivity form = abrir(PrimeiroAcessoActivity.class, new Intent());
		entrar(form, email, "segredo1");
		return abrir(AtendimentoCadastroActivity.class, proxima(form, AtendimentoCadastroActivity.class));
	}

	/**
	 * Returns "products|methods". In SQLite, GROUP_CONCAT of an empty table is NULL, and NULL ||
	 * anything is NULL, so an empty table on either side makes the whole result null.
	 */
	private static String produtosEMeiosDePagamento() {
		try (Cursor c = DatabaseHelper.getInstance(RuntimeEnvironment.getApplication()).getDatabase().rawQuery(
				"SELECT (SELECT GROUP_CONCAT(NOME) FROM produtos) || '|' || (SELECT GROUP_CONCAT(IFNULL(BENEFICIARIO, NOME)) FROM meios_pagamento)", null)) {
			return c.moveToFirst() ? c.getString(0) : null;
		}
	}

	/** The backend's minimum version: above this app's (674) the login stops at "Nova versão"; at 300 it goes on to the hub. */
	@Test
	public void versaoMinimaDoBackend() throws Exception {
		String email = contaPaga("Distribuidora Delta");
		// 675 is one above the app's 674, so the login must stop at the update dialog.
		backend.licencas.get(licenca).versaoMinimaApk = 675;
		PrimeiroAcessoActivity form = iniciarAteFormulario();
		entrar(form, email, "segredo1");
		esperar(() -> ShadowAlertDialog.getLatestAlertDialog() != null && form.getString(R.string.new_version).equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString()));
		assertNull(shadowOf(form).peekNextStartedActivity());

		// 300 is below the app's version, so the same form now goes on to the hub.
		backend.licencas.get(licenca).versaoMinimaApk = 300;
		entrar(form, email, "segredo1");
		proxima(form, AtendimentoCadastroActivity.class);
	}

	/** A restart after the panel raised the minimum version above this app's: the login goes on with the stored data and the hub asks for the update. */
	@Test
	public void reinicioComVersaoMinimaMaiorPedeAtualizacao() throws Exception {
		entrarPeloFormulario();
		encerrarProcesso();
		// VERSION_CODE + 1 stays above the app's version whatever the build number is.
		backend.licencas.get(licenca).versaoMinimaApk = BuildConfig.VERSION_CODE + 1;
		MainActivity main = abrir(MainActivity.class, new Intent(Intent.ACTION_MAIN));
		AtendimentoCadastroActivity hub = abrir(AtendimentoCadastroActivity.class, proxima(main, AtendimentoCadastroActivity.class));
		assertEquals(hub.getString(R.string.new_version_text), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	/** Second start: re-login with the stored token, renewed after it expired, into the hub. */
	@Test
	public void segundoInicioRenovaTokenExpirado() throws Exception {
		entrarPeloFormulario();
		String tokenAntigo = db().getToken().getTOKEN_ACESSO();
		encerrarProcesso();
		// Tokens expire only after the process ends, so the next start has to renew the stored
		// token.
		backend.expirarTokensDeAcesso();

		MainActivity main = abrir(MainActivity.class, new Intent(Intent.ACTION_MAIN));
		Intent hub = proxima(main, AtendimentoCadastroActivity.class);
		assertTrue(hub.getBooleanExtra("iniciar_roteirizacao", false));
		String tokenNovo = db().getToken().getTOKEN_ACESSO();
		assertNotEquals(tokenAntigo, tokenNovo);
		assertEquals(licenca, backend.licencaDoToken(tokenNovo));
		assertEquals(licenca, Configuracoes.instance.getLicenca().getCODIGO());
	}

	/** Backend out of reach: the stored data log in offline; a hanging backend: the "work offline" button does. */
	@Test
	public void backendForaDoArEntraComDadosGuardados() throws Exception {
		entrarPeloFormulario();
		ProxySelector padrao = ProxySelector.getDefault();
		// Port 0 lets the system pick free ports. "fechado" is closed at once so connections to
		// its port are refused, while "mudo" stays open.
		try (ServerSocket fechado = new ServerSocket(0); ServerSocket mudo = new ServerSocket(0)) {
			int portaFechada = fechado.getLocalPort();
			fechado.close();
			encerrarProcesso();
			// Every HTTP request is sent through a proxy on the closed loopback port, so the
			// backend is unreachable.
			rotearPara(portaFechada);
			MainActivity main = abrir(MainActivity.class, new Intent(Intent.ACTION_MAIN));
			proxima(main, AtendimentoCadastroActivity.class);
			assertEquals(licenca, Configuracoes.instance.getLicenca().getCODIGO());
			assertTrue(ShadowToast.getTextOfLatestToast().contains(main.getString(R.string.dispositivo_offline_dados_offline)));

			encerrarProcesso();
			rotearPara(mudo.getLocalPort()); // accepts, never answers
			main = abrir(MainActivity.class, new Intent(Intent.ACTION_MAIN));
			// Advances the main looper by 8 seconds, so the delay before the "work offline" panel
			// appears can pass while the request hangs.
			ShadowLooper.idleMainLooper(8, TimeUnit.SECONDS);
			assertEquals(android.view.View.VISIBLE, main.findViewById(R.id.painel_entrar_offline).getVisibility());
			main.findViewById(R.id.entrar_offline).performClick();
			proxima(main, AtendimentoCadastroActivity.class);
			assertEquals("S", db().getTrabalharOffline());
			assertEquals(main.getString(R.string.trabalhando_offline_dados_offline), ShadowToast.getTextOfLatestToast());
		} finally {
			ProxySelector.setDefault(padrao);
		}
	}

	private static void rotearPara(int porta) {
		ProxySelector.setDefault(new ProxySelector() {
			@Override
			public List<Proxy> select(URI uri) {
				return List.of(new Proxy(Proxy.Type.HTTP, new InetSocketAddress(InetAddress.getLoopbackAddress(), porta)));
			}

			// Nothing to do here: the connection failure already reaches the caller.
			@Override
			public void connectFailed(URI uri, SocketAddress sa, IOException ioe) {
			}
		});
	}
}
