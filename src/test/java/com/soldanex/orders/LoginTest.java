package com.soldanex.orders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.soldanex.orders.atendimentos.AtendimentoCadastroActivity;
import com.soldanex.orders.componentes.database.SoldanexDatabaseHelper;
import com.soldanex.orders.componentes.login.LoginResult;
import com.soldanex.orders.configuracoes.Configuracoes;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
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

	private SoldanexDatabaseHelper db() {
		return SoldanexDatabaseHelper.getInstance(RuntimeEnvironment.getApplication());
	}

	/** First start: the form; its own check, the server's refusal, then the login that stores licence, seller and settings. */
	@Test
	public void primeiroAcessoEntraComContaPaga() throws Exception {
		String email = contaPaga("Distribuidora Alfa");
		PrimeiroAcessoActivity form = iniciarAteFormulario();

		entrar(form, "", "segredo1");
		assertEquals(form.getString(R.string.informe_email), ((TextView) form.findViewById(R.id.primeiro_acesso_email)).getError().toString());

		entrar(form, email, "errada");
		esperar(() -> !mensagem(form).isEmpty());
		assertEquals("Usuário ou senha inválidos", mensagem(form));
		assertNull(shadowOf(form).peekNextStartedActivity());

		entrar(form, email, "segredo1");
		proxima(form, AtendimentoCadastroActivity.class);
		LoginResult login = db().getLogin();
		assertEquals(licenca, login.getLICENCA().getCODIGO());
		JSONObject vendedor = new JSONObject(login.getLICENCA().getCONFIGURACOES().getString("vendedor"));
		assertEquals(backend.licencas.get(licenca).membros.get(backend.contas.get(email).codigo).vendedor, vendedor.getString("CODIGO"));
		assertEquals(backend.chaveVendedor(licenca, email), vendedor.getString("CHAVE"));
		assertEquals("1,2", Configuracoes.instance.getConfiguracoesAtendimento().getOPERACOES_FISCAIS());
		assertEquals("1,2", new JSONObject(login.getLICENCA().getCONFIGURACOES().getString("configuracoes"))
				.getJSONObject("ATENDIMENTOS").getString("OPERACOES_FISCAIS"));
		assertEquals(licenca, backend.licencaDoToken(db().getToken().getTOKEN_ACESSO()));
	}

	private String entrarPeloFormulario() throws Exception {
		String email = contaPaga("Distribuidora Beta");
		PrimeiroAcessoActivity form = iniciarAteFormulario();
		entrar(form, email, "segredo1");
		proxima(form, AtendimentoCadastroActivity.class);
		return email;
	}

	/** A new e-mail/password login while another licence is active: the new licence's token is stored, the old row kept. */
	@Test
	public void novoLoginComOutraLicencaAtiva() throws Exception {
		entrarPeloFormulario();
		String licencaAnterior = licenca, tokenAnterior = db().getToken().getTOKEN_ACESSO();
		PrimeiroAcessoActivity form = abrir(PrimeiroAcessoActivity.class, new Intent());
		entrar(form, contaPaga("Distribuidora Gama"), "segredo1");
		esperar(() -> shadowOf(form).peekNextStartedActivity() != null || !mensagem(form).isEmpty());
		assertEquals("", mensagem(form));
		proxima(form, AtendimentoCadastroActivity.class);
		assertEquals(licenca, db().getLicencaAtiva());
		assertEquals(licenca, backend.licencaDoToken(db().getToken().getTOKEN_ACESSO()));
		db().selecionarLicencaAtiva(licencaAnterior);
		assertEquals(tokenAnterior, db().getToken().getTOKEN_ACESSO());
	}

	/** Second start: re-login with the stored token, renewed after it expired, into the hub. */
	@Test
	public void segundoInicioRenovaTokenExpirado() throws Exception {
		entrarPeloFormulario();
		String tokenAntigo = db().getToken().getTOKEN_ACESSO();
		encerrarProcesso();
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
		try (ServerSocket fechado = new ServerSocket(0); ServerSocket mudo = new ServerSocket(0)) {
			int portaFechada = fechado.getLocalPort();
			fechado.close();
			encerrarProcesso();
			rotearPara(portaFechada);
			MainActivity main = abrir(MainActivity.class, new Intent(Intent.ACTION_MAIN));
			proxima(main, AtendimentoCadastroActivity.class);
			assertEquals(licenca, Configuracoes.instance.getLicenca().getCODIGO());
			assertTrue(ShadowToast.getTextOfLatestToast().contains(main.getString(R.string.dispositivo_offline_dados_offline)));

			encerrarProcesso();
			rotearPara(mudo.getLocalPort()); // accepts, never answers
			main = abrir(MainActivity.class, new Intent(Intent.ACTION_MAIN));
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

			@Override
			public void connectFailed(URI uri, SocketAddress sa, IOException ioe) {
			}
		});
	}
}
