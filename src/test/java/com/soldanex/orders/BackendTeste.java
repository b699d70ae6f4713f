package com.soldanex.orders;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.soldanex.orders.componentes.login.LoginResult;
import com.soldanex.orders.componentes.login.LoginTasks;
import com.soldanex.orders.interfaces.GenericCallback;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowStatFs;

import java.util.concurrent.atomic.AtomicReference;

/** Jobs of the app's classes that talk to the backend stand-in, run by a seller logged in through LoginTasks. */
public abstract class BackendTeste extends AppTeste {
	protected Activity activity;

	@Before
	public void abrirTela() throws Exception {
		encerrarProcesso(); // singletons left by other test classes
		ShadowStatFs.registerStats("/", 1 << 20, 1 << 19, 1 << 19); // backups are written outside the data dir
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	/** A seller of a new paid licence, logged in; returns the licence code. */
	protected String vendedorLogado(String empresa) throws Exception {
		String email = contaPaga(empresa);
		AtomicReference<LoginResult> resultado = new AtomicReference<>();
		new LoginTasks(activity).login(email, "segredo1", new GenericCallback<LoginResult>() {
			@Override
			public void run(LoginResult r) {
				resultado.set(r);
			}
		});
		esperar(() -> resultado.get() != null);
		assertEquals(resultado.get().getMENSAGEM(), LoginResult.RetornoLogin.PRIMEIRA_SINCRONIZACAO, resultado.get().getRETORNO());
		return licenca;
	}
}
