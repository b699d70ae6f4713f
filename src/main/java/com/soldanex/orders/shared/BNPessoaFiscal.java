/*
 * Holds a person's tax settings as plain strings with getters and setters and no logic. BNPessoa
 * creates one eagerly, so getDADOS_FISCAIS is non-null unless a setter stores null.
 */
package com.soldanex.orders.shared;

import java.io.Serializable;

public class BNPessoaFiscal implements Serializable {

    /**
     * Every field starts as an empty string except ICMS_GERAR_CREDITO_PRESUMIDO, which starts as
     * "N". The getters return the stored values unchanged, with none of the default substitution
     * found in BNPessoaComercialVenda.
     */
    private String SIMPLES_NACIONAL = "";
    private String REGIME_TRIBUTARIO = "";
    private String ICMS_NAO_CONTRIBUINTE = "";
    private String ICMS_ST_REGIME_ESPECIAL = "";
    private String ICMS_GERAR_CREDITO = "";
    private String ICMS_GERAR_CREDITO_PRESUMIDO = "N";
    private String CONSUMIDOR_FINAL = "";

    public String getSIMPLES_NACIONAL() {
        return SIMPLES_NACIONAL;
    }

    public void setSIMPLES_NACIONAL(String valor) {
        this.SIMPLES_NACIONAL = valor;
    }

    public String getREGIME_TRIBUTARIO() {
        return REGIME_TRIBUTARIO;
    }

    public void setREGIME_TRIBUTARIO(String valor) {
        this.REGIME_TRIBUTARIO = valor;
    }

    public String getICMS_NAO_CONTRIBUINTE() {
        return ICMS_NAO_CONTRIBUINTE;
    }

    public void setICMS_NAO_CONTRIBUINTE(String valor) {
        this.ICMS_NAO_CONTRIBUINTE = valor;
    }

    public String getICMS_ST_REGIME_ESPECIAL() {
        return ICMS_ST_REGIME_ESPECIAL;
    }

    public void setICMS_ST_REGIME_ESPECIAL(String valor) {
        this.ICMS_ST_REGIME_ESPECIAL = valor;
    }

    public String getICMS_GERAR_CREDITO() {
        return ICMS_GERAR_CREDITO;
    }

    public void setICMS_GERAR_CREDITO(String valor) {
        this.ICMS_GERAR_CREDITO = valor;
    }

    public String getCONSUMIDOR_FINAL() {
        return CONSUMIDOR_FINAL;
    }

    public void setCONSUMIDOR_FINAL(String valor) {
        this.CONSUMIDOR_FINAL = valor;
    }

    public String getICMS_GERAR_CREDITO_PRESUMIDO() {
        return ICMS_GERAR_CREDITO_PRESUMIDO;
    }

    public void setICMS_GERAR_CREDITO_PRESUMIDO(String valor) {
        this.ICMS_GERAR_CREDITO_PRESUMIDO = valor;
    }
}
