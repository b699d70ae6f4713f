/*
 * Creates an SQLite database from the BeanTable definitions in the tables map and migrates its
 * schema. criarBancoDeDados and createTable turn each definition into CREATE TABLE and CREATE
 * INDEX statements, adding a STATUS column when a CODIGO field exists and a PESQUISA_MOBILE column
 * when search fields exist. Dropping columns, changing column types and changing the primary key
 * all follow the same steps: rename the table to name_old, create the new table, copy rows across
 * with IFNULL defaults, then drop name_old. getDatabase reopens the shared writable connection
 * when needed, and the transaction helpers use it. The Gson instance reads and writes BigDecimalEx
 * values as JSON strings.
 */
package com.soldanex.orders.componentes.database;

import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import br.com.soldanex.utils.BigDecimalEx;

import com.soldanex.orders.componentes.Utils;
import com.soldanex.orders.interfaces.GenericCallback;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public abstract class DatabaseAbstract extends SQLiteOpenHelper {

    /**
     * Maps each table name to its definition. LinkedHashMap keeps registration order, so
     * criarBancoDeDados drops and creates tables in the order they were added.
     */
    protected final LinkedHashMap<String, BeanTable> tables = new LinkedHashMap<>();
    protected final int numberOfItens = 500;
    protected Context context;
    protected SQLiteDatabase database;
    protected ProgressDialog spinnerDialog;
    protected ProgressDialog mProgressDialog;
    /**
     * Set in the constructor by inicializarGson, so getGson returns a configured instance from
     * construction onward.
     */
    protected Gson gson = null;

    public DatabaseAbstract(Context context, String name, int version) {
        super(context, name, null, version);
        this.context = context;
        this.gson = inicializarGson();
    }

    //inicializar o gson
    public Gson inicializarGson() {
        // Registers a serializer and a deserializer for BigDecimalEx. The serializer writes the
        // toString text as a JSON string. The deserializer reads getAsString and uses "0" when the
        // element is null.
        return new GsonBuilder()
                .registerTypeAdapter(BigDecimalEx.class, new JsonSerializer<BigDecimalEx>() {
                    @Override
                    public JsonElement serialize(BigDecimalEx src, Type typeOfSrc, JsonSerializationContext context) {
                        return src == null ? null : new JsonPrimitive(src.toString());
                    }
                })
                .registerTypeAdapter(BigDecimalEx.class, new JsonDeserializer<BigDecimalEx>() {
                    @Override
                    public BigDecimalEx deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
                        return new BigDecimalEx((json != null) ? json.getAsString() : "0");
                    }
                })
                .create();
    }

    /**
     * NFD splits an accented letter into its base letter plus a combining mark, and the regex then
     * deletes every non-ASCII character. For example, "ação" becomes "acao". Non-ASCII characters
     * with no ASCII base are removed entirely.
     */
    public static String removeAccents(String text) {
        return Normalizer.normalize(text, Normalizer.Form.NFD)
                .replaceAll("[^\\p{ASCII}]", "");
    }

    /**
     * A transaction is started only when none is open, so repeated calls share one outer
     * transaction instead of nesting.
     */
    public void iniciarTransacao() {
        if (!getDatabase().inTransaction())
            getDatabase().beginTransaction();
    }

    /**
     * Lazily opens the connection, and reopens it if it was closed, so callers never get a closed
     * handle.
     */
    public SQLiteDatabase getDatabase() {
        if (database == null || !database.isOpen())
            database = getWritableDatabase();

        return database;
    }

    public Gson getGson() {
        return gson;
    }

    /**
     * Marks the transaction successful before ending it, which commits the work. Does nothing when
     * no transaction is open.
     */
    public void concluirTransacaoSucesso() {
        if (getDatabase().inTransaction()) {
            getDatabase().setTransactionSuccessful();
            getDatabase().endTransaction();
        }
    }

    /**
     * Ends the transaction without marking it successful, so SQLite rolls back everything done
     * since iniciarTransacao.
     */
    public void concluirTransacaoFalha() {
        if (getDatabase().inTransaction())
            getDatabase().endTransaction();
    }

    /**
     * Drops every registered table before recreating it, so all existing rows are lost. Columns
     * are written as "name type" in the field map's order.
     */
    public void criarBancoDeDados(SQLiteDatabase db) {
        for (String tableName : this.tables.keySet()) {
            BeanTable table = tables.get(tableName);
            String comando = "DROP TABLE IF EXISTS " + tableName;
            db.execSQL(comando);

            comando = "CREATE TABLE " + tableName + " (";

            Iterator<Map.Entry<String, String>> iterator = table.getFields().entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, String> entry = iterator.next();

                // A comma is added only when another entry follows, so the list never ends with a
                // trailing comma.
                comando += entry.getKey() + " " + entry.getValue();

                if (iterator.hasNext())
                    comando += ", ";
            }

            //Campo STATUS para tabelas com CODIGO
            if (table.getFields().containsKey("CODIGO"))
                comando += ", STATUS CHAR(1) DEFAULT '0'";

            // The primary key text is appended as-is after a comma, so it must be a complete
            // column-list item such as a PRIMARY KEY (...) constraint.
            if (!table.getPrimaryKey().isEmpty())
                comando += ", " + table.getPrimaryKey();

            //Campo PESQUISA_MOBILE para tabelas com campos de pesquisa
            if (!table.getSearchFields().isEmpty())
                comando += ", PESQUISA_MOBILE TEXT";

            comando += ")";

            db.execSQL(comando);

            // Each index entry gets only "CREATE " in front, so entries must start with text like
            // "INDEX name ON ..." or "UNIQUE INDEX ...".
            for (String value : table.getIndexes()) {
                comando = "CREATE " + value;
                db.execSQL(comando);
            }
        }
    }

    public void normalizeColumn(SQLiteDatabase db, String tableName, String columnName, String columnAlias) {
        String comando = "UPDATE " + tableName + " SET " + columnAlias + " = "
                + "replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace("
                + columnName + ", 'á','a'), 'ã','a'), 'â','a'), 'é','e'), 'ê','e'), 'í','i')," +
                "'ó','o') ,'õ','o') ,'ô','o'),'ú','u'), 'ç','c')";

        db.execSQL(comando);
    }

    public void dropTable(SQLiteDatabase db, String tableName) {
        String comando = "DROP TABLE IF EXISTS " + tableName;

        db.execSQL(comando);
    }

    /**
     * Builds the same statement as criarBancoDeDados but does not drop the table first. tableName
     * must be registered in tables, or table is null.
     */
    public void createTable(SQLiteDatabase db, String tableName) {
        BeanTable table = tables.get(tableName);

        String comando = "CREATE TABLE " + tableName + " (";
        Iterator<Map.Entry<String, String>> iterator = table.getFields().entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, String> entry = iterator.next();

            comando += entry.getKey() + " " + entry.getValue();

            if (iterator.hasNext())
                comando += ", ";
        }

        //Campo STATUS para tabelas com CODIGO
        if (table.getFields().containsKey("CODIGO"))
            comando += ", STATUS CHAR(1) DEFAULT '0'";

        if (!table.getPrimaryKey().isEmpty())
            comando += ", " + table.getPrimaryKey();

        //Campo PESQUISA_MOBILE para tabelas com campos de pesquisa
        if (!table.getSearchFields().isEmpty())
            comando += ", PESQUISA_MOBILE TEXT";

        comando += ")";

        db.execSQL(comando);

        for (String value : table.getIndexes()) {
            comando = "CREATE " + value;

            db.execSQL(comando);
        }
    }

    public void alterTableAddColumn(SQLiteDatabase db, String tableName, String fieldName,
                                    String comandSql) throws SQLException {
        // Checking first lets the same migration run again without a duplicate-column error.
        if (!columnExists(db, tableName, fieldName)) {
            String comando = "ALTER TABLE " + tableName + " ADD COLUMN " + fieldName + " " + comandSql;
            db.execSQL(comando);
        }
    }

    public boolean columnExists(SQLiteDatabase database, String tableName, String fieldName) {
        boolean isExist = false;
        Cursor cursor = null;
        try {
            cursor = database.rawQuery("PRAGMA table_info(" + tableName + ")", null);
            if (cursor.moveToFirst()) {
                do {
                    int index = cursor.getColumnIndex("name");
                    if (index != -1 && cursor.getString(index).equals(fieldName)) {
                        isExist = true;
                        break;
                    }
                }
                while (cursor.moveToNext());
            }
        } catch (SQLiteException ignored) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return isExist;
    }

    public void alterTableAddIndex(SQLiteDatabase db, String tableName, String type, String fieldIndexName,
                                   String fields) {
        // type is placed before INDEX, for example "UNIQUE" or an empty string. IF NOT EXISTS
        // makes repeated calls harmless.
        db.execSQL("CREATE " + type + " INDEX IF NOT EXISTS " + fieldIndexName + " ON " + tableName + " (" + fields + ")");
    }

    public void alterTableDropIndex(SQLiteDatabase db, String fieldIndexName) {
        db.execSQL("DROP INDEX IF EXISTS " + fieldIndexName);
    }

    public boolean tableExists(SQLiteDatabase db, String tableName) {

        // sqlite_master also lists a table's indexes and triggers under the same tbl_name, so any
        // matching row gives true.
        String query = "select tbl_name from sqlite_master where tbl_name = '" + tableName + "'";

        Cursor cursor = db.rawQuery(query, null);
        if (cursor != null) {
            int count = cursor.getCount();
            cursor.close();

            if (count > 0)
                return true;
        }
        return false;
    }

    /**
     * The kept columns are the live table's columns minus fields. The four statements that follow
     * (rename, create, copy, drop) can be wrapped in iniciarTransacao so that a failure rolls them
     * all back.
     */
    public void alterTableDropColumn(SQLiteDatabase db, String tableName, String[] fields) throws SQLException {

        List<String> newColumns = getTableColumns(db, tableName);
        newColumns.removeAll(Arrays.asList(fields));

        String columnsSeperated = TextUtils.join(",", newColumns);

        db.execSQL(
                "ALTER TABLE " + tableName + " RENAME TO " + tableName + "_old;"
        );

        // Creating new table with updated columns
        createTableFromExistingTable(db, tableName, newColumns);

        // getColumnsToSelect runs after the new table is created, so it reads defaults from the
        // new definition. Null values in old rows are replaced with those defaults.
        String comando
                = "INSERT INTO " + tableName + "("
                + columnsSeperated + ") SELECT "
                + getColumnsToSelect(db, tableName, newColumns)
                + " FROM " + tableName + "_old;";

        // Importing old data to new table
        db.execSQL(
                comando
        );

        // Removing old table
        db.execSQL(
                "DROP TABLE " + tableName + "_old;"
        );
    }

    /**
     * Takes column names from fields but column types from the registered BeanTable. STATUS and
     * PESQUISA_MOBILE are skipped in the loop and added back by the rules below. The table
     * pessoas_vendedor also gets STATUS.
     */
    public void createTableFromExistingTable(SQLiteDatabase db, String tableName, List<String> fields) {

        // First creating new table with updated columns
        BeanTable table = tables.get(tableName);

        String comando = "CREATE TABLE " + tableName + " (";

        for (String fieldName : fields) {
            if (!fieldName.matches("STATUS|PESQUISA_MOBILE")) {
                // The separator depends on the field's position in the list: every field except
                // the one at position 0 is preceded by ", ".
                if (fields.indexOf(fieldName) != 0) {
                    comando += ", ";
                }
                comando += fieldName + " " + table.getFields().get(fieldName);
            }
        }

        //Campo STATUS para tabelas com CODIGO
        if (table.getFields().containsKey("CODIGO") || tableName.equals("pessoas_vendedor")) {
            comando += ", STATUS CHAR(1) DEFAULT '0'";
        }

        if (!table.getPrimaryKey().isEmpty()) {
            comando += ", " + table.getPrimaryKey();
        }

        //Campo PESQUISA_MOBILE para tabelas com campos de pesquisa
        if (!table.getSearchFields().isEmpty()) {
            comando += ", PESQUISA_MOBILE TEXT";
        }

        comando += ")";


        db.execSQL(
                comando
        );

        // After a rename, the indexes stay attached to name_old. They are read here, dropped, and
        // recreated on the new table only if all their columns survive.
        ArrayList<String> indexes = new ArrayList<>();

        //retrieve the create index query
        String query = "SELECT name, sql";
        query += " FROM " + "sqlite_master WHERE type='index'";
        query += " AND tbl_name='" + tableName + "_old' ";
        query += "ORDER BY name;";

        Map<String, String> createIndexSqlQueries = new HashMap<>();

        Cursor cursor = db.rawQuery(query, null);
        if (cursor.moveToFirst()) {
            do {
                // The sql column is null for indexes SQLite creates automatically from UNIQUE or
                // PRIMARY KEY constraints, so those are not copied.
                if (cursor.getString(1) != null) {
                    createIndexSqlQueries.put(cursor.getString(0), cursor.getString(1));
                }
            } while (cursor.moveToNext());
        }

        cursor.close();

        for (String key : createIndexSqlQueries.keySet()) {
            int fieldInList = 0;
            Cursor cursorIndex
                    = db.rawQuery("PRAGMA index_info(" + key + ");", null);
            if (cursorIndex != null) {
                if (cursorIndex.moveToFirst()) {
                    do {
                        if (fields.contains(
                                cursorIndex.getString(cursorIndex.getColumnIndex("name")))) {
                            fieldInList++;
                        }
                    } while (cursorIndex.moveToNext());
                    // An index is kept only if every one of its columns is still in fields. For
                    // example, an index on (A, B) with B dropped has a count of 2 but fieldInList
                    // of 1, so it is discarded.
                    if (cursorIndex.getCount() == fieldInList) {
                        indexes.add(
                                createIndexSqlQueries.get(key)
                                        .replace(tableName + "_old", tableName)
                        );
                    }
                }
                cursorIndex.close();
                // Dropped even when it is not recreated, which frees its name for the statement
                // rebuilt on the new table.
                db.execSQL("DROP INDEX IF EXISTS " + key);
            }
        }

        for (String s : indexes) {
            // Only the first "INDEX" keyword is rewritten. For example, "CREATE UNIQUE INDEX idx
            // ON t (A)" becomes "CREATE UNIQUE INDEX IF NOT EXISTS idx ON t (A)".
            if (!s.contains("IF NOT EXISTS")) {
                s = s.replaceFirst("INDEX", "INDEX IF NOT EXISTS");
            }
            db.execSQL(s);
        }
    }

    // list of fields of a table
    public List<String> getTableColumns(SQLiteDatabase db, String tableName) {
        // table_info returns the columns in declaration order, so the list follows the table's
        // column order.
        List<String> columns = new ArrayList<>();
        String cmd = "pragma table_info(" + tableName + ");";
        Cursor cur = db.rawQuery(cmd, null);

        while (cur.moveToNext()) {
            columns.add(cur.getString(cur.getColumnIndex("name")));
        }
        cur.close();

        return columns;
    }

    /**
     * For fields [A, B] where B has DEFAULT '0' and A has no default, the result is "IFNULL(A,
     * NULL), IFNULL(B, '0')". A bare column name appears only when the column is not found in
     * tableName.
     */
    public String getColumnsToSelect(SQLiteDatabase db, String tableName, List<String> fields) {
        String comando = "";
        for (String fieldName : fields) {
            if (fields.indexOf(fieldName) != 0) {
                comando += ", ";
            }

            String dflt_value = getColumnDefaultValue(db, tableName, fieldName);

            if (dflt_value.isEmpty())
                comando += fieldName;
            else
                comando += "IFNULL(" + fieldName + ", " + dflt_value + ")";
        }
        return comando;
    }

    public String getColumnDefaultValue(SQLiteDatabase db, String tableName, String fieldName) {
        String dflt_value = "";

        String query = "PRAGMA table_info(" + tableName + ");";
        Cursor cursor = db.rawQuery(query, null);

        while (cursor.moveToNext()) {

            if (cursor.getColumnIndex("name") != -1
                    && cursor.getString(cursor.getColumnIndex("name")).equals(fieldName)) {

                // The default comes back as SQL text, such as '0' with its quotes, so it can be
                // pasted into IFNULL unchanged. A column with no default yields the literal NULL.
                dflt_value = cursor.getString(cursor.getColumnIndex("dflt_value")) == null ?
                        "NULL" : cursor.getString(cursor.getColumnIndex("dflt_value"));

                break;
            }
        }
        cursor.close();

        return dflt_value;
    }

    /**
     * Keeps the existing column list but recreates the table with the types now registered in
     * BeanTable, then copies the rows across.
     */
    public void alterTableUpdateColumnType(SQLiteDatabase db, String tableName) {
        // get the list of fields
        List<String> newColumns = getTableColumns(db, tableName);

        // Renaming the table to 'table_old';
        db.execSQL(
                "ALTER TABLE " + tableName + " RENAME TO " + tableName + "_old;"
        );

        // Creating new table with updated columns
        createTableFromExistingTable(db, tableName, newColumns);

        String columnsToSelect = getColumnsToSelect(db, tableName, newColumns);
        String colsSeperatedComma = TextUtils.join(",", newColumns);

        // Importing old data to new table
        db.execSQL(
                "INSERT INTO " + tableName + "("
                        + colsSeperatedComma + ") SELECT "
                        + columnsToSelect
                        + " FROM " + tableName + "_old;"
        );

        // Removing old table
        db.execSQL(
                "DROP TABLE " + tableName + "_old;"
        );
    }

    /**
     * Recreates the table through createTable, so the full registered definition applies,
     * including the primary key and the declared indexes. The copied columns are still the old
     * table's columns.
     */
    public void alterTableUpdatePrimaryKey(SQLiteDatabase db, String tableName) {
        // get the list of fields
        List<String> newColumns = getTableColumns(db, tableName);

        // Renaming the table to 'table_old';
        db.execSQL(
                "ALTER TABLE " + tableName + " RENAME TO " + tableName + "_old;"
        );

        // Creating new table with updated columns
        createTable(db, tableName);

        String columnsToSelect = getColumnsToSelect(db, tableName, newColumns);
        String colsSeperatedComma = TextUtils.join(",", newColumns);

        // Importing old data to new table
        db.execSQL(
                "INSERT INTO " + tableName + "("
                        + colsSeperatedComma + ") SELECT "
                        + columnsToSelect
                        + " FROM " + tableName + "_old;"
        );

        // Removing old table
        db.execSQL(
                "DROP TABLE " + tableName + "_old;"
        );
    }

    /**
     * Subclasses implement the startup work here and report success or failure through the
     * callback.
     */
    public abstract void iniciarBancoDeDados(final GenericCallback<Boolean> genericCallback);

    // Apaga o componente de mensagem do processo assíncrono do banco de dados
    public void closeSpinnerDialog() {
        // The dialog is dismissed only while Utils.isActivityRunning(context) is true; otherwise
        // the reference is kept. Any exception still clears the reference.
        try {
            if (Utils.isActivityRunning(context)) {
                if (spinnerDialog != null && spinnerDialog.isShowing()) {
                    spinnerDialog.dismiss();
                    spinnerDialog = null;
                }
            }
        } catch (Exception e) {
            spinnerDialog = null;
        }
    }

    /**
     * Unlike closeSpinnerDialog, this neither catches exceptions nor clears the caller's
     * reference.
     */
    public void closeTaskProgress(ProgressDialog progressDialog) {
        if (Utils.isActivityRunning(context)) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }

    public String getStringColuna(Cursor cursor, String nomeColuna) {
        return getStringColuna(cursor, cursor.getColumnIndex(nomeColuna));
    }

    /**
     * Numbers are converted with String.valueOf, so INTEGER 5 gives "5" and FLOAT 2.5 gives "2.5".
     * A NULL value goes to the default branch, where getString returns null. If getType throws,
     * getString is tried directly.
     */
    protected String getStringColuna(Cursor cursor, int index) {
        try {
            switch (cursor.getType(index)) {
                case Cursor.FIELD_TYPE_FLOAT:
                    return String.valueOf(cursor.getDouble(index));
                case Cursor.FIELD_TYPE_INTEGER:
                    return String.valueOf(cursor.getLong(index));
                case Cursor.FIELD_TYPE_BLOB:
                case Cursor.FIELD_TYPE_STRING:
                default:
                    return cursor.getString(index);
            }
        } catch (Exception e) {
            return cursor.getString(index);
        }
    }
}
