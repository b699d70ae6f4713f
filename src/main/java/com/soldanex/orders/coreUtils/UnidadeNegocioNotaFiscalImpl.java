/*
 * Holds a unit's invoice-issuing settings as string flags and codes. The copy constructor takes
 * them from a BNPessoaUnidadeNotaFiscal, and the no-argument constructor keeps the field defaults.
 * UnidadeNegocioImpl builds one from the unit's data, and setters let callers change four of the
 * seven values afterwards.
 */
package com.soldanex.orders.coreUtils;

import br.com.soldanex.pessoas.UnidadeNegocioNotaFiscal;

import com.soldanex.orders.configuracoes.BNPessoaUnidadeNotaFiscal;

public class UnidadeNegocioNotaFiscalImpl implements UnidadeNegocioNotaFiscal {

    /**
     * These defaults apply only with the no-argument constructor. The other constructor overwrites
     * all seven.
     */
    private String IMPOSTO_DESCONTO_PRAZO = "N", FRETE_INTEGRA_BASE_ICMS = "N", NFCE_CSC_CODIGO = "",
        NFCE_CSC_NUMERO = "", SAT_SIGN_AC = "", EMISSOR = "", CONSIDERAR_ICMS_BASE_PIS_COFINS = "S";

    public UnidadeNegocioNotaFiscalImpl(){}
    public UnidadeNegocioNotaFiscalImpl(BNPessoaUnidadeNotaFiscal notafiscal) {
        IMPOSTO_DESCONTO_PRAZO = notafiscal.getIMPOSTO_DESCONTO_PRAZO();
        FRETE_INTEGRA_BASE_ICMS = notafiscal.getFRETE_INTEGRA_BASE_ICMS();
        NFCE_CSC_CODIGO = notafiscal.getNFCE_CSC_CODIGO();
        NFCE_CSC_NUMERO = notafiscal.getNFCE_CSC_NUMERO();
        SAT_SIGN_AC = notafiscal.getSAT_SIGN_AC();
        // UnidadeNegocioImpl reads this same code from the unit's invoice data to decide whether a
        // broker unit issues under another person.
        EMISSOR = notafiscal.getEMISSOR();
        CONSIDERAR_ICMS_BASE_PIS_COFINS = notafiscal.getCONSIDERAR_ICMS_BASE_PIS_COFINS();
    }

    @Override
    public String getIMPOSTO_DESCONTO_PRAZO() {
        return this.IMPOSTO_DESCONTO_PRAZO;
    }

    @Override
    public String getFRETE_INTEGRA_BASE_ICMS() {
        return this.FRETE_INTEGRA_BASE_ICMS;
    }

    @Override
    public String getNFCE_CSC_CODIGO() {
        return this.NFCE_CSC_CODIGO;
    }

    @Override
    public String getNFCE_CSC_NUMERO() {
        return this.NFCE_CSC_NUMERO;
    }

    @Override
    public String getSAT_SIGN_AC() {
        return this.SAT_SIGN_AC;
    }

    @Override
    public String getEMISSOR() {
        return this.EMISSOR;
    }

    @Override
    public String getCONSIDERAR_ICMS_BASE_PIS_COFINS() {
        return this.CONSIDERAR_ICMS_BASE_PIS_COFINS;
    }

    /**
     * Only IMPOSTO_DESCONTO_PRAZO, EMISSOR, CONSIDERAR_ICMS_BASE_PIS_COFINS and
     * FRETE_INTEGRA_BASE_ICMS have setters. The NFC-e CSC fields and SAT_SIGN_AC can be set only
     * through the constructor.
     */
    public void setIMPOSTO_DESCONTO_PRAZO(String status) {
        IMPOSTO_DESCONTO_PRAZO = status;
    }

    public void setEMISSOR(String emissor) {
        EMISSOR = emissor;
    }

    public void setCONSIDERAR_ICMS_BASE_PIS_COFINS(String status) {
        CONSIDERAR_ICMS_BASE_PIS_COFINS = status;
    }

    public void setFRETE_INTEGRA_BASE_ICMS(String status) {
        FRETE_INTEGRA_BASE_ICMS = status;
    }

}
