/*
 * Plain holder for six string fields and an IMPORTADA flag, read and written only through getters
 * and setters. It does not extend BNBase and does not implement Serializable. Because of that, its
 * CODIGO starts as an empty string instead of a generated UUID, and it has no STATUS or EXCLUIDO.
 */
package com.soldanex.orders.shared;

public class BNAtendimentoNotaFiscal {
    private String CHAVE_ACESSO = "";
    private String CODIGO = "";
    private String SERIE = "";
    private String NUMERO = "";
    private String VENDEDOR = "";
    private String LOCALIZACAO = "";
    /**
     * IMPORTADA starts false on every new instance.
     */
    private boolean IMPORTADA = false;

    public String getCODIGO() {
        return CODIGO;
    }

    public void setCODIGO(String value) {
        this.CODIGO = value;
    }

    public String getSERIE() {
        return SERIE;
    }

    public void setSERIE(String value) {
        this.SERIE = value;
    }

    public String getNUMERO() {
        return NUMERO;
    }

    public void setNUMERO(String value) {
        this.NUMERO = value;
    }

    public String getVENDEDOR() {
        return VENDEDOR;
    }

    public void setVENDEDOR(String value) {
        this.VENDEDOR = value;
    }

    public String getLOCALIZACAO() {
        return LOCALIZACAO;
    }

    public void setLOCALIZACAO(String value) {
        this.LOCALIZACAO = value;
    }

    public String getCHAVE_ACESSO() {
        return CHAVE_ACESSO;
    }

    public void setCHAVE_ACESSO(String value) {
        this.CHAVE_ACESSO = value;
    }

    public boolean isIMPORTADA() {
        return IMPORTADA;
    }

    public void setIMPORTADA(boolean value) {
        this.IMPORTADA = value;
    }
}
