/*
 * Holds PIS, COFINS and total-tax values as plain mutable fields, each with a getter and a setter.
 * The PIS and COFINS groups mirror each other field for field: CST, calculation type, base, rate,
 * quantity and value. None of the methods computes, validates or cross-checks a value, so each one
 * is only what a caller last set. Setters store the passed reference directly, null included.
 */
package br.com.soldanex.tributacao;

import br.com.soldanex.utils.BigDecimalEx;

public class TributacaoOutras {
    /**
     * Starts as "", the same as COFINS_CST.
     */
    private String    PIS_CST = "";
    /**
     * Defaults to "V", as COFINS_TIPO_CALCULO does. The type is free text, and nothing here
     * selects between PIS_ALIQUOTA and PIS_QUANTIDADE based on it.
     */
    private String    PIS_TIPO_CALCULO = "V";
    private BigDecimalEx PIS_BASE = new BigDecimalEx();
    private BigDecimalEx PIS_ALIQUOTA = new BigDecimalEx();
    /**
     * Stored alongside PIS_ALIQUOTA. Both can be set at once, and PIS_VALOR is never derived from
     * either.
     */
    private BigDecimalEx PIS_QUANTIDADE = new BigDecimalEx();
    private BigDecimalEx PIS_VALOR = new BigDecimalEx();
    private String    COFINS_CST = "";
    /**
     * Mirrors PIS_TIPO_CALCULO, with the same "V" default and no mapping in its getter.
     */
    private String    COFINS_TIPO_CALCULO="V";
    private BigDecimalEx COFINS_BASE = new BigDecimalEx();
    private BigDecimalEx COFINS_ALIQUOTA = new BigDecimalEx();
    private BigDecimalEx COFINS_QUANTIDADE = new BigDecimalEx();
    private BigDecimalEx COFINS_VALOR = new BigDecimalEx();
    /**
     * The only String among the total-tax fields. It defaults to "", while the numeric totals are
     * each a new BigDecimalEx.
     */
    private String    TOTAL_TRIBUTOS_TIPO = "";    
    private BigDecimalEx TOTAL_TRIBUTOS_VALOR = new BigDecimalEx();
    private BigDecimalEx TOTAL_TRIBUTOS_PERCENTUAL = new BigDecimalEx();    
    /**
     * TOTAL_TRIBUTOS and the federal, state and municipal fields below it are independent. Nothing
     * sums the three parts or checks them against this total, or against TOTAL_TRIBUTOS_VALOR and
     * TOTAL_TRIBUTOS_PERCENTUAL.
     */
    private BigDecimalEx TOTAL_TRIBUTOS = new BigDecimalEx();    
    private BigDecimalEx TOTAL_TRIBUTOS_FEDERAIS = new BigDecimalEx();    
    private BigDecimalEx TOTAL_TRIBUTOS_ESTADUAIS = new BigDecimalEx();    
    private BigDecimalEx TOTAL_TRIBUTOS_MUNICIPAIS = new BigDecimalEx();    

    public String getPIS_CST() {
        return PIS_CST;
    }

    public void setPIS_CST(String PIS_CST) {
        this.PIS_CST = PIS_CST;
    }

    /**
     * Returns "V" on a fresh instance, or whatever the setter last stored, including null.
     */
    public String getPIS_TIPO_CALCULO() {
        return PIS_TIPO_CALCULO;
    }

    public void setPIS_TIPO_CALCULO(String PIS_TIPO_CALCULO) {
        this.PIS_TIPO_CALCULO = PIS_TIPO_CALCULO;
    }

    public BigDecimalEx getPIS_BASE() {
        return PIS_BASE;
    }

    public void setPIS_BASE(BigDecimalEx PIS_BASE) {
        this.PIS_BASE = PIS_BASE;
    }

    public BigDecimalEx getPIS_ALIQUOTA() {
        return PIS_ALIQUOTA;
    }

    public void setPIS_ALIQUOTA(BigDecimalEx PIS_ALIQUOTA) {
        this.PIS_ALIQUOTA = PIS_ALIQUOTA;
    }

    public BigDecimalEx getPIS_QUANTIDADE() {
        return PIS_QUANTIDADE;
    }

    public void setPIS_QUANTIDADE(BigDecimalEx PIS_QUANTIDADE) {
        this.PIS_QUANTIDADE = PIS_QUANTIDADE;
    }

    /**
     * Returns the stored value only. A change to the base, rate or quantity does not update it.
     */
    public BigDecimalEx getPIS_VALOR() {
        return PIS_VALOR;
    }

    public void setPIS_VALOR(BigDecimalEx PIS_VALOR) {
        this.PIS_VALOR = PIS_VALOR;
    }

    public String getCOFINS_CST() {
        return COFINS_CST;
    }

    public void setCOFINS_CST(String COFINS_CST) {
        this.COFINS_CST = COFINS_CST;
    }

    public String getCOFINS_TIPO_CALCULO() {
        return COFINS_TIPO_CALCULO;
    }

    public void setCOFINS_TIPO_CALCULO(String COFINS_TIPO_CALCULO) {
        this.COFINS_TIPO_CALCULO = COFINS_TIPO_CALCULO;
    }

    public BigDecimalEx getCOFINS_BASE() {
        return COFINS_BASE;
    }

    public void setCOFINS_BASE(BigDecimalEx COFINS_BASE) {
        this.COFINS_BASE = COFINS_BASE;
    }

    public BigDecimalEx getCOFINS_ALIQUOTA() {
        return COFINS_ALIQUOTA;
    }

    public void setCOFINS_ALIQUOTA(BigDecimalEx COFINS_ALIQUOTA) {
        this.COFINS_ALIQUOTA = COFINS_ALIQUOTA;
    }

    public BigDecimalEx getCOFINS_QUANTIDADE() {
        return COFINS_QUANTIDADE;
    }

    public void setCOFINS_QUANTIDADE(BigDecimalEx COFINS_QUANTIDADE) {
        this.COFINS_QUANTIDADE = COFINS_QUANTIDADE;
    }

    public BigDecimalEx getCOFINS_VALOR() {
        return COFINS_VALOR;
    }

    public void setCOFINS_VALOR(BigDecimalEx COFINS_VALOR) {
        this.COFINS_VALOR = COFINS_VALOR;
    }

    /**
     * Returns "" until a value is set, with no fallback for null.
     */
    public String getTOTAL_TRIBUTOS_TIPO() {
        return TOTAL_TRIBUTOS_TIPO;
    }

    public void setTOTAL_TRIBUTOS_TIPO(String TOTAL_TRIBUTOS_TIPO) {
        this.TOTAL_TRIBUTOS_TIPO = TOTAL_TRIBUTOS_TIPO;
    }

    public BigDecimalEx getTOTAL_TRIBUTOS_VALOR() {
        return TOTAL_TRIBUTOS_VALOR;
    }

    public void setTOTAL_TRIBUTOS_VALOR(BigDecimalEx TOTAL_TRIBUTOS_VALOR) {
        this.TOTAL_TRIBUTOS_VALOR = TOTAL_TRIBUTOS_VALOR;
    }

    public BigDecimalEx getTOTAL_TRIBUTOS_PERCENTUAL() {
        return TOTAL_TRIBUTOS_PERCENTUAL;
    }

    public void setTOTAL_TRIBUTOS_PERCENTUAL(BigDecimalEx TOTAL_TRIBUTOS_PERCENTUAL) {
        this.TOTAL_TRIBUTOS_PERCENTUAL = TOTAL_TRIBUTOS_PERCENTUAL;
    }

    /**
     * Reports the total that a caller stored, not a sum of the federal, state and municipal
     * fields.
     */
    public BigDecimalEx getTOTAL_TRIBUTOS() {
        return TOTAL_TRIBUTOS;
    }

    public void setTOTAL_TRIBUTOS(BigDecimalEx TOTAL_TRIBUTOS) {
        this.TOTAL_TRIBUTOS = TOTAL_TRIBUTOS;
    }

    public BigDecimalEx getTOTAL_TRIBUTOS_FEDERAIS() {
        return TOTAL_TRIBUTOS_FEDERAIS;
    }

    public void setTOTAL_TRIBUTOS_FEDERAIS(BigDecimalEx TOTAL_TRIBUTOS_FEDERAIS) {
        this.TOTAL_TRIBUTOS_FEDERAIS = TOTAL_TRIBUTOS_FEDERAIS;
    }

    public BigDecimalEx getTOTAL_TRIBUTOS_ESTADUAIS() {
        return TOTAL_TRIBUTOS_ESTADUAIS;
    }

    public void setTOTAL_TRIBUTOS_ESTADUAIS(BigDecimalEx TOTAL_TRIBUTOS_ESTADUAIS) {
        this.TOTAL_TRIBUTOS_ESTADUAIS = TOTAL_TRIBUTOS_ESTADUAIS;
    }

    public BigDecimalEx getTOTAL_TRIBUTOS_MUNICIPAIS() {
        return TOTAL_TRIBUTOS_MUNICIPAIS;
    }

    /**
     * Replaces the reference. The other totals keep their values and are not adjusted to match.
     */
    public void setTOTAL_TRIBUTOS_MUNICIPAIS(BigDecimalEx TOTAL_TRIBUTOS_MUNICIPAIS) {
        this.TOTAL_TRIBUTOS_MUNICIPAIS = TOTAL_TRIBUTOS_MUNICIPAIS;
    }
    
    
    
}
