/*
 * Runs the sign-up screen. onCreate wires the form, fills a fixed language list and starts
 * PesquisarPaisesTask, which loads countries from the local database into the country spinner. The
 * selected country then sets the language and supplies the country code through getPaisOrigem. The
 * phone field opens a separate activity, and the chosen number comes back as a sticky EventBus
 * event read in onActivityResult. The register button runs validarEEnviarFormulario, which either
 * marks the bad fields and scrolls to the first one or sends the data through LoginTasks; on
 * success the chosen language is saved and the user moves to PrimeiroAcessoActivity. The privacy
 * and terms links open WebView dialogs that are built once and reused, and both share the
 * spinnerDialog field.
 */
package com.soldanex.orders;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.Toast;

import com.soldanex.orders.componentes.BaseActivity;
import com.soldanex.orders.componentes.MaterialDivider;
import com.soldanex.orders.componentes.Pais;
import com.soldanex.orders.componentes.SpinnerSingleLineAdapter;
import com.soldanex.orders.componentes.Utils;
import com.soldanex.orders.componentes.database.SoldanexDatabaseHelper;
import com.soldanex.orders.componentes.login.LoginTasks;
import com.soldanex.orders.componentes.rest.RestCallback;
import com.soldanex.orders.pessoas.PessoasCadastroTelefonesActivity;
import com.soldanex.orders.shared.BNIdioma;
import com.soldanex.orders.shared.BNPais;
import com.soldanex.orders.shared.BNPessoaTelefone;
import com.rengwuxian.materialedittext.MaterialEditText;

import java.util.ArrayList;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;

public class CadastroActivity extends BaseActivity {

    private MaterialEditText mNome;
    private MaterialEditText mTelefone;
    private MaterialEditText mEmail;
    private MaterialEditText mConfirmarEmail;
    private MaterialEditText mSenha;
    private MaterialEditText mConfirmarSenha;
    private CheckBox mPermiteContato;
    private CheckBox mPoliticaPrivacidade;
    private MaterialDivider mPoliticaDivider;
    private Spinner idioma;
    private Spinner pais;
    /**
     * Phone chosen in PessoasCadastroTelefonesActivity. It stays null until that screen returns
     * RESULT_OK, and while it is null the registration sends an empty phone string.
     */
    private BNPessoaTelefone dadosTelefone;
    private SpinnerSingleLineAdapter paisesAdapter;
    private LoginTasks loginTasks;
    /**
     * Countries loaded by PesquisarPaisesTask, kept in the same order as paisesAdapter, so a
     * spinner position indexes this list directly.
     */
    private final ArrayList<BNPais> paises = new ArrayList<>();
    /**
     * Languages in the same order as the language spinner. The country listener relies on
     * positions 0 to 3 matching the four entries added in onCreate.
     */
    private final ArrayList<BNIdioma> idiomas = new ArrayList<>();
    private AlertDialog politicaDialog;
    private AlertDialog condicoesDialog;
    /**
     * Shared by both legal-text dialogs. Each open call replaces it with a new ProgressDialog, and
     * the WebView callbacks hide whichever instance is current at that moment.
     */
    private ProgressDialog spinnerDialog;
    private WebView condicoesWebView;
    private WebView politicaWebView;
    /**
     * Set from the page title when the privacy page finishes loading. Once it is true, reopening
     * the dialog shows the page already in the WebView without loading it again;
     * condicoesCarregada plays the same role for the terms page.
     */
    private boolean politicaCarregada = false;
    private boolean condicoesCarregada = false;

    /**
     * Request code for the phone screen, matched in onActivityResult.
     */
    private final int ADICIONAR_TELEFONE = 1;

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_login_cadastro;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.cadastro);

        findViewById(R.id.politica_privacidade).setOnClickListener(view -> abrirPoliticaPrivacidade());

        findViewById(R.id.condicoes_uso).setOnClickListener(view -> abrirCondicoesUso());

        mNome = findViewById(R.id.cadastro_nome);

        mTelefone = findViewById(R.id.cadastro_telefone);
        // Not focusable, so the keyboard never opens for it; tapping it opens the phone screen
        // instead.
        mTelefone.setFocusable(false);

        mEmail = findViewById(R.id.cadastro_email);
        mConfirmarEmail = findViewById(R.id.cadastro_email_confirmar);
        mSenha = findViewById(R.id.cadastro_senha);
        mConfirmarSenha = findViewById(R.id.cadastro_senha_confirmar);
        mPoliticaDivider = findViewById(R.id.cadastro_politica_divider);
        mPoliticaPrivacidade = findViewById(R.id.cadastro_politica_privacidade);
        mPermiteContato = findViewById(R.id.cadastro_permite_contato);
        // Contact permission starts checked and is sent as "S" unless the user unticks it.
        mPermiteContato.setChecked(true);

        Button botaoCadastro = findViewById(R.id.botao_cadastrar);
        if (botaoCadastro != null) {
            botaoCadastro.setOnClickListener(view -> validarEEnviarFormulario());
        }

        mTelefone.setOnClickListener(view -> {
            Intent intent = new Intent(CadastroActivity.this, PessoasCadastroTelefonesActivity.class);
            // EventBus keeps only the latest sticky event per type, so these posts replace any
            // earlier sticky phone and list with empty ones before the phone screen starts.
            EventBus.getDefault().postSticky(new BNPessoaTelefone());
            EventBus.getDefault().postSticky(new ArrayList<>());

            // Sends the country code from getPaisOrigem and two fixed extras; the result comes
            // back under ADICIONAR_TELEFONE.
            intent.putExtra("pais_origem", getPaisOrigem());
            intent.putExtra("tipo_pessoa", 1);
            intent.putExtra("esconder_principal", true);
            startActivityForResult(intent, ADICIONAR_TELEFONE);
            overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_null);
        });

        SpinnerSingleLineAdapter idiomasAdapter = new SpinnerSingleLineAdapter(this, new ArrayList<>());
        idioma = findViewById(R.id.cadastro_idioma);

        //adicionar idiomas
        idiomas.add(new BNIdioma(getString(R.string.portugues_brasil), "pt_br"));
        idiomas.add(new BNIdioma(getString(R.string.portugues_portugal), "pt_pt"));
        idiomas.add(new BNIdioma(getString(R.string.espanhol_paraguai), "es_py"));
        idiomas.add(new BNIdioma(getString(R.string.espanhol_bolivia), "es_bo"));

        // The adapter holds only the descriptions. The locale codes stay in idiomas at the same
        // index, and retornarSucessoCadastro reads them back by spinner position.
        for (BNIdioma idioma : idiomas) {
            idiomasAdapter.add(idioma.getDESCRICAO());
        }

        idioma.setAdapter(idiomasAdapter);
        // Starts on the first language; the country listener changes it once the country list
        // loads and a country is selected.
        idioma.setSelection(0);

        paisesAdapter = new SpinnerSingleLineAdapter(this, new ArrayList<>());

        pais = findViewById(R.id.cadastro_pais);
        pais.setAdapter(paisesAdapter);
        pais.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // Maps the picked country to a language index in idiomas, e.g. Portugal selects
                // position 1. A country outside these four leaves the current language unchanged,
                // and a user can still change the language by hand afterwards.
                String codigo = paises.get(position).getCODIGO();
                if (codigo.equals(Pais.BRASIL.getValue())) {
                    idioma.setSelection(0);
                } else if (codigo.equals(Pais.PORTUGAL.getValue())) {
                    idioma.setSelection(1);
                } else if (codigo.equals(Pais.PARAGUAI.getValue())) {
                    idioma.setSelection(2);
                } else if (codigo.equals(Pais.BOLIVIA.getValue())) {
                    idioma.setSelection(3);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                //nao precisa implementar
            }
        });

        loginTasks = new LoginTasks(this);
        // Loads countries off the main thread. Until the task finishes the country spinner is
        // empty, so getPaisOrigem falls back to the device locale.
        new PesquisarPaisesTask().execute();
    }

    /**
     * Checks every field instead of stopping at the first error, so all messages appear at once.
     * scrollViewPosition keeps the top of the first failing field, because later failures only set
     * it while it is still 0.
     */
    private void validarEEnviarFormulario() {
        int tamanhoWarningCampo = 3;
        //formatando nome, email e confirmacao
        mNome.setText(Utils.formatarTexto(mNome.getText().toString()).replaceAll("=", ""));
        mEmail.setText(Utils.formatarTexto(mEmail.getText().toString()));
        mConfirmarEmail.setText(Utils.formatarTexto(mConfirmarEmail.getText().toString()));

        ScrollView scrollView = findViewById(R.id.scroll_view);
        int scrollViewPosition = 0;
        boolean tudoOk = true;

        if (mNome.getText().toString().isEmpty()) {
            mNome.setError(getString(R.string.informe_nome));
            if (scrollViewPosition == 0) {
                scrollViewPosition = mNome.getTop();
            }

            tudoOk = false;
        } else if (mNome.getText().toString().length() < tamanhoWarningCampo) {
            mNome.setError(getString(R.string.nome_tres_caracteres));
            if (scrollViewPosition == 0) {
                scrollViewPosition = mNome.getTop();
            }
            tudoOk = false;
        } else {
            mNome.setError(null);
        }

        if (mEmail.getText().toString().isEmpty()) {
            mEmail.setError(getString(R.string.informe_email));
            if (scrollViewPosition == 0) {
                scrollViewPosition = mEmail.getTop();
            }
            tudoOk = false;
        } else if (!mEmail.getText().toString().contains("@localhost") && !Utils.isEmailValid(mEmail.getText().toString())) {
            mEmail.setError(getString(R.string.error_invalid_email));
            if (scrollViewPosition == 0) {
                scrollViewPosition = mEmail.getTop();
            }
            tudoOk = false;
        } else {
            mEmail.setError(null);
        }

        if (mConfirmarEmail.getText().toString().isEmpty()) {
            mConfirmarEmail.setError(getString(R.string.confirme_email));
            if (scrollViewPosition == 0) {
                scrollViewPosition = mConfirmarEmail.getTop();
            }
            tudoOk = false;
        } else {
            // Exact, case-sensitive comparison, made after both fields were normalized above.
            if (!mEmail.getText().toString().equals(mConfirmarEmail.getText().toString())) {
                mConfirmarEmail.setError(getString(R.string.email_confirmacao_incorreto));
                if (scrollViewPosition == 0) {
                    scrollViewPosition = mConfirmarEmail.getTop();
                }
                tudoOk = false;
            } else {
                mConfirmarEmail.setError(null);
            }
        }

        if (mSenha.getText().toString().isEmpty()) {
            mSenha.setError(getString(R.string.informe_senha));
            if (scrollViewPosition == 0) {
                scrollViewPosition = mSenha.getTop();
            }
            tudoOk = false;
        } else if (mSenha.getText().toString().length() < 6) {
            mSenha.setError(getString(R.string.senha_seis_caracteres));
            if (scrollViewPosition == 0) {
                scrollViewPosition = mSenha.getTop();
            }
            tudoOk = false;
        } else {
            mSenha.setError(null);
        }

        if (mConfirmarSenha.getText().toString().isEmpty()) {
            mConfirmarSenha.setError(getString(R.string.confirme_senha));
            if (scrollViewPosition == 0) {
                scrollViewPosition = mConfirmarSenha.getTop();
            }
            tudoOk = false;
        } else {
            if (!mSenha.getText().toString().equals(mConfirmarSenha.getText().toString())) {
                mConfirmarSenha.setError(getString(R.string.senha_diferente_confirmacao));
                if (scrollViewPosition == 0) {
                    scrollViewPosition = mConfirmarSenha.getTop();
                }
                tudoOk = false;
            } else {
                mConfirmarSenha.setError(null);
            }
        }

        // The policy error goes on the divider and sets no scroll position. If it is the only
        // error, scrollViewPosition stays 0 and the view scrolls to the top.
        if (!mPoliticaPrivacidade.isChecked()) {
            mPoliticaDivider.setError(getString(R.string.concordar_politica_termos));
            tudoOk = false;
        } else {
            mPoliticaDivider.setError(null);
        }

        //formatar checkbox
        String permiteNotificacoes = mPermiteContato.isChecked() ? "S" : "N";

        // The offline check comes first. The toast appears even when fields are invalid, and in
        // that case the view does not scroll to the errors.
        if (!Utils.isOnline(this)) {
            Toast.makeText(this, getString(R.string.error_offline_request), Toast.LENGTH_SHORT).show();
        } else if (tudoOk) {
            // Only the MD5 digest of the password is sent here; the plain text stays in mSenha and
            // retornarSucessoCadastro later passes it on.
            String senhaMd5 = Utils.md5(mSenha.getText().toString());
            String nome = mNome.getText().toString();
            String email = mEmail.getText().toString();
            String paisOrigem = getPaisOrigem();
            // Without a chosen phone an empty string is sent.
            String telefone = dadosTelefone != null ? dadosTelefone.getTelefoneFormatado() : "";

            cadastrarUsuario(nome, email, senhaMd5, permiteNotificacoes, paisOrigem, telefone);
        } else if (scrollView != null) {
            scrollView.smoothScrollTo(0, scrollViewPosition);
        }
    }

    private void cadastrarUsuario(String nome, String email, String senha, String permiteNotificacoes,
                                  String paisOrigem, String telefone) {
        // On success a non-cancelable dialog leaves OK as the only way out, and OK calls
        // retornarSucessoCadastro. On failure a server message is shown in a dialog.
        loginTasks.cadastrarUsuario(this, nome, email, senha, permiteNotificacoes, paisOrigem, telefone, new RestCallback<HashMap<String, String>>() {
            @Override
            public void onSuccess(HashMap<String, String> response) {
                new AlertDialog.Builder(CadastroActivity.this).setTitle(getString(R.string.cadastro_realizado)).setView(Utils.criarHiperlinkTextView(CadastroActivity.this, R.string.mensagem_cadastro_usuario_gratis)).setCancelable(false).setNegativeButton(R.string.action_ok, (dialog, which) -> {
                    dialog.dismiss();
                    retornarSucessoCadastro();
                }).create().show();
            }

            @Override
            public void onFailure(int code, String error) {
                // An empty error text falls back to a toast that carries the numeric response
                // code.
                if (!error.isEmpty()) {
                    new AlertDialog.Builder(CadastroActivity.this).setMessage(error).setNegativeButton(R.string.action_ok, null).show();
                } else {
                    Toast.makeText(CadastroActivity.this, getString(R.string.errro_process_request, String.valueOf(code)), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Saves the locale code of the selected language unless the position is -1, then opens
     * PrimeiroAcessoActivity with the entered email and plain password. finish() removes this
     * form, so Back does not return to it.
     */
    private void retornarSucessoCadastro() {
        //salvar idioma escolhido
        if (idioma.getSelectedItemPosition() != -1) {
            String locale = idiomas.get(idioma.getSelectedItemPosition()).getIDIOMA();
            Utils.atualizarIdiomaUsuario(this, locale);
        }
        Intent intent = new Intent(this, PrimeiroAcessoActivity.class);
        intent.putExtra("email", mEmail.getText().toString());
        intent.putExtra("senha", mSenha.getText().toString());

        startActivity(intent);
        finish();
    }

    /**
     * Builds the dialog and its WebView on first use, and later calls reuse them. The progress
     * dialog is shown and the page is requested only while politicaCarregada is false.
     */
    private void abrirPoliticaPrivacidade() {
        if (politicaDialog == null) {
            iniciarDialogosPolitica();
        }

        // A new ProgressDialog replaces the shared field, so the WebView callbacks hide the
        // instance created by the latest open call.
        spinnerDialog = new ProgressDialog(this);
        spinnerDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        spinnerDialog.setCancelable(false);
        spinnerDialog.setMessage(getString(R.string.carregando_politica_privacidade));
        politicaDialog.show();

        if (!politicaCarregada) {
            spinnerDialog.show();
            politicaWebView.loadUrl(getURLPoliticaPrivacidade());
        }
    }

    /**
     * Picks the page by country code: Brazil and Portugal each have their own address, and every
     * other code gets the Spanish one.
     */
    private String getURLPoliticaPrivacidade() {
        String paisOrigem = getPaisOrigem();

        if (paisOrigem.equals(Pais.BRASIL.getValue())) {
            return "https://www.marca-br.example/politica-de-privacidade/";
        } else if (paisOrigem.equals(Pais.PORTUGAL.getValue())) {
            return "https://www.marca-global.example/politica-de-privacidade/";
        } else {
            return "https://www.marca-global.example/es/politica-de-privacidade/";
        }
    }

    /**
     * Uses the selected country's code. It falls back to the device locale's country when the
     * spinner is missing or has no selection, e.g. before PesquisarPaisesTask has filled it.
     */
    private String getPaisOrigem() {
        String paisOrigem;
        //pegar codigo pais
        if (pais == null || pais.getSelectedItemPosition() == -1) {
            paisOrigem = Utils.getCodigoPaisDoLocale(this);
        } else {
            paisOrigem = paises.get(pais.getSelectedItemPosition()).getCODIGO();
        }

        return paisOrigem;
    }

    private void iniciarDialogosPolitica() {
        politicaWebView = new WebView(this);
        politicaWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // The load counts as successful only when the page title contains one of two
                // expected brand markers. Any other title, such as an error page, shows the error
                // instead, and a missing title is treated as an error.
                if (view != null && view.getTitle() != null) {
                    politicaCarregada = view.getTitle().contains("MarcaBR") || view.getTitle().contains("MarcaGlobal");
                    if (!politicaCarregada) {
                        exibirErroPolitica();
                    } else {
                        spinnerDialog.hide();
                    }
                    super.onPageFinished(view, url);
                } else {
                    exibirErroPolitica();
                }
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // Only failures of the main page count; errors on resources inside it, such as
                // images, are ignored.
                if (request.isForMainFrame()) {
                    exibirErroPolitica();
                }
                super.onReceivedError(view, request, error);
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                if (request.isForMainFrame()) {
                    exibirErroPolitica();
                }
                super.onReceivedHttpError(view, request, errorResponse);
            }
        });

        // Cancelable with a single close button; closing only hides the dialog, so the loaded page
        // stays for the next open.
        AlertDialog.Builder publicArraysDialogBuilder = new AlertDialog.Builder(this);
        publicArraysDialogBuilder.setTitle(getString(R.string.politica_privacidade));
        publicArraysDialogBuilder.setView(politicaWebView);
        publicArraysDialogBuilder.setCancelable(true);
        publicArraysDialogBuilder.setNegativeButton(R.string.fechar, null);

        politicaDialog = publicArraysDialogBuilder.create();
    }

    /**
     * Hides both dialogs rather than dismissing them, so they stay reusable. After a failed load
     * politicaCarregada is not true, so the next open requests the page again.
     */
    private void exibirErroPolitica() {
        Toast.makeText(this, R.string.erro_politica, Toast.LENGTH_LONG).show();
        spinnerDialog.hide();
        politicaDialog.hide();
    }

    /**
     * Same flow as abrirPoliticaPrivacidade, with its own dialog, WebView and condicoesCarregada
     * flag, but the same shared spinnerDialog field.
     */
    private void abrirCondicoesUso() {
        if (condicoesDialog == null) {
            iniciarDialogosCondicoesUso();
        }

        spinnerDialog = new ProgressDialog(this);
        spinnerDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        spinnerDialog.setCancelable(false);
        spinnerDialog.setMessage(getString(R.string.carregando_condicoes_uso));
        condicoesDialog.show();

        if (!condicoesCarregada) {
            spinnerDialog.show();
            condicoesWebView.loadUrl(getURLCondicoesDeUso());
        }
    }

    /**
     * Same country rule as getURLPoliticaPrivacidade: Brazil, Portugal, then the Spanish page for
     * any other code.
     */
    private String getURLCondicoesDeUso() {
        String paisOrigem = getPaisOrigem();

        if (paisOrigem.equals(Pais.BRASIL.getValue())) {
            return "https://www.marca-br.example/condicoes-de-uso/";
        } else if (paisOrigem.equals(Pais.PORTUGAL.getValue())) {
            return "https://www.marca-global.example/condicoes-de-uso/";
        } else {
            return "https://www.marca-global.example/es/condicoes-de-uso/";
        }
    }

    private void iniciarDialogosCondicoesUso() {
        condicoesWebView = new WebView(this);
        condicoesWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                if (view != null && view.getTitle() != null) {
                    // Same title rule as the privacy page: without one of the two markers the load
                    // is treated as failed.
                    condicoesCarregada = view.getTitle().contains("MarcaBR") || view.getTitle().contains("MarcaGlobal");

                    if (!condicoesCarregada) {
                        exibirErroCondicoesUso();
                    } else {
                        spinnerDialog.hide();
                    }
                    super.onPageFinished(view, url);
                } else {
                    exibirErroCondicoesUso();
                }
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // Only main-page failures count, as in the privacy dialog.
                if (request.isForMainFrame()) {
                    exibirErroCondicoesUso();
                }
                super.onReceivedError(view, request, error);
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                if (request.isForMainFrame()) {
                    exibirErroCondicoesUso();
                }
                super.onReceivedHttpError(view, request, errorResponse);
            }
        });

        AlertDialog.Builder publicArraysDialogBuilder = new AlertDialog.Builder(this);
        publicArraysDialogBuilder.setTitle(R.string.condicoes_de_uso);
        publicArraysDialogBuilder.setView(condicoesWebView);
        publicArraysDialogBuilder.setCancelable(true);
        publicArraysDialogBuilder.setNegativeButton(R.string.fechar, null);

        condicoesDialog = publicArraysDialogBuilder.create();
    }

    /**
     * Hides the progress and terms dialogs. condicoesCarregada is not true after a failure, so the
     * next open loads the page again.
     */
    private void exibirErroCondicoesUso() {
        Toast.makeText(this, R.string.erro_condicoes_de_uso, Toast.LENGTH_LONG).show();
        spinnerDialog.hide();
        condicoesDialog.hide();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow closes the screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Plays the reverse slide for any returning screen, whatever its result.
        overridePendingTransition(R.anim.anim_null, R.anim.anim_slide_out_right);

        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case ADICIONAR_TELEFONE: {
                    // Takes and removes the sticky phone event so it is gone for later screens.
                    // Its formatted number fills the read-only field and is the phone sent at
                    // registration.
                    dadosTelefone = EventBus.getDefault().removeStickyEvent(BNPessoaTelefone.class);
                    mTelefone.setText(dadosTelefone.getTelefoneFormatado());
                }
                break;
                default:
                    break;
            }

        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Reads the country list from the local database on a background thread. Back on the main
     * thread it fills paises and the spinner and preselects a country.
     */
    private class PesquisarPaisesTask extends AsyncTask<Void, Void, ArrayList<BNPais>> {

        /**
         * A progress dialog of its own, separate from the activity's spinnerDialog field used by
         * the legal-text dialogs.
         */
        private ProgressDialog spinnerDialog;

        @Override
        protected void onPreExecute() {
            if (spinnerDialog == null) {
                spinnerDialog = new ProgressDialog(CadastroActivity.this);
                spinnerDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                spinnerDialog.setCancelable(false);
            }

            spinnerDialog.setMessage(getString(R.string.aguarde));
            spinnerDialog.show();
            super.onPreExecute();
        }

        @Override
        protected ArrayList<BNPais> doInBackground(Void... params) {
            return SoldanexDatabaseHelper.getInstance(CadastroActivity.this).getPaises();
        }

        @Override
        protected void onPostExecute(ArrayList<BNPais> paises) {
            // Skips all UI work if the activity is finishing; the progress dialog is not dismissed
            // in that case.
            if (isFinishing()) {
                return;
            }

            if (spinnerDialog != null && spinnerDialog.isShowing()) {
                spinnerDialog.dismiss();
            }

            // A null or empty result leaves the spinner empty, so getPaisOrigem keeps using the
            // device locale.
            if (paises != null && !paises.isEmpty()) {
                paisesAdapter.clear();
                CadastroActivity.this.paises.clear();
                CadastroActivity.this.paises.addAll(paises);

                // Preselects the locale's country when it is in the list. When
                // Utils.isPaisTraduzido is false for the locale country, Brazil is selected
                // instead. setSelection runs on every match, so the last match in list order wins.
                String paisDoLocale = Utils.getCodigoPaisDoLocale(CadastroActivity.this);
                boolean isPaisTraduzido = Utils.isPaisTraduzido(paisDoLocale);

                for (BNPais pais : CadastroActivity.this.paises) {
                    paisesAdapter.add(pais.getNOME());

                    if (pais.getCODIGO().equals(paisDoLocale) || !isPaisTraduzido && pais.getCODIGO().equals(Pais.BRASIL.getValue())) {
                        // getCount() - 1 is the index just added, which equals this country's
                        // index in paises. The selection fires the country listener, which sets
                        // the language.
                        CadastroActivity.this.pais.setSelection(paisesAdapter.getCount() - 1);
                    }
                }
                paisesAdapter.notifyDataSetChanged();

                super.onPostExecute(paises);
            }

        }
    }

}
