/*
 * Mutable holder that groups a base tax amount with IPI, ICMS and CFOP objects. Each field starts
 * as a fresh default instance, so getters return non-null values until a setter replaces one.
 */
package br.com.soldanex.tributacao;

import br.com.soldanex.utils.BigDecimalEx;

public class TributacaoValores {

    /**
     * Starts at zero through the no-argument BigDecimalEx constructor.
     */
    private BigDecimalEx IMPOSTO_BASE = new BigDecimalEx();

    private TributacaoIPI IPI = new TributacaoIPI();
    private TributacaoICMS ICMS = new TributacaoICMS();
    private CFOP CFOP = new CFOP();

    public BigDecimalEx getIMPOSTO_BASE() {
        return IMPOSTO_BASE;
    }

    public void setIMPOSTO_BASE(BigDecimalEx IMPOSTO_BASE) {
        this.IMPOSTO_BASE = IMPOSTO_BASE;
    }

    public TributacaoIPI getIPI() {
        return IPI;
    }

    public void setIPI(TributacaoIPI IPI) {
        this.IPI = IPI;
    }

    public TributacaoICMS getICMS() {
        return ICMS;
    }

    public void setICMS(TributacaoICMS ICMS) {
        this.ICMS = ICMS;
    }

    public CFOP getCFOP() {
        return CFOP;
    }

    public void setCFOP(CFOP CFOP) {
        this.CFOP = CFOP;
    }
}
