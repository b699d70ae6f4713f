/*
 * Sign-in screen: fields are checked locally, LoginTasks performs the login, and
 * executarRetornoLogin routes each result to the next step. A free-version result stores a local
 * free login and logs in again, feeding the new result back into the same handler. The success
 * paths end in iniciarAtendimento, which clears the task stack. Launch extras can prefill the
 * email, show an earlier error and, when a password is present, submit at once.
 */
package com.soldanex.orders;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.soldanex.orders.atendimentos.AtendimentoCadastroActivity;
import com.soldanex.orders.componentes.BaseActivity;
import com.soldanex.orders.componentes.Utils;
import com.soldanex.orders.componentes.database.SoldanexDatabaseHelper;
import com.soldanex.orders.componentes.login.LoginResult;
import com.soldanex.orders.componentes.login.LoginTasks;
import com.soldanex.orders.componentes.rest.RestCallback;
import com.soldanex.orders.interfaces.GenericCallback;
import com.rengwuxian.materialedittext.MaterialEditText;

import java.util.HashMap;

/**
 * Login com e-mail e senha (primeiro acesso, login recusado ou após o cadastro)
 */
public class PrimeiroAcessoActivity extends BaseActivity {

    private MaterialEditText mEmail;
    private MaterialEditText mSenha;
    private TextView mMensagem;
    private LoginTasks loginTasks;

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_primeiro_acesso;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.label_entrar_email);

        mEmail = findViewById(R.id.primeiro_acesso_email);
        mSenha = findViewById(R.id.primeiro_acesso_senha);
        mMensagem = findViewById(R.id.primeiro_acesso_mensagem);
        loginTasks = new LoginTasks(this);

        findViewById(R.id.botao_entrar).setOnClickListener(view -> entrar());
        findViewById(R.id.botao_recuperar_senha).setOnClickListener(view -> recuperarSenha());
        findViewById(R.id.criar_conta).setOnClickListener(view -> startActivity(new Intent(this, CadastroActivity.class)));

        // Extras are applied only on first creation, so a recreated activity does not log in
        // again.
        if (savedInstanceState == null) {
            Intent intent = getIntent();
            if (intent.getStringExtra("email") != null) {
                mEmail.setText(intent.getStringExtra("email"));
            }
            exibirMensagem(intent.getStringExtra("login_erro"));
            if (intent.getStringExtra("senha") != null) { // Vindo do cadastro: entra direto
                mSenha.setText(intent.getStringExtra("senha"));
                entrar();
            }
        }
    }

    private boolean validarEmail() {
        // The normalised email is written back into the field, so the user sees exactly what is
        // sent.
        String email = Utils.formatarTexto(mEmail.getText().toString());
        mEmail.setText(email);
        if (email.isEmpty()) {
            mEmail.setError(getString(R.string.informe_email));
            return false;
        } else if (!email.contains("@localhost") && !Utils.isEmailValid(email)) {
            mEmail.setError(getString(R.string.error_invalid_email));
            return false;
        }
        mEmail.setError(null);
        return true;
    }

    private void entrar() {
        // Email is validated first so both fields show their errors together. A missing password
        // still returns before the email result is checked.
        boolean emailOk = validarEmail();
        if (mSenha.getText().toString().isEmpty()) {
            mSenha.setError(getString(R.string.informe_senha));
            return;
        }
        mSenha.setError(null);
        if (!emailOk) {
            return;
        }

        // Clears any earlier message before the request.
        exibirMensagem(null);
        loginTasks.login(mEmail.getText().toString(), mSenha.getText().toString(), new GenericCallback<LoginResult>() {
            @Override
            public void run(LoginResult loginResult) {
                executarRetornoLogin(loginResult);
            }
        });
    }

    private void executarRetornoLogin(LoginResult loginResult) {
        // The callback can arrive after the screen is closing; nothing is done then.
        if (isFinishing()) {
            return;
        }

        switch (loginResult.getRETORNO()) {
            case GRATIS: { // Usuário sem licença: versão gratuita com os dados informados
                // A free result keeps the typed credentials locally instead of a licensed user.
                LoginResult gratis = new LoginResult();
                gratis.setEMAIL(mEmail.getText().toString());
                gratis.setSENHA(mSenha.getText().toString());
                gratis.setUSUARIO("0"); // usuarios.CODIGO é INTEGER: o usuário gratuito não tem código no painel
                SoldanexDatabaseHelper.getInstance(this).salvarLoginGratis(gratis);
                // The credential-less overload runs after the free login is saved, and its result
                // re-enters this method.
                loginTasks.login(new GenericCallback<LoginResult>() {
                    @Override
                    public void run(LoginResult result) {
                        executarRetornoLogin(result);
                    }
                });
                break;
            }
            case LOGIN_SUCESSO:
                iniciarAtendimento();
                break;
            case PRIMEIRA_SINCRONIZACAO:
                // First sync, then the same start path as a plain success.
                loginTasks.sincronizar(true, true, true, this::iniciarAtendimento);
                break;
            case LIMPAR_E_SINCRONIZAR:
                // Local data is cleared and resynchronised before starting.
                loginTasks.limparSincronizar(this::iniciarAtendimento);
                break;
            case ERRO_VERSAO:
                // A version error opens the update dialog instead of the message area.
                Utils.criarDialogNovaVersao(this, loginResult.getMENSAGEM());
                break;
            default:
                // Every other result shows the server's message.
                exibirMensagem(loginResult.getMENSAGEM());
                break;
        }
    }

    private void recuperarSenha() {
        if (!validarEmail()) {
            return;
        }

        loginTasks.recuperarSenha(this, mEmail.getText().toString(), new RestCallback<HashMap<String, String>>() {
            @Override
            public void onSuccess(HashMap<String, String> resultado) {
                // Uses the server's "message" when present, otherwise a local text.
                exibirMensagem(resultado != null && resultado.get("message") != null ?
                        resultado.get("message") : getString(R.string.recuperacao_senha_enviada));
            }

            @Override
            public void onFailure(int httpStatus, String conteudoResposta) {
                // The raw response body is shown as the message.
                exibirMensagem(conteudoResposta);
            }
        });
    }

    private void exibirMensagem(String mensagem) {
        mMensagem.setText(mensagem);
        // A null or empty message hides the view, so passing null clears it.
        mMensagem.setVisibility(mensagem == null || mensagem.isEmpty() ? View.GONE : View.VISIBLE);
    }

    private void iniciarAtendimento() {
        Intent atendimento = new Intent(this, AtendimentoCadastroActivity.class);
        atendimento.putExtra("iniciar_roteirizacao", true);
        // CLEAR_TASK with NEW_TASK removes the sign-in screen and earlier ones, so Back does not
        // return here.
        atendimento.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(atendimento);
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar up button just closes this screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
