/*
 * Serializable holder for RECEITA, RECEITA_REFERENCIA, VALOR and VALOR_LIQUIDADO, all kept as
 * strings.
 */
package com.soldanex.orders.shared;

import java.io.Serializable;

public class BNFinanceiroReceitaReferencia implements Serializable {
    /**
     * No field has an initializer, so all four are null until set, unlike the empty-string
     * defaults used by most other classes here.
     */
    private String RECEITA;
    private String RECEITA_REFERENCIA;
    private String VALOR;
    private String VALOR_LIQUIDADO;

    public String getRECEITA() {
        return RECEITA;
    }

    public void setRECEITA(String value) {
        this.RECEITA = value;
    }

    public String getRECEITA_REFERENCIA() {
        return RECEITA_REFERENCIA;
    }

    public void setRECEITA_REFERENCIA(String value) {
        this.RECEITA_REFERENCIA = value;
    }

    public String getVALOR() {
        return VALOR;
    }

    public void setVALOR(String value) {
        this.VALOR = value;
    }

    public String getVALOR_LIQUIDADO() {
        return VALOR_LIQUIDADO;
    }

    public void setVALOR_LIQUIDADO(String value) {
        this.VALOR_LIQUIDADO = value;
    }
}
