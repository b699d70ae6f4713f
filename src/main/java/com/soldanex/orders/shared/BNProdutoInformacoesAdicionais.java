/*
 * Holds a product's additional data as plain strings, with a getter and setter per field and no
 * logic of its own. Every value is kept as text, numeric ones included, so parsing and validation
 * happen wherever the values are read. Setters store whatever they receive, null included, and
 * overwrite the defaults below.
 */
package com.soldanex.orders.shared;

public class BNProdutoInformacoesAdicionais extends BNBase
{
    /**
     * PRODUTO and GRADE default to "0" rather than empty, so an instance that was never filled
     * still holds a numeric-looking value.
     */
    private String PRODUTO = "0";
    private String GRADE = "0";
    private String ACESSO_RAPIDO = "";
    /**
     * ALTURA, LARGURA, COMPRIMENTO and PESO default to "0.00", so a numeric parse of an unfilled
     * instance gives zero instead of failing.
     */
    private String ALTURA = "0.00";
    private String LARGURA = "0.00";
    private String COMPRIMENTO = "0.00";
    private String PESO = "0.00";
    private String COMBUSTIVEL_CODIGO_ANP = "";
    private String COMBUSTIVEL_DESCRICAO_ANP = "";
    /**
     * The GLP_ fields default to empty, not "0.00", so a numeric parse of them needs the empty
     * case handled.
     */
    private String GLP_PERCENTUAL_DERIVADO = "";
    private String GLP_PERCENTUAL_NACIONAL = "";
    private String GLP_PERCENTUAL_IMPORTADO = "";
    private String GLP_VALOR_PARTIDA = "";

    public String getPRODUTO() { return PRODUTO; }
    public void setPRODUTO(String valor) { PRODUTO = valor; }
    public String getGRADE() { return GRADE; }
    public void setGRADE(String valor) { GRADE = valor; }
    public String getACESSO_RAPIDO() { return ACESSO_RAPIDO; }
    public void setACESSO_RAPIDO(String valor) { ACESSO_RAPIDO = valor; }
    public String getALTURA() { return ALTURA; }
    public void setALTURA(String valor) { ALTURA = valor; }
    public String getLARGURA() { return LARGURA; }
    public void setLARGURA(String valor) { LARGURA = valor; }
    public String getCOMPRIMENTO() { return COMPRIMENTO; }
    public void setCOMPRIMENTO(String valor) { COMPRIMENTO = valor; }
    public String getPESO() { return PESO; }
    public void setPESO(String valor) { PESO = valor; }
    public String getCOMBUSTIVEL_CODIGO_ANP() { return COMBUSTIVEL_CODIGO_ANP; }
    public void setCOMBUSTIVEL_CODIGO_ANP(String valor) { COMBUSTIVEL_CODIGO_ANP = valor; }
    public String getCOMBUSTIVEL_DESCRICAO_ANP() { return COMBUSTIVEL_DESCRICAO_ANP; }
    public void setCOMBUSTIVEL_DESCRICAO_ANP(String valor) { COMBUSTIVEL_DESCRICAO_ANP = valor; }
    public String getGLP_PERCENTUAL_DERIVADO() { return GLP_PERCENTUAL_DERIVADO; }
    public void setGLP_PERCENTUAL_DERIVADO(String valor) { GLP_PERCENTUAL_DERIVADO = valor; }
    public String getGLP_PERCENTUAL_NACIONAL() { return GLP_PERCENTUAL_NACIONAL; }
    public void setGLP_PERCENTUAL_NACIONAL(String valor) { GLP_PERCENTUAL_NACIONAL = valor; }
    public String getGLP_PERCENTUAL_IMPORTADO() { return GLP_PERCENTUAL_IMPORTADO; }
    public void setGLP_PERCENTUAL_IMPORTADO(String valor) { GLP_PERCENTUAL_IMPORTADO = valor; }
    public String getGLP_VALOR_PARTIDA() { return GLP_VALOR_PARTIDA; }
    public void setGLP_VALOR_PARTIDA(String valor) { GLP_VALOR_PARTIDA = valor; }
}
