/*
 * Copies data from an older SQLite file that sits beside the active database into the current
 * database held by SoldanexDatabaseHelper, then renames that file to the active database's name so
 * it takes its place. The public entry point checks for the old file, waits for the current
 * database to start, opens the old file in a DatabaseHelper kept in the db field, and hands it to
 * the readers (login, settings, token, speech settings, ads), whose results are written into the
 * current database. The readers all go through db, so they only work once the migration callback
 * has assigned it. The caller's Runnable runs on each of the three normal exits: no old file, no
 * login row, or migration finished.
 */
package com.soldanex.orders.componentes.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.soldanex.orders.componentes.Utils;
import com.soldanex.orders.componentes.login.LoginResult;
import com.soldanex.orders.componentes.login.VersaoAplicativo;
import com.soldanex.orders.componentes.rest.BNDadosToken;
import com.soldanex.orders.configuracoes.BNConfiguracoesSpeech;
import com.soldanex.orders.interfaces.GenericCallback;
import com.soldanex.orders.shared.BNPublicidade;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance handles one migration; the db field ties the migration callback to the reader
 * methods below.
 */
public class MigracaoBancoDados {

    private final Context context;
    private final SoldanexDatabaseHelper soldanexDB;
    /**
     * Null until the iniciarBancoDeDados callback assigns it; getLogin, getConfiguracoes,
     * getConfiguracoesSpeech, getPublicidades and getToken dereference it, so calling any of them
     * first throws NullPointerException.
     */
    private DatabaseHelper db;

    public MigracaoBancoDados(Context context, SoldanexDatabaseHelper soldanexDB) {
        this.context = context;
        this.soldanexDB = soldanexDB;
    }

    /**
     * Uses "vendasExternas" as the name of the old database file.
     */
    public void verificarMigracaoBancoDados(final Runnable callback){
        verificarMigracaoBancoDados("vendasExternas", callback);
    }

    public void verificarMigracaoBancoDados(String nomeBancoAntigo, final Runnable callback){

        // Derives the directory from the active database path by replacing "/soldanex" with "/",
        // e.g. ".../databases/soldanex" becomes ".../databases/", so the old file is looked up as
        // ".../databases/vendasExternas"; replace acts on every occurrence of "/soldanex" in the
        // path.
        String basePath = soldanexDB.getDatabase().getPath().replace("/soldanex", "/");
        final String nomeBancoAntigoCallback = nomeBancoAntigo;
        final File file = new File(basePath + nomeBancoAntigo);

        // Without an old file there is nothing to migrate, so the callback runs at once, on the
        // caller's thread, and the current database is not started here.
        if( !file.exists() ){
            callback.run();
            return;
        }

        // Every later step runs inside this callback, after the current database has been started,
        // because the migrated values are written into it.
        soldanexDB.iniciarBancoDeDados(new GenericCallback<Boolean>() {
            @Override
            public void run(Boolean resultado) {
                // Opens the old file by its bare name, with the context kept from the constructor.
                db = new DatabaseHelper(context, nomeBancoAntigoCallback);

                LoginResult login = MigracaoBancoDados.this.getLogin();

                // With no login row nothing is copied and the old file is not renamed, so it is
                // still found on the next check.
                if( login == null ){
                    callback.run();
                    return;
                }

                // Settings are copied first; if the old configuracoes table has no row, a default
                // ConfiguracoesAplicativo is used and its defaults are written.
                ConfiguracoesAplicativo configuracoesAplicativo = getConfiguracoes();
                salvarConfiguracoes(configuracoesAplicativo);
                // The backup date and logo live in the old settings table, not in login, so they
                // are moved onto the licence before the login is saved.
                login.getLICENCA().setDATA_BACKUP(configuracoesAplicativo.getDATA_BACKUP());
                login.getLICENCA().setLOGO(configuracoesAplicativo.getLOGO());

                // Only premium licences carry a sync date and a token; free licences save just the
                // login.
                if( VersaoAplicativo.PREMIUM == login.getLICENCA().getVERSAO_APLICATIVO() ){
                    login.getLICENCA().setDATA_SINCRONIZACAO(configuracoesAplicativo.getDATA_SINCRONIZACAO());
                    soldanexDB.salvarLoginPremium( login );
                    soldanexDB.updateDataSincronizacao(login.getLICENCA().getDATA_SINCRONIZACAO());
                    soldanexDB.salvarToken(getToken());
                }else {
                    soldanexDB.salvarLoginGratis(login);
                }

                soldanexDB.setLocalizacao(configuracoesAplicativo.getLOCALIZACAO());
                soldanexDB.setEmpresaLogo(login.getLICENCA().getLOGO());
                // Runs after the login is saved; it writes the backup date to the licencas row
                // whose CODIGO matches, and writes nothing when the date is empty.
                updateDataBackup(login.getLICENCA().getCODIGO(), configuracoesAplicativo.getDATA_BACKUP());

                // The table is checked first because a query on a missing table fails; when it is
                // absent the current speech settings are left unchanged.
                if( db.tableExists(db.getDatabase(), "configuracoes_speech") ){
                    soldanexDB.updateConfiguracoesSpeech(getConfiguracoesSpeech());
                }

                // Same guard for ads: without the table, salvarPublicidades is not called.
                if( db.tableExists(db.getDatabase(), "geral_publicidades") ){
                    soldanexDB.salvarPublicidades(getPublicidades());
                }

                // Acts on the old database, which is renamed to the active name right below, so
                // whatever this changes carries over into the database that becomes active.
                db.alterTableUpdateColumnType(db.getDatabase(), "pessoas_enderecos");

                // A failed rename is only logged; the callback still runs and the old file keeps
                // its name, so the next check migrates it again.
                if( !file.renameTo(new File(basePath + soldanexDB.getNomeBancoDeDadosAtivo())) ){
                    Log.e("Migração", "Náo foi possivel renomear");
                }

                callback.run();
            }
        });

    }

    /**
     * Reads only the first row of login and returns null when the table has no rows; on a
     * JSONException it still returns the object with whatever fields were set before the failure.
     */
    public LoginResult getLogin(){
        SQLiteDatabase ndb = db.getDatabase();

        Cursor cursor = ndb.rawQuery("SELECT IDENTIFICADOR_PAINEL, VERSAO_APLICATIVO, CODIGO_USUARIO, EMAIL, SENHA, CONFIGURACOES, VERSAO_LICENCA, LICENCA_PAIS, " +
                "REDE_SOCIAL, REDE_SOCIAL_TOKEN, LICENCA_GRATUITA FROM login", null);
        LoginResult loginResult = null;

        try {
            if (cursor.moveToFirst()) {
                loginResult = new LoginResult();
                // Column 0, IDENTIFICADOR_PAINEL, becomes the licence CODIGO that updateDataBackup
                // later matches on.
                loginResult.getLICENCA().setCODIGO(cursor.getString(0));

                // Any value other than the free version's value, including one this code does not
                // know, is treated as PREMIUM.
                if (cursor.getString(1).equals(VersaoAplicativo.GRATUITA.getValue())) {
                    loginResult.getLICENCA().setVERSAO_APLICATIVO(VersaoAplicativo.GRATUITA);
                } else {
                    loginResult.getLICENCA().setVERSAO_APLICATIVO(VersaoAplicativo.PREMIUM);
                }

                loginResult.setUSUARIO(cursor.getString(2));
                loginResult.setEMAIL(cursor.getString(3));
                loginResult.setSENHA(cursor.getString(4));

                // CONFIGURACOES holds a JSON object whose "licenca" entry is itself a JSON string,
                // so it is parsed twice: once here and once for the licence fields.
                if( cursor.getString(5) != null && !cursor.getString(5).isEmpty() ){
                    loginResult.getLICENCA().setCONFIGURACOES(new JSONObject(cursor.getString(5)));

                    if( loginResult.getLICENCA().getCONFIGURACOES() != null && loginResult.getLICENCA().getCONFIGURACOES().has("licenca") &&
                            !loginResult.getLICENCA().getCONFIGURACOES().getString("licenca").isEmpty() ){

                        JSONObject license = new JSONObject(loginResult.getLICENCA().getCONFIGURACOES().getString("licenca"));
                        loginResult.getLICENCA().setPESSOA_GRUPOEDF( Utils.getJsonString(license, "PESSOA_GRUPOEDF") );
                        loginResult.getLICENCA().setNOME( Utils.getJsonString(license, "NOME") );
                        loginResult.getLICENCA().setAPELIDO( Utils.getJsonString(license, "APELIDO") );
                        loginResult.getLICENCA().setDOCUMENTO( Utils.getJsonString(license, "DOCUMENTO") );
                    }
                }

                loginResult.getLICENCA().setVERSAO(cursor.getString(6));
                loginResult.getLICENCA().setPAIS(cursor.getString(7));

                // LICENCA_GRATUITA is copied only when non-empty, so otherwise LoginResult's own
                // value stays.
                if( cursor.getString(10) != null && !cursor.getString(10).isEmpty() ){
                  loginResult.getLICENCA().setGRATUITA( cursor.getString(10) );
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            cursor.close();
        }

        return loginResult;
    }

    /**
     * Writes into the current database: inserts when configuracoes has no row, otherwise updates
     * with no WHERE clause, so every row gets these values. LOGO, LOCALIZACAO, DATA_SINCRONIZACAO
     * and DATA_BACKUP are left out here because the migration stores them through other calls.
     */
    private void salvarConfiguracoes(ConfiguracoesAplicativo configuracoes){
        SQLiteDatabase ndb = soldanexDB.getDatabase();
        Cursor cursor = ndb.rawQuery("SELECT LICENCA_ATIVA FROM configuracoes ", null);
        try {
            final ContentValues cv = new ContentValues();
            cv.put("DATA_ATUALIZACAO", configuracoes.getDATA_ATUALIZACAO());
            cv.put("GUIDED_TOUR", configuracoes.getGUIDED_TOUR());
            cv.put("TRABALHAR_OFFLINE", configuracoes.getTRABALHAR_OFFLINE());
            cv.put("SINCRONIZAR_DADOS", configuracoes.getSINCRONIZAR_DADOS());
            cv.put("EXIBIR_PROMOCAO", configuracoes.getEXIBIR_PROMOCAO());
            cv.put("MENSAGEM_CONEXAO", configuracoes.getMENSAGEM_CONEXAO());
            cv.put("DATA_SOLICITACAO_BACKUP", configuracoes.getDATA_SOLICITACAO_BACKUP());
            cv.put("EXIBIR_AVISO", configuracoes.getEXIBIR_AVISO());
            cv.put("BLOQUEAR_SEM_SINCRONIZACAO", configuracoes.getBLOQUEAR_SEM_SINCRONIZACAO());
            cv.put("IDIOMA", configuracoes.getIDIOMA());

            if(!cursor.moveToFirst()){
                // insertOrThrow raises SQLException if the row cannot be inserted, and that leaves
                // the migration unfinished.
                soldanexDB.getDatabase().insertOrThrow("configuracoes", null, cv);
            }else{
                soldanexDB.getDatabase().update("configuracoes", cv, null, null);
            }

        } finally {
            cursor.close();
        }
    }

    /**
     * Turns the first row into a JSON object of column name to string and lets Gson map it onto
     * fields of the same name; with org.json a null value removes the key, so NULL columns are
     * simply absent. With no row the default object is returned.
     */
    public ConfiguracoesAplicativo getConfiguracoes(){
        ConfiguracoesAplicativo configuracoesAplicativo = new ConfiguracoesAplicativo();

        SQLiteDatabase ndb = db.getDatabase();

        Cursor cursor = ndb.rawQuery("SELECT * FROM configuracoes ", null);

        try {

            if (cursor.moveToFirst()) {
                JSONObject result = new JSONObject();
                String[] nomeColunas = cursor.getColumnNames();

                for(String coluna: nomeColunas){
                    result.put(coluna, cursor.getString(cursor.getColumnIndex(coluna)));
                }

                configuracoesAplicativo = db.getGson().fromJson(result.toString(), ConfiguracoesAplicativo.class);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            cursor.close();
        }

        return configuracoesAplicativo;
    }

    /**
     * Same row-to-JSON mapping as getConfiguracoes but reads values through db.getStringColuna;
     * the outer try covers opening the query as well.
     */
    public BNConfiguracoesSpeech getConfiguracoesSpeech(){
        BNConfiguracoesSpeech configuracoesSpeech = new BNConfiguracoesSpeech();

        try {
            SQLiteDatabase ndb = db.getDatabase();

            Cursor cursor = ndb.rawQuery("SELECT * FROM configuracoes_speech ", null);

            try {

                if (cursor.moveToFirst()) {
                    JSONObject result = new JSONObject();
                    String[] nomeColunas = cursor.getColumnNames();

                    for(String coluna: nomeColunas){
                        result.put(coluna, db.getStringColuna(cursor, coluna));
                    }

                    configuracoesSpeech = db.getGson().fromJson(result.toString(), BNConfiguracoesSpeech.class);
                }
            } finally {
                cursor.close();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return configuracoesSpeech;
    }

    /**
     * Builds one BNPublicidade per row whose EXCLUIDO is 'N', in cursor order; an empty list is
     * returned when no row matches.
     */
    public ArrayList<BNPublicidade> getPublicidades(){
        ArrayList<BNPublicidade> publicidades = new ArrayList<>();

        SQLiteDatabase ndb = db.getDatabase();

        Cursor cursor = ndb.rawQuery("SELECT * FROM geral_publicidades WHERE EXCLUIDO = 'N' ", null);

        try {

            if (cursor.moveToFirst()) {
                do{
                    JSONObject result = new JSONObject();
                    String[] nomeColunas = cursor.getColumnNames();

                    for(String coluna: nomeColunas){
                        result.put(coluna, cursor.getString(cursor.getColumnIndex(coluna)));
                    }

                    publicidades.add( db.getGson().fromJson(result.toString(), BNPublicidade.class) );
                }while (cursor.moveToNext());

            }
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            cursor.close();
        }

        return publicidades;
    }

    /**
     * Reads the first row of tokens; with no row an empty BNDadosToken is returned. The version
     * columns are stored as text and parsed with Integer.valueOf, so non-numeric text throws
     * NumberFormatException, which is not caught here.
     */
    public BNDadosToken getToken(){
        BNDadosToken token = new BNDadosToken();
        SQLiteDatabase ndb = db.getDatabase();

        Cursor cursor = ndb.rawQuery("SELECT token_acesso, token_renovacao, usuario, versao_banco, versao_minima_apk FROM tokens ", null);

        try {

            if (cursor.moveToFirst()) {
                token.setTOKEN_ACESSO(cursor.getString(0));
                token.setTOKEN_RENOVACAO(cursor.getString(1));
                token.setUSUARIO(cursor.getString(2));
                // Null or empty versions are skipped, leaving BNDadosToken's own values in place.
                if( cursor.getString(3) != null && !cursor.getString(3).isEmpty() ) {
                    token.setVERSAO_BANCO(Integer.valueOf(cursor.getString(3)));
                }
                if( cursor.getString(4) != null && !cursor.getString(4).isEmpty() ) {
                    token.setVERSAO_MINIMA_APK(Integer.valueOf(cursor.getString(4)));
                }
            }

        } finally {
            cursor.close();
        }
        return token;
    }

    /**
     * Skips null or empty dates so that an existing backup date in licencas is never overwritten
     * with a blank.
     */
    private void updateDataBackup(String codigoLicenca, String dataBackup){
        if( dataBackup != null && !dataBackup.isEmpty() ){
            ContentValues contentValues = new ContentValues();
            contentValues.put("DATA_BACKUP", dataBackup);

            soldanexDB.getDatabase().update("licencas", contentValues, "CODIGO=?", new String[]{codigoLicenca});
        }
    }

    /**
     * Gson target for a row of the old configuracoes table; the initial values are what the
     * migration writes when that table has no row, e.g. IDIOMA "pt_br" and LOCALIZACAO "0".
     */
    private class ConfiguracoesAplicativo {
        private String LOGO = "";
        /**
         * Passed to soldanexDB.setLocalizacao rather than saved with the other settings.
         */
        private String LOCALIZACAO = "0";
        private String DATA_ATUALIZACAO = "";
        private String DATA_SINCRONIZACAO = "";
        private String GUIDED_TOUR = "N";
        private String TRABALHAR_OFFLINE = "N";
        private String SINCRONIZAR_DADOS = "S";
        private String EXIBIR_PROMOCAO = "N";
        private String MENSAGEM_CONEXAO = "S";
        private String DATA_BACKUP = "";
        private String DATA_SOLICITACAO_BACKUP = "";
        private String EXIBIR_AVISO = "S";
        private String BLOQUEAR_SEM_SINCRONIZACAO = "N";
        /**
         * Field names match the old column names exactly, since Gson maps by name; renaming a
         * field stops that column from being read.
         */
        private String IDIOMA = "pt_br";

        public String getLOGO() {
            return LOGO;
        }

        public void setLOGO(String LOGO) {
            this.LOGO = LOGO;
        }

        public String getLOCALIZACAO() {
            return LOCALIZACAO;
        }

        public void setLOCALIZACAO(String LOCALIZACAO) {
            this.LOCALIZACAO = LOCALIZACAO;
        }

        public String getDATA_ATUALIZACAO() {
            return DATA_ATUALIZACAO;
        }

        public void setDATA_ATUALIZACAO(String DATA_ATUALIZACAO) {
            this.DATA_ATUALIZACAO = DATA_ATUALIZACAO;
        }

        public String getDATA_SINCRONIZACAO() {
            return DATA_SINCRONIZACAO;
        }

        public void setDATA_SINCRONIZACAO(String DATA_SINCRONIZACAO) {
            this.DATA_SINCRONIZACAO = DATA_SINCRONIZACAO;
        }

        public String getGUIDED_TOUR() {
            return GUIDED_TOUR;
        }

        public void setGUIDED_TOUR(String GUIDED_TOUR) {
            this.GUIDED_TOUR = GUIDED_TOUR;
        }

        public String getTRABALHAR_OFFLINE() {
            return TRABALHAR_OFFLINE;
        }

        public void setTRABALHAR_OFFLINE(String TRABALHAR_OFFLINE) {
            this.TRABALHAR_OFFLINE = TRABALHAR_OFFLINE;
        }

        public String getSINCRONIZAR_DADOS() {
            return SINCRONIZAR_DADOS;
        }

        public void setSINCRONIZAR_DADOS(String SINCRONIZAR_DADOS) {
            this.SINCRONIZAR_DADOS = SINCRONIZAR_DADOS;
        }

        public String getEXIBIR_PROMOCAO() {
            return EXIBIR_PROMOCAO;
        }

        public void setEXIBIR_PROMOCAO(String EXIBIR_PROMOCAO) {
            this.EXIBIR_PROMOCAO = EXIBIR_PROMOCAO;
        }

        public String getMENSAGEM_CONEXAO() {
            return MENSAGEM_CONEXAO;
        }

        public void setMENSAGEM_CONEXAO(String MENSAGEM_CONEXAO) {
            this.MENSAGEM_CONEXAO = MENSAGEM_CONEXAO;
        }

        public String getDATA_BACKUP() {
            return DATA_BACKUP;
        }

        public void setDATA_BACKUP(String DATA_BACKUP) {
            this.DATA_BACKUP = DATA_BACKUP;
        }

        public String getDATA_SOLICITACAO_BACKUP() {
            return DATA_SOLICITACAO_BACKUP;
        }

        public void setDATA_SOLICITACAO_BACKUP(String DATA_SOLICITACAO_BACKUP) {
            this.DATA_SOLICITACAO_BACKUP = DATA_SOLICITACAO_BACKUP;
        }

        public String getEXIBIR_AVISO() {
            return EXIBIR_AVISO;
        }

        public void setEXIBIR_AVISO(String EXIBIR_AVISO) {
            this.EXIBIR_AVISO = EXIBIR_AVISO;
        }

        public String getBLOQUEAR_SEM_SINCRONIZACAO() {
            return BLOQUEAR_SEM_SINCRONIZACAO;
        }

        public void setBLOQUEAR_SEM_SINCRONIZACAO(String BLOQUEAR_SEM_SINCRONIZACAO) {
            this.BLOQUEAR_SEM_SINCRONIZACAO = BLOQUEAR_SEM_SINCRONIZACAO;
        }

        public String getIDIOMA() {
            return IDIOMA;
        }

        public void setIDIOMA(String IDIOMA) {
            this.IDIOMA = IDIOMA;
        }
    }
}
