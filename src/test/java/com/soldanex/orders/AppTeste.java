package com.soldanex.orders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.soldanex.orders.componentes.RemoteServer;
import com.soldanex.orders.componentes.database.DatabaseHelper;
import com.soldanex.orders.componentes.database.SoldanexDatabaseHelper;
import com.soldanex.orders.configuracoes.Configuracoes;
import com.soldanex.orders.standin.BackendStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;

import java.lang.reflect.Field;
import java.util.UUID;
import java.util.function.BooleanSupplier;

/** Runs the app's screens against the backend stand-in: start, wait for the app's own work, follow started screens. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTeste {

	/**
	 * Started fresh before each test.
	 */
	protected BackendStandIn backend;
	/** Licence code of the last contaPaga. */
	protected String licenca;

	@Before
	public void iniciarBackend() throws Exception {
		backend = BackendStandIn.iniciar();
		ShadowStatFs.registerStats(Environment.getDataDirectory(), 1 << 20, 1 << 19, 1 << 19); // 2 GB free for the first sync
	}

	/** As if the app's process ended: singletons go, the files stay. */
	@After
	public void encerrarProcesso() throws Exception {
		esperarTarefas(); // what the test left running (a sync) ends before the process, not in the next test
		DatabaseHelper.resetarInstancia();
		// The database is closed before its instance is cleared, so the next getInstance opens a
		// new one on the next test's files.
		Field f = SoldanexDatabaseHelper.class.getDeclaredField("sInstance");
		f.setAccessible(true);
		if (f.get(null) != null) ((SoldanexDatabaseHelper) f.get(null)).close();
		f.set(null, null);
		// New objects drop whatever settings and server state the last test kept in memory.
		Configuracoes.instance = new Configuracoes();
		RemoteServer.instance = new RemoteServer();
		Field cache = FileProvider.class.getDeclaredField("sCache"); // its roots name this test's data folder
		cache.setAccessible(true);
		((java.util.Map<?, ?>) cache.get(null)).clear();
	}

	/** A new account with a paid licence (kept in {@link #licenca}); returns its e-mail (password "segredo1"). */
	protected String contaPaga(String empresa) throws Exception {
		// A random 8-character piece keeps each account's e-mail distinct.
		String email = "vendedor-" + UUID.randomUUID().toString().substring(0, 8) + "@loja.example";
		backend.conta(email, "Vendedor Teste", "segredo1");
		licenca = backend.licencaPaga(email, empresa);
		return email;
	}

	/** Waits until the app's task pool is quiet three times running (a task just handed to the pool may not count as active yet). */
	protected static void esperarTarefas() throws InterruptedException {
		// Polls the shared AsyncTask pool for at most 200 rounds of 50 ms, 10 s in all, then
		// returns without failing.
		java.util.concurrent.ThreadPoolExecutor tarefas = (java.util.concurrent.ThreadPoolExecutor) android.os.AsyncTask.THREAD_POOL_EXECUTOR;
		// Any active task resets the count of quiet polls to zero.
		for (int i = 0, quieto = 0; i < 200 && quieto < 3; i++, Thread.sleep(50))
			quieto = tarefas.getActiveCount() > 0 ? 0 : quieto + 1;
	}

	/**
	 * Runs the main looper's posted work before each check. 1500 rounds of 20 ms of sleep give the
	 * 30 s in the message.
	 */
	protected static void esperar(BooleanSupplier condicao) throws InterruptedException {
		for (int i = 0; i < 1500; i++) {
			ShadowLooper.idleMainLooper();
			if (condicao.getAsBoolean()) return;
			Thread.sleep(20);
		}
		fail("the app did not get there in 30 s");
	}

	/** Brings down what the backend holds for the licence (placed with backend.colocar) through the app's own sync, products and clients too. */
	protected void baixar() throws InterruptedException {
		// An array, so the lambda can set it.
		boolean[] baixado = {false};
		DatabaseHelper.getInstance(org.robolectric.RuntimeEnvironment.getApplication()).sincronizar(true, true, false, () -> baixado[0] = true);
		esperar(() -> baixado[0]);
	}

	protected static <T extends Activity> T abrir(Class<T> tela, Intent intent) {
		return Robolectric.buildActivity(tela, intent).setup().get();
	}

	/** Waits until the screen starts another one and returns that intent, checking its target. */
	protected static Intent proxima(Activity tela, Class<? extends Activity> esperada) throws InterruptedException {
		esperar(() -> shadowOf(tela).peekNextStartedActivity() != null);
		// getNextStartedActivity removes the intent, so a later call waits for the screen after
		// it.
		Intent intent = shadowOf(tela).getNextStartedActivity();
		assertEquals(esperada.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/** The login form after a fresh start of the app. */
	protected PrimeiroAcessoActivity iniciarAteFormulario() throws InterruptedException {
		MainActivity main = abrir(MainActivity.class, new Intent(Intent.ACTION_MAIN));
		return abrir(PrimeiroAcessoActivity.class, proxima(main, PrimeiroAcessoActivity.class));
	}

	protected static void entrar(PrimeiroAcessoActivity form, String email, String senha) {
		((TextView) form.findViewById(R.id.primeiro_acesso_email)).setText(email);
		((TextView) form.findViewById(R.id.primeiro_acesso_senha)).setText(senha);
		form.findViewById(R.id.botao_entrar).performClick();
	}

	protected static String mensagem(Activity form) {
		TextView m = form.findViewById(R.id.primeiro_acesso_mensagem);
		// Empty while hidden, so waiting for a non-empty text waits for the message to appear.
		return m.getVisibility() == View.VISIBLE ? m.getText().toString() : "";
	}
}
