/*
 * Startup screen that runs any pending database migration, restores the saved login (or the one
 * stored in the database), may swap the splash image, asks for write permissions and then opens
 * the local database. With no saved login it sends the user to first access; otherwise it logs in
 * through LoginTasks, optionally offering an offline button after seven seconds. Login results
 * route either back to first access or, after an optional daily backup, on to the attendance
 * screen. The login, the sync-notification flag and the offline timer are shared fields that these
 * callbacks read.
 */
package com.soldanex.orders;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.multidex.MultiDex;

import com.soldanex.orders.atendimentos.AtendimentoCadastroActivity;
import com.soldanex.orders.componentes.BackupDevice;
import com.soldanex.orders.componentes.MyContextWrapper;
import com.soldanex.orders.componentes.Pais;
import com.soldanex.orders.componentes.RemoteServer;
import com.soldanex.orders.componentes.Utils;
import com.soldanex.orders.componentes.database.SoldanexDatabaseHelper;
import com.soldanex.orders.componentes.database.DatabaseHelper;
import com.soldanex.orders.componentes.database.MigracaoBancoDados;
import com.soldanex.orders.componentes.login.LoginResult;
import com.soldanex.orders.componentes.login.LoginTasks;
import com.soldanex.orders.componentes.login.VersaoAplicativo;
import com.soldanex.orders.configuracoes.Configuracoes;
import com.soldanex.orders.interfaces.GenericCallback;

public class MainActivity extends Activity {

    /**
     * Shared database helper; its login record decides between first access and login.
     */
    private SoldanexDatabaseHelper soldanexDB;
    /**
     * Saved login, restored from instance state or read from the database; null means first
     * access.
     */
    private LoginResult dadosLogin;
    private LoginTasks loginTasks;
    /**
     * Handler created with the activity, so the delayed offline panel runs on the thread that
     * built it.
     */
    private Handler timerEntrarOffline = new Handler();
    private Runnable runnableEntrarOffline;
    private LinearLayout painelEntrarOffline;
    /**
     * Whether launch came from a sync notification; forwarded later as the "sincronizar" extra.
     */
    private boolean isNotificacaoSincronizacao;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_carregando);

		soldanexDB = SoldanexDatabaseHelper.getInstance(this);
        // Clears the active licence before migration and login run.
        soldanexDB.setLICENCA_ATIVA(null);

        MigracaoBancoDados migracaoBancoDados = new MigracaoBancoDados(this, soldanexDB);
        migracaoBancoDados.verificarMigracaoBancoDados(new Runnable() {
            @Override
            public void run() {
                // A restored instance reuses its saved flag and login rather than re-reading the
                // intent and database.
                if (savedInstanceState != null) {
                    isNotificacaoSincronizacao = savedInstanceState.getBoolean("notificacao_sincronizacao");
                    dadosLogin = (LoginResult) savedInstanceState.getSerializable("dados_login");
                } else {
                    isNotificacaoSincronizacao = getIntent().getBooleanExtra(
                            "notificacao_sincronizacao", false);
                    dadosLogin = soldanexDB.getLogin();
                }

                // True when the stored licence country differs from Pais.BRASIL, or when the
                // device locale's country does; either case replaces the splash image.
                boolean localBrasil = (dadosLogin != null && !Pais.BRASIL.getValue().equals(dadosLogin.getLICENCA().getPAIS())) ||
                        !Utils.getCodigoPaisDoLocale(MainActivity.this).equals(Pais.BRASIL.getValue());

                if (localBrasil) {
                    ImageView splashScreen = (ImageView) findViewById(R.id.splashscreen);
                    // The theme-aware getDrawable overload exists only from Lollipop on, so older
                    // devices use the deprecated one.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        splashScreen.setImageDrawable(getResources().getDrawable(R.drawable.splash_screen_soldanex, getTheme()));
                    } else {
                        splashScreen.setImageDrawable(getResources().getDrawable(R.drawable.splash_screen_soldanex));
                    }
                }

                // When this returns false, startup continues from onRequestPermissionsResult,
                // which calls mainActivity itself.
                if (Utils.solicitarPermissoesEscrita(MainActivity.this)) {
                    mainActivity();
                }
            }
        });


    }

    public void mainActivity() {
        loginTasks = new LoginTasks(this, false);
        // Suppresses connection dialogs during startup; executarRetornoLogin turns them back on.
        RemoteServer.instance.setExibirDialogConexao(false);
        // The panel and its button must be bound before login starts, since the timer and the
        // offline click both use painelEntrarOffline.
        prepararPainelOffline();
        iniciarBancoDeDadosSoldanex();
    }

    private void iniciarBancoDeDadosSoldanex() {
        soldanexDB.iniciarBancoDeDados(new GenericCallback<Boolean>() {
            @Override
            public void run(Boolean sucesso) {
                if (dadosLogin == null) {
                    irParaPrimeiroAcesso();
                } else {
                    fazerLogin();
                }
            }
        });
    }

    private void irParaPrimeiroAcesso() {
        Intent intentPrimeiroAcesso = new Intent(MainActivity.this, PrimeiroAcessoActivity.class);
        startActivity(intentPrimeiroAcesso);
        finish();
    }

    private void fazerLogin() {
		loginTasks.login(new GenericCallback<LoginResult>() {
            @Override
            public void run(LoginResult loginResult) {
                // Skips the result if the activity is already closing, e.g. after the offline
                // button started a second login.
                if (isFinishing()) {
                    return;
                }
                executarRetornoLogin(loginResult);
            }
        });

        // Only PREMIUM licences get the offline option.
        if (dadosLogin != null && dadosLogin.getLICENCA().getVERSAO_APLICATIVO().equals(VersaoAplicativo.PREMIUM)) {
            iniciarTimerEntrarOffline();
        }
	}

    private void iniciarTimerEntrarOffline() {
        runnableEntrarOffline = new Runnable() {
            @Override
            public void run() {
                if (painelEntrarOffline != null) {
                    painelEntrarOffline.setVisibility(View.VISIBLE);
                }
            }
        };

        // 1000 * 7 = 7000 ms; if login has not answered by then, the offline panel appears.
        timerEntrarOffline.postDelayed(runnableEntrarOffline, 1000 * 7);
    }

    private void prepararPainelOffline() {
        painelEntrarOffline = (LinearLayout) findViewById(R.id.painel_entrar_offline);

        Button entrarOffline = (Button) findViewById(R.id.entrar_offline);
        if (entrarOffline != null) {
            entrarOffline.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (painelEntrarOffline != null) {
                        painelEntrarOffline.setVisibility(View.GONE);
                    }
                    // Cancels the pending online login so only the offline attempt reports back.
                    loginTasks.cancelarTasks();
                    // Stores "S" as the offline-work flag before retrying login with offline set
                    // to true.
                    soldanexDB.setTrabalharOffline("S");
                    loginTasks.login(new GenericCallback<LoginResult>() {
                        @Override
                        public void run(LoginResult loginResult) {
                            executarRetornoLogin(loginResult);
                        }
                    }, true);
                }
            });
        }
    }

    private void executarRetornoLogin(final LoginResult loginResult) {
        final RemoteServer remoteServer = RemoteServer.instance;
        // Restores the connection dialogs that mainActivity disabled for startup.
        remoteServer.setExibirDialogConexao(true);
        if (runnableEntrarOffline != null) {
            // Any login answer cancels the pending offline panel so it cannot appear after
            // navigation.
            timerEntrarOffline.removeCallbacks(runnableEntrarOffline);
        }
        // Only these four error codes are treated as failures; a null result or any other code
        // goes to the success branch.
        if (loginResult != null && (
                loginResult.getRETORNO() == LoginResult.RetornoLogin.ERRO_PROCESSAR_LOGIN ||
                loginResult.getRETORNO() == LoginResult.RetornoLogin.ERRO_LOGIN ||
                loginResult.getRETORNO() == LoginResult.RetornoLogin.ERRO_CONEXAO ||
                loginResult.getRETORNO() == LoginResult.RetornoLogin.ERRO_VERSAO
                )) {

            // Credential errors return to first access, passing the message and email so the user
            // can retry.
            if (loginResult.getRETORNO() == LoginResult.RetornoLogin.ERRO_LOGIN) {

                Intent login = new Intent(this, PrimeiroAcessoActivity.class);
                login.putExtra("login_erro", loginResult.getMENSAGEM());
                login.putExtra("email", loginResult.getEMAIL());
                startActivity(login);
                finish();

            } else {

                // Processing, connection and version errors fall back to an offline login, keeping
                // the first code and message for the notice shown afterwards.
                final LoginResult.RetornoLogin primeiroRetorno = loginResult.getRETORNO();
                final String mensagemLogin = loginResult.getMENSAGEM();

                loginTasks.fazerLoginOffline(false, loginResult, new GenericCallback<LoginResult>() {
                    @Override
                    public void run(LoginResult localLoginResult) {
                        final LoginResult result = localLoginResult;
                        Runnable depois = new Runnable() {
                            @Override
                            public void run() {
                                if (result != null) {
                                    if (!mensagemLogin.isEmpty()) {
                                        // Joins both messages, e.g. "X" from the server and "Y"
                                        // locally gives "X. Y".
                                        result.setMENSAGEM(mensagemLogin + ". " + result.getMENSAGEM());
                                    }
                                    // Version errors show no toast, though the combined message is
                                    // still built.
                                    if (!result.getMENSAGEM().isEmpty() && primeiroRetorno != LoginResult.RetornoLogin.ERRO_VERSAO) {
                                        Toast.makeText(MainActivity.this, result.getMENSAGEM(), Toast.LENGTH_LONG).show();
                                    }
                                }
                                // Attendance starts whether or not the offline login returned a
                                // result.
                                iniciarAtendimento();
                            }
                        };
                        fazerBackupDiario(depois);
                    }
                });

            }

        } else {
            fazerBackupDiario(new Runnable() {
                @Override
                public void run() {
                    if (loginResult != null && !loginResult.getMENSAGEM().isEmpty()) {
                        Toast.makeText(MainActivity.this, loginResult.getMENSAGEM(), Toast.LENGTH_LONG).show();
                    }
                    iniciarAtendimento();
                }
            });
        }
    }

    private void fazerBackupDiario(Runnable depois) {
        DatabaseHelper database = DatabaseHelper.getInstance(this);
        // With no products stored, the backup step is skipped and depois runs at once.
        if (database.temProdutos()) {
            BackupDevice.fazerBackupDiario(this, depois);
        } else {
            depois.run();
        }
    }

    private void iniciarAtendimento() {
        Intent atendimento = new Intent(this, AtendimentoCadastroActivity.class);
        // The sync flag is forwarded only with a configured licence and a network connection;
        // route planning is always requested.
        if (Configuracoes.instance.getLicenca() != null && Utils.isOnline(this)) {
            atendimento.putExtra("sincronizar", isNotificacaoSincronizacao);
        }
        atendimento.putExtra("iniciar_roteirizacao", true);
        startActivity(atendimento);
        // Finishing removes the loading screen, so back does not return to it.
        finish();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Keys match those read in onCreate when savedInstanceState is present.
        outState.putSerializable("notificacao_sincronizacao", isNotificacaoSincronizacao);
        outState.putSerializable("dados_login", dadosLogin);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == Utils.MULTIPLE_PERMISSIONS) {
            if (!Utils.verificarPermissoesEscrita(this, permissions, grantResults)) {
                Toast.makeText(this, R.string.liberar_permissoes_escrita, Toast.LENGTH_SHORT).show();
            }
        }
        // Startup continues for any request code and whether or not permissions were granted; a
        // denial only shows a toast.
        mainActivity();
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onDestroy() {
        // Cancelling pending tasks keeps login callbacks from reaching a destroyed activity;
        // loginTasks is null if startup never reached mainActivity.
        if (loginTasks != null) {
            loginTasks.cancelarTasks();
        }
        super.onDestroy();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the context in the user's chosen language before MultiDex is installed on it.
        super.attachBaseContext(MyContextWrapper.wrap(newBase, Utils.getLocaleDoIdiomaUsuario(newBase)));
        MultiDex.install(this);
    }
}
