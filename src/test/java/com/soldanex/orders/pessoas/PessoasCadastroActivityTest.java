/*
 * Drives the client registration screen end to end, with the seller offline. The first test
 * creates a client with address, phone and e-mail, checks the pending rows, and then syncs them.
 * The second edits a downloaded client and adds a permit through a sub-screen. Sub-screens are
 * opened from the registration screen `tela`, and their results are passed back by hand with the
 * intent kept in `pedido`.
 */
package com.soldanex.orders.pessoas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Spinner;
import android.widget.TextView;

import com.soldanex.orders.BackendTeste;
import com.soldanex.orders.R;
import com.soldanex.orders.atendimentos.BNAtendimento;
import com.soldanex.orders.componentes.AtendimentoUtils;
import com.soldanex.orders.componentes.database.DatabaseHelper;
import com.soldanex.orders.interfaces.GenericCallback;
import com.soldanex.orders.produtos.ProdutoUtils;
import com.soldanex.orders.shared.BNPessoa;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class PessoasCadastroActivityTest extends BackendTeste {

	private PessoasCadastroActivity tela;
	private Intent pedido;

	private static void texto(Activity a, int id, String valor) {
		((TextView) a.findViewById(id)).setText(valor);
	}

	/**
	 * The looper is idled after the click so the work the button posts, such as starting the next
	 * activity, runs before the test goes on.
	 */
	private static void confirmar() {
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
	}

	/**
	 * Confirms the dialog that the previous call showed, whose positive button starts the
	 * registration screen, and then opens that started activity.
	 */
	private PessoasCadastroActivity abrirCadastro() throws Exception {
		confirmar();
		return abrir(PessoasCadastroActivity.class, proxima(activity, PessoasCadastroActivity.class));
	}

	/** Opens the sub-screen started by the button, lets the test fill it, saves it and hands its result back. */
	interface Preencher<T> {
		void em(T tela) throws Exception;
	}

	/**
	 * `pedido` is stored before the sub-screen opens, because `devolver` must hand the result back
	 * against the same intent that started it.
	 */
	private <T extends Activity> T subTela(int botao, Class<T> classe, Preencher<T> preencher) throws Exception {
		tela.findViewById(botao).performClick();
		pedido = proxima(tela, classe);
		T sub = abrir(classe, pedido);
		preencher.em(sub);
		salvar(sub);
		return sub;
	}

	private void salvar(Activity sub) {
		shadowOf(sub).clickMenuItem(R.id.salvar_action);
		devolver(sub);
	}

	/**
	 * Passes a result back only when the save was accepted and the sub-screen finished. If
	 * validation kept it open, nothing is returned, so the test can correct a field and save
	 * again.
	 */
	private void devolver(Activity sub) {
		if (sub.isFinishing()) shadowOf(tela).receiveResult(pedido, shadowOf(sub).getResultCode(), shadowOf(sub).getResultIntent());
	}

	private ConnectivityManager cm;
	/**
	 * Holds the network that was active before going offline, so the test can restore it before
	 * syncing.
	 */
	private NetworkInfo rede;

	/** The seller works offline: saved records wait (STATUS 1/2) for the next syncToServer. */
	private void offline() {
		cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		rede = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
	}

	/**
	 * Returns every column of the first row as strings, or null when no row matches. It reads from
	 * `tela`'s database, so `tela` must already be set.
	 */
	private String[] linha(String sql, String... args) {
		try (Cursor c = DatabaseHelper.getInstance(tela).getDatabase().rawQuery(sql, args)) {
			if (!c.moveToFirst()) return null;
			String[] r = new String[c.getColumnCount()];
			for (int i = 0; i < r.length; i++) r[i] = c.getString(i);
			return r;
		}
	}

	@Test
	public void cadastraClienteOfflineComEnderecoTelefoneEmailEEnviaDepois() throws Exception {
		vendedorLogado("Mercadinho Cadastro");
		offline();

		BNAtendimento atendimento = new BNAtendimento();
		atendimento.setDADOS_CLIENTE(new BNPessoa());
		// The address dialog shown here is what `abrirCadastro` confirms to reach the registration
		// screen.
		AtendimentoUtils.alertarConfiguracaoPessoaDocumentoEndereco(activity, atendimento);
		tela = abrirCadastro();
		texto(tela, R.id.pessoas_cadastro_nome, "Mercado Boa Vista");
		texto(tela, R.id.pessoas_cadastro_documento, "111.444.777-35");

		// Addresses are entered in a dialog on the same screen, not in a sub-screen, so the dialog
		// is confirmed rather than saved.
		tela.findViewById(R.id.pessoas_cadastro_adicionar_enderecos).performClick();
		AlertDialog dialogo = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		((TextView) dialogo.findViewById(R.id.pessoas_cadastro_endereco_logradouro)).setText("Rua das Flores");
		((TextView) dialogo.findViewById(R.id.pessoas_cadastro_endereco_numero)).setText("12");
		confirmar();

		subTela(R.id.pessoas_cadastro_adicionar_telefones, PessoasCadastroTelefonesActivity.class, t -> {
			texto(t, R.id.pessoas_cadastro_telefone_ddd, "47");
			texto(t, R.id.pessoas_cadastro_telefone, "999887766");
		});
		PessoasCadastroEmailsActivity emails = subTela(R.id.pessoas_cadastro_adicionar_emails, PessoasCadastroEmailsActivity.class,
				t -> texto(t, R.id.pessoas_cadastro_email, "compras@boavista"));
		// An e-mail without a domain keeps the screen open, so `salvar` has passed nothing back
		// yet. The corrected value is saved below.
		assertFalse("e-mail sem domínio recusado", emails.isFinishing());
		texto(emails, R.id.pessoas_cadastro_email, "compras@boavista.example");
		salvar(emails);

		shadowOf(tela).clickMenuItem(R.id.salvar_action);
		assertTrue(tela.isFinishing());
		// The sticky event is removed so the returned person does not leak into later tests.
		BNPessoa devolvido = EventBus.getDefault().removeStickyEvent(BNPessoa.class);
		assertEquals("F", devolvido.getTIPO_PESSOA());
		String codigo = devolvido.getCODIGO();
		// While offline, new rows stay local with STATUS 1, and each child table points to the
		// code from the returned person.
		assertEquals("1", linha("SELECT STATUS FROM pessoas WHERE CODIGO = ? AND DOCUMENTO = '111.444.777-35'", codigo)[0]);
		assertEquals("Rua das Flores", linha("SELECT ENDERECO FROM pessoas_enderecos WHERE PESSOA = ? AND STATUS = '1'", codigo)[0]);
		assertEquals("999887766", linha("SELECT TELEFONE FROM pessoas_telefones WHERE PESSOA = ? AND STATUS = '1'", codigo)[0]);
		assertEquals("compras@boavista.example", linha("SELECT EMAIL FROM pessoas_emails WHERE PESSOA = ? AND STATUS = '1'", codigo)[0]);

		shadowOf(cm).setActiveNetworkInfo(rede);
		AtomicReference<String> envio = new AtomicReference<>();
		DatabaseHelper.getInstance(tela).syncToServer(new GenericCallback<String>() {
			@Override
			public void run(String r) {
				envio.set(r);
			}
		});
		// Waits for the sync callback, because the sync reports its result asynchronously.
		esperar(() -> envio.get() != null);
		assertEquals("0", envio.get());
		// The row is looked up by name, because the sync replaces the local code with a numeric
		// one from the server, and STATUS drops to 0.
		String[] enviado = linha("SELECT CODIGO, STATUS FROM pessoas WHERE NOME = 'Mercado Boa Vista'");
		assertTrue("código do servidor", enviado[0].matches("\\d+"));
		assertEquals("0", enviado[1]);
		// The e-mail row follows the new code and is also marked as sent.
		assertEquals("0", linha("SELECT STATUS FROM pessoas_emails WHERE PESSOA = ?", enviado[0])[0]);
	}

	@Test
	public void editaClienteRecusandoCnpjInvalidoECadastraAlvara() throws Exception {
		String licenca = vendedorLogado("Drogaria Edição");
		backend.colocar(licenca, "pessoas", "CODIGO", "77", "NOME", "Drogaria Centro", "TIPO_PESSOA", "J", "STATUS", "0", "EXCLUIDO", "N");
		backend.colocar(licenca, "medicamentos_documentos", "CODIGO", "5", "DESCRICAO", "Alvará sanitário", "EXCLUIDO", "N");
		DatabaseHelper db = DatabaseHelper.getInstance(activity);
		baixar();
		// The network is cut only after the download, so the client and document type are already
		// local.
		offline();
		BNAtendimento atendimento = new BNAtendimento();
		atendimento.setCLIENTE("77");
		atendimento.setDADOS_CLIENTE(db.getEnderecosPessoa(db.getPessoa("77")));

		// The sales block for a client without a permit shows a dialog that leads into the
		// registration screen, already filled with the client's data.
		ProdutoUtils.tratarBloqueioDeVenda(activity, atendimento, "CONTROLE_CLIENTE_SEM_ALVARA", null, true);
		tela = abrirCadastro();
		assertEquals("Drogaria Centro", ((TextView) tela.findViewById(R.id.pessoas_cadastro_nome)).getText().toString());
		// The check digits of this document do not match, so save is refused and the screen stays
		// open.
		texto(tela, R.id.pessoas_cadastro_documento, "12.345.678/0001-00");
		shadowOf(tela).clickMenuItem(R.id.salvar_action);
		assertFalse("CNPJ com dígitos errados recusado", tela.isFinishing());
		texto(tela, R.id.pessoas_cadastro_documento, "11.222.333/0001-81");

		PessoasCadastroDocumentosActivity documentos = subTela(R.id.pessoas_cadastro_adicionar_alvaras, PessoasCadastroDocumentosActivity.class, d -> {
			Spinner tipo = d.findViewById(R.id.pessoas_cadastro_alvaras_tipo);
			// The type list fills asynchronously. Index 1 is picked once the downloaded document
			// type is listed next to the first entry.
			esperar(() -> tipo.getCount() == 2);
			tipo.setSelection(1);
			texto(d, R.id.pessoas_cadastro_alvaras_numero, "AS-2024-17");
		});
		confirmar(); // sem data de vencimento
		// `subTela`'s own `devolver` ran before this dialog was confirmed, when the sub-screen had
		// not yet finished, so the result is passed back here.
		devolver(documentos);

		shadowOf(tela).clickMenuItem(R.id.salvar_action);
		assertTrue(tela.isFinishing());
		// An existing client edited offline is left with STATUS 2, while the new permit row gets
		// 1.
		assertEquals("2", linha("SELECT STATUS FROM pessoas WHERE CODIGO = '77' AND DOCUMENTO = '11.222.333/0001-81'")[0]);
		assertEquals("1", linha("SELECT STATUS FROM pessoas_alvaras WHERE PESSOA = '77' AND DOCUMENTO = '5' AND NUMERO = 'AS-2024-17'")[0]);
		// Saving also updates the client data held by the open order.
		assertEquals("11.222.333/0001-81", atendimento.getDADOS_CLIENTE().getDOCUMENTO());
	}
}
