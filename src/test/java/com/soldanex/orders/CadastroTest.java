/*
 * Walks through sign-up and password recovery on the app's screens, using AppTeste's helpers to
 * open each started activity by hand and poll for background work. After sign-up it checks the
 * account the backend stored. It then checks that the login form opened next reaches the hub on
 * its own and saves a free-version login locally. Recovery checks the message shown and the e-mail
 * the backend recorded, then the refusal for an unknown address.
 */
package com.soldanex.orders;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.TextView;

import com.soldanex.orders.atendimentos.AtendimentoCadastroActivity;
import com.soldanex.orders.componentes.database.SoldanexDatabaseHelper;
import com.soldanex.orders.componentes.login.LoginResult;
import com.soldanex.orders.componentes.login.VersaoAplicativo;
import com.soldanex.orders.pessoas.PessoasCadastroTelefonesActivity;
import com.soldanex.orders.standin.BackendStandIn;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

public class CadastroTest extends AppTeste {

	private static void digitar(Activity tela, int id, String texto) {
		((TextView) tela.findViewById(id)).setText(texto);
	}

	/** Sign-up with a phone, then the login with the new (free) account goes to the hub. */
	@Test
	public void criaContaComTelefoneEEntra() throws Exception {
		PrimeiroAcessoActivity inicio = iniciarAteFormulario();
		inicio.findViewById(R.id.criar_conta).performClick();
		CadastroActivity cadastro = abrir(CadastroActivity.class, proxima(inicio, CadastroActivity.class));
		// Waits until the country spinner has entries before the form is used.
		esperar(() -> ((android.widget.Spinner) cadastro.findViewById(R.id.cadastro_pais)).getCount() > 0);

		cadastro.findViewById(R.id.cadastro_telefone).performClick();
		// The phone intent is kept because the result must be handed back with the same intent.
		Intent pedidoTelefone = proxima(cadastro, PessoasCadastroTelefonesActivity.class);
		PessoasCadastroTelefonesActivity telefone = abrir(PessoasCadastroTelefonesActivity.class, pedidoTelefone);
		// The phone screen opens with "55" already in the country code.
		assertEquals("55", ((TextView) telefone.findViewById(R.id.pessoas_cadastro_telefone_ddi)).getText().toString());
		digitar(telefone, R.id.pessoas_cadastro_telefone_ddd, "11");
		digitar(telefone, R.id.pessoas_cadastro_telefone, "98765-4321");
		shadowOf(telefone).clickMenuItem(R.id.salvar_action);
		assertEquals(Activity.RESULT_OK, shadowOf(telefone).getResultCode());
		// Robolectric does not carry results between activities here, so the test feeds RESULT_OK
		// with an empty intent; the phone still reaches the account, as the later check on
		// telefone shows.
		shadowOf(cadastro).receiveResult(pedidoTelefone, Activity.RESULT_OK, new Intent());

		String email = "nova.conta@loja.example";
		digitar(cadastro, R.id.cadastro_nome, "Maria Souza");
		digitar(cadastro, R.id.cadastro_email, email);
		digitar(cadastro, R.id.cadastro_email_confirmar, email);
		digitar(cadastro, R.id.cadastro_senha, "minhasenha");
		digitar(cadastro, R.id.cadastro_senha_confirmar, "minhasenha");
		((CheckBox) cadastro.findViewById(R.id.cadastro_politica_privacidade)).setChecked(true);
		cadastro.findViewById(R.id.botao_cadastrar).performClick();
		// ProgressDialog is a subclass of AlertDialog, so it is excluded; the wait ends only on
		// the answer dialog, whose negative button then closes it.
		esperar(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

		BackendStandIn.Conta conta = backend.contas.get(email);
		assertEquals("Maria Souza", conta.nome);
		// Stored as country code, area code in parentheses, then the number without its hyphen:
		// "98765-4321" becomes "987654321".
		assertEquals("+55 (11) 987654321", conta.telefone);

		// Nothing is typed into this form; it goes on to the hub by itself with the new account.
		PrimeiroAcessoActivity form = abrir(PrimeiroAcessoActivity.class, proxima(cadastro, PrimeiroAcessoActivity.class));
		proxima(form, AtendimentoCadastroActivity.class);
		LoginResult login = SoldanexDatabaseHelper.getInstance(RuntimeEnvironment.getApplication()).getLogin();
		assertEquals(email, login.getEMAIL());
		// The account has no paid licence, so the saved login carries the free version.
		assertEquals(VersaoAplicativo.GRATUITA, login.getLICENCA().getVERSAO_APLICATIVO());
	}

	/** Password recovery from the login form: the server's answer is shown and its e-mail sent; an unknown e-mail is refused. */
	@Test
	public void recuperaSenha() throws Exception {
		String email = contaPaga("Distribuidora Gama");
		PrimeiroAcessoActivity form = iniciarAteFormulario();

		digitar(form, R.id.primeiro_acesso_email, email);
		form.findViewById(R.id.botao_recuperar_senha).performClick();
		// The message view reads as "" while hidden, so a non-empty text means the server's answer
		// arrived.
		esperar(() -> !mensagem(form).isEmpty());
		assertEquals("Enviamos um e-mail para " + email, mensagem(form));
		// The most recent e-mail the backend recorded must be addressed to the account.
		assertEquals(email, backend.emails.get(backend.emails.size() - 1).para);

		digitar(form, R.id.primeiro_acesso_email, "ninguem@loja.example");
		form.findViewById(R.id.botao_recuperar_senha).performClick();
		// The earlier message stays visible, so the test waits for this exact text, since waiting
		// for non-empty text would end at once.
		esperar(() -> mensagem(form).equals("E-mail não cadastrado"));
	}
}
