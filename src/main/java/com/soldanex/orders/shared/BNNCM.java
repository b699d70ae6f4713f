/*
 * Record implementing NCM that holds DESCRICAO, CEST, four tax total strings and EXTIPI on top of
 * BNBase.
 */
package com.soldanex.orders.shared;

import br.com.soldanex.tributacao.NCM;

public class BNNCM extends BNBase implements NCM {
    private String DESCRICAO = "";
    private String CEST = "";
    /**
     * The tax totals are kept as strings and all start empty; no numeric format is enforced here.
     */
    private String TOTAL_TRIBUTOS_FEDERAIS_NACIONAL = "";
    private String TOTAL_TRIBUTOS_FEDERAIS_IMPORTADO = "";
    private String TOTAL_TRIBUTOS_ESTADUAIS = "";
    private String TOTAL_TRIBUTOS_MUNICIPAIS = "";
    private String EXTIPI = "";

    /**
     * Replaces the random UUID that BNBase assigns with an empty string, so a new BNNCM has no
     * code until setCODIGO stores one. This runs after BNBase's field initializer, so a UUID is
     * generated and then discarded for every instance.
     */
    public BNNCM() {
        setCODIGO("");
    }

    public String getDESCRICAO() {
        return DESCRICAO;
    }

    public void setDESCRICAO(String value) {
        this.DESCRICAO = value;
    }

    public String getCEST() {
        return CEST;
    }

    public void setCEST(String value) {
        this.CEST = value;
    }

    public String getTOTAL_TRIBUTOS_FEDERAIS_NACIONAL() {
        return TOTAL_TRIBUTOS_FEDERAIS_NACIONAL;
    }

    public void setTOTAL_TRIBUTOS_FEDERAIS_NACIONAL(String value) {
        this.TOTAL_TRIBUTOS_FEDERAIS_NACIONAL = value;
    }

    public String getTOTAL_TRIBUTOS_FEDERAIS_IMPORTADO() {
        return TOTAL_TRIBUTOS_FEDERAIS_IMPORTADO;
    }

    public void setTOTAL_TRIBUTOS_FEDERAIS_IMPORTADO(String value) {
        this.TOTAL_TRIBUTOS_FEDERAIS_IMPORTADO = value;
    }

    public String getTOTAL_TRIBUTOS_ESTADUAIS() {
        return TOTAL_TRIBUTOS_ESTADUAIS;
    }

    public void setTOTAL_TRIBUTOS_ESTADUAIS(String value) {
        this.TOTAL_TRIBUTOS_ESTADUAIS = value;
    }

    public String getTOTAL_TRIBUTOS_MUNICIPAIS() {
        return TOTAL_TRIBUTOS_MUNICIPAIS;
    }

    public void setTOTAL_TRIBUTOS_MUNICIPAIS(String value) {
        this.TOTAL_TRIBUTOS_MUNICIPAIS = value;
    }

    public String getEXTIPI() {
        return EXTIPI;
    }

    public void setEXTIPI(String value) {
        this.EXTIPI = value;
    }
}
