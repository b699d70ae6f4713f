/*
 * Holds a set of IPI values as mutable fields with getter and setter pairs. No method computes
 * VALOR from BASE, ALIQUOTA or VALOR_UNIDADE, and the setters store the given reference, null
 * included.
 */
package br.com.soldanex.tributacao;

import br.com.soldanex.utils.BigDecimalEx;

public class TributacaoIPI{
    /**
     * CST and CODIGO_ENQUADRAMENTO both start as empty strings, not null.
     */
    private String CST="";
    private BigDecimalEx BASE = new BigDecimalEx();
    private BigDecimalEx ALIQUOTA = new BigDecimalEx();
    private BigDecimalEx VALOR = new BigDecimalEx();
    /**
     * Kept separate from ALIQUOTA. Either may be filled, and nothing here chooses between them.
     */
    private BigDecimalEx VALOR_UNIDADE = new BigDecimalEx();
    private String CODIGO_ENQUADRAMENTO = "";

    public String getCST() {
        return CST;
    }

    public void setCST(String CST) {
        this.CST = CST;
    }

    public BigDecimalEx getBASE() {
        return BASE;
    }

    public void setBASE(BigDecimalEx BASE) {
        this.BASE = BASE;
    }

    public BigDecimalEx getALIQUOTA() {
        return ALIQUOTA;
    }

    public void setALIQUOTA(BigDecimalEx ALIQUOTA) {
        this.ALIQUOTA = ALIQUOTA;
    }

    public BigDecimalEx getVALOR_UNIDADE() {
        return VALOR_UNIDADE;
    }

    public void setVALOR_UNIDADE(BigDecimalEx VALOR_UNIDADE) {
        this.VALOR_UNIDADE = VALOR_UNIDADE;
    }

    
    public BigDecimalEx getVALOR() {
        return VALOR;
    }

    public void setVALOR(BigDecimalEx VALOR) {
        this.VALOR = VALOR;
    }

    public String getCODIGO_ENQUADRAMENTO() {
        return CODIGO_ENQUADRAMENTO;
    }

    public void setCODIGO_ENQUADRAMENTO(String CODIGO_ENQUADRAMENTO) {
        this.CODIGO_ENQUADRAMENTO = CODIGO_ENQUADRAMENTO;
    }

    
}
