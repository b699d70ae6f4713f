/*
 * Signs the app in against a remote panel, or restores a saved session when no connection is
 * available. A login call with empty email and password reuses the login saved in
 * SoldanexDatabaseHelper. With new credentials, it pages through the user's licences and lets the
 * user pick one. It then obtains a token, fires four parallel requests whose results are merged
 * into dadosAcesso, and finishes with a key request. Most outcomes end in retornarResultadoLogin,
 * which closes the progress dialog and passes a LoginResult to the callback stored by the latest
 * login call. The fields login, dadosAcesso, dadosToken and the request counter are shared by
 * these asynchronous callbacks, so one instance should run one login at a time.
 */
package com.soldanex.orders.componentes.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;

import com.soldanex.orders.BuildConfig;
import com.soldanex.orders.R;
import com.soldanex.orders.componentes.RemoteServer;
import com.soldanex.orders.componentes.Utils;
import com.soldanex.orders.componentes.Versao;
import com.soldanex.orders.componentes.database.SoldanexDatabaseHelper;
import com.soldanex.orders.componentes.database.DatabaseHelper;
import com.soldanex.orders.componentes.rest.BNDadosToken;
import com.soldanex.orders.componentes.rest.BNRetornoRegistros;
import com.soldanex.orders.componentes.rest.HttpResult;
import com.soldanex.orders.componentes.rest.RestCallback;
import com.soldanex.orders.componentes.rest.RestTask;
import com.soldanex.orders.componentes.rest.TokenAPI;
import com.soldanex.orders.componentes.rest.services.LoginService;
import com.soldanex.orders.configuracoes.BNConfiguracoes;
import com.soldanex.orders.configuracoes.BNLicenca;
import com.soldanex.orders.configuracoes.BNPessoaUnidade;
import com.soldanex.orders.configuracoes.BNUsuarioAPI;
import com.soldanex.orders.configuracoes.BNUsuarioLicenca;
import com.soldanex.orders.configuracoes.BNVendedor;
import com.soldanex.orders.configuracoes.Configuracoes;
import com.soldanex.orders.interfaces.GenericCallback;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>
 * Esta classe é responsável por efetuar o login do usuário no painel.<br>
 * É possível setar o callback quando chama o método de login <code>LoginTasks.login(callback)</code>
 * pois o login é assíncrono
 * </p>
 */
public class LoginTasks {

    /**
     * Created lazily by criarDialogProgresso and reused. It is dismissed and set to null only when
     * the context is an Activity that is not finishing.
     */
    private ProgressDialog progressDialog;
    /**
     * Running tasks keyed by request name. Putting a new task under an existing key replaces the
     * old reference, so cancelarTasks can only reach the latest task for each key.
     */
    private final HashMap<String, AsyncTask> tasks = new HashMap<>();
    /**
     * LoginResult built during the current attempt. Each login call replaces it, and
     * iniciarLoginMesmoDadosAcesso replaces it with the saved login, which may be null.
     */
    private LoginResult login = new LoginResult();
    /**
     * Collects the keys pessoas_unidade, vendedor, licenca and configuracoes, each holding a Gson
     * JSON string. finalizarLogin attaches it to the licence, and FazerLoginOfflineDadosAcessoTask
     * reads the same four keys back.
     */
    private JSONObject dadosAcesso = new JSONObject();
    /**
     * Token from the last accepted token response. It is sent to the four configuration requests
     * and persisted by finalizarLogin.
     */
    private BNDadosToken dadosToken = new BNDadosToken();
    /**
     * Set at the start of every login call. Every later step of that attempt reports to it, and a
     * null value is tolerated.
     */
    private GenericCallback<LoginResult> callbackLogin;
    private final SoldanexDatabaseHelper soldanexDB;
    private final Context context;
    /**
     * Reset to 0 before the four configuration requests. Only a success increments it, so after
     * any failure it never reaches TOTAL_REQUISICOES and the key request is not sent.
     */
    private int contadorRequisicoesConcluidas = 0;
    /**
     * Must equal the number of requests started in buscarConfiguracoesDoAplicativo, each of which
     * increments the counter once on success.
     */
    private final int TOTAL_REQUISICOES = 4;
    /**
     * When false, criarDialogProgresso does nothing, and the offline task is created without its
     * spinner.
     */
    private final boolean exibirProgressoDialog;

    /**
     * Defaults to showing the progress dialogs.
     */
    public LoginTasks(Context context) {
        this(context, true);
    }

    public LoginTasks(Context context, boolean exibirProgressoDialog) {
        this.context = context;
        // Shared database helper obtained from the context. It is also handed to the static
        // offline task.
        soldanexDB = SoldanexDatabaseHelper.getInstance(context);
        this.exibirProgressoDialog = exibirProgressoDialog;
    }

    /**
     * Static so that the offline task can call it too. It copies the licence code and email into
     * RemoteServer and the country into Configuracoes. It also loads the sync and offline flags
     * from the database, where "S" means true. When the attendance settings force online-only use,
     * the database is changed to offline "N" and sync "S". The vendedor flags already set in this
     * call keep the values read before that change.
     */
    private static void processarRetornoLogin(SoldanexDatabaseHelper soldanexDB, LoginResult login) {
        RemoteServer.instance.setIdentificadorPainel(login.getLICENCA().getCODIGO());
        RemoteServer.instance.setEmailAcesso(login.getEMAIL());
        Configuracoes.instance.setPais(login.getLICENCA().getPAIS());
        Configuracoes.instance.getVendedor().setSincronizarDadosAtivo(soldanexDB.getSincronizarDados().equals("S"));
        Configuracoes.instance.getVendedor().setTrabalhandoOffline(soldanexDB.getTrabalharOffline().equals("S"));

        if (Configuracoes.instance.getConfiguracoesAtendimento().getFORCA_VENDAS_SOMENTE_ONLINE().equals("S")) {
            if (Configuracoes.instance.getVendedor().isTrabalhandoOffline())
                soldanexDB.setTrabalharOffline("N");
            if (!Configuracoes.instance.getVendedor().isSincronizarDadosAtivo())
                soldanexDB.setSincronizarDados("S");
        }
    }

    /**
     * Checks versions against the token data last stored in the database.
     */
    public Versao verificarVersoes(Context context) {
        BNDadosToken dadosToken = soldanexDB.getToken();
        return verificarVersoes(context, dadosToken.getVERSAO_BANCO(), dadosToken.getVERSAO_MINIMA_APK());
    }

    /**
     * The app minimum is checked first, and only if it passes is the panel checked. Example: if
     * VERSION_CODE is 40 and the minimum is 42, the app message is set and the panel is not
     * compared. When both checks pass, the returned Versao has no new-version flag or message set
     * here.
     */
    private Versao verificarVersoes(Context context, Integer versaoBanco, Integer versaoMinima) {
        Versao versao = new Versao();
        if (hasNovaVersaoObrigatoriaAplicativo(versaoMinima)) {
            versao.setNOVA_VERSAO(true);
            versao.setMENSAGEM(context.getString(R.string.versao_incompativel_aplicativo));
        } else if (isPainelDesatualizado(versaoBanco)) {
            versao.setNOVA_VERSAO(true);
            versao.setMENSAGEM(context.getString(R.string.versao_incompativel_painel));
        }

        return versao;
    }

    /**
     * True when the installed build code is below the minimum the server requires. versaoMinima is
     * unboxed, so it must not be null.
     */
    private boolean hasNovaVersaoObrigatoriaAplicativo(Integer versaoMinima) {
        return BuildConfig.VERSION_CODE < versaoMinima;
    }

    /**
     * True when the app expects a newer database version than the panel reports. For example, app
     * 7 against panel 6 counts as outdated.
     */
    private boolean isPainelDesatualizado(Integer versaoBanco) {
        return BuildConfig.versaoBanco > versaoBanco;
    }

    /**
     * Uses execute, so the request runs on AsyncTask's serial executor. The callback receives the
     * server's map.
     */
    public void recuperarSenha(Context context, String email, RestCallback<HashMap<String, String>> callback) {
        new RecuperarSenhaTask(context, callback).execute(email);
    }

    /**
     * The six strings must stay in this order, because CadastrarUsuarioTask reads them as
     * strings[0] to strings[5].
     */
    public void cadastrarUsuario(Context context, String nome, String email, String empresa, String senha,
                                 String confirmarSenha, String cpfCnpj, RestCallback<HashMap<String, String>> callback) {
        new CadastrarUsuarioTask(context, callback).execute(nome, email, empresa, senha, confirmarSenha, cpfCnpj);
    }

    /**
     * Empty email and password select the saved-access path.
     */
    public void login() {
        this.login("", "", null, false);
    }

    public void login(GenericCallback<LoginResult> callbackLogin) {
        this.login("", "", callbackLogin, false);
    }

    public void login(GenericCallback<LoginResult> callbackLogin, boolean verificaDadosOffline) {
        this.login("", "", callbackLogin, verificaDadosOffline);
    }

    public void login(String email, String senha, GenericCallback<LoginResult> callback) {
        login(email, senha, callback, false);
    }

    /**
     * Only when both email and password are empty are saved data reused. For example, email ""
     * with password "x" takes the credential path. That path first requires a connection, and
     * without one it returns ERRO_CONEXAO without any request.
     */
    public void login(String email, String senha, GenericCallback<LoginResult> callbackLogin, boolean verificaDadosOffline) {

        this.callbackLogin = callbackLogin;

        login = new LoginResult();
        login.setEMAIL(email);
        login.setSENHA(senha);

        // Cleared so that values from an earlier attempt are not saved with this one.
        dadosAcesso = new JSONObject();

        if (login.getEMAIL().isEmpty() && login.getSENHA().isEmpty()) {
            iniciarLoginMesmoDadosAcesso(verificaDadosOffline);
        } else if (!Utils.isOnline(context, false)) { // Precisa da conexão com a internet se estiver trocando os dados de acesso
            retornarLoginErroConexao(context.getString(R.string.error_offline_request));
        } else {
            iniciarLoginNovoPainel(); // Mandar login e a senha
        }
    }

    /**
     * A saved login that is null, GRATUITA or NENHUMA succeeds at once with no network call. A
     * premium login optionally loads the offline flag and passes it to Utils.isOnline. Depending
     * on the answer, it either refreshes the token online or rebuilds the session from saved JSON.
     */
    private void iniciarLoginMesmoDadosAcesso(boolean verificarTrabalhandoOffline) {
        LoginResult loginDados = soldanexDB.getLogin();
        login = loginDados;
        // The null check comes first, so the getLICENCA calls are skipped when nothing is saved.
        if (loginDados == null || login.getLICENCA().getVERSAO_APLICATIVO() == VersaoAplicativo.GRATUITA ||
                login.getLICENCA().getVERSAO_APLICATIVO() == VersaoAplicativo.NENHUMA) {

            Configuracoes.instance.getVendedor().setLOCALIZACAO("1");
            // Versão lite
            if (login != null) {
                Configuracoes.instance.getVendedor().setUSUARIO(login.getUSUARIO());
                Configuracoes.instance.setPais(login.getLICENCA().getPAIS());
                RemoteServer.instance.setEmailAcesso(login.getEMAIL());
            }
            // retornarLoginSucesso replaces a null login with a new GRATUITA result.
            retornarLoginSucesso(login);

        } else { // Versão premium
            boolean trabalhandoOffline = false;
            if (verificarTrabalhandoOffline) {
                trabalhandoOffline = soldanexDB.getTrabalharOffline().equals("S");
                Configuracoes.instance.getVendedor().setTrabalhandoOffline(trabalhandoOffline);
            }

            if (Utils.isOnline(context, trabalhandoOffline, false)) {
                // false lets efetuarLogin use the saved renewal token when one exists.
                efetuarLogin(false);
            } else {
                fazerLoginOffline(trabalhandoOffline, callbackLogin);
            }
        }
    }

    private void fazerLoginOffline(boolean trabalhandoOffline, GenericCallback<LoginResult> callback) {
        fazerLoginOffline(trabalhandoOffline, this.login, callback);
    }

    /**
     * Runs on the thread pool so that it is not queued behind tasks using the serial executor. The
     * result goes straight to the given callback, not through retornarResultadoLogin.
     */
    public void fazerLoginOffline(boolean trabalhandoOffline, LoginResult login, GenericCallback<LoginResult> callbackLogin) {
        new FazerLoginOfflineDadosAcessoTask(context, soldanexDB, callbackLogin, trabalhandoOffline, exibirProgressoDialog)
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, login);
    }

    /**
     * Starting with an empty list makes the first page request start at record 0.
     */
    private void iniciarLoginNovoPainel() {
        iniciarLoginNovoPainel(new ArrayList<BNLicenca>());
    }

    /**
     * Each call passes licencas.size() as the starting record, and a page of exactly 100 triggers
     * another request. Example: pages of 100, 100 and 37 are requested at offsets 0, 100 and 200,
     * and then 237 licences are processed. With exactly 200 licences, a third request at offset
     * 200 returns empty, and the 200 collected are processed. An empty first page leads to the
     * free-user result.
     */
    private void iniciarLoginNovoPainel(final ArrayList<BNLicenca> licencas) {
        AsyncTask task = new BuscarLicencasTask(context, licencas.size(), new RestCallback<ArrayList<BNLicenca>>() {
            @Override
            public void onSuccess(ArrayList<BNLicenca> licencasTemp) {
                if (licencasTemp == null) {
                    licencasTemp = new ArrayList<>();
                }
                // Existe mais licenças
                if (licencasTemp.size() == 100) {
                    // The same list object is passed down the recursion and accumulates every
                    // page.
                    licencas.addAll(licencasTemp);
                    iniciarLoginNovoPainel(licencas);// Buscar a próxima parte
                } else if (licencasTemp.isEmpty() && licencas.isEmpty()) {
                    // No licence at all for these credentials.
                    buscarUsuarioCadastradoGratis();
                } else {
                    licencas.addAll(licencasTemp);
                    processarRetornoLicencas(licencas);
                }
            }

            @Override
            public void onFailure(int statusCode, String msg) {
                processarFalhaRequisicaoAPI(statusCode, msg);
            }
        }).execute(login);
        // Each page replaces the previous task under this key.
        tasks.put("buscar_licencas", task);
    }

    /**
     * Closes the dialog like retornarResultadoLogin does, then reports GRATIS directly. It uses a
     * new LoginResult, so the typed email and password are not included in the result.
     */
    private void buscarUsuarioCadastradoGratis() {
        if (context != null && context instanceof Activity && !((Activity) context).isFinishing()) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        }

        login = new LoginResult();
        login.setRETORNO(LoginResult.RetornoLogin.GRATIS);
        if (callbackLogin != null)
            callbackLogin.run(login);
    }

    /**
     * Stores the current login as a free one, then reruns the saved-access path without checking
     * the offline flag.
     */
    private void iniciarUsuarioGratisCadastrado() {
        soldanexDB.salvarLoginGratis(login);
        iniciarLoginMesmoDadosAcesso(false);
    }

    /**
     * Copies code, version and country into the login's licence. It then forces a new token from
     * email and password instead of a renewal.
     */
    private void selecionarLicenca(BNLicenca licenca) {
        login.getLICENCA().setCODIGO(licenca.getCODIGO());
        login.getLICENCA().setVERSAO(licenca.getVERSAO());
        login.getLICENCA().setPAIS(licenca.getPAIS());
        efetuarLogin(true);
    }

    /**
     * Replaces the stored licence list before choosing. The list is never empty here, because the
     * empty case went to the free-user path. One licence is selected directly, 2 to 10 are shown
     * in a list, and more than 10 in an autocomplete box.
     */
    private void processarRetornoLicencas(ArrayList<BNLicenca> licencas) {
        soldanexDB.deleteLicencas();
        soldanexDB.salvarLicencas(licencas);
        if (licencas.size() == 1) {
            selecionarLicenca(licencas.get(0));
        } else if (licencas.size() <= 10) { // criar uma lista de escolha
            exibirListaLicencas(licencas);
        } else { // abrir um suggest box com as licenças
            exibirSuggestBoxLicencas(licencas);
        }
    }

    /**
     * Each label is APELIDO, or NOME when APELIDO is empty. The labels are built in the same order
     * as licencas, so a tapped position is also the licence index.
     */
    private void exibirListaLicencas(final List<BNLicenca> licencas) {
        List<String> nomes = new ArrayList<>();
        for (BNLicenca licenca : licencas) {
            if (licenca.getAPELIDO().isEmpty()) {
                nomes.add(licenca.getNOME());
            } else {
                nomes.add(licenca.getAPELIDO());
            }
        }
        final ListView listaNomes = new ListView(context);
        listaNomes.setAdapter(new ArrayAdapter<>(context, android.R.layout.select_dialog_item, nomes));
        AlertDialog.Builder dialogo = new AlertDialog.Builder(context);
        dialogo.setTitle(context.getString(R.string.selecione_uma_empresa));
        dialogo.setView(listaNomes);
        final AlertDialog dialog = dialogo.create();
        // Dismissing before selecting closes the chooser before the token request starts its own
        // progress dialog.
        listaNomes.setOnItemClickListener((parent, view, position, id) -> {
            dialog.dismiss();
            selecionarLicenca(licencas.get(position));
        });
        dialog.show();
    }

    /**
     * The adapter filters as the user types, so the clicked position refers to the filtered list.
     * indexOf maps the chosen label back to its index in nomes, which follows the order of
     * licencas. When two licences share a label, the first one with that label is chosen.
     */
    private void exibirSuggestBoxLicencas(ArrayList<BNLicenca> licencas) {
        List<String> nomes = new ArrayList<>();
        for (BNLicenca licenca : licencas) {
            if (licenca.getAPELIDO().isEmpty()) {
                nomes.add(licenca.getNOME());
            } else {
                nomes.add(licenca.getAPELIDO());
            }
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<>(context, R.layout.single_line_text, nomes);
        final AutoCompleteTextView edtNomeLicenca = new AutoCompleteTextView(context);
        edtNomeLicenca.setAdapter(adapter);
        // Suggestions start after one typed character.
        edtNomeLicenca.setThreshold(1);
        // A tap opens the full list even before anything is typed.
        edtNomeLicenca.setOnClickListener(view -> edtNomeLicenca.showDropDown());

        AlertDialog.Builder dialogo = new AlertDialog.Builder(context);
        dialogo.setTitle(context.getString(R.string.selecione_uma_empresa));
        dialogo.setView(edtNomeLicenca);
        final AlertDialog dialog = dialogo.create();
        edtNomeLicenca.setOnItemClickListener((parent, view, position, id) -> {
            dialog.dismiss();
            int indexLicenca = nomes.indexOf(adapter.getItem(position));
            if (indexLicenca >= 0) {
                selecionarLicenca(licencas.get(indexLicenca));
            }
        });
        // Opens the full list as soon as the dialog appears.
        dialog.setOnShowListener(dialogInterface -> edtNomeLicenca.showDropDown());
        // Moves the dialog to the top of the window. getWindow can be null, which is why it is
        // checked.
        Window window = dialog.getWindow();
        if (window != null) {
            WindowManager.LayoutParams wlp = window.getAttributes();
            wlp.gravity = Gravity.TOP;
            window.setAttributes(wlp);
        }
        dialog.show();
    }

    /**
     * Shows the progress dialog, then requests either a new or a renewed token. On success it
     * builds BNDadosToken tagged with the licence code and checks versions. It then starts the
     * four configuration requests, or reports ERRO_VERSAO instead. A null response is reported as
     * a processing error.
     */
    private void efetuarLogin(boolean manterToken) {
        criarDialogProgresso();

        RestCallback<TokenAPI> restCallback = new RestCallback<TokenAPI>() {
            @Override
            public void onSuccess(TokenAPI data) {
                if (data != null) {
                    BNDadosToken dadosToken = new BNDadosToken(data);
                    dadosToken.setLICENCA(login.getLICENCA().getCODIGO());

                    Versao versao = verificarVersoes(context, dadosToken.getVERSAO_BANCO(), dadosToken.getVERSAO_MINIMA_APK());

                    // Version data is saved before the check result is acted on, so the public
                    // verificarVersoes later sees these values even after an ERRO_VERSAO.
                    soldanexDB.atualizarDadosVersao(dadosToken);
                    if (!versao.hasNOVA_VERSAO()) {
                        // Only a token that passed the version check becomes the token used by the
                        // configuration requests and saved by finalizarLogin.
                        LoginTasks.this.dadosToken = dadosToken;
                        buscarConfiguracoesDoAplicativo();
                    } else {
                        retornarLoginErroVersao(versao.getMENSAGEM());
                    }
                } else {
                    retornarLoginErroAoProcessar(context.getString(R.string.falha_gerar_token));
                }
            }

            @Override
            public void onFailure(int statusCode, String msg) {
                processarFalhaRequisicaoAPI(statusCode, msg);
            }
        };

        SoldanexDatabaseHelper db = SoldanexDatabaseHelper.getInstance(context);
        // The REST service version comes from the licence version and is set before any token
        // request of this attempt.
        db.getRestService().setVersao(login.getLICENCA().getVERSAO());
        BNDadosToken dadosToken = db.getToken();
        // A new token is generated after a licence choice (manterToken) or when no renewal token
        // is stored. Example: a saved premium login with a renewal token, reached with manterToken
        // false, goes to RenovarTokenTask.
        if (manterToken || dadosToken.getTOKEN_RENOVACAO().isEmpty()) {
            gerarToken(login, login.getLICENCA().getCODIGO(), restCallback);
        } else {
            renovarToken(dadosToken.getTOKEN_RENOVACAO(), restCallback);
        }
    }

    /**
     * Registered under renovar_token so that cancelarTasks can stop it.
     */
    public void renovarToken(String tokenRenovacao, RestCallback<TokenAPI> callback) {
        AsyncTask task = new RenovarTokenTask(context, callback, false).execute(tokenRenovacao);
        tasks.put("renovar_token", task);
    }

    /**
     * Writes chaveAplicativo into the login's licence code before the task reads email, password
     * and code from that same object.
     */
    private void gerarToken(LoginResult login, String chaveAplicativo, RestCallback<TokenAPI> callback) {
        login.getLICENCA().setCODIGO(chaveAplicativo);
        AsyncTask task = new BuscarTokensTask(context, callback, false).execute(login);
        tasks.put("gerar_token", task);
    }

    /**
     * The counter must be zeroed before any request starts. The four requests run in parallel, and
     * completion is counted, not ordered.
     */
    private void buscarConfiguracoesDoAplicativo() {
        contadorRequisicoesConcluidas = 0;

        buscarDadosPessoaUnidade();

        buscarDadosVendedor();

        buscarDadosLicenca();

        buscarDadosConfiguracoes();
    }

    /**
     * Stores the first unit record in dadosAcesso and Configuracoes. An empty or null response
     * ends the attempt with an error, and a request failure goes to processarFalhaRequisicaoAPI.
     */
    private void buscarDadosPessoaUnidade() {
        AsyncTask task = new BuscarPessoaUnidadeTask(context, new RestCallback<BNRetornoRegistros<BNPessoaUnidade>>() {
            @Override
            public void onSuccess(BNRetornoRegistros<BNPessoaUnidade> data) {
                try {
                    if (data != null && !data.REGISTROS.isEmpty()) {
                        dadosAcesso.put("pessoas_unidade", soldanexDB.getGson().toJson(data.REGISTROS.get(0)));
                        Configuracoes.instance.setConfiguracoesUnidade(data.REGISTROS.get(0));
                        // Counted only after both stores succeed.
                        verificarConsultasConfiguracoesEFinalizar();
                    } else {
                        retornarLoginErroAoProcessar(context.getString(R.string.dados_unidade_nao_encontrado));
                    }
                } catch (JSONException e) {
                    if (e.getMessage() != null) {
                        retornarLoginErroAoProcessar(e.getMessage());
                    } else {
                        retornarLoginErroAoProcessar("Erro desconhecido");
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, String msg) {
                processarFalhaRequisicaoAPI(statusCode, msg);
            }
        }, false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, dadosToken);
        tasks.put("pessoas_unidade", task);
    }

    /**
     * Builds the vendedor from the first record and its first user. Name, code and location come
     * from the user's person, and discount, type and key from the user. The user code, unit and
     * permissions come from the record itself.
     */
    private void buscarDadosVendedor() {
        AsyncTask task = new BuscarDadosVendedorTask(context, login.getLICENCA().getCODIGO(), new RestCallback<BNRetornoRegistros<BNUsuarioAPI>>() {
            @Override
            public void onSuccess(BNRetornoRegistros<BNUsuarioAPI> data) {
                try {
                    if (data != null && !data.REGISTROS.isEmpty()) {
                        BNUsuarioAPI usuarioAPI = data.REGISTROS.get(0);

                        // A record with no users ends the attempt, because there is nobody to sign
                        // in as.
                        if (usuarioAPI.getUSUARIOS().isEmpty()) {
                            retornarLoginErroAoProcessar(context.getString(R.string.login_nenhum_usuario_ativo));
                        } else {
                            BNUsuarioLicenca usuario = usuarioAPI.getUSUARIOS().get(0);
                            BNVendedor vendedor = new BNVendedor();
                            vendedor.setCODIGO(usuario.getPESSOA().getCODIGO());
                            vendedor.setNOME(usuario.getPESSOA().getNOME());
                            vendedor.setLOCALIZACAO(usuario.getPESSOA().getVENDEDOR().getLOCALIZACAO());
                            vendedor.setDESCONTO_MAXIMO(usuario.getDESCONTO_MAXIMO());
                            vendedor.setUSUARIO(usuarioAPI.getCODIGO());
                            vendedor.setTIPO(usuario.getTIPO());
                            vendedor.setCHAVE(usuario.getCHAVE());
                            vendedor.setUNIDADE(usuarioAPI.getUNIDADE());
                            // Permissions are appended to the list the new BNVendedor already
                            // holds.
                            vendedor.getPERMISSOES().addAll(usuarioAPI.getPERMISSOES());
                            dadosAcesso.put("vendedor", soldanexDB.getGson().toJson(vendedor));
                            // The key obtained later in buscarDadosChave overwrites CHAVE on this
                            // same Configuracoes vendedor.
                            Configuracoes.instance.setVendedor(vendedor);
                            verificarConsultasConfiguracoesEFinalizar();
                        }
                    } else {
                        retornarLoginErroAoProcessar(context.getString(R.string.dados_vendedor_nao_encontrado));
                    }
                } catch (JSONException e) {
                    if (e.getMessage() != null) {
                        retornarLoginErroAoProcessar(e.getMessage());
                    } else {
                        retornarLoginErroAoProcessar("Erro desconhecido");
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, String msg) {
                processarFalhaRequisicaoAPI(statusCode, msg);
            }
        }, false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, dadosToken);
        tasks.put("vendedor", task);
    }

    /**
     * Stores the configuration object as is. A null response ends the attempt with an error.
     */
    private void buscarDadosConfiguracoes() {
        AsyncTask task = new BuscarConfiguracoesTask(context, new RestCallback<BNConfiguracoes>() {

            @Override
            public void onSuccess(BNConfiguracoes data) {
                try {
                    if (data != null) {
                        dadosAcesso.put("configuracoes", soldanexDB.getGson().toJson(data));
                        Configuracoes.instance.setConfiguracoes(data);
                        verificarConsultasConfiguracoesEFinalizar();
                    } else {
                        retornarLoginErroAoProcessar(context.getString(R.string.configuracoes_nao_encontradas));
                    }
                } catch (JSONException e) {
                    if (e.getMessage() != null) {
                        retornarLoginErroAoProcessar(e.getMessage());
                    } else {
                        retornarLoginErroAoProcessar("Erro desconhecido");
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, String msg) {
                processarFalhaRequisicaoAPI(statusCode, msg);
            }
        }, false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, dadosToken);
        tasks.put("configuracoes", task);
    }

    /**
     * Uses the first licence returned for this login.
     */
    private void buscarDadosLicenca() {
        AsyncTask task = new BuscarLicencaTask(context, login, new RestCallback<ArrayList<BNLicenca>>() {
            @Override
            public void onSuccess(ArrayList<BNLicenca> data) {
                try {
                    if (data != null && !data.isEmpty()) {
                        // Marked PREMIUM before being serialized and stored, so both dadosAcesso
                        // and Configuracoes carry that version.
                        data.get(0).setVERSAO_APLICATIVO(VersaoAplicativo.PREMIUM);
                        dadosAcesso.put("licenca", soldanexDB.getGson().toJson(data.get(0)));
                        Configuracoes.instance.setLicenca(data.get(0));
                        verificarConsultasConfiguracoesEFinalizar();
                    } else {
                        retornarLoginErroAoProcessar(context.getString(R.string.dados_licenca_nao_encontrado));
                    }
                } catch (JSONException e) {
                    if (e.getMessage() != null) {
                        retornarLoginErroAoProcessar(e.getMessage());
                    } else {
                        retornarLoginErroAoProcessar("Erro desconhecido");
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, String msg) {
                processarFalhaRequisicaoAPI(statusCode, msg);
            }
        }, false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, dadosToken);
        tasks.put("dados_licenca", task);
    }

    /**
     * Runs only after all four requests succeeded. A null, empty or blank "chave" ends the
     * attempt. Otherwise the saved vendedor JSON is parsed, its key is set, it is written back,
     * and the Configuracoes vendedor gets the same key before finalizarLogin runs.
     */
    private void buscarDadosChave() {
        new BuscarChaveTask(context, new RestCallback<HashMap<String, String>>() {
            @Override
            public void onSuccess(HashMap<String, String> data) {
                if (data != null && !data.isEmpty() && data.containsKey("chave") && StringUtils.isNotBlank(data.get("chave"))) {
                    try {
                        // The "vendedor" entry is present here, because its request had to succeed
                        // for the counter to reach four.
                        BNVendedor vendedor = soldanexDB.getGson().fromJson(dadosAcesso.get("vendedor").toString(), BNVendedor.class);
                        vendedor.setCHAVE(data.get("chave"));
                        Configuracoes.instance.getVendedor().setCHAVE(data.get("chave"));
                        dadosAcesso.put("vendedor", soldanexDB.getGson().toJson(vendedor));

                        finalizarLogin();
                    } catch (JSONException e) {
                        retornarLoginErroAoProcessar(context.getString(R.string.dados_chave_nao_gerado));
                        e.printStackTrace();
                    }
                } else {
                    retornarLoginErroAoProcessar(context.getString(R.string.dados_chave_nao_gerado));
                }
            }

            @Override
            public void onFailure(int statusCode, String msg) {
                processarFalhaRequisicaoAPI(statusCode, msg);
            }
        }, false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, login);
    }

    /**
     * A 401 status is reported as ERRO_LOGIN without cancelling other tasks. Any other status is
     * reported as a processing error, which does cancel them.
     */
    private void processarFalhaRequisicaoAPI(int statusCode, String msg) {
        if (statusCode == 401) {
            retornarLoginErro(msg);
        } else {
            retornarLoginErroAoProcessar(msg);
        }
    }

    /**
     * Reuses the current login, so the typed email stays in the result.
     */
    private void retornarLoginErro(String msg) {
        login.setRETORNO(LoginResult.RetornoLogin.ERRO_LOGIN);
        login.setMENSAGEM(msg);
        retornarResultadoLogin(login);
    }

    /**
     * msg must not be null. A message containing "failed to connect" is replaced by the localized
     * connection text. A null login is rebuilt so the result is never null, and running tasks are
     * cancelled before reporting.
     */
    private void retornarLoginErroAoProcessar(String msg) {
        if (msg.contains("failed to connect")) {
            msg = context.getString(R.string.nao_possivel_estabelecer_conexao);
        }

        if (login == null) {
            login = new LoginResult(LoginResult.RetornoLogin.ERRO_PROCESSAR_LOGIN);
        }
        login.setMENSAGEM(msg);
        login.setRETORNO(LoginResult.RetornoLogin.ERRO_PROCESSAR_LOGIN);

        cancelarTasks();

        retornarResultadoLogin(login);
    }

    /**
     * Same shape as the processing error: it rebuilds a null login, cancels tasks and reports,
     * keeping the server's version message.
     */
    private void retornarLoginErroVersao(String msg) {
        if (login == null) {
            login = new LoginResult(LoginResult.RetornoLogin.ERRO_VERSAO);
        }
        login.setMENSAGEM(msg);
        login.setRETORNO(LoginResult.RetornoLogin.ERRO_VERSAO);

        cancelarTasks();
        retornarResultadoLogin(login);
    }

    /**
     * Only tasks whose status is RUNNING are cancelled, with interruption. The map is not cleared,
     * so entries stay until they are replaced. The Buscar tasks check isCancelled before sending
     * their request.
     */
    public void cancelarTasks() {
        for (String taskKey : tasks.keySet()) { // Cancelar as demais tasks
            if (tasks.get(taskKey) != null && Objects.requireNonNull(tasks.get(taskKey)).getStatus() == AsyncTask.Status.RUNNING) {
                Objects.requireNonNull(tasks.get(taskKey)).cancel(true);
            }
        }
    }

    /**
     * The dialog is touched only when the context is an Activity that is not finishing. The
     * callback is called whenever it is set.
     */
    private void retornarResultadoLogin(LoginResult loginResult) {
        if (context != null && context instanceof Activity && !((Activity) context).isFinishing()) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        }

        if (callbackLogin != null)
            callbackLogin.run(loginResult);
    }

    /**
     * Example: after three successes the counter is 3, and the fourth makes it 4, which starts the
     * key request. A fifth call would give 5 and start nothing.
     */
    private void verificarConsultasConfiguracoesEFinalizar() {
        contadorRequisicoesConcluidas++;

        // Se todas as requisições foram concluídas, finaliza o login
        if (contadorRequisicoesConcluidas == TOTAL_REQUISICOES) {
            buscarDadosChave();
        }
    }

    /**
     * LIMPAR_E_SINCRONIZAR is chosen when the licence code is "1" and the email lacks the literal
     * domain, or when a saved premium login has a different licence code. Example: saved code "A"
     * and new code "B". Otherwise, existing licence configurations give LOGIN_SUCESSO. Without
     * them, Utils.megabytesAvailable must report at least 100 for PRIMEIRA_SINCRONIZACAO, or the
     * attempt fails before anything is saved.
     */
    private void finalizarLogin() {
        processarRetornoLogin(soldanexDB, login);

        // Read before salvarLoginPremium overwrites the saved login, so it reflects the previous
        // session.
        LoginResult loginTemp = soldanexDB.getLogin();// Verificar se logou com outro usuário
        if ((Configuracoes.instance.getLicenca().getCODIGO().equals("1") && !login.getEMAIL().contains("@fabricante.example")) ||
                (loginTemp != null && loginTemp.getLICENCA().getVERSAO_APLICATIVO() == VersaoAplicativo.PREMIUM &&
                        !loginTemp.getLICENCA().getCODIGO().equals(Configuracoes.instance.getLicenca().getCODIGO()))) {
            login.setRETORNO(LoginResult.RetornoLogin.LIMPAR_E_SINCRONIZAR);
        } else if (login.getLICENCA().getCONFIGURACOES() != null) {
            login.setRETORNO(LoginResult.RetornoLogin.LOGIN_SUCESSO);
        } else {
            if (Utils.megabytesAvailable() >= 100) {
                login.setRETORNO(LoginResult.RetornoLogin.PRIMEIRA_SINCRONIZACAO);
            } else {
                retornarLoginErroAoProcessar(context.getString(R.string.espaco_insuficiente_sincronizacao));
                return;
            }
        }

        // The licence from the server replaces the one on login, and dadosAcesso becomes its
        // configurations, which the offline task later reads back.
        login.setLICENCA(Configuracoes.instance.getLicenca());
        login.setUSUARIO(Configuracoes.instance.getVendedor().getUSUARIO());
        login.getLICENCA().setCONFIGURACOES(dadosAcesso);
        soldanexDB.salvarLoginPremium(login);
        soldanexDB.salvarToken(dadosToken);
        soldanexDB.setLocalizacao(Configuracoes.instance.getVendedor().getLOCALIZACAO());
        Configuracoes.instance.setPais(login.getLICENCA().getPAIS());
        // Applies the user's locale, lowercased, as the app language.
        Utils.atualizarIdiomaUsuario(context, Utils.getLocaleDoUsuario(context).toString().toLowerCase());
        // Stores the vendedor code in preferences under "VENDEDOR".
        Utils.setValorDasPreferencias(context, "VENDEDOR", Configuracoes.instance.getVendedor().getCODIGO());

        retornarResultadoLogin(login);
    }

    /**
     * A null result is replaced by a new GRATUITA one, so the callback always gets an object with
     * LOGIN_SUCESSO and an empty message.
     */
    private void retornarLoginSucesso(LoginResult loginResult) {
        if (loginResult == null) {
            loginResult = new LoginResult();
            loginResult.getLICENCA().setVERSAO_APLICATIVO(VersaoAplicativo.GRATUITA);
        }
        loginResult.setRETORNO(LoginResult.RetornoLogin.LOGIN_SUCESSO);
        loginResult.setMENSAGEM("");
        retornarResultadoLogin(loginResult);
    }

    /**
     * Uses a new result, so the field login, with the typed email, is left as set by login().
     */
    private void retornarLoginErroConexao(String msg) {
        LoginResult loginResult = new LoginResult(LoginResult.RetornoLogin.ERRO_CONEXAO);
        loginResult.setMENSAGEM(msg);
        retornarResultadoLogin(loginResult);
    }

    /**
     * Returns false when nothing is saved, when the version is not PREMIUM, or when reading throws
     * any exception.
     */
    public boolean hasPainelIntegrado() {
        boolean hasPainel = false;
        try {
            LoginResult login = soldanexDB.getLogin();
            if (login != null && login.getLICENCA().getVERSAO_APLICATIVO().equals(VersaoAplicativo.PREMIUM)) {
                hasPainel = true;// Integrado
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return hasPainel;
    }

    /**
     * One dialog is kept and shown again as needed. It cannot be cancelled, so it stays until a
     * result is reported.
     */
    private void criarDialogProgresso() {
        if (!exibirProgressoDialog)
            return;

        if (progressDialog == null) {
            progressDialog = new ProgressDialog(context);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setCancelable(false);
            progressDialog.setMessage(context.getString(R.string.aguarde));
        }

        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    /**
     * Products, customers and table clearing are all enabled.
     */
    public void limparSincronizar(final Runnable callbackSuccess) {
        sincronizar(true, true, true, callbackSuccess); // limparTabelas: os dados da licença trocam os do banco (meios de pagamento da versão gratuita)
    }

    public void sincronizar(boolean sincronizarProdutos, boolean buscarClientes, boolean limparTabelas, final Runnable callbackSuccess) {
        sincronizar(sincronizarProdutos, buscarClientes, limparTabelas, false, callbackSuccess);
    }

    /**
     * Connection dialogs from RemoteServer are off until DatabaseHelper calls back. The callback
     * turns them back on, lifts the usage block and uses the sync start date as both update and
     * sync date. It schedules the notification only when a licence is set, and then runs
     * callbackSuccess if given.
     */
    public void sincronizar(boolean sincronizarProdutos, boolean buscarClientes, boolean limparTabelas, boolean alterarDataSincronizacao, final Runnable callbackSuccess) {
        RemoteServer.instance.setExibirDialogConexao(false);
        DatabaseHelper dbh = DatabaseHelper.getInstance(context);
        dbh.sincronizar(sincronizarProdutos, buscarClientes, limparTabelas, alterarDataSincronizacao, () -> {
            RemoteServer.instance.setExibirDialogConexao(true);
            String dataAtualizacao = dbh.getDataInicioSincronizacao();
            soldanexDB.setBloquearUsoSemSincronizacao("N");
            soldanexDB.updateDataAtualizacao(dataAtualizacao);
            soldanexDB.updateDataSincronizacao(dataAtualizacao);
            if (Configuracoes.instance.getLicenca() != null) {
                Utils.ativarNotificacaoSincronizacao(context, dataAtualizacao);
            }
            if (callbackSuccess != null)
                callbackSuccess.run();
        });
    }

    /**
     * The flag is passed in the buscarClientes position, with products and table clearing both
     * turned on.
     */
    public void sincronizar(boolean manterTrabalhandoOffline, final Runnable callbackSuccess) {
        sincronizar(true, manterTrabalhandoOffline, true, callbackSuccess);
    }

    /**
     * Runs the saved-access login and reduces its result to "1" or "0". Connection and processing
     * errors show an OK dialog, and version errors show the new-version dialog. ERRO_LOGIN, GRATIS
     * or a null result give "0" with no dialog.
     */
    public void loginConfiguracoes(final GenericCallback<String> callback) {
        login(new GenericCallback<LoginResult>() {
            @Override
            public void run(LoginResult loginResult) {
                if (loginResult != null) {
                    if (loginResult.getRETORNO().equals(LoginResult.RetornoLogin.ERRO_CONEXAO) ||
                            loginResult.getRETORNO().equals(LoginResult.RetornoLogin.ERRO_PROCESSAR_LOGIN)) {
                        AlertDialog.Builder b = new AlertDialog.Builder(context);
                        b.setMessage(loginResult.getMENSAGEM())
                                .setPositiveButton(R.string.action_ok, (dialog, which) -> dialog.dismiss())
                                .create().show();
                    } else if (loginResult.getRETORNO().equals(LoginResult.RetornoLogin.ERRO_VERSAO)) {
                        Utils.criarDialogNovaVersao(context, loginResult.getMENSAGEM());
                    } else if (loginResult.getRETORNO().equals(LoginResult.RetornoLogin.LOGIN_SUCESSO) ||
                            loginResult.getRETORNO().equals(LoginResult.RetornoLogin.LIMPAR_E_SINCRONIZAR) ||
                            loginResult.getRETORNO().equals(LoginResult.RetornoLogin.PRIMEIRA_SINCRONIZACAO)) {
                        callback.run("1");
                    } else {
                        callback.run("0");
                    }
                } else {
                    callback.run("0");
                }
            }
        });
    }

    /**
     * Compares against the minimum version stored with the last saved token.
     */
    public boolean hasNovaVersaoObrigatoriaAplicativo() {
        return hasNovaVersaoObrigatoriaAplicativo(soldanexDB.getToken().getVERSAO_MINIMA_APK());
    }

    // <editor-fold defaultstate="collapsed" desc="Tasks">

    private static class RecuperarSenhaTask extends RestTask<String, HashMap<String, String>> {

        /**
         * Raw HashMap is the parse type for the server's response.
         */
        public RecuperarSenhaTask(Context context, RestCallback<HashMap<String, String>> callback) {
            super(context, HashMap.class, callback);
        }

        @Override
        protected HttpResult doInBackground(String... strings) {
            // strings[0] is the email passed by recuperarSenha.
            return new LoginService(restService).recuperarSenha(strings[0]);
        }
    }

    private static class CadastrarUsuarioTask extends RestTask<String, HashMap<String, String>> {

        public CadastrarUsuarioTask(Context context, RestCallback<HashMap<String, String>> callback) {
            super(context, HashMap.class, callback);
        }

        @Override
        protected HttpResult doInBackground(String... strings) {
            // Forwards name, email, company, password, confirmation and document in the order
            // cadastrarUsuario passed them.
            return new LoginService(restService).cadastrarUsuario(strings[0], strings[1], strings[2], strings[3], strings[4], strings[5]);
        }
    }

    /**
     * Rebuilds Configuracoes from the JSON saved with the licence, with no network. It then
     * reports LOGIN_SUCESSO with an offline message, or ERRO_PROCESSAR_LOGIN.
     */
    public static class FazerLoginOfflineDadosAcessoTask extends AsyncTask<LoginResult, Void, LoginResult> {

        private final Context context;
        private ProgressDialog spinnerDialog;
        private final GenericCallback<LoginResult> callback;
        private final SoldanexDatabaseHelper soldanexDB;
        private final boolean exibirDialog;
        private final boolean trabalhandoOffline;

        public FazerLoginOfflineDadosAcessoTask(Context context, SoldanexDatabaseHelper soldanexDB, GenericCallback<LoginResult> callback, boolean trabalhandoOffline, boolean exibirDialog) {
            this.context = context;
            this.soldanexDB = soldanexDB;
            this.callback = callback;
            this.trabalhandoOffline = trabalhandoOffline;
            this.exibirDialog = exibirDialog;
        }

        @Override
        protected void onPreExecute() {
            // Without a dialog, it returns before calling super.onPreExecute.
            if (!exibirDialog) return;

            if (spinnerDialog == null) {
                spinnerDialog = new ProgressDialog(context);
                spinnerDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                spinnerDialog.setCancelable(false);
            }
            spinnerDialog.setMessage(context.getString(R.string.aguarde));
            spinnerDialog.show();
            super.onPreExecute();
        }

        @Override
        protected LoginResult doInBackground(LoginResult... strings) {
            // The same LoginResult that was passed in is changed and returned.
            LoginResult login = strings[0];
            String erroMensagem = montarConfiguracoesLogin(login);
            if (!erroMensagem.isEmpty()) {
                login.setMENSAGEM(erroMensagem);
                login.setRETORNO(LoginResult.RetornoLogin.ERRO_PROCESSAR_LOGIN);
                return login;
            }
            // A missing licence after restoring counts as a failure to load configurations.
            if (Configuracoes.instance.getLicenca() != null) {
                login.setRETORNO(LoginResult.RetornoLogin.LOGIN_SUCESSO);
                processarRetornoLogin(soldanexDB, login);
                // The message tells apart an offline mode chosen by the user from a device that
                // has no connection.
                if (trabalhandoOffline)
                    login.setMENSAGEM(context.getString(R.string.trabalhando_offline_dados_offline));
                else
                    login.setMENSAGEM(context.getString(R.string.dispositivo_offline_dados_offline));
            } else {
                login.setRETORNO(LoginResult.RetornoLogin.ERRO_PROCESSAR_LOGIN);
                login.setMENSAGEM(context.getString(R.string.nao_foi_possivel_carregar_configuracoes));
            }
            return login;
        }

        /**
         * Returns "" on success and the error text otherwise. Null configurations return a fixed
         * text. A missing key makes JSONObject.get throw JSONException, whose message is returned.
         */
        private String montarConfiguracoesLogin(LoginResult login) {
            try {
                if (login.getLICENCA().getCONFIGURACOES() == null) {
                    return "configurações não carregadas";
                }
                BNLicenca licenca = soldanexDB.getGson().fromJson(login.getLICENCA().getCONFIGURACOES().get("licenca").toString(), BNLicenca.class);
                BNConfiguracoes configuracoes = soldanexDB.getGson().fromJson(login.getLICENCA().getCONFIGURACOES().get("configuracoes").toString(), BNConfiguracoes.class);
                BNPessoaUnidade pessoaUnidade = soldanexDB.getGson().fromJson(login.getLICENCA().getCONFIGURACOES().get("pessoas_unidade").toString(), BNPessoaUnidade.class);
                BNVendedor vendedor = soldanexDB.getGson().fromJson(login.getLICENCA().getCONFIGURACOES().get("vendedor").toString(), BNVendedor.class);

                Configuracoes.instance.setLicenca(licenca);
                Configuracoes.instance.setConfiguracoes(configuracoes);
                Configuracoes.instance.setVendedor(vendedor);
                Configuracoes.instance.setConfiguracoesUnidade(pessoaUnidade);
                // The country comes from the saved login's licence, not from the parsed licence
                // JSON.
                Configuracoes.instance.setPais(login.getLICENCA().getPAIS());
                return "";
            } catch (JSONException e) {
                return e.getMessage();
            }
        }

        @Override
        protected void onPostExecute(LoginResult loginResult) {
            // Both the dismissal and the callback are skipped when the context is not an Activity
            // or is finishing.
            if (context != null && context instanceof Activity && !((Activity) context).isFinishing()) {
                if (spinnerDialog != null && spinnerDialog.isShowing()) {
                    spinnerDialog.dismiss();
                }
                if (callback != null)
                    callback.run(loginResult);
                super.onPostExecute(loginResult);
            }
        }
    }

    /**
     * Fetches one page of licences for the credentials.
     */
    public static class BuscarLicencasTask extends RestTask<LoginResult, ArrayList<BNLicenca>> {

        /**
         * Offset of the first record of the page, equal to the number of licences already
         * collected.
         */
        private final int registroInicial;

        public BuscarLicencasTask(Context context, int registroInicial, RestCallback<ArrayList<BNLicenca>> callback) {
            super(context, new TypeToken<ArrayList<BNLicenca>>() {
            }.getType(), callback);
            this.registroInicial = registroInicial;
        }

        @Override
        protected HttpResult doInBackground(LoginResult... strings) {
            return new LoginService(restService).getLicencas(strings[0], registroInicial);
        }
    }

    /**
     * Exchanges the renewal token for a new TokenAPI.
     */
    private static class RenovarTokenTask extends RestTask<String, TokenAPI> {

        public RenovarTokenTask(Context context, RestCallback<TokenAPI> callback, boolean exibirDialog) {
            super(context, new TypeToken<TokenAPI>() {
            }.getType(), callback, exibirDialog);
        }

        @Override
        protected HttpResult doInBackground(String... strings) {
            return new LoginService(restService).renovarToken(strings[0]);
        }
    }

    /**
     * Requests a token using the login's email, password and licence code.
     */
    private static class BuscarTokensTask extends RestTask<LoginResult, TokenAPI> {

        public BuscarTokensTask(Context context, RestCallback<TokenAPI> callback, boolean exibirDialog) {
            super(context, new TypeToken<TokenAPI>() {
            }.getType(), callback, exibirDialog);
        }

        @Override
        protected HttpResult doInBackground(LoginResult... strings) {
            return new LoginService(restService).getTokens(strings[0].getEMAIL(), strings[0].getSENHA(), strings[0].getLICENCA().getCODIGO());
        }
    }

    /**
     * Fetches the unit data. If the task was cancelled before it starts, it returns null without a
     * request.
     */
    private static class BuscarPessoaUnidadeTask extends RestTask<BNDadosToken, BNRetornoRegistros<BNPessoaUnidade>> {

        public BuscarPessoaUnidadeTask(Context context, RestCallback<BNRetornoRegistros<BNPessoaUnidade>> callback, boolean exibirDialog) {
            super(context, new TypeToken<BNRetornoRegistros<BNPessoaUnidade>>() {
            }.getType(), callback, exibirDialog);
        }

        @Override
        protected HttpResult doInBackground(BNDadosToken... strings) {
            if (!isCancelled()) {
                return new LoginService(restService).getPessoaUnidade(strings[0]);
            }
            return null;
        }
    }

    /**
     * Fetches the user data for the given licence code, which is captured when the task is
     * created.
     */
    private static class BuscarDadosVendedorTask extends RestTask<BNDadosToken, BNRetornoRegistros<BNUsuarioAPI>> {

        private final String codigoLicenca;

        public BuscarDadosVendedorTask(Context context, String codigoLicenca, RestCallback<BNRetornoRegistros<BNUsuarioAPI>> callback, boolean exibirDialog) {
            super(context, new TypeToken<BNRetornoRegistros<BNUsuarioAPI>>() {
            }.getType(), callback, exibirDialog);
            this.codigoLicenca = codigoLicenca;
        }

        @Override
        protected HttpResult doInBackground(BNDadosToken... strings) {
            if (!isCancelled()) {
                return new LoginService(restService).getDadosVendedor(strings[0], codigoLicenca);
            }
            return null;
        }
    }

    /**
     * Fetches the app configurations using the token.
     */
    private static class BuscarConfiguracoesTask extends RestTask<BNDadosToken, BNConfiguracoes> {
        public BuscarConfiguracoesTask(Context context, RestCallback<BNConfiguracoes> callback, boolean exibirDialog) {
            super(context, new TypeToken<BNConfiguracoes>() {
            }.getType(), callback, exibirDialog);
        }

        @Override
        protected HttpResult doInBackground(BNDadosToken... strings) {
            if (!isCancelled()) {
                return new LoginService(restService).getConfiguracoes(strings[0]);
            }
            return null;
        }
    }

    /**
     * Fetches the chosen licence using both the token and the login.
     */
    private static class BuscarLicencaTask extends RestTask<BNDadosToken, ArrayList<BNLicenca>> {
        /**
         * Reference to the login object held by LoginTasks when the task was created.
         */
        private final LoginResult login;// Login efetuado

        public BuscarLicencaTask(Context context, LoginResult login, RestCallback<ArrayList<BNLicenca>> callback, boolean exibirDialog) {
            super(context, new TypeToken<ArrayList<BNLicenca>>() {
            }.getType(), callback, exibirDialog);
            this.login = login;
        }

        @Override
        protected HttpResult doInBackground(BNDadosToken... strings) {
            if (!isCancelled()) {
                return new LoginService(restService).getLicenca(strings[0], login);
            }
            return null;
        }
    }

    /**
     * Busca a chave de liberação para aplicativos instalados no painel
     */
    private static class BuscarChaveTask extends RestTask<LoginResult, HashMap<String, String>> {
        /**
         * Fetches the key for the login. Like the other tasks, it returns null when cancelled
         * before starting.
         */
        public BuscarChaveTask(Context context, RestCallback<HashMap<String, String>> callback, boolean exibirDialog) {
            super(context, new TypeToken<HashMap<String, String>>() {
            }.getType(), callback, exibirDialog);
        }

        @Override
        protected HttpResult doInBackground(LoginResult... strings) {
            if (!isCancelled()) {
                return new LoginService(restService).getChaveAplicativo(strings[0]);
            }
            return null;
        }
    }

    /**
     * Busca os dados do usuário no painel
     */
    private static class BuscarDadosUsuarioTask extends RestTask<LoginResult, BNUsuarioAPI> {
        /**
         * Fetches one BNUsuarioAPI for the login, skipping the request if cancelled.
         */
        public BuscarDadosUsuarioTask(Context context, RestCallback<BNUsuarioAPI> callback, boolean exibirDialog) {
            super(context, new TypeToken<BNUsuarioAPI>() {
            }.getType(), callback, exibirDialog);
        }

        @Override
        protected HttpResult doInBackground(LoginResult... strings) {
            if (!isCancelled()) {
                return new LoginService(restService).getUsuario(strings[0]);
            }
            return null;
        }
    }

    // </editor-fold>
}
