package com.soldanex.orders.componentes.database;

import java.util.ArrayList;
import java.util.LinkedHashMap;

// Definição de uma tabela local: colunas (nome -> tipo SQL), chave primária, índices, campos de pesquisa
// (geram a coluna PESQUISA_MOBILE) e o endereço de sincronização com o servidor
public class BeanTable
{
    public enum SYNC_TYPE
    {
        NEVER,     // tabela apenas local
        DOWNLOAD,  // baixada do servidor
        UPLOAD,    // enviada ao servidor
        BOTH       // baixada e enviada
    }

    private final String descricao;
    private final String urlSincronizacao;
    private final SYNC_TYPE syncType;
    /**
     * Keeps insertion order, so columns come out in the order they were declared.
     */
    private final LinkedHashMap<String, String> fields = new LinkedHashMap<>();
    private final ArrayList<String> indexes = new ArrayList<>();
    private final ArrayList<String> searchFields = new ArrayList<>();
    /**
     * An empty string means no composite key was set.
     */
    private String primaryKey = "";

    public BeanTable(final String descricao, final String urlSincronizacao)
    {
        // A null or empty URL means NEVER, otherwise DOWNLOAD. Tables that upload need the
        // three-argument constructor.
        this(descricao, urlSincronizacao, urlSincronizacao == null || urlSincronizacao.isEmpty() ? SYNC_TYPE.NEVER : SYNC_TYPE.DOWNLOAD);
    }

    public BeanTable(final String descricao, final String urlSincronizacao, final SYNC_TYPE syncType)
    {
        this.descricao = descricao;
        this.urlSincronizacao = urlSincronizacao;
        this.syncType = syncType;
    }

    public String getDescricao()
    {
        return descricao;
    }

    public String getUrlSincronizacao()
    {
        return urlSincronizacao;
    }

    public SYNC_TYPE getSyncType()
    {
        return syncType;
    }

    /**
     * These getters return the live collections, and callers such as DatabaseHelper add to them
     * directly.
     */
    public LinkedHashMap<String, String> getFields()
    {
        return fields;
    }

    public ArrayList<String> getIndexes()
    {
        return indexes;
    }

    public ArrayList<String> getSearchFields()
    {
        return searchFields;
    }

    public String getPrimaryKey()
    {
        return primaryKey;
    }

    public void setPrimaryKey(final String primaryKey)
    {
        this.primaryKey = primaryKey;
    }
}
