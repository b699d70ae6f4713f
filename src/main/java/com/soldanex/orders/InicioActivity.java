/*
 * Shows the start screen, with a logo, a create-account button that opens CadastroActivity and an
 * email-login button that opens PrimeiroAcessoActivity. onCreate shows any login error passed in
 * the intent, picks the logo and reads the stored login from the local database. When the stored
 * login has a non-empty email, the create-account option is hidden.
 */
package com.soldanex.orders;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.soldanex.orders.componentes.BaseActivity;
import com.soldanex.orders.componentes.Pais;
import com.soldanex.orders.componentes.Utils;
import com.soldanex.orders.componentes.database.SoldanexDatabaseHelper;
import com.soldanex.orders.componentes.login.LoginResult;
import com.soldanex.orders.configuracoes.Configuracoes;

/**
 * Activity inicial
 */
public class InicioActivity extends BaseActivity {

    private Button mBotaoCriarConta;
    private LoginResult login;

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_inicio;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Only on first creation, so recreating the activity, for example after rotation, does not
        // show the toast again.
        if (savedInstanceState == null) {
            String erroLogin = getIntent().getStringExtra("login_erro");
            if (erroLogin != null && !erroLogin.isEmpty()) {
                Toast.makeText(this, erroLogin, Toast.LENGTH_LONG).show();
            }
        }

        carregarImagemLogo();

        mBotaoCriarConta = findViewById(R.id.criar_conta);
        Button mLoginEmail = findViewById(R.id.login_email);
        mBotaoCriarConta.setOnClickListener(view -> startActivity(new Intent(InicioActivity.this, CadastroActivity.class)));
        mLoginEmail.setOnClickListener(view -> startActivity(new Intent(InicioActivity.this, PrimeiroAcessoActivity.class)));

        SoldanexDatabaseHelper db = SoldanexDatabaseHelper.getInstance(this);
        // Loaded before esconderCamposUsuarioGratis, which reads it.
        login = db.getLogin();

        esconderCamposUsuarioGratis();
    }

    private void carregarImagemLogo() {
        ImageView splashScreen = findViewById(R.id.splashscreen);

        // && binds tighter than ||. The Brazil logo is shown when there is no login and the device
        // locale is Brazil, or when there is a login and the configured country is Brazil; every
        // other case gets the other logo.
        if (login == null && Pais.BRASIL.getValue().equals(Utils.getCodigoPaisDoLocale(this)) || login != null &&
                Configuracoes.instance.getPais().equals(Pais.BRASIL.getValue())) {
            // API 21 added the getDrawable overload that takes a theme; older devices use the
            // single-argument form.
            if (Build.VERSION.SDK_INT >= 21) {
                splashScreen.setImageDrawable(getResources().getDrawable(R.drawable.vendasexternas_white, getTheme()));
            } else {
                splashScreen.setImageDrawable(getResources().getDrawable(R.drawable.vendasexternas_white));
            }
        } else {
            if (Build.VERSION.SDK_INT >= 21) {
                splashScreen.setImageDrawable(getResources().getDrawable(R.drawable.soldanex_white, getTheme()));
            } else {
                splashScreen.setImageDrawable(getResources().getDrawable(R.drawable.soldanex_white));
            }
        }
    }

    private void esconderCamposUsuarioGratis() {
        // Without a stored login both options stay visible.
        if (login == null) {
            return;
        }

        //se for usuário free, não permitir criar conta.
        if (!login.getEMAIL().isEmpty()) {
            // A stored login with a non-empty email hides the divider and the create-account
            // button.
            findViewById(R.id.painel_divisor_opcoes).setVisibility(View.GONE);
            mBotaoCriarConta.setVisibility(View.GONE);
        }
    }
}
