/*
 * Carries a unit's invoice issuing settings and exposes them through the UnidadeNegocioNotaFiscal
 * interface, whose getters are the ones marked @Override. The values are strings: "S"/"N" flags, a
 * freight modality code, NFC-e CSC fields, SAT values, the emitter setting, and a list of copy
 * settings. Getters return the stored values without conversion, and setters assign without
 * checking.
 */
package com.soldanex.orders.configuracoes;

import br.com.soldanex.pessoas.UnidadeNegocioNotaFiscal;
import br.com.rentetix.notasfiscais.modelos.ModalidadesFrete;

import com.soldanex.orders.notaFiscal.BNPessoaUnidadeNotaFiscalCopia;

import java.io.Serializable;
import java.util.ArrayList;

public class BNPessoaUnidadeNotaFiscal implements UnidadeNegocioNotaFiscal, Serializable {

    /**
     * IMPOSTO_DESCONTO_PRAZO and FRETE_INTEGRA_BASE_ICMS default to "N" and
     * CONSIDERAR_ICMS_BASE_PIS_COFINS to "S"; the remaining text fields start empty.
     */
    private String IMPOSTO_DESCONTO_PRAZO = "N";
    /**
     * The default is computed from ModalidadesFrete.SEM_FRETE each time an instance is built, so
     * it follows whatever getValor returns for that constant instead of a literal copied here.
     */
    private String FRETE_MODALIDADE_PADRAO = ModalidadesFrete.SEM_FRETE.getValor();
    private String FRETE_INTEGRA_BASE_ICMS = "N";
    private String NFCE_CSC_CODIGO = "";
    private String NFCE_CSC_NUMERO = "";
    // certificado A1 da unidade (arquivo PKCS#12 em Base64) e sua senha: assinam a NFC-e em contingência
    private String CERTIFICADO_A1 = "";
    private String CERTIFICADO_A1_SENHA = "";
    private String SAT_SIGN_AC = "";
    private String SAT_CODIGO_ATIVACAO = "";
    private String EMISSOR = "";
    private String CONSIDERAR_ICMS_BASE_PIS_COFINS = "S";

    /**
     * A mutable list that getCOPIAS returns as is; setCOPIAS replaces the reference and accepts
     * null.
     */
    private ArrayList<BNPessoaUnidadeNotaFiscalCopia> COPIAS = new ArrayList<>();

    public BNPessoaUnidadeNotaFiscal() {
    }

    @Override
    public String getIMPOSTO_DESCONTO_PRAZO() {
        return IMPOSTO_DESCONTO_PRAZO;
    }

    public void setIMPOSTO_DESCONTO_PRAZO(String IMPOSTO_DESCONTO_PRAZO) {
        this.IMPOSTO_DESCONTO_PRAZO = IMPOSTO_DESCONTO_PRAZO;
    }

    @Override
    public String getFRETE_INTEGRA_BASE_ICMS() {
        return FRETE_INTEGRA_BASE_ICMS;
    }

    public void setNFCE_CSC_CODIGO(String NFCE_CSC_CODIGO) {
        this.NFCE_CSC_CODIGO = NFCE_CSC_CODIGO;
    }

    /**
     * getNFCE_CSC_CODIGO and getNFCE_CSC_NUMERO are interface methods, while their setters are
     * plain bean methods that store the text without trimming.
     */
    @Override
    public String getNFCE_CSC_CODIGO() {
        return NFCE_CSC_CODIGO;
    }

    public void setNFCE_CSC_NUMERO(String NFCE_CSC_NUMERO) {
        this.NFCE_CSC_NUMERO = NFCE_CSC_NUMERO;
    }

    @Override
    public String getNFCE_CSC_NUMERO() {
        return NFCE_CSC_NUMERO;
    }

    public String getCERTIFICADO_A1() {
        return CERTIFICADO_A1;
    }

    public String getCERTIFICADO_A1_SENHA() {
        return CERTIFICADO_A1_SENHA;
    }

    public void setFRETE_INTEGRA_BASE_ICMS(String FRETE_INTEGRA_BASE_ICMS) {
        this.FRETE_INTEGRA_BASE_ICMS = FRETE_INTEGRA_BASE_ICMS;
    }

    @Override
    public String getSAT_SIGN_AC() {
        return SAT_SIGN_AC;
    }

    public void setSAT_SIGN_AC(String SAT_SIGN_AC) {
        this.SAT_SIGN_AC = SAT_SIGN_AC;
    }

    public String getSAT_CODIGO_ATIVACAO() {
        return SAT_CODIGO_ATIVACAO;
    }

    public void setSAT_CODIGO_ATIVACAO(String SAT_CODIGO_ATIVACAO) {
        this.SAT_CODIGO_ATIVACAO = SAT_CODIGO_ATIVACAO;
    }

    public ArrayList<BNPessoaUnidadeNotaFiscalCopia> getCOPIAS() {
        return COPIAS;
    }

    public void setCOPIAS(ArrayList<BNPessoaUnidadeNotaFiscalCopia> COPIAS) {
        this.COPIAS = COPIAS;
    }

    public String getFRETE_MODALIDADE_PADRAO() {
        return FRETE_MODALIDADE_PADRAO;
    }

    public void setFRETE_MODALIDADE_PADRAO(String FRETE_MODALIDADE_PADRAO) {
        this.FRETE_MODALIDADE_PADRAO = FRETE_MODALIDADE_PADRAO;
    }

    @Override
    public String getEMISSOR() {
        return EMISSOR;
    }

    public void setEMISSOR(String EMISSOR) {
        this.EMISSOR = EMISSOR;
    }

    @Override
    public String getCONSIDERAR_ICMS_BASE_PIS_COFINS() {
        return CONSIDERAR_ICMS_BASE_PIS_COFINS;
    }

    public void setCONSIDERAR_ICMS_BASE_PIS_COFINS(String CONSIDERAR_ICMS_BASE_PIS_COFINS) {
        this.CONSIDERAR_ICMS_BASE_PIS_COFINS = CONSIDERAR_ICMS_BASE_PIS_COFINS;
    }

}
