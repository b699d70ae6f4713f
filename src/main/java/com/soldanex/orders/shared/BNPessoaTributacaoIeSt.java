/*
 * Holds three strings that start empty: a unit, a state and the value in INSCRICAO_ESTADUAL_ST,
 * each with a plain getter and setter. No field is checked for format or null, so each setter
 * accepts any value.
 */
package com.soldanex.orders.shared;

import java.io.Serializable;

public class BNPessoaTributacaoIeSt extends BNBase implements Serializable {

    private String UNIDADE = "";
    private String ESTADO = "";
    private String INSCRICAO_ESTADUAL_ST = "";

    public BNPessoaTributacaoIeSt() {}

    public String getUNIDADE() {
        return UNIDADE;
    }

    public void setUNIDADE(String UNIDADE) {
        this.UNIDADE = UNIDADE;
    }

    public String getESTADO() {
        return ESTADO;
    }

    public void setESTADO(String ESTADO) {
        this.ESTADO = ESTADO;
    }

    public String getINSCRICAO_ESTADUAL_ST() {
        return INSCRICAO_ESTADUAL_ST;
    }

    public void setINSCRICAO_ESTADUAL_ST(String INSCRICAO_ESTADUAL_ST) {
        this.INSCRICAO_ESTADUAL_ST = INSCRICAO_ESTADUAL_ST;
    }
}
