/*
 * Serializable record implementing Estado that holds codes, a name and a SIGLA as strings, plus
 * TOTAL_ENDERECOS and BUSCA_CEP_ATIVADA. It does not extend BNBase, so CODIGO starts empty.
 */
package com.soldanex.orders.shared;

import br.com.soldanex.pessoas.Estado;

import java.io.Serializable;

public class BNEstado implements Serializable, Estado {
    private String CODIGO = "";
    private String PAIS = "";
    private String NOME = "";
    private String SIGLA = "";
    private String CODIGO_IBGE = "";
    /**
     * Both of these fields start as the string "0", not as empty strings.
     */
    private String TOTAL_ENDERECOS = "0";
    private String BUSCA_CEP_ATIVADA = "0";

    public String getCODIGO() {
        return CODIGO;
    }

    public void setCODIGO(String value) {
        this.CODIGO = value;
    }

    public String getPAIS() {
        return PAIS;
    }

    public void setPAIS(String value) {
        this.PAIS = value;
    }

    public String getNOME() {
        return NOME;
    }

    public void setNOME(String value) {
        this.NOME = value;
    }

    /**
     * Returns an empty string instead of null, so callers can call String methods on the result
     * without a null check.
     */
    public String getSIGLA() {
        return SIGLA == null ? "" : SIGLA;
    }

    /**
     * A null argument is stored as an empty string; together with the getter, this keeps SIGLA
     * non-null when it is accessed through the accessors.
     */
    public void setSIGLA(String value) {
        this.SIGLA = (value == null ? "" : value);
    }

    public String getCODIGO_IBGE() {
        return CODIGO_IBGE;
    }

    public void setCODIGO_IBGE(String value) {
        this.CODIGO_IBGE = value;
    }

    public String getTOTAL_ENDERECOS() {
        return TOTAL_ENDERECOS;
    }

    public void setTOTAL_ENDERECOS(String value) {
        this.TOTAL_ENDERECOS = value;
    }

    public String getBUSCA_CEP_ATIVADA() {
        return BUSCA_CEP_ATIVADA;
    }

    public void setBUSCA_CEP_ATIVADA(String value) {
        this.BUSCA_CEP_ATIVADA = value;
    }
}
