/*
 * Holds LEGENDA_TELA, LEGENDA_RELATORIO and SQL_QUERY strings, alongside BNBase's code, status and
 * deletion flag.
 */
package com.soldanex.orders.shared;

public class BNGeralRelatorioDadoAdicionalItem extends BNBase {
    private String LEGENDA_TELA = "";
    private String LEGENDA_RELATORIO = "";
    /**
     * The query text is stored and returned exactly as given; nothing in this class checks or runs
     * it.
     */
    private String SQL_QUERY = "";

    public String getLEGENDA_TELA() {
        return LEGENDA_TELA;
    }

    public void setLEGENDA_TELA(String value) {
        this.LEGENDA_TELA = value;
    }

    public String getLEGENDA_RELATORIO() {
        return LEGENDA_RELATORIO;
    }

    public void setLEGENDA_RELATORIO(String value) {
        this.LEGENDA_RELATORIO = value;
    }

    public String getSQL_QUERY() {
        return SQL_QUERY;
    }

    public void setSQL_QUERY(String value) {
        this.SQL_QUERY = value;
    }
}
