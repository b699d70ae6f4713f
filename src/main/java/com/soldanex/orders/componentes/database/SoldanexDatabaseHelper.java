/*
 * Keeps the app's main local SQLite store: countries, states, cities, postal addresses, app and
 * speech settings, licenses, tokens, the logged-in user, ads and report field definitions.
 * getInstance hands out one shared instance. The constructor only registers table definitions,
 * which onCreate hands to criarBancoDeDados and onUpgrade migrates. Most settings live in one
 * configuracoes row that every setter upserts, and the cached active license code decides the
 * reported per-license database name and which license, token and date rows are read.
 * StartDatabaseTask seeds reference data from raw SQL resources, and DownloadAddressesTask and
 * SaveAddressesTask alternate to page addresses in from the server one state at a time, each chain
 * ending on a callback.
 */
package com.soldanex.orders.componentes.database;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.soldanex.orders.R;
import com.soldanex.orders.componentes.RemoteServer;
import com.soldanex.orders.componentes.Utils;
import com.soldanex.orders.componentes.login.LoginResult;
import com.soldanex.orders.componentes.login.VersaoAplicativo;
import com.soldanex.orders.componentes.rest.BNDadosToken;
import com.soldanex.orders.componentes.rest.services.JavaRestService;
import com.soldanex.orders.componentes.rest.services.RestService;
import com.soldanex.orders.configuracoes.BNConfiguracoesSpeech;
import com.soldanex.orders.configuracoes.BNLicenca;
import com.soldanex.orders.configuracoes.Configuracoes;
import com.soldanex.orders.interfaces.GenericCallback;
import com.soldanex.orders.shared.BNCidade;
import com.soldanex.orders.shared.BNEstado;
import com.soldanex.orders.shared.BNGeralRelatorioDadoAdicionalItem;
import com.soldanex.orders.shared.BNPais;
import com.soldanex.orders.shared.BNPublicidade;
import com.fenvevo.merchant.reader.api.SumUpAPI;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.ListIterator;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SoldanexDatabaseHelper extends DatabaseAbstract
{
    /**
     * Schema version passed to the base class. getInstance compares it with the open file's
     * version and onUpgrade switches on the old value, so raising it needs a matching case there.
     */
    private static final int DATABASE_VERSION = 6;
    /**
     * File name of this store. deleteDatabases cuts it out of the path to find the per-license
     * files in the same folder.
     */
    private static final String DATABASE_NAME = "soldanex";

    /**
     * Cached active license code, filled by getLicencaAtiva, selecionarLicencaAtiva and
     * setLICENCA_ATIVA. getLicencas and getEmpresaLogo read this field directly instead of the
     * configuracoes row, so it must be filled before they run.
     */
    private String LICENCA_ATIVA = "";
    /**
     * Shared instance handed out by getInstance and replaced there whenever the open database
     * reports a different schema version.
     */
    protected static SoldanexDatabaseHelper sInstance;
    private RestService restService;
    private JavaRestService javaRestService;

    public static synchronized SoldanexDatabaseHelper getInstance(final Context context)
    {
        return getInstance(context, true);
    }

    /**
     * Creates the shared instance on first use, and closes and rebuilds it when the open database
     * reports a version other than DATABASE_VERSION. Example: an instance opened at version 5
     * while the constant is 6 is replaced, so the next open runs onUpgrade with oldVersion 5. With
     * setContext false, an existing instance keeps the context it already had. The context drives
     * dialogs, toasts and raw resource reads in the tasks below.
     */
    public static synchronized SoldanexDatabaseHelper getInstance(final Context context, final boolean setContext)
    {
        if(sInstance == null)
        {
            sInstance = new SoldanexDatabaseHelper(context);
        }
        else if(sInstance.getReadableDatabase().getVersion() != DATABASE_VERSION)
        {
            sInstance.close();
            sInstance = new SoldanexDatabaseHelper(context);
        }

        if(setContext)
        {
            sInstance.context = context;
        }

        return sInstance;
    }

    /**
     * Builds the RestService once, using the context in place at the first call. A later
     * getInstance that swaps the context does not rebuild it.
     */
    public RestService getRestService()
    {
        if(this.restService == null)
        {
            this.restService = new RestService(context);
        }

        return this.restService;
    }

    /**
     * Same lazy creation as getRestService: the context captured at the first call stays with this
     * JavaRestService.
     */
    public JavaRestService getJavaRestService()
    {
        if(this.javaRestService == null)
        {
            this.javaRestService = new JavaRestService(context);
        }

        return this.javaRestService;
    }

    /**
     * Registers each table's columns, primary key and indexes in the base class's tables map; no
     * SQL runs here. The map key is the real table name, which createTable in onUpgrade and every
     * query below rely on. The first BeanTable argument is only a separate label.
     */
    public SoldanexDatabaseHelper(final Context context)
    {
        super(context, DATABASE_NAME, DATABASE_VERSION);

        // Endereços
        BeanTable geralEnderecos = new BeanTable("endereços", "", BeanTable.SYNC_TYPE.NEVER);
        geralEnderecos.getFields().put("PAIS", "INTEGER NOT NULL REFERENCES geral_paises(CODIGO)");
        geralEnderecos.getFields().put("CEP", "VARCHAR(9) NOT NULL");
        geralEnderecos.getFields().put("ESTADO", "INTEGER NOT NULL REFERENCES geral_estados(CODIGO)");
        geralEnderecos.getFields().put("CIDADE", "INTEGER NOT NULL REFERENCES geral_cidades(CODIGO)");
        geralEnderecos.getFields().put("ENDERECO", "VARCHAR(100) DEFAULT NULL");
        geralEnderecos.getFields().put("BAIRRO", "VARCHAR(70) DEFAULT NULL");
        // Addresses are unique per country and postal code. This composite key is what
        // SaveAddressesTask's replace collides on when a postal code arrives twice.
        geralEnderecos.setPrimaryKey("PRIMARY KEY (PAIS, CEP)");
        // ESTADO leads both indexes, matching the per-state filters in isBuscaCEPEnabled and
        // deleteEnderecos.
        geralEnderecos.getIndexes().add("INDEX IF NOT EXISTS ENDERECOS_ESTADO_CIDADE ON geral_enderecos(ESTADO, CIDADE)");
        geralEnderecos.getIndexes().add("INDEX IF NOT EXISTS ENDERECOS_CIDADE ON geral_enderecos(CIDADE)");
        this.tables.put("geral_enderecos", geralEnderecos);

        // Cidades
        BeanTable geralCidades = new BeanTable("cidades", "", BeanTable.SYNC_TYPE.NEVER);
        geralCidades.getFields().put("CODIGO", "INTEGER PRIMARY KEY NOT NULL");
        geralCidades.getFields().put("ESTADO", "INTEGER REFERENCES geral_estados(CODIGO)");
        geralCidades.getFields().put("NOME", "VARCHAR(150)");
        geralCidades.getFields().put("CODIGO_IBGE", "INTEGER NULL");
        geralCidades.getSearchFields().add("NOME");
        // Unique on (ESTADO, NOME): a city name can repeat only across states. getCodigoCidade
        // therefore filters by both to get at most one row.
        geralCidades.getIndexes().add("UNIQUE INDEX IF NOT EXISTS CIDADES_ESTADO_NOME ON geral_cidades(ESTADO, NOME)");
        this.tables.put("geral_cidades", geralCidades);

        // Estados
        BeanTable geralEstados = new BeanTable("estados", "", BeanTable.SYNC_TYPE.NEVER);
        geralEstados.getFields().put("CODIGO", "INTEGER PRIMARY KEY NOT NULL");
        geralEstados.getFields().put("PAIS", "INTEGER REFERENCES geral_paises(CODIGO)");
        geralEstados.getFields().put("NOME", "VARCHAR(100)");
        geralEstados.getFields().put("SIGLA", "CHAR(2)");
        geralEstados.getFields().put("CODIGO_IBGE", "INTEGER NULL");
        geralEstados.getFields().put("TOTAL_ENDERECOS", "INTEGER");
        // SIGLA is unique only within a country. getCodigoEstado searches by SIGLA alone and takes
        // the first row it gets.
        geralEstados.getIndexes().add("UNIQUE INDEX IF NOT EXISTS ESTADOS_PAIS_SIGLA ON geral_estados(PAIS, SIGLA)");
        geralEstados.getIndexes().add("INDEX IF NOT EXISTS ESTADOS_PAIS_NOME ON geral_estados(PAIS, NOME)");
        geralEstados.getIndexes().add("INDEX IF NOT EXISTS ESTADOS_SIGLA ON geral_estados(SIGLA)");
        this.tables.put("geral_estados", geralEstados);

        // Paises
        BeanTable geralPaises = new BeanTable("geral_paises", "", BeanTable.SYNC_TYPE.NEVER);
        geralPaises.getFields().put("CODIGO", "INTEGER PRIMARY KEY NOT NULL");
        geralPaises.getFields().put("NOME", "VARCHAR(100)");
        geralPaises.getFields().put("SIGLA", "VARCHAR(3)");
        geralPaises.getFields().put("CODIGO_BACEN", "INTEGER NOT NULL");
        geralPaises.getIndexes().add("UNIQUE INDEX IF NOT EXISTS PAISES_NOME ON geral_paises(NOME)");
        geralPaises.getIndexes().add("INDEX IF NOT EXISTS PAISES_CODIGO_BACEN ON geral_paises(CODIGO_BACEN)");
        this.tables.put("geral_paises", geralPaises);

        // Configurações
        BeanTable configuracoesPrincipais = new BeanTable("configurações", "", BeanTable.SYNC_TYPE.NEVER);
        // In practice configuracoes holds one row. Every setter below checks for any row, then
        // inserts one or updates all rows without a WHERE clause.
        configuracoesPrincipais.getFields().put("DATA_ATUALIZACAO", "DATETIME");
        configuracoesPrincipais.getFields().put("GUIDED_TOUR", "CHAR(1) DEFAULT 'S'");
        configuracoesPrincipais.getFields().put("TRABALHAR_OFFLINE", "CHAR(1) NOT NULL DEFAULT 'N'");
        configuracoesPrincipais.getFields().put("SINCRONIZAR_DADOS", "CHAR(1) NOT NULL DEFAULT 'S'");
        configuracoesPrincipais.getFields().put("EXIBIR_PROMOCAO", "CHAR(1) NOT NULL DEFAULT 'S'");
        configuracoesPrincipais.getFields().put("MENSAGEM_CONEXAO", "CHAR(1) NOT NULL DEFAULT 'S'");
        configuracoesPrincipais.getFields().put("DATA_SOLICITACAO_BACKUP", "DATETIME");
        configuracoesPrincipais.getFields().put("EXIBIR_AVISO", "CHAR(1) NOT NULL DEFAULT 'S'");
        configuracoesPrincipais.getFields().put("BLOQUEAR_SEM_SINCRONIZACAO", "CHAR(1) NOT NULL DEFAULT 'N'");
        configuracoesPrincipais.getFields().put("IDIOMA", "VARCHAR(10) NOT NULL DEFAULT 'pt_br'");
        // Active license code. getLicencaAtiva reads it into the cache, and resetConfiguracoes
        // sets it back to 0.
        configuracoesPrincipais.getFields().put("LICENCA_ATIVA", "INTEGER NOT NULL DEFAULT 0");
        configuracoesPrincipais.getFields().put("PAGAMENTO_SUMUP_ATIVO", "CHAR(1) NOT NULL DEFAULT 'N'");
        this.tables.put("configuracoes", configuracoesPrincipais);

        // Configurações de speech
        BeanTable configuracoesSpeech = new BeanTable("configurações de speech", "", BeanTable.SYNC_TYPE.NEVER);
        // Each speech option is stored as a one-character value, written as given by
        // updateConfiguracoesSpeech.
        configuracoesSpeech.getFields().put("APELIDO_CLIENTE", "VARCHAR(1)");
        configuracoesSpeech.getFields().put("LIMITE_CREDITO", "VARCHAR(1)");
        configuracoesSpeech.getFields().put("VALOR_MEDIO_COMPRA_CLIENTE", "VARCHAR(1)");
        configuracoesSpeech.getFields().put("DATA_ULTIMO_ATENDIMENTO", "VARCHAR(1)");
        configuracoesSpeech.getFields().put("VALOR_ULTIMO_ATENDIMENTO", "VARCHAR(1)");
        configuracoesSpeech.getFields().put("PRODUTOS_MAIS_VENDIDOS", "VARCHAR(1)");
        this.tables.put("configuracoes_speech", configuracoesSpeech);

        // Licença
        BeanTable geralLicencas = new BeanTable("licencas", "", BeanTable.SYNC_TYPE.NEVER);
        // CODIGO is the license key used by getLicenca, by tokens.LICENCA and by the
        // vendasExternas_ file names.
        geralLicencas.getFields().put("CODIGO", "INTEGER NOT NULL DEFAULT 0");
        geralLicencas.getFields().put("NOME", "VARCHAR(100)");
        geralLicencas.getFields().put("APELIDO", "VARCHAR(30)");
        geralLicencas.getFields().put("DOCUMENTO", "VARCHAR(30)");
        geralLicencas.getFields().put("PESSOA_GRUPOEDF", "INTEGER");
        geralLicencas.getFields().put("CONFIGURACOES", "TEXT");
        geralLicencas.getFields().put("LOGO", "VARCHAR(50)");
        geralLicencas.getFields().put("VERSAO", "INTEGER DEFAULT 3");
        // Holds VersaoAplicativo values. getLicenca maps the GRATUITA value back to GRATUITA and
        // any other non-null value to PREMIUM.
        geralLicencas.getFields().put("VERSAO_APLICATIVO", "VARCHAR(1) NOT NULL DEFAULT '1'");
        // getLicencas lists rows with ATIVA 'S' (plus the active license); inativarLicencas sets
        // every other license to 'N'.
        geralLicencas.getFields().put("ATIVA", "VARCHAR(1) NOT NULL DEFAULT 'S'");
        geralLicencas.getFields().put("GRATUITA", "VARCHAR(1) NOT NULL DEFAULT 'N'");
        geralLicencas.getFields().put("PAIS", "INTEGER NOT NULL DEFAULT 1");
        geralLicencas.getFields().put("DATA_SINCRONIZACAO", "DATETIME");
        geralLicencas.getFields().put("DATA_BACKUP", "DATETIME");
        geralLicencas.setPrimaryKey("PRIMARY KEY (CODIGO)");
        this.tables.put("licencas", geralLicencas);

        // Token
        BeanTable configuracoesPrincipaisTokens = new BeanTable("tokens", "", BeanTable.SYNC_TYPE.NEVER);
        configuracoesPrincipaisTokens.getFields().put("LICENCA", "INTEGER NOT NULL DEFAULT 0");
        configuracoesPrincipaisTokens.getFields().put("TOKEN_ACESSO", "VARCHAR(100) DEFAULT NULL");
        configuracoesPrincipaisTokens.getFields().put("TOKEN_RENOVACAO", "VARCHAR(100) DEFAULT NULL");
        configuracoesPrincipaisTokens.getFields().put("USUARIO", "INTEGER DEFAULT 0");
        configuracoesPrincipaisTokens.getFields().put("VERSAO_BANCO", "INTEGER DEFAULT 0");
        configuracoesPrincipaisTokens.getFields().put("VERSAO_MINIMA_APK", "INTEGER DEFAULT 0");
        // Keyed by the token pair, not by LICENCA. salvarToken keeps one row per license by
        // deleting that license's rows before it inserts.
        configuracoesPrincipaisTokens.setPrimaryKey("PRIMARY KEY (TOKEN_ACESSO, TOKEN_RENOVACAO)");
        configuracoesPrincipaisTokens.getIndexes().add("INDEX IF NOT EXISTS TOKENS_LICENCA ON tokens(LICENCA)");
        this.tables.put("tokens", configuracoesPrincipaisTokens);

        // Usuário
        BeanTable usuarios = new BeanTable("usuarios", "", BeanTable.SYNC_TYPE.NEVER);
        usuarios.getFields().put("CODIGO", "INTEGER NOT NULL DEFAULT 0");
        usuarios.getFields().put("EMAIL", "TEXT");
        usuarios.getFields().put("SENHA", "TEXT");
        usuarios.getFields().put("REDE_SOCIAL", "INTEGER");
        usuarios.getFields().put("REDE_SOCIAL_TOKEN", "TEXT");
        usuarios.setPrimaryKey("PRIMARY KEY (CODIGO)");
        // Email must be unique. deleteUsuario empties the table before insertUsuario, so one user
        // row remains after a login is saved.
        usuarios.getIndexes().add("UNIQUE INDEX IF NOT EXISTS USUARIOS_EMAIL ON usuarios(EMAIL)");
        this.tables.put("usuarios", usuarios);

        // Publicidade
        BeanTable geralPublicidades = new BeanTable("publicidades", "", BeanTable.SYNC_TYPE.NEVER);
        // Ad codes are unique text keys. salvarPublicidades uses insertOrThrow, so saving a code
        // already stored throws unless the table was first cleared with deletePublicidades.
        geralPublicidades.getFields().put("CODIGO", "VARCHAR(40) PRIMARY KEY NOT NULL");
        geralPublicidades.getFields().put("CONFIGURACOES", "TEXT");
        geralPublicidades.getFields().put("IDIOMA", "VARCHAR(10)");
        geralPublicidades.getFields().put("PAIS", "INTEGER");
        // Rows whose EXCLUIDO is not 'N' stay stored but getPublicidades skips them.
        geralPublicidades.getFields().put("EXCLUIDO", "CHAR(1) NOT NULL DEFAULT 'N'");
        this.tables.put("geral_publicidades", geralPublicidades);

        // ***************************************************************************************************
        // ***                                        Tabelas usadas para sincronizar                      ***
        // ***************************************************************************************************

        // Tabela de informações adicionais
        BeanTable geralRelatoriosDadosAdicionaisTabelas = new BeanTable("dados adicionais dos itens", "sincronizar.php");
        geralRelatoriosDadosAdicionaisTabelas.getFields().put("CODIGO", "VARCHAR(40) PRIMARY KEY NOT NULL");
        geralRelatoriosDadosAdicionaisTabelas.getFields().put("NOME", "VARCHAR(64)");
        geralRelatoriosDadosAdicionaisTabelas.getFields().put("SQL", "TEXT");
        geralRelatoriosDadosAdicionaisTabelas.getIndexes().add("UNIQUE INDEX IF NOT EXISTS GERAL_DADOS_ADICIONAIS_NOME ON geral_relatorios_dados_adicionais_tabelas(NOME)");
        this.tables.put("geral_relatorios_dados_adicionais_tabelas", geralRelatoriosDadosAdicionaisTabelas);

        // Informações adicionais dos itens
        BeanTable geralRelatoriosDadosAdicionaisItens = new BeanTable("dados adicionais dos itens", "sincronizar.php");
        geralRelatoriosDadosAdicionaisItens.getFields().put("CODIGO", "VARCHAR(40) PRIMARY KEY NOT NULL");
        geralRelatoriosDadosAdicionaisItens.getFields().put("TABELA", "INTEGER REFERENCES geral_relatorios_dados_adicionais_tabelas(CODIGO)");
        geralRelatoriosDadosAdicionaisItens.getFields().put("CAMPO", "VARCHAR(64)");
        geralRelatoriosDadosAdicionaisItens.getFields().put("LEGENDA_TELA", "VARCHAR(50)");
        geralRelatoriosDadosAdicionaisItens.getFields().put("LEGENDA_RELATORIO", "VARCHAR(50)");
        geralRelatoriosDadosAdicionaisItens.getFields().put("SQL", "TEXT");
        // Unique on (TABELA, LEGENDA_TELA): within one table, each screen caption appears once.
        geralRelatoriosDadosAdicionaisItens.getIndexes().add("UNIQUE INDEX IF NOT EXISTS GERAL_DADOS_ADICIONAIS_TABELA_LEGENDA_TELA ON geral_relatorios_dados_adicionais_itens(TABELA,LEGENDA_TELA)");
        this.tables.put("geral_relatorios_dados_adicionais_itens", geralRelatoriosDadosAdicionaisItens);
    }

    /**
     * Runs the whole migration in one transaction. Any exception is printed and rethrown as
     * RuntimeException; setTransactionSuccessful is then skipped, so endTransaction rolls every
     * step back. Example: from version 3 the PAGAMENTO_SUMUP_ATIVO column is added, then
     * TRABALHAR_OFFLINE is set to 'N' and SINCRONIZAR_DADOS to 'S'. From version 5 only
     * SINCRONIZAR_DADOS is reset. An oldVersion with no case commits with no change.
     */
    @Override
    public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion)
    {
        db.beginTransaction();
        ContentValues values = new ContentValues();

        try
        {
            // Each branch already contains every step needed from that version onwards
            switch(oldVersion)
            {
                // Only an upgrade from version 1 also turns BLOQUEAR_SEM_SINCRONIZACAO on for the
                // existing settings rows.
                case 1:
                    values.clear();
                    values.put("BLOQUEAR_SEM_SINCRONIZACAO", "S");
                    db.update("configuracoes", values, null, null);

                    // createTable looks up keys of the tables map, so these names must match the
                    // constructor's registrations exactly.
                    this.createTable(db, "geral_relatorios_dados_adicionais_tabelas");
                    this.createTable(db, "geral_relatorios_dados_adicionais_itens");
                    // Uses the same definition as the constructor, so upgraded and fresh installs
                    // end up with the same column.
                    this.alterTableAddColumn(db, "configuracoes", "PAGAMENTO_SUMUP_ATIVO", "CHAR(1) NOT NULL DEFAULT 'N'");
                    db.execSQL("UPDATE configuracoes SET TRABALHAR_OFFLINE = 'N'");
                    db.execSQL("UPDATE configuracoes SET SINCRONIZAR_DADOS = 'S'");
                    break;

                case 2:
                    this.createTable(db, "geral_relatorios_dados_adicionais_tabelas");
                    this.createTable(db, "geral_relatorios_dados_adicionais_itens");
                    this.alterTableAddColumn(db, "configuracoes", "PAGAMENTO_SUMUP_ATIVO", "CHAR(1) NOT NULL DEFAULT 'N'");
                    db.execSQL("UPDATE configuracoes SET TRABALHAR_OFFLINE = 'N'");
                    db.execSQL("UPDATE configuracoes SET SINCRONIZAR_DADOS = 'S'");
                    break;

                case 3:
                    this.alterTableAddColumn(db, "configuracoes", "PAGAMENTO_SUMUP_ATIVO", "CHAR(1) NOT NULL DEFAULT 'N'");
                    db.execSQL("UPDATE configuracoes SET TRABALHAR_OFFLINE = 'N'");
                    db.execSQL("UPDATE configuracoes SET SINCRONIZAR_DADOS = 'S'");
                    break;

                case 4:
                    db.execSQL("UPDATE configuracoes SET TRABALHAR_OFFLINE = 'N'");
                    db.execSQL("UPDATE configuracoes SET SINCRONIZAR_DADOS = 'S'");
                    break;

                case 5:
                    db.execSQL("UPDATE configuracoes SET SINCRONIZAR_DADOS = 'S'");
                    break;
            }

            db.setTransactionSuccessful();
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
            throw new RuntimeException(ex);
        }
        finally
        {
            db.endTransaction();
        }
    }

    /**
     * A file newer than DATABASE_VERSION gets onCreate run on it instead of a migration. What
     * remains of its tables is up to criarBancoDeDados.
     */
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        onCreate(db);
    }

    @Override
    public void onCreate(final SQLiteDatabase db)
    {
        this.criarBancoDeDados(db);
    }

    /**
     * Checks four reference tables for at least one row each and seeds only the empty ones in the
     * background. The completion gets false when nothing was missing. When the task runs, each
     * missing table adds a positive count, so its completion always gets true. Example: countries,
     * states and cities present but no report item rows starts a task that loads only that
     * resource, with a progress maximum of 22.
     */
    @Override
    public void iniciarBancoDeDados(final GenericCallback<Boolean> completion)
    {
        boolean hasPaises = this.hasPaises();
        boolean hasEstados = this.hasEstados();
        boolean hasCidades = this.hasCidades();
        boolean hasInformacoesAdicionaisItens = this.hasInformacoesAdicionaisItens();

        if(!hasPaises || !hasEstados || !hasCidades || !hasInformacoesAdicionaisItens)
        {
            // The flags go in the order doInBackground reads them: countries, states, cities,
            // report items.
            new StartDatabaseTask(completion).execute(hasPaises, hasEstados, hasCidades, hasInformacoesAdicionaisItens);
        }
        else
        {
            completion.run(false);
        }
    }

    private boolean hasPaises()
    {
        // LIMIT 1 makes this an existence check; the row itself is never read.
        String query = "SELECT CODIGO FROM geral_paises LIMIT 1 ";
        Cursor cursor = super.getDatabase().rawQuery(query ,null);

        boolean hasPaises = cursor.moveToFirst();
        cursor.close();

        return hasPaises;
    }

    private boolean hasEstados()
    {
        return this.hasEstados("");
    }

    /**
     * An empty argument accepts any state; otherwise only states whose PAIS equals the given code
     * count. Example: passing one country's code returns false until that country's states have
     * been loaded.
     */
    public boolean hasEstados(final String paises)
    {
        String query = !paises.isEmpty() ? "SELECT CODIGO FROM geral_estados WHERE PAIS = '" + paises + "' " :
                "SELECT CODIGO FROM geral_estados ";

        query += "LIMIT 1 ";
        Cursor cursor = super.getDatabase().rawQuery(query ,null);

        boolean hasEstados = cursor.moveToFirst();
        cursor.close();

        return hasEstados;
    }

    private boolean hasCidades()
    {
        return this.hasCidades("");
    }

    /**
     * estados is placed inside IN (...) as given, so it must be a comma-separated code list such
     * as 12,13. An empty argument accepts any city.
     */
    public boolean hasCidades(final String estados)
    {
        String query = !estados.isEmpty() ? "SELECT CODIGO FROM geral_cidades WHERE ESTADO IN (" + estados + ") " :
                "SELECT CODIGO FROM geral_cidades ";

        query += "LIMIT 1 ";
        Cursor cursor = super.getDatabase().rawQuery(query ,null);

        boolean hasCidades = cursor.moveToFirst();
        cursor.close();

        return hasCidades;
    }

    private boolean hasInformacoesAdicionaisItens()
    {
        // Same existence check for the report item definitions loaded by StartDatabaseTask.
        String query = "SELECT CODIGO FROM geral_relatorios_dados_adicionais_itens LIMIT 1 ";
        Cursor cursor = super.getDatabase().rawQuery(query ,null);

        boolean hasInformacoesAdicionaisItens = cursor.moveToFirst();
        cursor.close();

        return hasInformacoesAdicionaisItens;
    }

    /**
     * Loads the missing reference tables from raw SQL resources off the UI thread. A horizontal
     * progress dialog shows it, with the expected number of rows as its maximum. The four presence
     * flags from iniciarBancoDeDados arrive as the task's arguments.
     */
    private class StartDatabaseTask extends AsyncTask<Boolean,Integer,Integer>
    {
        private ProgressDialog taskProgress;
        private final GenericCallback<Boolean> callback;
        /**
         * Expected statement count for the tables being loaded. doInBackground writes it before
         * the first publishProgress; the UI thread then reads it for setMax and for the completion
         * result.
         */
        private int totalRegistros = 0;

        /**
         * Passes the base class's mProgressDialog, but onPreExecute replaces whatever dialog was
         * given with a new one.
         */
        StartDatabaseTask(final GenericCallback<Boolean> callback)
        {
            this(callback, mProgressDialog);
        }

        StartDatabaseTask(final GenericCallback<Boolean> callback, final ProgressDialog taskProgress)
        {
            this.callback = callback;
            this.taskProgress = taskProgress;
        }

        @Override
        protected void onPreExecute()
        {
            // A fresh non-cancelable dialog is built on every run, so the constructor's dialog is
            // never the one shown by this task.
            this.taskProgress = new ProgressDialog(context);
            this.taskProgress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            this.taskProgress.setCancelable(false);
            this.taskProgress.setTitle(context.getString(R.string.inicializando_dados));
            this.taskProgress.setMessage(context.getString(R.string.inicializando_cidades_estados_paises));
            this.taskProgress.setProgress(0);
            this.taskProgress.show();

            super.onPreExecute();
        }

        @Override
        protected Integer doInBackground(final Boolean... values)
        {
            boolean hasPaises = values[0];
            boolean hasEstados = values[1];
            boolean hasCidades = values[2];
            boolean hasInformacoesAdicionais = values[3];

            // Totalizador dos registros a serem inseridos
            if(!hasPaises)
            {
                // Each count is the expected number of lines in that raw file, one statement per
                // line. If a file's line count changes, the bar ends short of or past its maximum.
                // Example: all four missing gives 244 + 27 + 5588 + 22 = 5881.
                this.totalRegistros += 244;
            }
            if(!hasEstados)
            {
                this.totalRegistros += 27;
            }
            if(!hasCidades)
            {
                this.totalRegistros += 5588;
            }
            if(!hasInformacoesAdicionais)
            {
                this.totalRegistros += 22;
            }

            // Define o máximo do progresso
            publishProgress(0);

            // Importa o país
            if(!hasPaises)
            {
                // Countries load first, then states, then cities, following the references from
                // states to countries and from cities to states.
                this.processFile(R.raw.geral_paises);
            }

            // Importa os estados
            if(!hasEstados)
            {
                this.processFile(R.raw.geral_estados);
            }

            // Importa as cidades
            if(!hasCidades)
            {
                this.processFile(R.raw.geral_cidades);
            }

            // Importa as definições por item de informações adicionais
            if(!hasInformacoesAdicionais)
            {
                this.processFile(R.raw.geral_relatorios_dados_adicionais_itens);
            }

            // The result is ignored; onPostExecute works from totalRegistros.
            return null;
        }

        /**
         * Runs each line of a raw resource as one SQL statement within a transaction opened by
         * iniciarTransacao. It publishes 1 per line, so the bar moves one step per row.
         */
        private void processFile(final int rawFilePath)
        {
            InputStream ins = context.getResources().openRawResource(rawFilePath);
            InputStreamReader inputStreamReader = new InputStreamReader(ins);
            BufferedReader buffreader = new BufferedReader(inputStreamReader);

            SoldanexDatabaseHelper.this.iniciarTransacao();

            try
            {
                String linha;
                while((linha = buffreader.readLine()) != null)
                {
                    // Strips the U+FEFF byte order mark, which an editor may put at the start of a
                    // file, and turns each backslash-escaped quote into a plain quote before
                    // execution.
                    String query = linha.replace("\ufeff", "").replace("\ufeff", "").replace("\\'", "'");
                    getDatabase().execSQL(query);
                    // onProgressUpdate adds each 1 to the bar; the value 0 is reserved for setting
                    // the maximum.
                    publishProgress(1);
                }

                // Gera a normalização da coluna
                if(rawFilePath == R.raw.geral_cidades)
                {
                    // Runs only after the cities file. normalizeColumn gets NOME as source and
                    // PESQUISA_MOBILE as target, the column that getCodigosCidadesPeloTexto later
                    // searches with accent-stripped text.
                    SoldanexDatabaseHelper.this.normalizeColumn(SoldanexDatabaseHelper.this.getDatabase(), "geral_cidades", "NOME", "PESQUISA_MOBILE");
                }
            }
            catch(Exception e)
            {
                SoldanexDatabaseHelper.this.concluirTransacaoFalha();
                e.printStackTrace();
            }
            finally
            {
                SoldanexDatabaseHelper.this.concluirTransacaoSucesso();
            }
        }

        @Override
        protected void onProgressUpdate(final Integer... values)
        {
            // Runs on the UI thread: 0 sets the maximum from totalRegistros, and any other value
            // is added to the current progress. Example: cities alone give a maximum of 5588, and
            // after 100 published 1s the bar shows 100 of 5588.
            if(values[0] == 0)
            {
                this.taskProgress.setMax(this.totalRegistros);
            }
            else
            {
                this.taskProgress.setProgress(this.taskProgress.getProgress() + values[0]);
            }

            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(final Integer integer)
        {
            // closeTaskProgress from the base class dismisses the dialog before the callback runs.
            // The callback gets true whenever rows were expected.
            closeTaskProgress(this.taskProgress);

            this.callback.run(this.totalRegistros > 0);

            super.onPostExecute(integer);
        }
    }

    /**
     * Names the per-license database file from the cached license code. It reads configuracoes
     * only when the cache is null or empty. Example: active license 15 gives vendasExternas_15,
     * and no settings row gives vendasExternas_0.
     */
    public String getNomeBancoDeDadosAtivo()
    {
        if(this.LICENCA_ATIVA == null || this.LICENCA_ATIVA.isEmpty())
        {
            this.LICENCA_ATIVA = this.getLicencaAtiva();
        }

        return "vendasExternas_" + this.LICENCA_ATIVA;
    }

    /**
     * Always reads the configuracoes row and refreshes the cache. It returns 0 when there is no
     * row or the stored value is null or empty.
     */
    public String getLicencaAtiva()
    {
        String licenca = "0";
        String query = "SELECT LICENCA_ATIVA FROM configuracoes ";
        Cursor cursor = super.getDatabase().rawQuery(query ,null);

        try
        {
            if(cursor.moveToFirst())
            {
                licenca = this.getStringColuna(cursor, "LICENCA_ATIVA");

                if(licenca == null || licenca.isEmpty())
                {
                    licenca = "0";
                }
            }
        }
        finally
        {
            cursor.close();
        }

        // Refreshing the cache here means later getNomeBancoDeDadosAtivo calls reuse this value
        // without a query.
        this.LICENCA_ATIVA = licenca;

        return licenca;
    }

    /**
     * Changes only the cache; the configuracoes row is written by selecionarLicencaAtiva.
     */
    public void setLICENCA_ATIVA(final String licencaAtiva)
    {
        this.LICENCA_ATIVA = licencaAtiva;
    }

    /**
     * Returns null when no license row matches the active code. Otherwise it returns a successful
     * LoginResult carrying that license, plus code, email and password from the first usuarios row
     * when one exists. With no user row, the result still carries the license.
     */
    public LoginResult getLogin()
    {
        BNLicenca licenca = this.getLicenca();

        if(licenca == null)
        {
            return null;
        }

        LoginResult login = new LoginResult(LoginResult.RetornoLogin.LOGIN_SUCESSO);

        String query = "SELECT CODIGO, EMAIL, SENHA, REDE_SOCIAL, REDE_SOCIAL_TOKEN FROM usuarios LIMIT 1";
        Cursor cursor = this.getDatabase().rawQuery(query, null);

        try
        {
            if(cursor.moveToFirst())
            {
                login.setUSUARIO(cursor.getString(0));
                login.setEMAIL(cursor.getString(1));
                login.setSENHA(cursor.getString(2));
            }
        }
        finally
        {
            cursor.close();
        }

        login.setLICENCA(licenca);

        return login;
    }

    /**
     * Copies every column of the active license's row into a JSON object as strings and lets Gson
     * build the BNLicenca; no match gives null. VERSAO_APLICATIVO and CONFIGURACOES are then set
     * by hand. A JSONException is printed and whatever was built so far is returned.
     */
    public BNLicenca getLicenca()
    {
        String query = "SELECT * FROM licencas WHERE CODIGO = '" + this.getLicencaAtiva() + "'";
        Cursor cursor = this.getDatabase().rawQuery(query, null);
        BNLicenca licenca = null;

        try
        {
            if(cursor.moveToFirst())
            {
                JSONObject json = new JSONObject();

                for(String columnName : cursor.getColumnNames())
                {
                    json.put(columnName, cursor.getString(cursor.getColumnIndex(columnName)));
                }

                licenca = this.getGson().fromJson(json.toString(), BNLicenca.class);

                // The GRATUITA value gives the free version and any other non-null value is
                // treated as PREMIUM. A null leaves the field as Gson produced it.
                if(cursor.getString(cursor.getColumnIndex("VERSAO_APLICATIVO")) != null)
                {
                    if(VersaoAplicativo.GRATUITA.getValue().equals(cursor.getString(cursor.getColumnIndex("VERSAO_APLICATIVO"))))
                    {
                        licenca.setVERSAO_APLICATIVO(VersaoAplicativo.GRATUITA);
                    }
                    else
                    {
                        licenca.setVERSAO_APLICATIVO(VersaoAplicativo.PREMIUM);
                    }
                }

                String configuracoesTexto = cursor.getString(cursor.getColumnIndex("CONFIGURACOES"));

                // Only non-empty text is parsed. insertLicenca stores an empty string when a
                // license has no configurations, and this check keeps that value away from the
                // JSON parser.
                if(configuracoesTexto != null && !configuracoesTexto.isEmpty())
                {
                    licenca.setCONFIGURACOES(new JSONObject(configuracoesTexto));
                }
            }
        }
        catch(JSONException e)
        {
            e.printStackTrace();
        }
        finally
        {
            cursor.close();
        }

        return licenca;
    }

    /**
     * Returns one page of at most 35 licenses starting at row inicio. The page holds every active
     * license plus the cached active one even when inactive, ordered by APELIDO or, when that is
     * null, NOME under the LOCALIZED collation. Example: inicio 35 gives LIMIT 35, 35, the 36th to
     * 70th rows.
     */
    public ArrayList<BNLicenca> getLicencas(final int inicio)
    {
        ArrayList<BNLicenca> licencas = new ArrayList<>();
        String query = "SELECT *, IFNULL(licencas.APELIDO, licencas.NOME) as LICENCA_NOME FROM licencas WHERE (ATIVA = 'S') ";
        // Reads the cached field directly instead of calling getLicencaAtiva, so the cache must
        // already be filled.
        query += "   OR (CODIGO = '" + this.LICENCA_ATIVA + "') ";
        query += "ORDER BY LICENCA_NOME COLLATE LOCALIZED ";
        query += "LIMIT " + inicio + ", 35";

        Cursor cursor = this.getDatabase().rawQuery(query, null);

        try
        {
            if(cursor.moveToFirst())
            {
                do
                {
                    JSONObject json = new JSONObject();

                    for(String columnName : cursor.getColumnNames())
                    {
                        // CONFIGURACOES reaches Gson under the key CONFIGURACOES_TEXTO rather than
                        // its own name, unlike getLicenca.
                        if(columnName.equals("CONFIGURACOES"))
                        {
                            json.put("CONFIGURACOES_TEXTO", cursor.getString(cursor.getColumnIndex(columnName)));
                        }
                        else
                        {
                            json.put(columnName, cursor.getString(cursor.getColumnIndex(columnName)));
                        }
                    }

                    licencas.add(this.getGson().fromJson(json.toString(), BNLicenca.class));
                }
                while(cursor.moveToNext());
            }
        }
        catch(JSONException e)
        {
            e.printStackTrace();
        }
        finally
        {
            cursor.close();
        }

        return licencas;
    }

    /**
     * Upserts each license by CODIGO. The flag insert becomes true when a row with that code
     * exists, and that case updates; otherwise a new row is inserted. CONFIGURACOES, LOGO and the
     * two date columns are not written, so an update keeps their stored values and an insert gets
     * the schema defaults.
     */
    public void salvarLicencas(final ArrayList<BNLicenca> licenças)
    {
        ContentValues values = new ContentValues();

        for(BNLicenca licenca : licenças)
        {
            boolean insert = false;
            String query = "SELECT CODIGO FROM licencas WHERE CODIGO = '" + licenca.getCODIGO() + "' ";
            Cursor cursor = this.getDatabase().rawQuery(query, null);

            if(cursor.moveToFirst())
            {
                insert = true;
            }

            cursor.close();

            values.clear();
            values.put("CODIGO", licenca.getCODIGO());
            values.put("NOME", licenca.getNOME());
            values.put("APELIDO", licenca.getAPELIDO());
            values.put("DOCUMENTO", licenca.getDOCUMENTO());
            values.put("PESSOA_GRUPOEDF", licenca.getPESSOA_GRUPOEDF());
            values.put("VERSAO", licenca.getVERSAO());
            // Every license saved here is stored as PREMIUM, whatever the incoming object says.
            values.put("VERSAO_APLICATIVO", VersaoAplicativo.PREMIUM.getValue());
            values.put("GRATUITA", licenca.getGRATUITA());
            values.put("PAIS", licenca.getPAIS());
            values.put("ATIVA", licenca.getATIVA());

            if(insert)
            {
                this.getDatabase().update("licencas", values, "CODIGO = ?", new String[]{licenca.getCODIGO()});
            }
            else
            {
                this.getDatabase().insert("licencas", null, values);
            }
        }
    }

    /**
     * Sets ATIVA to 'N' on every license except the one given. Rows are kept, not deleted.
     */
    public void inativarLicencas(final String licencaAtiva)
    {
        ContentValues values = new ContentValues();
        values.put("ATIVA", "N");
        this.getDatabase().update("licencas", values, "CODIGO <> ?", new String[]{licencaAtiva});
    }

    /**
     * Removes every license row. deleteDatabases finds the per-license files through this table,
     * so it has to run before this call.
     */
    public void deleteLicencas()
    {
        this.getDatabase().delete("licencas", null, null);
    }

    public void salvarLoginGratis()
    {
        this.salvarLoginGratis(null);
    }

    /**
     * Forces the license code to 0 and the version to GRATUITA before saving, so a free login
     * always maps to the vendasExternas_0 name. A null argument is replaced by a new successful
     * LoginResult first.
     */
    public void salvarLoginGratis(LoginResult login)
    {
        if(login == null)
        {
            login = new LoginResult(LoginResult.RetornoLogin.LOGIN_SUCESSO);
        }

        login.getLICENCA().setCODIGO("0");
        login.getLICENCA().setVERSAO_APLICATIVO(VersaoAplicativo.GRATUITA);

        this.salvarLogin(login);
    }

    /**
     * Saves a login as one transaction: active license first, then the single user row, then the
     * license row. Any exception ends the transaction through concluirTransacaoFalha and is not
     * passed on to the caller.
     */
    private void salvarLogin(final LoginResult loginResult)
    {
        this.iniciarTransacao();

        try
        {
            // Define a licença como ativa; outra licença: o DatabaseHelper abre o banco dela (como a troca em LicencasActivity)
            if(!loginResult.getLICENCA().getCODIGO().equals(this.getLicencaAtiva()))
            {
                DatabaseHelper.resetarInstancia();
            }
            // The comparison above has to read the stored code before this call overwrites it;
            // otherwise a license change would never be detected.
            this.selecionarLicencaAtiva(loginResult.getLICENCA().getCODIGO());

            // Grava as informações do login
            this.deleteUsuario();
            // The table was emptied just before, so this insert cannot clash with an earlier
            // user's key or email.
            this.insertUsuario(loginResult);

            // Grava as informações da licença
            this.insertLicenca(loginResult.getLICENCA());

            // Finaliza a transação
            this.concluirTransacaoSucesso();
        }
        catch(Exception ignored)
        {
            this.concluirTransacaoFalha();
        }
    }

    /**
     * Updates the cache first, then inserts the settings row when none exists or updates every
     * existing row. A newly inserted row gets schema defaults for all other columns.
     */
    public void selecionarLicencaAtiva(final String licencaAtiva)
    {
        this.LICENCA_ATIVA = licencaAtiva;

        ContentValues values;
        String query = "SELECT LICENCA_ATIVA FROM configuracoes ";
        Cursor cursor = this.getDatabase().rawQuery(query ,null);

        try
        {
            values = new ContentValues();
            values.put("LICENCA_ATIVA", this.LICENCA_ATIVA);

            if(!cursor.moveToFirst())
            {
                this.getDatabase().insertOrThrow("configuracoes", null, values);
            }
            else
            {
                this.getDatabase().update("configuracoes", values, null, null);
            }
        }
        finally
        {
            cursor.close();
        }
    }

    public void deleteUsuario()
    {
        this.getDatabase().delete("usuarios", null, null);
    }

    private void insertUsuario(final LoginResult login)
    {
        ContentValues values = new ContentValues();
        // A null user code is stored as an empty string.
        values.put("CODIGO", login.getUSUARIO() != null ? login.getUSUARIO() : "");
        values.put("EMAIL", login.getEMAIL());
        values.put("SENHA", login.getSENHA());
        this.getDatabase().insertOrThrow("usuarios", null, values);
    }

    /**
     * Upserts the license by CODIGO like salvarLicencas, but stores CONFIGURACOES as JSON text
     * (empty when absent) and the license's own VERSAO_APLICATIVO. ATIVA is not written, so a new
     * row starts with 'S' and an existing row keeps its flag. A null VERSAO_APLICATIVO throws
     * NullPointerException, which salvarLogin catches; both public callers set it first.
     */
    private void insertLicenca(final BNLicenca licenca)
    {
        boolean insert = false;
        String query = "SELECT CODIGO FROM licencas WHERE CODIGO = '" + licenca.getCODIGO() + "' ";
        Cursor cursor = this.getDatabase().rawQuery(query, null);

        if(cursor.moveToFirst())
        {
            insert = true;
        }

        cursor.close();

        ContentValues values = new ContentValues();
        values.put("CODIGO", licenca.getCODIGO());
        values.put("NOME", licenca.getNOME());
        values.put("APELIDO", licenca.getAPELIDO());
        values.put("DOCUMENTO", licenca.getDOCUMENTO());
        values.put("PESSOA_GRUPOEDF", licenca.getPESSOA_GRUPOEDF());
        values.put("CONFIGURACOES", licenca.getCONFIGURACOES() != null ? licenca.getCONFIGURACOES().toString() : "");
        values.put("VERSAO_APLICATIVO", licenca.getVERSAO_APLICATIVO().getValue());
        values.put("VERSAO", licenca.getVERSAO());
        values.put("GRATUITA", licenca.getGRATUITA());
        values.put("PAIS", licenca.getPAIS());

        if(insert)
        {
            this.getDatabase().update("licencas", values, "CODIGO = ?", new String[]{licenca.getCODIGO()});
        }
        else
        {
            this.getDatabase().insert("licencas", null, values);
        }
    }

    /**
     * Deletes the per-license database file for each code in licencas, deriving each path from
     * this store's path. A missing file is skipped and a failed delete is only logged.
     */
    public void deleteDatabases()
    {
        String query = "SELECT CODIGO FROM licencas ";
        Cursor cursor = this.getDatabase().rawQuery(query ,null);

        try
        {
            if(cursor.moveToFirst())
            {
                do
                {
                    String codigoLicenca = cursor.getString(0);
                    // Example: .../databases/soldanex with code 15 becomes .../databases/ plus
                    // vendasExternas_15.
                    String nomeArquivoDB = this.getDatabase().getPath().replace("/" + DATABASE_NAME, "/") + "vendasExternas_" + codigoLicenca;
                    File arquivoDB = new File(nomeArquivoDB);

                    if(arquivoDB.exists())
                    {
                        if(!arquivoDB.delete())
                        {
                            Log.e("Soldanex", "Database " + codigoLicenca + " not deleted");
                        }
                    }
                }
                while(cursor.moveToNext());
            }
        }
        finally
        {
            cursor.close();
        }
    }

    /**
     * Marks the license PREMIUM and saves it. Unlike salvarLoginGratis, the license code is kept
     * as received.
     */
    public void salvarLoginPremium(final LoginResult loginResult)
    {
        loginResult.getLICENCA().setVERSAO_APLICATIVO(VersaoAplicativo.PREMIUM);

        this.salvarLogin(loginResult);
    }

    /**
     * Returns the active license's token row mapped by Gson, or a new empty BNDadosToken when
     * there is none, so callers always get an object.
     */
    public BNDadosToken getToken()
    {
        BNDadosToken token = new BNDadosToken();
        String query = "SELECT * FROM tokens WHERE LICENCA = '" + this.getLicencaAtiva() + "'";
        Cursor cursor = this.getDatabase().rawQuery(query, null);

        try
        {
            if(cursor.moveToFirst())
            {
                JSONObject json = new JSONObject();

                for(String columnName : cursor.getColumnNames())
                {
                    json.put(columnName, cursor.getString(cursor.getColumnIndex(columnName)));
                }

                token = this.getGson().fromJson(json.toString(), BNDadosToken.class);
            }
        }
        catch(JSONException e)
        {
            e.printStackTrace();
        }
        finally
        {
            cursor.close();
        }

        return token;
    }

    /**
     * Replaces the active license's token: that license's old rows are deleted, then the new row
     * is inserted under the active code, whatever LICENCA the token object carries.
     */
    public void salvarToken(final BNDadosToken token)
    {
        this.deleteToken();

        ContentValues values = new ContentValues();
        values.put("LICENCA", this.getLicencaAtiva());
        values.put("TOKEN_ACESSO", token.getTOKEN_ACESSO());
        values.put("TOKEN_RENOVACAO", token.getTOKEN_RENOVACAO());
        values.put("USUARIO", token.getUSUARIO());
        values.put("VERSAO_BANCO", token.getVERSAO_BANCO());
        values.put("VERSAO_MINIMA_APK", token.getVERSAO_MINIMA_APK());

        this.getDatabase().insertOrThrow("tokens", null, values);
    }

    public void deleteToken()
    {
        this.getDatabase().delete("tokens", "LICENCA=?", new String[]{this.getLicencaAtiva()});
    }

    /**
     * Removes the states of one country; hasEstados then returns false for that country.
     */
    public void deleteEstados(final String pais)
    {
        this.getDatabase().delete("geral_estados", "PAIS=?", new String[]{pais});
    }

    /**
     * estados is a comma-separated code list, as in hasCidades, placed inside IN (...).
     */
    public void deleteCidades(final String estados)
    {
        this.getDatabase().delete("geral_cidades", "ESTADO IN (" + estados + ")", null);
    }

    /**
     * Refreshes tokens and version numbers for the license named in the token itself, not the
     * active one. USUARIO keeps its stored value, and nothing changes when that license has no
     * token row.
     */
    public void atualizarDadosVersao(final BNDadosToken token)
    {
        ContentValues values = new ContentValues();
        values.put("TOKEN_ACESSO", token.getTOKEN_ACESSO());
        values.put("TOKEN_RENOVACAO", token.getTOKEN_RENOVACAO());
        values.put("VERSAO_BANCO", token.getVERSAO_BANCO());
        values.put("VERSAO_MINIMA_APK", token.getVERSAO_MINIMA_APK());

        this.getDatabase().update("tokens", values, "LICENCA=?", new String[]{token.getLICENCA()});
    }

    /**
     * True when no settings row exists or the stored value is 'S'.
     */
    public boolean isGuidedTourAtivo()
    {
        String query = "SELECT GUIDED_TOUR FROM configuracoes ";
        Cursor cursor = this.getDatabase().rawQuery(query, null);
        boolean ativo = true;

        if(cursor.moveToFirst())
        {
            ativo = cursor.getString(0).equals("S");
        }

        cursor.close();

        return ativo;
    }

    /**
     * Same upsert as the other setters: insert a row when none exists, otherwise update all rows.
     */
    public void desativarGuidedTour()
    {
        ContentValues values;
        String query = "SELECT GUIDED_TOUR FROM configuracoes ";
        Cursor cursor = this.getDatabase().rawQuery(query ,null);

        try
        {
            values = new ContentValues();
            values.put("GUIDED_TOUR", "N");

            if(!cursor.moveToFirst())
            {
                this.getDatabase().insertOrThrow("configuracoes", null, values);
            }
            else
            {
                this.getDatabase().update("configuracoes", values, null, null);
            }
        }
        finally
        {
            cursor.close();
        }
    }

    /**
     * Returns an empty string when the cached license has no row, and null when its LOGO is null.
     * It reads the cache, while setEmpresaLogo asks getLicencaAtiva.
     */
    public String getEmpresaLogo()
    {
        String logo = "";
        String query = "SELECT LOGO FROM licencas WHERE CODIGO = '" + this.LICENCA_ATIVA + "' ";
        Cursor cursor = getDatabase().rawQuery(query, null);

        if(cursor.moveToFirst())
        {
            logo = cursor.getString(0);
        }

        cursor.close();

        return logo;
    }

    public void setEmpresaLogo(final String logo)
    {
        ContentValues values = new ContentValues();
        values.put("LOGO", logo);
        this.getDatabase().update("licencas", values, "CODIGO=?", new String[]{this.getLicencaAtiva()});
    }

    /**
     * Updates the seller held in Configuracoes when one is set, then stores LOCALIZACAO inside the
     * active license's CONFIGURACOES JSON. A license with no configurations is left unchanged in
     * the database, so the value then lives only in memory.
     */
    public void setLocalizacao(final String localizacao)
    {
        if(Configuracoes.instance.getVendedor() != null)
        {
            Configuracoes.instance.getVendedor().setLOCALIZACAO(localizacao);
        }

        BNLicenca licenca = this.getLicenca();

        if(licenca != null && licenca.getCONFIGURACOES() != null)
        {
            try
            {
                licenca.getCONFIGURACOES().put("LOCALIZACAO", localizacao);
                ContentValues values = new ContentValues();
                values.put("CONFIGURACOES", licenca.getCONFIGURACOES().toString());
                this.getDatabase().update("licencas", values, "CODIGO = ?", new String[]{licenca.getCODIGO()});
            }
            catch(JSONException e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Defaults to true when there is no row. Because the constant is compared first, a null value
     * counts as false.
     */
    public boolean isExibirAviso()
    {
        String query = "SELECT EXIBIR_AVISO  FROM configuracoes ";
        Cursor cursor = this.getDatabase().rawQuery(query ,null);
        boolean ativo = true;

        if(cursor.moveToFirst())
        {
            ativo = "S".equals(cursor.getString(0));
        }

        cursor.close();

        return ativo;
    }

    public void setExibirAviso(final String exibir)
    {
        String query = "SELECT EXIBIR_AVISO  FROM configuracoes ";
        Cursor cursor = this.getDatabase().rawQuery(query ,null);

        try
        {
            ContentValues values = new ContentValues();
            values.put("EXIBIR_AVISO", exibir);

            if(!cursor.moveToFirst())
            {
                this.getDatabase().insertOrThrow("configuracoes", null, values);
            }
            else
            {
                this.getDatabase().update("configuracoes", values, null, null);
            }
        }
        finally
        {
            cursor.close();
        }
    }

    /**
     * Same rule as isExibirAviso: no row gives true, and only 'S' counts as on.
     */
    public boolean isExibirMensagemConexao()
    {
        String query = "SELECT MENSAGEM_CONEXAO  FROM configuracoes ";
        Cursor cursor = this.getDatabase().rawQuery(query ,null);
        boolean ativo = true;

        if(cursor.moveToFirst())
        {
            ativo = "S".equals(cursor.getString(0));
        }

        cursor.close();

        return ativo;
    }

    public void setExibirMensagemConexao(final String exibir)
    {
        String query = "SELECT MENSAGEM_CONEXAO  FROM configuracoes ";
        Cursor cursor = this.getDatabase().rawQuery(query ,null);

        try
        {
            ContentValues values = new ContentValues();
            values.put("MENSAGEM_CONEXAO", exibir);

            if(!cursor.moveToFirst())
            {
                this.getDatabase().insertOrThrow("configuracoes", null, values);
            }
            else
            {
                this.getDatabase().update("configuracoes", values, null, null);
            }
        }
        finally
        {
            cursor.close();
        }
    }

    /**
     * Defaults to false when there is no row, unlike the other flags; only 'S' turns the lock on.
     */
    public boolean isBloquearUsoSemSincronizacao()
    {
        String query = "SELECT BLOQUEAR_SEM_SINCRONIZACAO  FROM configuracoes ";
        Cursor cursor = this.getDatabase().rawQuery(query ,null);
        boolean ativo = false;

        if(cursor.moveToFirst())
        {
            ativo = "S".equals(cursor.getString(0));
        }

        cursor.close();

        return ativo;
    }

    /**
     * The value is stored as given; the getter treats anything but 'S' as off.
     */
    public void setBloquearUsoSemSincronizacao(final String lock)
    {
        String query = "SELECT BLOQUEAR_SEM_SINCRONIZACAO  FROM configuracoes ";
        Cursor cursor = this.getDatabase().rawQuery(query ,null);

        try
        {
            ContentValues values = new ContentValues();
            values.put("BLOQUEAR_SEM_SINCRONIZACAO", lock);

            if(!cursor.moveToFirst())
            {
                this.getDatabase().insertOrThrow("configuracoes", null, values);
            }
            else
            {
                this.getDatabase().update("configuracoes", values, null, null);
            }
        }
        finally
        {
            cursor.close();
        }
    }

    /**
     * Returns only 'S' or 'N': any stored value other than 'S', or no row at all, gives 'N'.
     */
    public String getTrabalharOffline()
    {
        String query = "SELECT TRABALHAR_OFFLINE  FROM configuracoes ";
        Cursor cursor = this.getDatabase().rawQuery(query ,null);
        String offline = "N";

        if(cursor.moveToFirst())
        {
            offline = "S".equals(cursor.getString(0)) ? "S" : "N";
        }

        cursor.close();

        return offline;
    }

    /**
     * Writes the flag, then copies it into the seller held by Configuracoes.instance, which must
     * be set. Only 'S' counts as offline there.
     */
    public void setTrabalharOffline(final String offline)
    {
        String query = "SELECT TRABALHAR_OFFLINE  FROM configuracoes ";
        Cursor cursor = this.getDatabase().rawQuery(query ,null);

        try
        {
            ContentValues values = new ContentValues();
            values.put("TRABALHAR_OFFLINE", offline);

            if(!cursor.moveToFirst())
            {
                this.getDatabase().insertOrThrow("configuracoes", null, values);
            }
            else
            {
                this.getDatabase().update("configuracoes", values, null, null);
            }

            Configuracoes.instance.getVendedor().setTrabalhandoOffline(offline.equals("S"));
        }
        finally
        {
            cursor.close();
        }
    }

    /**
     * The default is the opposite of getTrabalharOffline: only an exact 'N' turns syncing off, so
     * no row, null or any other text gives 'S'.
     */
    public String getSincronizarDados()
    {
        String query = "SELECT SINCRONIZAR_DADOS  FROM configuracoes ";
        Cursor cursor = this.getDatabase().rawQuery(query ,null);
        String sincronizar = "S";

        if(cursor.moveToFirst())
        {
            sincronizar = "N".equals(cursor.getString(0)) ? "N" : "S";
        }

        cursor.close();

        return sincronizar;
    }

    /**
     * Writes the flag, then copies it into the seller in Configuracoes.instance, which must be
     * set. Only 'S' counts as active there.
     */
    public void setSincronizarDados(final String sincronizar)
    {
        String query = "SELECT SINCRONIZAR_DADOS  FROM configuracoes ";
        Cursor cursor = this.getDatabase().rawQuery(query ,null);

        try
        {
            ContentValues values = new ContentValues();
            values.put("SINCRONIZAR_DADOS", sincronizar);

            if(!cursor.moveToFirst())
            {
                this.getDatabase().insertOrThrow("configuracoes", null, values);
            }
            else
            {
                this.getDatabase().update("configuracoes", values, null, null);
            }

            Configuracoes.instance.getVendedor().setSincronizarDadosAtivo(sincronizar.equals("S"));
        }
        finally
        {
            cursor.close();
        }
    }

    /**
     * The sync date lives on the active license's row, so each license keeps its own.
     */
    public void updateDataSincronizacao(final String dataSincronizacao)
    {
        ContentValues values = new ContentValues();
        values.put("DATA_SINCRONIZACAO", dataSincronizacao);
        this.getDatabase().update("licencas", values, "CODIGO=?", new String[]{this.getLicencaAtiva()});
    }

    public String getDataSincronizacao()
    {
        return this.getDataSincronizacao(true);
    }

    /**
     * Reads the active license's sync date. When none is stored the result is empty or, if the
     * flag is true, the current time as yyyy-MM-dd HH:mm:ss in the default locale. The no-argument
     * form passes true.
     */
    public String getDataSincronizacao(boolean utilizarDataAtualQuandoNula)
    {
        String query = "SELECT DATA_SINCRONIZACAO  FROM licencas  WHERE CODIGO = '" + this.getLicencaAtiva() + "' ";
        Cursor cursor = this.getDatabase().rawQuery(query , null);
        String data = "";

        if(cursor.moveToFirst() && cursor.getString(0) != null)
        {
            data = cursor.getString(0);
        }

        if(data.isEmpty() && utilizarDataAtualQuandoNula)
        {
            SimpleDateFormat sdfData = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            data = sdfData.format(new Date());
        }

        cursor.close();

        return data;
    }

    /**
     * Stamps the active license with the current time, in the same yyyy-MM-dd HH:mm:ss pattern the
     * date getters use.
     */
    public void updateDataBackup()
    {
        SimpleDateFormat sdfDataBackup = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        String dataBackup = sdfDataBackup.format(new Date());

        ContentValues values = new ContentValues();
        values.put("DATA_BACKUP", dataBackup);
        this.getDatabase().update("licencas", values, "CODIGO=?", new String[]{this.getLicencaAtiva()});
    }

    /**
     * Empty when the active license has no row or no backup date yet; unlike getDataSincronizacao,
     * there is no current-time fallback.
     */
    public String getDataBackup()
    {
        String query = "SELECT DATA_BACKUP  FROM licencas  WHERE CODIGO = '" + this.getLicencaAtiva() + "' ";
        Cursor cursor = this.getDatabase().rawQuery(query ,null);
        String data = "";

        if(cursor.moveToFirst() && cursor.getString(0) != null)
        {
            data = cursor.getString(0);
        }

        cursor.close();

        return data;
    }

    /**
     * The request date is app-wide, kept in the settings row, while the backup date itself is
     * stored per license.
     */
    public void updateDataSolicitacaoBackup()
    {
        SimpleDateFormat sdfDataBackup = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        String dataBackup = sdfDataBackup.format(new Date());
        String query = "SELECT DATA_SOLICITACAO_BACKUP  FROM configuracoes ";
        Cursor cursor = this.getDatabase().rawQuery(query ,null);

        try
        {
            ContentValues values = new ContentValues();
            values.put("DATA_SOLICITACAO_BACKUP", dataBackup);

            if(!cursor.moveToFirst())
            {
                this.getDatabase().insertOrThrow("configuracoes", null, values);
            }
            else
            {
                this.getDatabase().update("configuracoes", values, null, null);
            }
        }
        finally
        {
            cursor.close();
        }
    }

    public String getDataSolicitacaoBackup()
    {
        String query = "SELECT DATA_SOLICITACAO_BACKUP  FROM configuracoes ";
        Cursor cursor = this.getDatabase().rawQuery(query ,null);
        String data = "";

        if(cursor.moveToFirst() && cursor.getString(0) != null)
        {
            data = cursor.getString(0);
        }

        cursor.close();

        return data;
    }

    public void updateDataAtualizacao(final String dataAtualizacao)
    {
        String query = "SELECT DATA_ATUALIZACAO  FROM configuracoes ";
        Cursor cursor = this.getDatabase().rawQuery(query ,null);

        try
        {
            ContentValues values = new ContentValues();
            values.put("DATA_ATUALIZACAO", dataAtualizacao);

            if(!cursor.moveToFirst())
            {
                this.getDatabase().insertOrThrow("configuracoes", null, values);
            }
            else
            {
                this.getDatabase().update("configuracoes", values, null, null);
            }
        }
        finally
        {
            cursor.close();
        }
    }

    /**
     * Falls back to the current time when no settings row exists or the value is null, so a
     * missing date reads as now.
     */
    public String getDataAtualizacao()
    {
        String query = "SELECT DATA_ATUALIZACAO  FROM configuracoes ";
        Cursor cursor = this.getDatabase().rawQuery(query ,null);
        String data = "";

        if(cursor.moveToFirst() && cursor.getString(0) != null)
        {
            data = cursor.getString(0);
        }
        else
        {
            SimpleDateFormat sdfData = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            data = sdfData.format(new Date());
        }

        cursor.close();

        return data;
    }

    public void updateIdioma(final String idioma)
    {
        String query = "SELECT IDIOMA  FROM configuracoes ";
        Cursor cursor = this.getDatabase().rawQuery(query ,null);

        try
        {
            ContentValues values = new ContentValues();
            values.put("IDIOMA", idioma);

            if(!cursor.moveToFirst())
            {
                this.getDatabase().insertOrThrow("configuracoes", null, values);
            }
            else
            {
                this.getDatabase().update("configuracoes", values, null, null);
            }
        }
        finally
        {
            cursor.close();
        }
    }

    /**
     * Empty when there is no row. The schema default pt_br applies only to rows that were
     * inserted.
     */
    public String getIdioma()
    {
        String query = "SELECT IDIOMA  FROM configuracoes ";
        Cursor cursor = this.getDatabase().rawQuery(query ,null);
        String idioma = "";

        if(cursor.moveToFirst() && cursor.getString(0) != null)
        {
            idioma = cursor.getString(0);
        }

        cursor.close();

        return idioma;
    }

    /**
     * Maps the first speech settings row to BNConfiguracoesSpeech through JSON and Gson, reading
     * each column with getStringColuna. With no row, or after a JSONException, the new default
     * object is returned.
     */
    public BNConfiguracoesSpeech getConfiguracoesSpeech()
    {
        BNConfiguracoesSpeech configuracoes = new BNConfiguracoesSpeech();

        try
        {
            String query = "SELECT * FROM configuracoes_speech ";
            Cursor cursor = this.getDatabase().rawQuery(query ,null);

            try
            {
                if(cursor.moveToFirst())
                {
                    JSONObject data = new JSONObject();

                    for(String columnName : cursor.getColumnNames())
                    {
                        data.put(columnName, this.getStringColuna(cursor, columnName));
                    }

                    configuracoes = this.getGson().fromJson(data.toString(), BNConfiguracoesSpeech.class);
                }
            }
            finally
            {
                cursor.close();
            }
        }
        catch(JSONException e)
        {
            e.printStackTrace();
        }

        return configuracoes;
    }

    /**
     * Checks for any row through one of its columns, then inserts or updates all six flags at
     * once.
     */
    public void updateConfiguracoesSpeech(final BNConfiguracoesSpeech configuracoesSpeech)
    {
        String query = "SELECT APELIDO_CLIENTE  FROM configuracoes_speech ";
        Cursor cursor = this.getDatabase().rawQuery(query ,null);

        try
        {
            ContentValues values = new ContentValues();
            values.put("APELIDO_CLIENTE", configuracoesSpeech.getAPELIDO_CLIENTE());
            values.put("LIMITE_CREDITO", configuracoesSpeech.getLIMITE_CREDITO());
            values.put("VALOR_MEDIO_COMPRA_CLIENTE", configuracoesSpeech.getVALOR_MEDIO_COMPRA_CLIENTE());
            values.put("DATA_ULTIMO_ATENDIMENTO", configuracoesSpeech.getDATA_ULTIMO_ATENDIMENTO());
            values.put("VALOR_ULTIMO_ATENDIMENTO", configuracoesSpeech.getVALOR_ULTIMO_ATENDIMENTO());
            values.put("PRODUTOS_MAIS_VENDIDOS", configuracoesSpeech.getPRODUTOS_MAIS_VENDIDOS());

            if(!cursor.moveToFirst())
            {
                this.getDatabase().insertOrThrow("configuracoes_speech", null, values);
            }
            else
            {
                this.getDatabase().update("configuracoes_speech", values, null, null);
            }
        }
        finally
        {
            cursor.close();
        }
    }

    /**
     * Acts only when a settings row exists. It turns the guided tour off, restores sync, the
     * connection message, online mode and no lock, and sets the active license to 0. EXIBIR_AVISO,
     * IDIOMA, the dates and the payment flag keep their values. The cached LICENCA_ATIVA field is
     * not touched, so getNomeBancoDeDadosAtivo keeps the old name until getLicencaAtiva or
     * setLICENCA_ATIVA refreshes the cache.
     */
    public void resetConfiguracoes()
    {
        String query = "SELECT IDIOMA FROM configuracoes";
        Cursor cursor = this.getDatabase().rawQuery(query, null);

        if(cursor.moveToFirst())
        {
            ContentValues values = new ContentValues();
            values.put("GUIDED_TOUR", "N");
            values.put("SINCRONIZAR_DADOS", "S");
            values.put("MENSAGEM_CONEXAO", "S");
            values.put("TRABALHAR_OFFLINE", "N");
            values.put("BLOQUEAR_SEM_SINCRONIZACAO", "N");
            values.put("LICENCA_ATIVA", "0");

            this.getDatabase().update("configuracoes", values, null, null);
        }

        cursor.close();
    }

    /**
     * Maps each ad row with EXCLUIDO 'N' to BNPublicidade through JSON and Gson. The list is
     * shuffled, so callers get a random order on each call.
     */
    public ArrayList<BNPublicidade> getPublicidades()
    {
        ArrayList<BNPublicidade> publicidades = new ArrayList<>();
        String query = "SELECT * FROM geral_publicidades WHERE EXCLUIDO = 'N' ";
        Cursor cursor = this.getDatabase().rawQuery(query, null);

        try
        {
            if(cursor.moveToFirst())
            {
                do
                {
                    JSONObject json = new JSONObject();

                    for(String columnName : cursor.getColumnNames())
                    {
                        json.put(columnName, cursor.getString(cursor.getColumnIndex(columnName)));
                    }

                    publicidades.add(this.getGson().fromJson(json.toString(), BNPublicidade.class));

                    Collections.shuffle(publicidades);
                }
                while(cursor.moveToNext());
            }
        }
        catch(JSONException e)
        {
            e.printStackTrace();
        }
        finally
        {
            cursor.close();
        }

        return publicidades;
    }

    public void deletePublicidades()
    {
        this.getDatabase().delete("geral_publicidades", null, null);
    }

    /**
     * Each ad is inserted with insertOrThrow, so a code already stored throws SQLException and
     * stops the loop. No transaction is used, so rows saved before that one remain.
     */
    public void salvarPublicidades(final ArrayList<BNPublicidade> publicidades)
    {
        for(BNPublicidade publicidade : publicidades)
        {
            ContentValues values = new ContentValues();
            values.put("CODIGO", publicidade.getCODIGO());
            values.put("IDIOMA", publicidade.getIDIOMA());
            values.put("PAIS", publicidade.getPAIS());
            values.put("CONFIGURACOES", publicidade.getCONFIGURACOES());
            values.put("EXCLUIDO", publicidade.getEXCLUIDO());
            this.getDatabase().insertOrThrow("geral_publicidades", null, values);
        }
    }

    /**
     * All countries, sorted by name under the LOCALIZED collation; each row goes through JSON and
     * Gson.
     */
    public ArrayList<BNPais> getPaises()
    {
        ArrayList<BNPais> paises = new ArrayList<>();
        String query = "SELECT CODIGO, NOME, SIGLA, CODIGO_BACEN FROM geral_paises ORDER BY NOME COLLATE LOCALIZED ";
        Cursor cursor = this.getDatabase().rawQuery(query, null);

        try
        {
            if(cursor.moveToFirst())
            {
                do
                {
                    JSONObject json = new JSONObject();

                    for(String columnName : cursor.getColumnNames())
                    {
                        json.put(columnName, cursor.getString(cursor.getColumnIndex(columnName)));
                    }

                    paises.add(this.getGson().fromJson(json.toString(), BNPais.class));
                }
                while(cursor.moveToNext());
            }
        }
        catch(JSONException e)
        {
            e.printStackTrace();
        }
        finally
        {
            cursor.close();
        }

        return paises;
    }

    /**
     * Always returns an object carrying the requested code. NOME, SIGLA and CODIGO_BACEN stay
     * unset when no row matches.
     */
    public BNPais getPais(final String codigoPais)
    {
        BNPais pais = new BNPais();
        pais.setCODIGO(codigoPais);

        String query = "SELECT NOME, SIGLA, CODIGO_BACEN FROM geral_paises WHERE CODIGO = '" + codigoPais + "' ";
        Cursor cursor = this.getDatabase().rawQuery(query ,null);

        if(cursor.moveToFirst())
        {
            pais.setNOME(cursor.getString(0));
            pais.setSIGLA(cursor.getString(1));
            pais.setCODIGO_BACEN(cursor.getString(2));
        }

        cursor.close();

        return pais;
    }

    /**
     * Lists one country's states, or every state when the code is empty, sorted by name. Each
     * state also gets BUSCA_CEP_ATIVADA '1' when at least one of its addresses is stored and '0'
     * otherwise, which costs one extra query per state.
     */
    public ArrayList<BNEstado> getEstados(final String codigoPais)
    {
        ArrayList<BNEstado> estados = new ArrayList<>();
        String query = !codigoPais.isEmpty() ? "SELECT CODIGO, PAIS, NOME, SIGLA, CODIGO_IBGE, TOTAL_ENDERECOS FROM geral_estados WHERE PAIS = '" + codigoPais + "' " :
                "SELECT CODIGO, PAIS, NOME, SIGLA, CODIGO_IBGE, TOTAL_ENDERECOS FROM geral_estados ";

        query += "ORDER BY NOME COLLATE LOCALIZED ";

        Cursor cursor = this.getDatabase().rawQuery(query, null);

        try
        {
            if(cursor.moveToFirst())
            {
                do
                {
                    JSONObject json = new JSONObject();

                    for(String columnName : cursor.getColumnNames())
                    {
                        json.put(columnName, cursor.getString(cursor.getColumnIndex(columnName)));
                    }

                    BNEstado estado = this.getGson().fromJson(json.toString(), BNEstado.class);
                    estado.setBUSCA_CEP_ATIVADA(this.isBuscaCEPEnabled(estado.getCODIGO()) ? "1" : "0");

                    estados.add(estado);
                }
                while(cursor.moveToNext());
            }
        }
        catch(JSONException e)
        {
            e.printStackTrace();
        }
        finally
        {
            cursor.close();
        }

        return estados;
    }

    private boolean isBuscaCEPEnabled(final String estado)
    {
        // Bound parameter plus LIMIT 1: only whether a row exists matters.
        String query = "SELECT ESTADO FROM geral_enderecos WHERE ESTADO = ? ";
        query += "LIMIT 1 ";
        Cursor cursor = this.getDatabase().rawQuery(query ,new String[]{estado});

        try
        {
            return cursor.moveToFirst();
        }
        finally
        {
            cursor.close();
        }
    }

    /**
     * Always returns an object carrying the requested code; SIGLA, NOME and CODIGO_IBGE stay unset
     * when no row matches.
     */
    public BNEstado getEstado(final String codigoEstado)
    {
        BNEstado estado = new BNEstado();
        estado.setCODIGO(codigoEstado);

        String query = "SELECT SIGLA, NOME, CODIGO_IBGE FROM geral_estados WHERE CODIGO = '" + codigoEstado + "' ";
        Cursor cursor = this.getDatabase().rawQuery(query ,null);

        if(cursor.moveToFirst())
        {
            estado.setSIGLA(cursor.getString(0));
            estado.setNOME(cursor.getString(1));
            estado.setCODIGO_IBGE(cursor.getString(2));
        }

        cursor.close();

        return estado;
    }

    /**
     * Collects the codes of one country's states and joins them with commas through Utils.implode,
     * the list format hasCidades and deleteCidades take.
     */
    public String getEstadosDoPais(final String codigoPais)
    {
        ArrayList<String> estados = new ArrayList<>();

        String query = "SELECT CODIGO FROM geral_estados WHERE PAIS = '" + codigoPais + "' ";
        Cursor cursor = this.getDatabase().rawQuery(query ,null);

        if(cursor.moveToFirst())
        {
            do
            {
                estados.add(cursor.getString(0));
            }
            while(cursor.moveToNext());
        }

        cursor.close();

        return Utils.implode(",", estados);
    }

    /**
     * Always returns an object carrying the requested code; NOME and CODIGO_IBGE stay unset when
     * no row matches.
     */
    public BNCidade getCidade(final String codigoCidade)
    {
        BNCidade cidade = new BNCidade();
        cidade.setCODIGO(codigoCidade);

        String query = "SELECT NOME, CODIGO_IBGE FROM geral_cidades WHERE CODIGO = '" + codigoCidade + "' ";
        Cursor cursor = this.getDatabase().rawQuery(query , null);

        if(cursor.moveToFirst())
        {
            cidade.setNOME(cursor.getString(0));
            cidade.setCODIGO_IBGE(cursor.getString(1));
        }

        cursor.close();

        return cidade;
    }

    /**
     * True once any address is stored, for any state.
     */
    public boolean hasEnderecos()
    {
        String query = "SELECT ESTADO FROM geral_enderecos LIMIT 1";
        Cursor cursor = this.getDatabase().rawQuery(query ,null);
        boolean hasEnderecos = cursor.moveToFirst();
        cursor.close();

        return hasEnderecos;
    }

    /**
     * The cities of one state in name order under the LOCALIZED collation, mapped through JSON and
     * Gson. An unknown state gives an empty list.
     */
    public ArrayList<BNCidade> getCidades(final String codigoEstado)
    {
        ArrayList<BNCidade> cidades = new ArrayList<>();
        String query = "SELECT CODIGO, ESTADO, NOME, CODIGO_IBGE FROM geral_cidades WHERE ESTADO = '" + codigoEstado + "' ";
        query += "ORDER BY NOME COLLATE LOCALIZED  ";

        Cursor cursor = this.getDatabase().rawQuery(query, null);

        try
        {
            if(cursor.moveToFirst())
            {
                do
                {
                    JSONObject json = new JSONObject();

                    for(String columnName : cursor.getColumnNames())
                    {
                        json.put(columnName, cursor.getString(cursor.getColumnIndex(columnName)));
                    }

                    cidades.add(this.getGson().fromJson(json.toString(), BNCidade.class));
                }
                while(cursor.moveToNext());
            }
        }
        catch(JSONException e)
        {
            e.printStackTrace();
        }
        finally
        {
            cursor.close();
        }

        return cidades;
    }

    /**
     * Matches the text anywhere in PESQUISA_MOBILE after removeAccents, with % bound on both
     * sides. Example: the text paulo becomes the pattern %paulo%. Cities whose PESQUISA_MOBILE was
     * never filled do not match.
     */
    public ArrayList<String> getCodigosCidadesPeloTexto(final String textoPesquisa)
    {
        ArrayList<String> codigos = new ArrayList<>();

        String query = "SELECT CODIGO  FROM geral_cidades  WHERE PESQUISA_MOBILE LIKE ?";
        Cursor cursor = this.getDatabase().rawQuery(query, new String[]{"%" + removeAccents(textoPesquisa) + "%"});

        if(cursor.moveToFirst())
        {
            do
            {
                codigos.add(cursor.getString(0));
            }
            while(cursor.moveToNext());
        }

        cursor.close();

        return codigos;
    }

    /**
     * Upper-cases the abbreviation before matching, so sp and SP find the same row; no match gives
     * null. SIGLA is unique only per country, so when two countries share one, the first row
     * returned wins.
     */
    public String getCodigoEstado(final String sigla)
    {
        String query = "SELECT CODIGO FROM geral_estados WHERE SIGLA = ?";
        Cursor cursor = this.getDatabase().rawQuery(query, new String[]{sigla.toUpperCase()});
        String codigoEstado = null;

        try
        {
            if(cursor.moveToFirst())
            {
                codigoEstado = cursor.getString(0);
            }
        }
        finally
        {
            cursor.close();
        }

        return codigoEstado;
    }

    /**
     * LIKE without wildcards compares the whole name, and SQLite's LIKE ignores case for ASCII
     * letters: the input ' Campinas ', once trimmed, finds CAMPINAS. codigoEstado must be numeric,
     * since Integer.parseInt throws NumberFormatException otherwise. No match gives null.
     */
    public String getCodigoCidade(final String nomeCidade, final String codigoEstado)
    {
        String query = "SELECT CODIGO FROM geral_cidades WHERE (NOME LIKE ?) ";
        query += " AND ESTADO = " + Integer.parseInt(codigoEstado) + " ";
        Cursor cursor = this.getDatabase().rawQuery(query, new String[]{nomeCidade.trim()});
        String codigoCidade = null;

        try
        {
            if(cursor.moveToFirst())
            {
                codigoCidade = cursor.getString(0);
            }
        }
        finally
        {
            cursor.close();
        }

        return codigoCidade;
    }

    /**
     * Looks up a postal code in two steps: an exact match after removing the hyphen, then the
     * first address whose code starts with the same first four characters. Returns ESTADO, CIDADE,
     * ENDERECO and BAIRRO in that order, or null when neither step finds a row. Example: 12345-678
     * is searched as 12345678 and then as 1234%.
     */
    public String[] getEndereco(final String codigoPais, final String cep)
    {
        String[] endereco = new String[4];
        String query = "SELECT ESTADO, CIDADE, ENDERECO, BAIRRO FROM geral_enderecos WHERE (PAIS = ?) AND (CEP = ?)";
        Cursor cursor = this.getDatabase().rawQuery(query, new String[]{codigoPais, cep.replace("-", "").trim()});

        try
        {
            if(cursor.moveToFirst())
            {
                endereco[0] = cursor.getString(0); // ESTADO
                endereco[1] = cursor.getString(1); // CIDADE
                endereco[2] = cursor.getString(2); // ENDERECO
                endereco[3] = cursor.getString(3); // BAIRRO
            }
            else
            {
                // The first cursor is closed before the variable is reused; the finally block
                // closes the second.
                cursor.close();

                // Busca pelo prefixo do CEP
                query = "SELECT ESTADO, CIDADE, ENDERECO, BAIRRO FROM geral_enderecos WHERE (PAIS = ?) AND (CEP LIKE ?)";
                // A code shorter than four characters after trimming makes substring throw
                // StringIndexOutOfBoundsException.
                cursor = this.getDatabase().rawQuery(query, new String[]{codigoPais, cep.trim().substring(0, 4) + "%"});

                if(cursor.moveToFirst())
                {
                    endereco[0] = cursor.getString(0); // ESTADO
                    endereco[1] = cursor.getString(1); // CIDADE
                    endereco[2] = cursor.getString(2); // ENDERECO
                    endereco[3] = cursor.getString(3); // BAIRRO
                }
                else
                {
                    endereco = null;
                }
            }
        }
        finally
        {
            cursor.close();
        }

        return endereco;
    }

    /**
     * Returns null for a null, empty or unknown code. The SQL column is read through the alias
     * SQL_QUERY before being copied.
     */
    public BNGeralRelatorioDadoAdicionalItem getGeralRelatorioDadoAdicionalItem(final String codigo)
    {
        BNGeralRelatorioDadoAdicionalItem adicionalItem = null;

        if(codigo != null && !codigo.isEmpty())
        {
            String sql = "SELECT LEGENDA_TELA, LEGENDA_RELATORIO, SQL as SQL_QUERY FROM geral_relatorios_dados_adicionais_itens WHERE (CODIGO = '" + codigo + "') ";
            Cursor cursor = this.getDatabase().rawQuery(sql, null);

            if(cursor.moveToFirst())
            {
                adicionalItem = new BNGeralRelatorioDadoAdicionalItem();
                adicionalItem.setLEGENDA_TELA(cursor.getString(0));
                adicionalItem.setLEGENDA_RELATORIO(cursor.getString(1));
                adicionalItem.setSQL_QUERY(cursor.getString(2));
            }

            cursor.close();
        }


        return adicionalItem;
    }

    /**
     * Starts the address download with the first state taken from the iterator, so the iterator
     * needs at least one element or next throws NoSuchElementException. The callback gets '1'
     * after the last state and '0' on the first failure, which ends the chain.
     */
    public void updateAddresses(final GenericCallback<String> updateAddressesCompleted, final ListIterator<BNEstado> estados)
    {
        new DownloadAddressesTask(estados, estados.next(), 0, updateAddressesCompleted).execute();
    }

    /**
     * Fetches one page of up to 1000 addresses for one state, then picks the next step: save the
     * page, move to the next state, or finish. The iterator and callback pass from task to task,
     * so the states are walked in order with one request at a time.
     */
    private class DownloadAddressesTask extends AsyncTask<Void,Void,String>
    {
        private final ListIterator<BNEstado> estados;
        private final GenericCallback<String> callback;
        private ProgressDialog taskProgress;
        /**
         * Offset of the requested page; SaveAddressesTask advances it by 1000 for the next page of
         * the same state.
         */
        private int searchStart;
        private BNEstado estadoAtual;

        /**
         * Takes the base class's mProgressDialog, which onPreExecute builds when it is null. This
         * form is used whenever a new state starts.
         */
        DownloadAddressesTask(final ListIterator<BNEstado> estados, final BNEstado estadoAtual, final int searchStart, final GenericCallback<String> callback)
        {
            this.searchStart = searchStart;
            this.estados = estados;
            this.callback = callback;
            this.estadoAtual = estadoAtual;
            this.taskProgress = mProgressDialog;
        }

        /**
         * Keeps the given dialog, so its progress carries over between pages of the same state.
         */
        DownloadAddressesTask(final ListIterator<BNEstado> estados,  final BNEstado estadoAtual, final int searchStart, final ProgressDialog progressDialog, final GenericCallback<String> callback)
        {
            this.searchStart = searchStart;
            this.estados = estados;
            this.callback = callback;
            this.estadoAtual = estadoAtual;
            this.taskProgress = progressDialog;
        }

        @Override
        protected void onPreExecute()
        {
            // A new dialog starts indeterminate with no number or percent text. onPostExecute
            // makes it determinate once a state's total is known.
            if(this.taskProgress == null)
            {
                this.taskProgress = new ProgressDialog(context);
                this.taskProgress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                this.taskProgress.setCancelable(false);
                this.taskProgress.setTitle(context.getString(R.string.inicializando_dados));
                this.taskProgress.setMessage(context.getString(R.string.aguarde));
                this.taskProgress.setIndeterminate(true);
                this.taskProgress.setProgressNumberFormat(null);
                this.taskProgress.setProgressPercentFormat(null);
            }

            if(!this.taskProgress.isShowing())
            {
                this.taskProgress.show();
            }

            super.onPreExecute();
        }

        @Override
        protected String doInBackground(final Void... voids)
        {
            // With no connection, no request is made and the fixed OFFLINE text goes to
            // onPostExecute.
            if(Utils.isOnline(context))
            {
                // Example: state 7 on its third page asks for
                // buscar_enderecos.php?estado=7&searchStart=2000&numberOfItens=1000.
                String query = "buscar_enderecos.php?estado=" + this.estadoAtual.getCODIGO();
                query += "&searchStart=" + this.searchStart;
                query += "&numberOfItens=" + 1000;
                return RemoteServer.instance.get(context, query);
            }

            return "OFFLINE";
        }

        @Override
        protected void onPostExecute(final String resposta)
        {
            // Runs on the UI thread. OFFLINE, ERRO and CONEXAO_LENTA close the dialog, show a
            // toast and report '0'; any other text is parsed as JSON.
            this.taskProgress.setMessage(this.estadoAtual.getNOME());
            final String OFFLINE = "OFFLINE";
            final String ERRO = "ERRO";
            final String CONEXAO_LENTA = "CONEXAO_LENTA";

            // A null response is not treated as an error: the state is skipped and the chain goes
            // on to the next one or finishes with '1'.
            if(resposta != null)
            {
                switch(resposta)
                {
                    case OFFLINE:
                        closeTaskProgress(this.taskProgress);
                        Toast.makeText(context, context.getString(R.string.error_offline_request), Toast.LENGTH_LONG).show();
                        this.callback.run("0");
                        break;

                    case ERRO:
                        closeTaskProgress(this.taskProgress);
                        Toast.makeText(context, context.getString(R.string.error_remote_server, "(9)"), Toast.LENGTH_LONG).show();
                        this.callback.run("0");
                        break;

                    case CONEXAO_LENTA:
                        closeTaskProgress(this.taskProgress);
                        Toast.makeText(context, context.getString(R.string.error_remote_connection), Toast.LENGTH_LONG).show();
                        this.callback.run("0");
                        break;

                    default:
                        try
                        {
                            JSONObject json = new JSONObject(resposta);

                            // Only a string STATUS of "0" counts as success, because get returns
                            // the stored object and equals compares it with a String; a numeric 0
                            // takes the error branch.
                            if(json.has("STATUS") && json.get("STATUS").equals("0"))
                            {
                                JSONArray registros = json.getJSONArray("REGISTROS");

                                // Apenas na primeira chamada
                                if(this.searchStart == 0)
                                {
                                    // The total is read only on the first page. When it is above
                                    // zero, the dialog becomes determinate with it as maximum, and
                                    // later pages reuse that dialog. Example: TOTAL_REGISTROS 2500
                                    // sets the maximum to 2500, and three pages are saved.
                                    int totalRegistros = Integer.parseInt(json.getString("TOTAL_REGISTROS"));

                                    if(totalRegistros > 0)
                                    {
                                        this.taskProgress.setProgressNumberFormat("%1d/%2d");
                                        NumberFormat pf = NumberFormat.getPercentInstance();
                                        pf.setMaximumFractionDigits(0);
                                        this.taskProgress.setProgressPercentFormat(pf);
                                        this.taskProgress.setIndeterminate(false);
                                        this.taskProgress.setProgress(0);
                                        this.taskProgress.setMax(totalRegistros);
                                    }
                                }

                                // A determinate dialog means this state has rows to save. An
                                // indeterminate one means the first page reported no rows, so the
                                // state is skipped.
                                if(!this.taskProgress.isIndeterminate())
                                {
                                    // Atualiza os endereços
                                    new SaveAddressesTask(registros, this.estados, this.estadoAtual, this.searchStart, this.taskProgress, this.callback).execute();
                                }
                                else if(this.estados.hasNext())
                                {
                                    // Faz o download dos endereços
                                    this.searchStart = 0;
                                    // Starting a new state resets the offset and, through the
                                    // four-argument constructor, goes back to the shared
                                    // mProgressDialog.
                                    new DownloadAddressesTask(this.estados, this.estados.next(), this.searchStart, this.callback).execute((Void)null);
                                }
                                else
                                {
                                    closeTaskProgress(this.taskProgress);
                                    this.callback.run("1");
                                }
                            }
                            else
                            {
                                // STATUS other than "0": the server's MENSAGEM is added to the
                                // toast and the chain ends with '0'. A missing MENSAGEM throws
                                // JSONException and lands in the catch below with the same result.
                                Toast.makeText(context, context.getString(R.string.error_remote_server, "(13)") + " (" + json.getString("MENSAGEM") + ")", Toast.LENGTH_LONG).show();
                                closeTaskProgress(this.taskProgress);
                                this.callback.run("0");
                            }
                        }
                        catch(JSONException e)
                        {
                            // Unparseable text and missing keys end up here, and the raw response
                            // is shown in the toast.
                            Toast.makeText(context, context.getString(R.string.error_remote_server, "(10)") + "(" + resposta + ")", Toast.LENGTH_LONG).show();
                            closeTaskProgress(this.taskProgress);
                            e.printStackTrace();
                            this.callback.run("0");
                        }
                        break;
                }
            }
            else if(this.estados.hasNext())
            {
                // Faz o download dos endereços
                this.searchStart = 0;
                new DownloadAddressesTask(this.estados, this.estados.next(), this.searchStart, this.callback).execute((Void)null);
            }
            else
            {
                closeTaskProgress(this.taskProgress);
                this.callback.run("1");
            }

            super.onPostExecute(resposta);
        }
    }

    /**
     * Writes one downloaded page into geral_enderecos in a single transaction off the UI thread.
     * Afterwards it requests the next page, moves on to the next state, or finishes the chain.
     */
    private class SaveAddressesTask extends AsyncTask<Void,Void,Void>
    {
        private final JSONArray registros;
        private final ListIterator<BNEstado> estados;
        private final GenericCallback<String> callback;
        private ProgressDialog taskProgress;
        private int searchStart;
        private BNEstado estadoAtual;

        SaveAddressesTask(final JSONArray registros, final ListIterator<BNEstado> estados, final BNEstado estadoAtual, final int searchStart,
                          final ProgressDialog progressDialog, final GenericCallback<String> callback)
        {
            this.callback = callback;
            this.taskProgress = progressDialog;
            this.estados = estados;
            this.estadoAtual = estadoAtual;
            this.registros = registros;
            this.searchStart = searchStart;
        }

        @Override
        protected Void doInBackground(final Void... voids)
        {
            try
            {
                // A JSONException on any record skips setTransactionSuccessful, so endTransaction
                // rolls back the whole page and none of its rows stay.
                getDatabase().beginTransaction();

                for(int i = 0; i < this.registros.length(); i++)
                {
                    JSONObject jsonObject = this.registros.getJSONObject(i);
                    ContentValues values = new ContentValues();
                    values.put("PAIS", jsonObject.getString("PAIS"));
                    values.put("CEP", jsonObject.getString("CEP"));
                    // Backslash-escaped quotes from the server become plain quotes again; PAIS and
                    // CEP are stored as sent.
                    values.put("ESTADO", jsonObject.getString("ESTADO").replace("\\'", "'"));
                    values.put("CIDADE", jsonObject.getString("CIDADE").replace("\\'", "'"));
                    values.put("ENDERECO", jsonObject.getString("ENDERECO").replace("\\'", "'"));
                    values.put("BAIRRO", jsonObject.getString("BAIRRO").replace("\\'", "'"));
                    // replace is INSERT OR REPLACE on the (PAIS, CEP) key, so a postal code seen
                    // again overwrites its earlier row instead of failing.
                    getDatabase().replace("geral_enderecos", null, values);
                    // Progress rises by one per record, and onPostExecute compares it with the
                    // state's total to decide whether the state is done.
                    this.taskProgress.incrementProgressBy(1);
                }

                getDatabase().setTransactionSuccessful();
            }
            catch(JSONException e)
            {
                e.printStackTrace();
            }
            finally
            {
                getDatabase().endTransaction();
            }

            return null;
        }

        @Override
        protected void onPostExecute(final Void aVoid)
        {
            // Integer division gives 1 only once progress reaches the maximum. Example: with
            // maximum 2500, the first page gives 1000 / 2500 = 0, so the next page is requested at
            // offset 1000. After the third page, 2500 / 2500 = 1 and the state is done.
            if(this.taskProgress.getProgress() / this.taskProgress.getMax() >= 1)
            {
                if(!this.estados.hasNext())
                {
                    closeTaskProgress(this.taskProgress);
                    this.callback.run("1");
                }
                else
                {
                    // Faz o download dos endereços
                    this.searchStart = 0;
                    new DownloadAddressesTask(this.estados, this.estados.next(), this.searchStart, this.callback).execute((Void)null);
                }
            }
            else
            {
                // Faz o download dos endereços
                this.searchStart += 1000;
                // Same state at the next offset, with the same dialog so the bar keeps its count.
                new DownloadAddressesTask(this.estados, this.estadoAtual, this.searchStart, this.taskProgress, this.callback).execute((Void)null);
            }

            super.onPostExecute(aVoid);
        }
    }

    /**
     * Defaults to true when no settings row exists, although an inserted row starts with 'N'; only
     * 'S' counts as on.
     */
    public boolean isPagamentoSumUpAtivo()
    {
        String query = "SELECT PAGAMENTO_SUMUP_ATIVO  FROM configuracoes ";
        Cursor cursor = this.getDatabase().rawQuery(query ,null);
        boolean ativo = true;

        if(cursor.moveToFirst())
        {
            ativo = "S".equals(cursor.getString(0));
        }

        cursor.close();

        return ativo;
    }

    public void setPagamentoSumUpAtivo(boolean active)
    {
        String query = "SELECT PAGAMENTO_SUMUP_ATIVO  FROM configuracoes ";
        Cursor cursor = this.getDatabase().rawQuery(query ,null);

        try
        {
            // When the flag is turned off while a SumUpAPI session is logged in, that session is
            // logged out before the flag is stored.
            if(!active && SumUpAPI.isLoggedIn())
            {
                SumUpAPI.logout();
            }

            ContentValues values = new ContentValues();
            values.put("PAGAMENTO_SUMUP_ATIVO", active ? "S" : "N");

            if(!cursor.moveToFirst())
            {
                this.getDatabase().insertOrThrow("configuracoes", null, values);
            }
            else
            {
                this.getDatabase().update("configuracoes", values, null, null);
            }
        }
        finally
        {
            cursor.close();
        }
    }

    /**
     * Removes every stored address of one state. getEstados then reports BUSCA_CEP_ATIVADA '0' for
     * that state, and hasEnderecos turns false if it was the only state with addresses.
     */
    public void deleteEnderecos(final String estado)
    {
        this.getDatabase().execSQL("DELETE FROM geral_enderecos where ESTADO = " + estado);
    }
}
